/*
 * Two taps drive the bind. The send-code button checks the number, keeps it in mobileNumber and
 * opens the image-code dialog; the dialog's answer arrives in onResult, which locks the button
 * with a countdown and asks for the SMS code. The OK button checks number and code and calls
 * bindMobile, whose success either opens the password screen or goes straight to finishBound.
 * mobileNumber is the state these steps share: set when the code is requested, replaced by the
 * verified number, and returned by finishBound. Because finish is overridden, every close of the
 * screen, Back included, can open the main screen.
 */
package com.welvidor.natives.ivp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.login.BaseLoginActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.widget.PicCodeDialog;

import app.callback.ResultCallback2;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

/**
 * Binds a mobile number to the logged-in account. The SMS code is asked for like at registration
 * (image code in PicCodeDialog, then 2170 mobileCodeParams); the number and code are then verified
 * with 2171 (mobileVerifyParams). A bound number is stored and returned as "mobileNo" with
 * RESULT_OK. An account without a password (third-party login) first sets one in
 * IvpSetPasswordActivity, whose bind dialog claims the bind-mobile mission.
 * <p>
 * Extras: "isFromLogin" and "isFromWelcome" from the login screens, which close themselves; when
 * the welcome screen is gone too, leaving this screen opens the main screen.
 */
public class IvpBindMobileActivity extends BaseActivity2 implements View.OnClickListener, ResultCallback2 {

    /**
     * Only this request code is handled in onActivityResult, and any result code for it ends the
     * screen as bound.
     */
    private static final int REQUEST_SET_PASSWORD = 1001;
    private static final int COUNTDOWN_SECONDS = 60;

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private PicCodeDialog imageCodeDialog;
    /**
     * Null while no countdown runs; stopCountDown cancels it and sets it back to null.
     */
    private CountDownTimer countDownTimer;

    private boolean fromWelcome;
    /**
     * The number the SMS code was requested for, read later by onResult; after a bind it holds the
     * verified number that finishBound returns.
     */
    private String mobileNumber;

    public static void start(Context context) {
        context.startActivity(new Intent(context, IvpBindMobileActivity.class));
    }

    /**
     * Opens the screen for a result delivered to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, Context context, int requestCode) {
        fragment.startActivityForResult(new Intent(context, IvpBindMobileActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_activity_bind_mobile);
        setTitle(R.string.imi_bind_mobile_title);

        // Read once; finish uses it to decide whether the main screen opens after this one.
        fromWelcome = getIntent().getBooleanExtra("isFromWelcome", false);

        mobileEdit = (EditText) findViewById(R.id.mobile_edt);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edt);
        sendCodeButton = (Button) findViewById(R.id.send_verify_code_btn);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verify_code_btn:
                // Kept in the field because the request happens later, in onResult, once the image
                // code has been entered.
                mobileNumber = mobileEdit.getText().toString().trim();
                if (validateMobile(mobileNumber)) {
                    imageCodeDialog = PicCodeDialog.newInstance();
                    Bundle bundle = new Bundle();
                    // The same divide value goes with the 2170 request in onResult.
                    bundle.putInt("divideInfo", ProtocolUtils.getDivide(this));
                    imageCodeDialog.setArguments(bundle);
                    imageCodeDialog.show(getSupportFragmentManager(), "imageCodeDialog");
                }
                break;
            case R.id.btn_ok:
                String mobile = mobileEdit.getText().toString().trim();
                String code = verifyCodeEdit.getText().toString().trim();
                // The number is checked first, so an empty code is flagged only when the number is
                // valid.
                if (validateMobile(mobile)) {
                    if (TextUtils.isEmpty(code)) {
                        verifyCodeEdit.requestFocus();
                        verifyCodeEdit.setError(getString(R.string.imi_need_verify_num));
                    } else {
                        bindMobile(mobile, code);
                    }
                }
                break;
        }
    }

    /**
     * Image code entered in PicCodeDialog: the SMS code is requested for the number kept in
     * onClick.
     */
    @Override
    public void onResult(String imgCode) {
        // The countdown starts before the request so the button cannot be tapped again while it is
        // running; onError undoes it so the user can retry at once.
        startCountDown();
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestThirdWithType(ApiRequestFactory.mobileCodeParams(
                        CommonDataManager.getUserInfo(this).userId, mobileNumber, imgCode), 2170,
                        ProtocolUtils.getDivide(this)))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        // The dialog closes only on success; on error it stays open with a new
                        // image for another try.
                        imageCodeDialog.dismiss();
                        showToast(R.string.imi_send_verify_code_success);
                    }

                    @Override
                    public void onError(Throwable error) {
                        imageCodeDialog.reloadCode();
                        stopCountDown();
                        super.onError(error);
                    }
                });
    }

    private void bindMobile(final String mobile, String code) {
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.mobileVerifyParams(
                        CommonDataManager.getUserInfo(this).userId, mobile, code), ApiRequestFactory.CMD_2171))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        // The field is replaced by the number just verified, since it may differ
                        // from the one the code was sent to if the field was edited in between.
                        mobileNumber = mobile;
                        CommonDataManager.setMobileNo(IvpBindMobileActivity.this, mobile);
                        showToast(R.string.imi_bind_mobile_success);
                        // An empty stored password sends the user to set one first; finishBound
                        // then runs from onActivityResult.
                        if (TextUtils.isEmpty(CommonDataManager.getUserInfo(IvpBindMobileActivity.this).password)) {
                            startActivityForResult(new Intent(IvpBindMobileActivity.this,
                                    IvpSetPasswordActivity.class), REQUEST_SET_PASSWORD);
                        } else {
                            finishBound();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The number is bound whether or not a password was set.
        if (requestCode == REQUEST_SET_PASSWORD) {
            finishBound();
        }
    }

    /**
     * Puts the bound number under "mobileNo" with RESULT_OK, then closes through the overridden
     * finish.
     */
    private void finishBound() {
        Intent data = new Intent();
        data.putExtra("mobileNo", mobileNumber);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        // Runs on every close, so leaving with Back after arriving from the welcome screen also
        // opens the main screen.
        if (fromWelcome) {
            startActivity(new Intent(this, IvpMainActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its ticks stop updating the button once the screen is
        // gone.
        stopCountDown();
        super.onDestroy();
    }

    private boolean validateMobile(String mobile) {
        // An empty number and a malformed one get different errors; both cases focus the field and
        // return false, e.g. "" shows the hint and "123" asks for a correct number.
        if (mobile.length() == 0) {
            mobileEdit.setError(getString(R.string.imi_register_mobile_hint));
        } else if (!BaseLoginActivity.isPhoneNumber(mobile)) {
            mobileEdit.setError(getString(R.string.imi_need_correct_num));
        } else {
            return true;
        }
        mobileEdit.requestFocus();
        return false;
    }

    /**
     * The send button stays disabled for 60 s and shows the seconds left.
     */
    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        // Runs for 60 * 1000 = 60000 ms, ticking every second; integer division of the time left
        // gives the label, e.g. 42999 ms shows 42.
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(getString(R.string.imi_send_verify_code_again,
                        (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // When the time runs out, the same reset as a failed request re-enables the
                // button.
                stopCountDown();
            }
        }.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The button is re-enabled and relabeled even when no timer exists, so this also works as
        // a plain reset.
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(R.string.imi_send_verify_code);
    }
}
