/*
 * Lets a signed-in user set a new password. The OK button checks the two entries, and
 * submitPassword sends the new one through RtHttpClient. The reply is turned into a string and
 * posted to the handler, which parses it again. On code "200" the handler stores the password
 * locally and shows a BindMobileDialog; confirming that dialog sends a second request whose
 * callback, finishCallback, sets RESULT_OK and closes the screen. newPassword is the state shared
 * along this whole path.
 */
package com.welvidor.natives.ivp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.ClearEditText;
import com.welvidor.natives.ivp.ui.BindMobileDialog;
import callback.ResponseCallback;
import request.ChannelApi;
import params.ApiRequestFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpSetPasswordActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = "IvpSetPasswordActivity";
    private TextView tvNewPswTip;//新密码验证提示
    private ClearEditText etNewPsw;//新密码
    private TextView tvAckNewPswTip;//验证密码验证提示
    private ClearEditText etAckNewPsw;//确认密码

    /**
     * Applies to both entries: a 5-character entry is rejected and a 6-character one passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private String newPassword;
    private String ackNewPassword;

    /**
     * Kept so the anonymous dialog listener inside the handler can reach this activity as a
     * context.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_set_password);
        setTitle(R.string.imi_set_password);
        activity = this;
        etNewPsw = (ClearEditText) findViewById(R.id.et_newpsw);
        tvNewPswTip = (TextView) findViewById(R.id.tv_newPswTip);
        etAckNewPsw = (ClearEditText) findViewById(R.id.et_acknewpsw);
        tvAckNewPswTip = (TextView) findViewById(R.id.tv_acknewPswTip);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Turns off long-press on both password fields, so their long-press text menu cannot open.
        etNewPsw.setLongClickable(false);
        etAckNewPsw.setLongClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ok:
                btnOkOnClick(view);
                break;
        }
    }

    /**
     * Runs three checks in a fixed order and stops at the first failure: new password length, then
     * confirmation length, then equality. For "abc123" and "abc124" both lengths pass, the
     * mismatch tip appears under the confirmation field, and nothing is sent.
     */
    public void btnOkOnClick(View view) {
        newPassword = etNewPsw.getText().toString();
        ackNewPassword = etAckNewPsw.getText().toString();

        if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            tvNewPswTip.setVisibility(View.VISIBLE);
            tvNewPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
            return;
        } else {
            tvNewPswTip.setVisibility(View.INVISIBLE);
        }
        // This check has no else branch, so a confirmation tip already on screen stays until the
        // equality check below hides it.
        if (ackNewPassword.length() < MIN_PASSWORD_LENGTH) {
            tvAckNewPswTip.setVisibility(View.VISIBLE);
            tvAckNewPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
            return;
        }
        if (!newPassword.equals(ackNewPassword)) {
            tvAckNewPswTip.setVisibility(View.VISIBLE);
            tvAckNewPswTip.setText(getString(R.string.imi_modify_password_act_psw_error_tip));
            return;
        } else {
            tvAckNewPswTip.setVisibility(View.INVISIBLE);
        }
        submitPassword();
    }

    private void submitPassword() {
        // The user id comes from the stored user info, and the second argument is an empty string.
        HashMap<String, Object> params = ApiRequestFactory.changePasswordParams(CommonDataManager.getUserInfo(this).userId,
                "", newPassword);
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestSecond(params, 2176))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        handleResult(response);
                    }
                    public void handleResult(JSONObject result) {
                        // The handler receives the reply as a string, not as the JSONObject;
                        // handleMessage casts msg.obj back to a String and never reads msg.what.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result.toString();
                        handler.sendMessage(msg);
                    }
                });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Logger2.debug(TAG, "result = " + result);
            try {
                JSONObject obj = new JSONObject(result);
                // getString throws JSONException when "code" is missing, which reaches the catch
                // and shows nothing. Codes other than "200" and "201" are also dropped silently.
                String code = obj.getString("code");
                if (code.equals("200")) {
                    showToast(getString(R.string.imi_toast_set_psw_success));
                    // newPassword still holds the value checked in btnOkOnClick, which is the one
                    // that was sent.
                    CommonDataManager.setPassword(IvpSetPasswordActivity.this, newPassword);
                    new BindMobileDialog(activity, R.style.imi_GiftStarDialog, new BindMobileDialog.BindConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Runs only when the bind dialog is confirmed; the reply goes to
                            // finishCallback.
                            HashMap<String, Object> params = ApiRequestFactory.missionParams(CommonDataManager.getUserInfo(activity).userId, 6);
                            RtHttpClient.create(activity)
                                    .setObservable(ChannelApi.requestSecond(params, 2324))
                                    .execute(finishCallback);
                        }
                    }).show();
                } else if (code.equals("201")) {
                    showToast(getString(R.string.imi_toast_old_psw_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    ResponseCallback<JSONObject> finishCallback = new ResponseCallback<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            handleResult(response);
        }

        public void handleResult(JSONObject result) {
            // optInt gives 0 when "code" is absent, so a missing code only skips the toast.
            int state = result.optInt("code");
            if (state == 200) {
                showToast(R.string.imi_bind_newmissonprized);
            }
            // Sets the result and finishes for any code, so the screen closes once the mission
            // reply arrives even when the state is not 200.
            setResult(RESULT_OK);
            finish();
        }
    };
}
