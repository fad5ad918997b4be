// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle it makes accepts
// registerApp and sendReq and logs what was sent. No WeChat sign-in ever completes: a sign-in request
// (SendAuth.Req) is answered as a WeChat that refuses, by starting the app's wxapi.WXEntryActivity with
// an ERR_AUTH_DENIED answer that handleIntent hands over; a share (SendMessageToWX.Req) is answered the
// same way as done (ERR_OK); other requests get no answer.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Builds a handle that answers within the app itself. sendReq posts a task on the main looper, and
 * that task starts the app's WXEntryActivity with the EXTRA_* extras. handleIntent reads the same
 * keys back into a SendAuth.Resp or SendMessageToWX.Resp. The extra keys must therefore match on
 * both sides.
 */
public final class WXAPIFactory {
    private static final String TAG = "WXAPI";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, whereas the real SDK uses it to check the signature of the
     * installed WeChat app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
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
                if (req instanceof SendAuth.Req) {
                    refuseSignIn(context, (SendAuth.Req) req);
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    WXMediaMessage message = share.message;
                    Log.i(TAG, "share scene=" + share.scene + " title=" + message.title
                            + " description=" + message.description + " url="
                            + (message.mediaObject instanceof WXWebpageObject
                                    ? ((WXWebpageObject) message.mediaObject).webpageUrl : null));
                    reportShared(context, share);
                }
                // This always returns true because nothing is handed to a WeChat app, whereas the
                // real SDK launches WeChat and can return false when that fails.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent != null && "message".equals(intent.getStringExtra(EXTRA_TYPE))) {
                    SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
                    shared.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                    shared.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onResp(shared);
                    return true;
                }
                if (intent == null || !"auth".equals(intent.getStringExtra(EXTRA_TYPE))) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Answers a share after sendReq has returned, as WeChat does once the user has sent it: done. */
    private static void reportShared(final Context context, final SendMessageToWX.Req req) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_TYPE, "message");
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
            }
        });
    }

    /** Answers the sign-in after sendReq has returned, as WeChat does: refused, with no code. */
    private static void refuseSignIn(final Context context, final SendAuth.Req req) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_TYPE, "auth");
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                answer.putExtra(EXTRA_ERR_STR, "sign-in refused");
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                answer.putExtra(EXTRA_STATE, req.state);
                context.startActivity(answer);
            }
        });
    }
}
