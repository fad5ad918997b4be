/*
 * Abstract activity that signs a user in with a Huawei ID through HuaweiApiClient and passes the
 * resulting access token, open id and display name to thirdPartyLogin from the base class. The
 * client is built and connected in onCreate and disconnected in onDestroy. isFirstLoginToday
 * starts a sign-in only when the client is already connected; otherwise it only requests a
 * connection and the caller must call it again. The asynchronous SignInCallback either logs the
 * user in or launches a service screen, and that screen's result returns through onActivityResult
 * under one of the request codes. For sign-in and retry, that path re-enters isFirstLoginToday.
 * Connection failures the user can fix open a resolution screen, and mResolvingError makes further
 * failures be ignored while that screen is pending.
 */
package com.welvidor.natives.ivp.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
import com.huawei.hms.support.api.hwid.SignOutResult;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

/**
 * 华为登录
 */
abstract public class HuaweiLoginActivity extends BaseLoginActivity implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    public final static String TAG2 = "HWLoginSupportActivity";
    public final static String EXTRA_RESULT = "intent.extra.RESULT";

    /**
     * These codes tell onActivityResult which launched screen is returning, so each value must
     * stay distinct from the others.
     */
    private static final int REQUEST_SIGN_IN = 1002;
    private static final int REQUEST_AUTHORIZE = 1003;
    private static final int REQUEST_SIGN_IN_RETRY = 1005;
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    /**
     * Set when a resolution screen is posted and cleared only when its REQUEST_RESOLVE_ERROR
     * result arrives; while it is true, new connection failures are only logged.
     */
    private boolean mResolvingError = false;
    /**
     * Created in onCreate and disconnected in onDestroy, so every other use assumes it was already
     * built.
     */
    private HuaweiApiClient mHuaweiApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildApiClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectApiClient();
    }

    /**
     * 构造HuaweiApiClient对象
     */
    private void buildApiClient() {
        HuaweiIdSignInOptions signInOptions = new HuaweiIdSignInOptions
                .Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN)
                .build();
        // This activity is registered for both connection callbacks, so the outcome of the
        // asynchronous connect arrives in onConnected, onConnectionSuspended or
        // onConnectionFailed.
        mHuaweiApiClient = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiId.SIGN_IN_API, signInOptions)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mHuaweiApiClient.connect();
    }

    /**
     * 断开HuaweiApiClient对象
     */
    private void disconnectApiClient() {
        mHuaweiApiClient.disconnect();
    }

    @Override
    public void onConnected() {
        Logger2.info(TAG2, "HuaweiApiClient 连接成功");
    }

    @TargetApi(17)
    @Override
    public void onConnectionSuspended(int status) {
        Logger2.info(TAG2, "HuaweiApiClient 连接断开");
        // Activity.isDestroyed only exists from API 17, so the version check must come first; no
        // reconnect is tried below 17 or while the activity is closing.
        if (Build.VERSION.SDK_INT < 17 || isDestroyed() || isFinishing()) {
            return;
        }
        mHuaweiApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger2.info(TAG2, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        if (mResolvingError) {
            return;
        } else if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            Log.e("hmssdk", "onConnectionFailed");
            mResolvingError = true;
            // The code is copied into a final local so the anonymous Runnable can capture it.
            final int errorCode = connectionResult.getErrorCode();
            // resolveError launches a screen, so it is posted to a Handler on the main looper to
            // run on the UI thread.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(HuaweiLoginActivity.this, errorCode,
                            REQUEST_RESOLVE_ERROR);
                }
            });
        }
    }

    /**
     * When the client is connected, this starts an asynchronous sign-in and shows loadingDialog
     * until SignInCallback handles the result. When it is not connected, it only calls connect and
     * does not retry, so no sign-in starts on that call.
     */
    protected void isFirstLoginToday() {
        // platformType is fetched once and kept while it is non-zero.
        if (platformType == 0) {
            platformType = ProtocolUtils.getDivide(this);
        }
        // 未连接时重新连接
        if (!mHuaweiApiClient.isConnected()) {
            Logger2.info(TAG2, "登录帐号失败，原因：HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
        } else {
            HuaweiId.HuaweiIdApi.signIn(mHuaweiApiClient).setResultCallback(new SignInCallback());
            loadingDialog.show();
        }
    }

    /**
     * Follows the same connect-or-act pattern as isFirstLoginToday: a disconnected client only
     * triggers connect, and the sign-out is not retried.
     */
    private void signOut() {
        // 未连接时重新连接
        if (!mHuaweiApiClient.isConnected()) {
            Logger2.info(TAG2, "退出登录失败，原因：HuaweiApiClient为连接");
            mHuaweiApiClient.connect();
        } else {
            HuaweiId.HuaweiIdApi.signOut(mHuaweiApiClient).setResultCallback(new SignOutCallback());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                Logger2.info(TAG2, "用户登录 成功");
                // After the sign-in screen succeeds, the sign-in call is repeated, and its result
                // comes back through SignInCallback.
                isFirstLoginToday();
            } else {
                Logger2.info(TAG2, "用户登录失败或者未登录");
            }
        } else if (requestCode == REQUEST_AUTHORIZE) {
            if (resultCode == RESULT_OK) {
                Logger2.info(TAG2, "用户已经授权");
                // The authorization screen's result intent carries the sign-in result itself, so
                // the account is read here without a second sign-in call.
                SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    Logger2.info(TAG2, "用户授权成功，直接返回帐号信息," + result.getSignInHuaweiId());
                    loginWithHuaweiId(result.getSignInHuaweiId());
                } else {
                    Logger2.info(TAG2, "授权失败 失败原因:" + result.getStatus().toString());
                }
            } else {
                Logger2.info(TAG2, "用户未授权");
            }
        } else if (requestCode == REQUEST_SIGN_IN_RETRY) {
            if (resultCode == RESULT_OK) {
                isFirstLoginToday();
            }
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // The flag is cleared whatever the outcome, so a later connection failure can open a
            // new resolution screen.
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // A missing extra defaults to 0, which the branch below treats as success.
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                // 0: 成功, 13: 用户取消, 8: 内部错误
                if (result == 0) {
                    Logger2.info(TAG2, "错误成功解决");
                    // Connect only when the client is neither connecting nor connected, so a live
                    // or pending connection is not restarted.
                    if (!mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                        mHuaweiApiClient.connect();
                    }
                } else if (result == 13) {
                    Logger2.info(TAG2, "解决错误过程被用户取消");
                } else if (result == 8) {
                    Logger2.info(TAG2, "发生内部错误，重试可以解决");
                } else {
                    Logger2.info(TAG2, "未知返回码");
                }
            } else {
                Logger2.info(TAG2, "调用解决方案发生错误");
            }
        }
    }

    private void loginWithHuaweiId(SignInHuaweiId signInHuaweiId) {
        thirdPartyLogin(signInHuaweiId.getAccessToken(), signInHuaweiId.getOpenId(), "0", signInHuaweiId.getDisplayName(), "4");
        // The open id and login type are also kept in the base-class fields after thirdPartyLogin
        // is called.
        openId = signInHuaweiId.getOpenId();
        loginType = "4";
    }

    //退出登入回调
    private class SignOutCallback implements ResultCallback {
        @Override
        public void onResult(Object result) {
            handleSignOutResult((SignOutResult) result);
        }

        /**
         * 退出登入回调结果
         *
         * @param signOutResult SignOutResult
         */
        public void handleSignOutResult(SignOutResult signOutResult) {
            // Status code 0 counts as success, and any other code is logged as a failure.
            if (signOutResult.getStatus().getStatusCode() == 0) {
                Logger2.info(TAG2, "退出登录成功");
            } else {
                Logger2.info(TAG2, "退出登录失败");
            }
        }
    }

    /**
     * Receives the result of the signIn call started in isFirstLoginToday.
     */
    private class SignInCallback implements ResultCallback {
        @Override
        public void onResult(Object result) {
            handleSignInResult((SignInResult) result);
        }

        /**
         * 处理登录回调结果
         *
         * @param signInResult 返回登录结果
         */
        public void handleSignInResult(SignInResult signInResult) {
            if (signInResult.isSuccess()) {
                SignInHuaweiId huaweiId = signInResult.getSignInHuaweiId();
                Logger2.info(TAG2, "登录成功," + huaweiId.toString());

                loginWithHuaweiId(huaweiId);
            } else {
                // The sign-in request has ended without an account, so its wait dialog closes; a
                // retry after a service screen shows it again.
                loadingDialog.dismiss();
                // 2001 opens the sign-in screen (REQUEST_SIGN_IN), 2002 opens the authorization
                // screen (REQUEST_AUTHORIZE) and 2004 opens a screen answered under
                // REQUEST_SIGN_IN_RETRY. 2005 and any other code do nothing more, and neither does
                // a null intent from getData, so the flow stops with the dialog already dismissed.
                if (signInResult.getStatus().getStatusCode() == 2001) {
                    Logger2.info(TAG2, "帐号未登录");
                    Intent intent = signInResult.getData();
                    if (null != intent) {
                        startActivityForResult(intent, REQUEST_SIGN_IN);
                    }
                } else if (signInResult.getStatus().getStatusCode() == 2002) {
                    Logger2.info(TAG2, "帐号已登录，需要用户授权");
                    Intent intent = signInResult.getData();
                    if (null != intent) {
                        startActivityForResult(intent, REQUEST_AUTHORIZE);
                    }
                } else if (signInResult.getStatus().getStatusCode() == 2004) {
                    Intent intent = signInResult.getData();
                    if (null != intent) {
                        startActivityForResult(intent, REQUEST_SIGN_IN_RETRY);
                    }
                } else if (signInResult.getStatus().getStatusCode() == 2005) {
                }
            }
        }
    }
}
