// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): the QQ user-info request. With no QQ
// service behind it, the request is refused.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import android.os.Handler;
import android.os.Looper;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String detail = token != null && token.isSessionValid()
                ? "the QQ service is not available" : "no valid QQ session";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(Tencent.ERROR_SERVICE_REFUSED, "user info refused", detail));
            }
        });
    }
}
