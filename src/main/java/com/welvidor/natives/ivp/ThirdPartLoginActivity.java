/*
 * Base activity for signing in through QQ or WeChat and then with the app's own server. Subclasses
 * start a flow with startQqLogin or startWechatLogin and get the server response in
 * onLoginSuccess. On the QQ path, the Tencent SDK result comes through onActivityResult into
 * qqListener; the nickname is then fetched and thirdPartyLogin is called. On the WeChat path, an
 * auth request is sent and waitingForWechatAuth is set; the next onResume reads
 * CommonDataManager.cachedPath as the auth code, exchanges it for openId and nickname, then calls
 * thirdPartyLogin. loginInfo carries token, openid, expiry and nickname between these steps, and
 * loadingDialog is shown at the start of a flow and dismissed by the callbacks along it.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.Constants;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ThirdPartLoginActivity extends BaseActivity {
    public static final String TAG = "ThirdPartLoginSupportActivity";
    /**
     * These login type codes are sent to the server by thirdPartyLogin and recorded in loginType:
     * 1 on the QQ path, 3 on the WeChat path, and 4 is left protected for subclasses.
     */
    private static final String LOGIN_TYPE_NORMAL = "1";
    private static final String LOGIN_TYPE_WECHAT = "3";
    protected static final String LOGIN_TYPE_OTHER = "4";

    /**
     * Zero means not yet resolved. The start methods fill it once from ProtocolUtils.getDivide,
     * and it is passed with each server request.
     */
    protected int platformType;
    /**
     * Set when the WeChat request is sent and cleared on the next onResume, which then checks for
     * an auth code.
     */
    protected boolean waitingForWechatAuth;
    protected LoadingDialog loadingDialog;

    Tencent tencent;
    /**
     * Slots 0 to 3 hold token, openid, expiry and nickname; this class does not use the other
     * three slots.
     */
    String[] loginInfo = new String[7];
    /**
     * Set from the QQ or WeChat result and cleared to empty on any QQ SDK error.
     */
    protected String openId = "";
    private IWXAPI wxApi;
    /**
     * Set just after thirdPartyLogin is issued, to the type that call used.
     */
    protected String loginType = LOGIN_TYPE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so every later step can show or dismiss it; touching outside the dialog
        // does not cancel it while a login is running.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.applyDimWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForWechatAuth) {
            // A null path means no code was delivered, so the dialog is simply dismissed. The flag
            // is cleared in both cases, so later resumes do nothing.
            if (CommonDataManager.cachedPath != null) {
                fetchWechatUserInfo(CommonDataManager.cachedPath);
            } else {
                loadingDialog.dismiss();
            }

            waitingForWechatAuth = false;
        }
    }

    /**
     * 启动QQ登录授权
     */
    protected void startQqLogin() {

        // Resolved on the first login start and kept for later attempts.
        if (platformType == 0) {
            platformType = ProtocolUtils.getDivide(this);
        }

        loadingDialog.show();
        loginWithQq();
    }

    /**
     * 启动微信登录授权
     */
    protected void startWechatLogin() {

        if (platformType == 0) {
            platformType = ProtocolUtils.getDivide(this);
        }

        loadingDialog.show();
        loginWithWechat();
    }

    /**
     * 启动QQ登录
     */
    public void loginWithQq() {
        Logger2.debug(TAG, "qqLogin");
        tencent = Tencent.createInstance(Constants.getQqAppId(), this.getApplicationContext());
        // An existing valid session is logged out first, so each start ends in a new login call
        // whose result goes to qqListener.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", qqListener);
        } else {
            tencent.logout(this);
            tencent.login(this, "all", qqListener);
        }
    }

    /**
     * Stores token, openid and expiry in loginInfo slots 0 to 2, applies them to the Tencent
     * instance when all three are non-empty, then fetches the profile. A missing key throws, which
     * dismisses the dialog and stops the flow.
     */
    IUiListener qqListener = new BaseUiListener() {
        @Override
        protected void onQqResult(JSONObject response) {
            Logger2.debug(TAG, "doComplete");
            try {
                loginInfo[0] = response.getString("access_token");
                loginInfo[1] = response.getString("openid");
                loginInfo[2] = response.getString("expires_in");

                if (!TextUtils.isEmpty(loginInfo[0]) && !TextUtils.isEmpty(loginInfo[1]) && !TextUtils.isEmpty(loginInfo[2])) {
                    // Recreated here in case this result arrives while the field is still null.
                    if (tencent == null) {
                        tencent = Tencent.createInstance(Constants.getQqAppId(), getApplicationContext());
                    }

                    tencent.setAccessToken(loginInfo[0], loginInfo[2]);
                    tencent.setOpenId(loginInfo[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                return;
            }
            // Reached even when one of the three values was empty, because only a thrown exception
            // returns early.
            openId = loginInfo[1];
            fetchQqUserInfo();
        }
    };

    /**
     * 获取QQ的登录用户信息
     */
    public void fetchQqUserInfo() {
        // Overrides onComplete directly, so onQqResult is bypassed. A response without a nickname
        // ends the flow with the dialog dismissed.
        IUiListener listener = new BaseUiListener() {
            @Override
            public void onComplete(Object response) {
                Logger2.debug(TAG, "doComplete:" + response);
                if (!((JSONObject) response).has("nickname")) {
                    loadingDialog.dismiss();
                    return;
                }

                try {
                    loginInfo[3] = ((JSONObject) response).getString("nickname");
                    // The server call is asynchronous; loginType is recorded right after it is
                    // issued, not after it succeeds.
                    thirdPartyLogin(loginInfo[0], loginInfo[1], loginInfo[2], loginInfo[3], LOGIN_TYPE_NORMAL);
                    loginType = LOGIN_TYPE_NORMAL;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Needs a valid session from the login step; without one, the flow ends here with the
        // dialog dismissed.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(ThirdPartLoginActivity.this, tencent.getQQToken());
            userInfo.getUserInfo(listener);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes are handed to the SDK, which passes the result to
        // qqListener; all codes still reach the superclass.
        if (requestCode == 11101
            || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared QQ listener: an error clears openId and dismisses the dialog; cancel dismisses the dialog.
     */
    private class BaseUiListener implements IUiListener {
        /**
         * Casts the response to JSONObject and forwards it to onQqResult, which is empty by
         * default, so each listener overrides only the callbacks it needs.
         */
        @Override
        public void onComplete(Object response) {
            onQqResult((JSONObject) response);
        }

        protected void onQqResult(JSONObject response) {}

        @Override
        public void onError(UiError e) {
            Logger2.debug(TAG, "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            openId = "";
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel() {
            loadingDialog.dismiss();
        }

    }


    /**
     * 微信登录
     */
    private void loginWithWechat() {
        String appId = Constants.getWxAppId();

        // Set before sending so the next onResume looks for the code. Clearing cachedPath first
        // stops a code from an earlier attempt from being reused.
        waitingForWechatAuth = true;
        CommonDataManager.cachedPath = null;
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user profile access; the state string is sent with the request and
        // returned with the response.
        req.scope = "snsapi_userinfo";
        req.state = "carjob_wx_login";
        wxApi.sendReq(req);
    }

    /**
     * 获取微信客户端的登录用户信息
     */
    public void fetchWechatUserInfo(String code) {
        // Exchanges the code for openId and nickname using request id 2172. No access token comes
        // back, so slot 0 is set to empty and the expiry to "0".
        HashMap<String, Object> params = ApiRequestFactory.codeAppParams(code);
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestThirdWithType(params, 2172, platformType))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((JSONObject) o);
                    }

                    public void handleUserInfo(JSONObject o) {
                        Logger2.debug(TAG, o.toString());
                        loginInfo[0] = "";
                        // optString gives an empty string instead of throwing when a key is
                        // absent, so a partial response still goes on to thirdPartyLogin.
                        loginInfo[1] = o.optString("openId");
                        loginInfo[2] = "0";
                        loginInfo[3] = o.optString("nickname");
                        openId = loginInfo[1];
                        thirdPartyLogin(loginInfo[0], loginInfo[1], loginInfo[2], loginInfo[3], LOGIN_TYPE_WECHAT);
                        loginType = LOGIN_TYPE_WECHAT;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed before delegating, so the dialog is not left up when the
                        // exchange fails.
                        loadingDialog.dismiss();
                        super.onError(e);
                    }
                });
    }

    /**
     * 第三方登录
     */
    public void thirdPartyLogin(String token, String openId, String livetime, String nickName, String loginType) {
        // Server login using request id 1040 and the platform type. On success, the response goes
        // to onLoginSuccess with empty pToken and sToken.
        HashMap<String, Object> params = ApiRequestFactory.tokenLoginParams(token, openId, livetime, nickName, loginType);
        RtHttpClient.create(this).setObservable(ChannelApi.requestSecondWithType(params, 1040, platformType))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleLoginResponse((JSONObject) o);
                    }

                    public void handleLoginResponse(JSONObject response) {
                        Logger2.debug(TAG, response.toString());
                        // The subclass hook runs before the dialog is dismissed.
                        onLoginSuccess(response, "", "");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        super.onError(e);
                    }
                });
    }

    /**
     * 第三方登录成功后的处理，由子类实现
     */
    protected void onLoginSuccess(JSONObject response, String pToken, String sToken) {
    }
}
