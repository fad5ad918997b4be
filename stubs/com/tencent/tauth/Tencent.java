// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). There is no QQ account or QQ service behind
// it: login and share are refused through the listener's onError (a refused share is logged with what it
// asked for), and no session ever becomes valid unless the app sets a token itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static final String TAG = "Tencent";
    /** The error code the stand-in reports for every refused call. */
    public static final int ERROR_SERVICE_REFUSED = -6;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        refuse(listener, "login refused", "no QQ account is available");
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        logShare("shareToQQ", params);
        refuse(listener, "share refused", "QQ is not available");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        logShare("shareToQzone", params);
        refuse(listener, "share refused", "Qzone is not available");
    }

    /** Logs what the app asked to share, which the stand-in refuses. */
    private static void logShare(String call, Bundle params) {
        Log.i(TAG, call + " refused: title=" + params.getString("title") + " summary=" + params.getString("summary")
                + " targetUrl=" + params.getString("targetUrl") + " imageUrl=" + params.get("imageUrl"));
    }

    /**
     * The stand-in opens no QQ screen, so no activity result belongs to it: nothing is reported and
     * false is returned.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Reports the refusal on the main thread, after the call has returned, as the SDK's answers come. */
    static void refuse(final IUiListener listener, final String message, final String detail) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_SERVICE_REFUSED, message, detail));
            }
        });
    }
}
