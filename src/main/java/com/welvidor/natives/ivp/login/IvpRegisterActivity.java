/*
 * Registers a new account by phone: the user requests an SMS code, then submits mobile, code,
 * nickname and password. Tapping the send button validates the number and opens a picture-code
 * dialog. The dialog reports the entered picture code through onResult, which disables the button,
 * sends the SMS request for the selected zone and starts a one-second countdown driven by
 * RegisterHandler. Zone selection changes platformType, which both requests use; the zone is
 * persisted only on success or when only zone 1 exists. A successful registration saves the user
 * info and finishes with RESULT_OK.
 */
package com.welvidor.natives.ivp.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResultCallback2;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.ui.ZoneDivideDialog;
import com.welvidor.natives.ivp.widget.PicCodeDialog;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class IvpRegisterActivity extends BaseLoginActivity implements ResultCallback2 {

    private static final int DIVIDE_2ZONE = 2;
    private static final int MAX_NICK_LENGTH = 10;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private EditText nicknameEdit;
    private EditText passwordEdit;
    private ImageView headerBannerView;
    private Button sendCodeButton;
    private RegisterHandler countdownHandler;// 重新发送验证码计时器
    private static final int MSG_COUNTDOWN = 1280;
    private static final int COUNTDOWN_SECONDS_MAX = 60;// 重新发送验证码倒计时
    /**
     * Seconds left before the send button is enabled again; the handler lowers it once per second
     * and resetVerifyButton restores it to 60.
     */
    private int countdownSeconds = COUNTDOWN_SECONDS_MAX;

    private TextView zoneIndicator;
    private View zoneLayout;
    /**
     * When false, tapping the zone selector shows a toast instead of the dialog.
     */
    private boolean divideEnabled;
    /**
     * Set once a code has been sent; a zone change after that clears it, empties the code field
     * and re-enables the send button.
     */
    private boolean codeSent;
    private PicCodeDialog imageCodeDialog;
    /**
     * Number captured when the picture-code dialog opens; the later SMS request uses this value,
     * not the field's current text.
     */
    private String mobileNumber;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_activity_register_account);
    }

    @Override
    public void getViewReference() {
        mobileEdit = (EditText) findViewById(R.id.mobile_edt);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edt);
        nicknameEdit = (EditText) findViewById(R.id.user_nickname);
        passwordEdit = (EditText) findViewById(R.id.pwd_edt);
        headerBannerView = (ImageView) findViewById(R.id.header_banner_iv);
        // The banner keeps a 4:1 shape, e.g. a 1080-pixel-wide screen gives a 270-pixel-high
        // banner.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int bannerHeight = screenWidth / 4;
        headerBannerView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, bannerHeight));
        sendCodeButton = (Button) findViewById(R.id.send_verify_code_btn);

        findViewById(R.id.register_by_email_btn).setOnClickListener(this);
        zoneIndicator = (TextView) findViewById(R.id.zone_indicator_tv);
        zoneLayout = findViewById(R.id.zone_indicator_layout);
        zoneLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // The handler holds the activity only weakly, so pending countdown messages do not keep a
        // destroyed screen alive.
        countdownHandler = new RegisterHandler(new WeakReference<IvpRegisterActivity>(
                IvpRegisterActivity.this));
    }

    @Override
    public void doEvent() {

        // divideEnable is true if either lookup finds it set; a missing extra counts as false.
        if (getIntent().getExtras() != null) {
            divideEnabled = getIntent().getBooleanExtra("divideEnable", false)
                    || getIntent().getExtras().getBoolean("divideEnable", false);
        } else {
            divideEnabled = getIntent().getBooleanExtra("divideEnable", false);
        }
        // Starts from the stored zone; the indicator shows zone 2 only when that value is 2, and
        // zone 1 for anything else.
        platformType = ProtocolUtils.getDivide(this);
        Logger2.debug("IvpRegister", "divInfo: " + platformType);
        if (platformType == DIVIDE_2ZONE) {
            zoneIndicator.setText(R.string.imi_login_divide_2zone);
        } else {
            zoneIndicator.setText(R.string.imi_login_divide_1zone);
        }

        // With only zone 1 available the selector is hidden, and zone 1 is forced and persisted at
        // once.
        if (SystemUtils.isOnlyZone1(this)) {
            zoneLayout.setVisibility(View.INVISIBLE);
            platformType = 1;
            ProtocolUtils.setDivide(this, platformType);
        }
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zone_indicator_layout) {
            showZoneSelectDialog();
        } else if (id == R.id.register_by_email_btn) {
            submitRegistration();
        } else if (id == R.id.send_verify_code_btn) {
            mobileNumber = mobileEdit.getText().toString().trim();
            // The picture code is fetched for the zone the SMS request will use; the dialog's
            // answer arrives in onResult.
            if (validateMobile(mobileNumber)) {
                imageCodeDialog = PicCodeDialog.newInstance();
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
        // The disabled button is what keeps the countdown running; re-enabling it stops the loop
        // at its next tick.
        sendCodeButton.setEnabled(false);
        requestVerifyCode(mobileNumber, imgCode);
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    private void resetVerifyButton() {
        sendCodeButton.setEnabled(true);
        countdownSeconds = COUNTDOWN_SECONDS_MAX;
        sendCodeButton.setText(getString(R.string.imi_send_verify_code));
    }

    static class RegisterHandler extends Handler {

        private WeakReference<IvpRegisterActivity> activityRef;

        RegisterHandler(WeakReference<IvpRegisterActivity> activity) {
            this.activityRef = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Each tick shows the current count. While the count is above zero and the
                    // button stays disabled, a runnable one second later lowers it and sends the
                    // next tick. Starting at 60 the text runs 60, 59 … 0, and the tick that shows
                    // 0 resets the button, so the wait lasts about 60 seconds. A tick that finds
                    // the button enabled, e.g. after a failed request, resets instead of
                    // rescheduling.
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().sendCodeButton.setText(String.format(
                                activityRef.get().getString(R.string.imi_send_verify_code_again),
                                activityRef.get().countdownSeconds));
                        if (activityRef.get().countdownSeconds > 0
                                && !activityRef.get().sendCodeButton.isEnabled()) {
                            postDelayed(new Runnable() {
                                public void run() {
                                    // Runnables posted with postDelayed are not removed by
                                    // removeMessages in onDestroy; this check, with the cleared
                                    // reference, makes them do nothing.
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

    /**
     * 区域选择
     */
    public void showZoneSelectDialog() {
        if (!divideEnabled) {
            showToast(R.string.imi_login_divide_disable_tip);
        } else {
            zoneLayout.requestFocus();
            zoneLayout.requestFocusFromTouch();
            ZoneDivideDialog dialog = new ZoneDivideDialog(this, platformType,
                    R.style.imi_DivideDialog, new ZoneDivideDialog.ZoneSelectListener() {
                @Override
                public void onZoneSelected(int selectedZone) {
                    // 当前选择的区和原来的不同
                    if (platformType != selectedZone) {
                        // Changing zone after a code was sent warns the user and discards the sent
                        // code and countdown, so a new code must be requested.
                        if (codeSent) {
                            String oldZone =
                                    platformType == 2 ? getString(R.string.imi_login_divide_2zone)
                                            : getString(R.string.imi_login_divide_1zone);
                            new CustomAlertDialog.Builder(IvpRegisterActivity.this)
                                    .setTitle(R.string.imi_const_tip_tip)
                                    .setMessage(getString(R.string.imi_login_register_change_divide,
                                            oldZone))
                                    .setPositiveButton(R.string.imi_common_button_ok, null)
                                    .create().show();
                            codeSent = false;
                            verifyCodeEdit.setText("");
                            resetVerifyButton();
                        }
                    }

                    // Picking the same zone still runs this and only redraws the indicator;
                    // platformType is not persisted here.
                    platformType = selectedZone;
                    if (selectedZone == 1) {
                        zoneIndicator.setText(R.string.imi_login_divide_1zone);
                    } else {
                        zoneIndicator.setText(R.string.imi_login_divide_2zone);
                    }
                }
            });
            dialog.setContentView(R.layout.ivp_common_divide_dialog);
            dialog.show();
        }
    }

    /**
     * 请求短信验证码
     */
    private void requestVerifyCode(final String mobile, String imgCode) {
        // Shows a wait dialog; the request carries the current user id, the number and the picture
        // code, and goes to the zone in platformType.
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(
                        ChannelApi.requestThirdWithType(ApiRequestFactory
                                        .mobileCodeParams(CommonDataManager.getUserInfo(IvpRegisterActivity.this).userId, mobile,
                                                imgCode), 2170,
                                platformType))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object result) {
                        // On success the dialog closes, and codeSent records that a zone change
                        // now needs a warning.
                        imageCodeDialog.dismiss();
                        codeSent = true;
                        showToast(R.string.imi_send_verify_code_success);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure a fresh picture is loaded in the still-open dialog and the
                        // button is re-enabled, so the user can retry at once.
                        imageCodeDialog.reloadCode();
                        resetVerifyButton();
                        super.onError(error);
                    }

                });
    }

    /**
     * 提交注册
     */
    private void submitRegistration() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String nickName = nicknameEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Checks run in the order mobile, code, nickname, password; the first failing field gets
        // focus and no request is sent. Lengths are of trimmed text.
        if (validateMobile(mobile)) {
            if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeEdit.setError(getString(R.string.imi_verify_code_hint));
                verifyCodeEdit.requestFocus();
            } else {
                if (validateNickname(nickName)) {
                    if (validatePassword(password)) {
                        // No wait dialog is requested here, unlike the code request. Only onNext
                        // is overridden, so errors fall to ResponseCallback's own onError.
                        RtHttpClient.create(this).setObservable(ChannelApi
                                .requestSecondWithType(ApiRequestFactory.registerMobileParams(mobile, password, nickName, verifyCode), 2173,
                                        platformType))
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onNext(Object result) {
                                        onSuccess(((JSONObject) result));
                                    }

                                    public void onSuccess(JSONObject object) {
                                        handleRegisterResult(object, mobile, password);
                                    }
                                });
                    } else {
                        passwordEdit.requestFocus();
                    }
                } else {
                    nicknameEdit.requestFocus();
                }
            }

        } else {
            mobileEdit.requestFocus();
        }
    }

    private void handleRegisterResult(final JSONObject object, final String mobile, final String password) {
        // The zone is persisted only now, so a zone picked on a failed attempt never becomes the
        // stored default.
        if (platformType != ProtocolUtils.getDivide(this)) {
            ProtocolUtils.setDivide(this, platformType);
        }
        // Saved with an empty openId; RESULT_OK lets a caller such as the welcome screen move on.
        CommonDataManager.saveUserInfoDefault(this, object, mobile, password, "");

        Logger2.debug("ThirdPartLoginSupportActivity", "register success: = " + object);
        setResult(RESULT_OK);
        finish();
    }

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

    private boolean validateNickname(final String nickName) {
        // Accepts 2 to 10 characters, e.g. "ab" and "abcdefghij" pass, while "a" and an
        // 11-character name fail.
        if (nickName.length() < 2) {
            nicknameEdit.setError(getString(R.string.imi_login_register_input_nick_less_error));
            return false;
        } else if (nickName.length() > MAX_NICK_LENGTH) {
            nicknameEdit.setError(getString(R.string.imi_login_register_input_nick_more_error));
            return false;
        }
        return true;
    }

    private boolean validatePassword(final String password) {
        // Accepts 6 to 16 characters; because the caller trims, spaces at either end do not count.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordEdit.setError(getString(R.string.imi_login_register_input_pswd_less_error));
            return false;
        } else if (password.length() > MAX_PASSWORD_LENGTH) {
            passwordEdit.setError(getString(R.string.imi_login_register_input_pswd_more_error));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed and the reference is cleared, so any posted runnable finds no
        // activity.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
        countdownHandler.activityRef.clear();
        countdownHandler = null;
    }

    /**
     * Called by the picture-code dialog with the entered code, which starts the SMS request and
     * the countdown.
     */
    @Override
    public void onResult(String result) {
        sendVerifyCode(result);
    }
}
