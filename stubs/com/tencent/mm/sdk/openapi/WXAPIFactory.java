// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle it makes accepts
// registerApp and sendReq and logs what was sent; nothing answers, so no WeChat sign-in ever completes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i(TAG, "sendReq " + req.getType() + " transaction=" + req.transaction
                        + " app=" + registeredAppId);
                return true;
            }
        };
    }
}
