/*
 * Logs in with a phone number and an SMS code, with no password. The send button validates the
 * number and opens a picture-code dialog. Its answer comes back through onResult, which disables
 * the button, requests the SMS code for the zone in platformType and starts a one-second countdown
 * run by SmsLoginHandler. Submitting sends the number and code: a reply of 200 saves the user and
 * finishes with RESULT_OK, while 10023 offers registration. A registration that returns RESULT_OK
 * also ends this screen with RESULT_OK.
 */
package com.welvidor.natives.ivp.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.callback.ResultCallback2;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.widget.PicCodeDialog;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class IvpSMSLoginActivity extends BaseLoginActivity implements ResultCallback2 {

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private SmsLoginHandler countdownHandler;// 重新发送验证码计时器
    private static final int MSG_COUNTDOWN = 1280;
    private static final int COUNTDOWN_SECONDS_MAX = 60;// 重新发送验证码倒计时
    /**
     * Seconds left before the send button is enabled again; resetVerifyButton sets it back to 60.
     */
    private int countdownSeconds = COUNTDOWN_SECONDS_MAX;

    /**
     * Number taken when the picture-code dialog opens; the SMS request uses it even if the field
     * has changed since.
     */
    private String mobileNumber;
    private PicCodeDialog imageCodeDialog;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_activity_sms_login);
    }

    @Override
    public void getViewReference() {
        mobileEdit = (EditText) findViewById(R.id.mobile_edt);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edt);

        sendCodeButton = (Button) findViewById(R.id.send_verify_code_btn);

        findViewById(R.id.login_btn).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        countdownHandler = new SmsLoginHandler(new WeakReference<IvpSMSLoginActivity>(
                IvpSMSLoginActivity.this));
    }

    @Override
    public void doEvent() {
        // The zone comes from the "selectedZone" extra when present, else from the stored zone; it
        // is not persisted until a login succeeds.
        platformType = getIntent().getIntExtra("selectedZone", ProtocolUtils.getDivide(this));
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            submitLogin();
        } else if (id == R.id.send_verify_code_btn) {
            mobileNumber = mobileEdit.getText().toString().trim();
            if (validateMobile(mobileNumber)) {
                imageCodeDialog = PicCodeDialog.newInstance();
                // As at registration, the image code comes from the zone the SMS request goes to.
                Bundle bundle = new Bundle();
                bundle.putInt("divideInfo", platformType);
                imageCodeDialog.setArguments(bundle);
                imageCodeDialog.show(getSupportFragmentManager(), "imageCodeDialog");
            } else {
                mobileEdit.requestFocus();
            }
        }
    }

    private void sendVerifyCode(String imgCode) {
        // Disabling the button is what keeps the countdown going; the handler stops at the first
        // tick that finds it enabled.
        sendCodeButton.setEnabled(false);
        requestVerifyCode(mobileNumber, imgCode);
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    static class SmsLoginHandler extends Handler {

        private WeakReference<IvpSMSLoginActivity> activityRef;

        SmsLoginHandler(WeakReference<IvpSMSLoginActivity> activity) {
            this.activityRef = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Same countdown as at registration: from 60 the text runs 60, 59 … 0 at one
                    // tick per second. The tick showing 0, or any tick that finds the button
                    // enabled, resets it.
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().sendCodeButton.setText(String.format(
                                activityRef.get().getString(R.string.imi_send_verify_code_again),
                                activityRef.get().countdownSeconds));
                        if (activityRef.get().countdownSeconds > 0
                                && !activityRef.get().sendCodeButton.isEnabled()) {
                            postDelayed(new Runnable() {
                                public void run() {
                                    // Posted runnables survive removeMessages in onDestroy; the
                                    // cleared weak reference makes them return without effect.
                                    if (activityRef != null && activityRef.get() != null) {
                                        activityRef.get().countdownSeconds--;
                                        sendEmptyMessage(MSG_COUNTDOWN);
                                    }
                                }
                            }, 1000);
                        } else {
                            activityRef.get().resetVerifyButton();
                        }
                    }
                    break;
            }
        }
    }

    private void resetVerifyButton() {
        sendCodeButton.setEnabled(true);
        countdownSeconds = COUNTDOWN_SECONDS_MAX;
        sendCodeButton.setText(getString(R.string.imi_send_verify_code));
    }

    /**
     * 请求短信验证码
     */
    private void requestVerifyCode(final String mobile, String imgCode) {
        // Sends the inherited getUid() value with the number and picture code, to the zone in
        // platformType, behind a wait dialog.
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi
                .requestThirdWithType(ApiRequestFactory.mobileVersionParams(getUid(), mobile, imgCode), 2307, platformType))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object result) {
                        // The dialog closes only on success; on failure it stays open with a new
                        // picture and the button is re-enabled for a retry.
                        imageCodeDialog.dismiss();
                        showToast(R.string.imi_send_verify_code_success);
                    }

                    @Override
                    public void onError(Throwable error) {
                        resetVerifyButton();
                        imageCodeDialog.reloadCode();
                        super.onError(error);
                    }

                });
    }

    /**
     * 短信登录
     */
    private void submitLogin() {
        final String mobile = mobileEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        // SMS login sends and stores an empty password; the verification code takes its place.
        final String password = "";
        // The mobile number is checked first, then whether a code was entered; the first failure
        // focuses that field and sends nothing.
        if (validateMobile(mobile)) {
            if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeEdit.setError(getString(R.string.imi_verify_code_hint));
                verifyCodeEdit.requestFocus();
            } else {

                RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi
                        .requestFirstWithType(ApiRequestFactory.loginMobileParams(mobile, password, verifyCode), 2174, platformType))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object result) {
                                onSuccess(((JSONObject) result));
                            }

                            public void onSuccess(JSONObject object) {
                                handleLoginResult(object, mobile, password);
                            }
                        });
            }
        } else {
            mobileEdit.requestFocus();
        }
    }

    private void handleLoginResult(final JSONObject object, final String mobile, final String password) {
        // Only codes 10023 and 200 are acted on; any other reply leaves the screen as it is.
        if (object.optInt("code") == 10023) {
            new CustomAlertDialog.Builder(IvpSMSLoginActivity.this)
                    .setTitle(R.string.imi_const_tip_tip)
                    .setMessage(R.string.imi_phone_num_not_register)
                    .setPositiveButton(R.string.imi_register_immediate,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Registration opens with the zone selector enabled and for a
                                    // result, so onActivityResult can end this screen when it
                                    // succeeds.
                                    Bundle b = new Bundle();
                                    b.putBoolean("divideEnable", true);
                                    openActivity(IvpRegisterActivity.class, b, REQUEST_REGISTER);
                                }
                            }).create().show();
        } else if (object.optInt("code") == 200) {
            // The zone becomes the stored default only after a successful login.
            if (platformType != ProtocolUtils.getDivide(this)) {
                ProtocolUtils.setDivide(this, platformType);
            }
            CommonDataManager.saveUserInfo(this, object, mobile, password, "", 3);
            Logger2.debug("ThirdPartLoginSupportActivity", "register success: = " + object);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only emptiness and length are checked: any non-empty value of exactly 11 characters passes.
     */
    private boolean validateMobile(final String mobile) {
        if (mobile.length() == 0) {
            mobileEdit.setError(getString(R.string.imi_register_mobile_hint));
            return false;
        } else {
            if (!isElevenDigits(mobile)) {
                mobileEdit.setError(getString(R.string.imi_need_correct_num));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed and the reference is cleared, so any runnable already posted
        // does nothing once the screen is gone.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
        countdownHandler.activityRef.clear();
        countdownHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration counts as a login here: RESULT_OK is passed on to this
        // screen's caller.
        if (REQUEST_REGISTER == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

        }

    }

    /**
     * Receives the picture code from the dialog and starts the SMS request and the countdown.
     */
    @Override
    public void onResult(String result) {
        sendVerifyCode(result);
    }
}
