/*
 * Lets a signed-in user change the password through three inputs, for the old password, the new
 * password and the new password repeated, each with its own tip line. Pressing OK reads all three
 * fields and validates them in order. The change request is sent only when every check passes. On
 * success the new password is stored through CommonDataManager and the screen closes.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.widget.ClearEditText;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.HashMap;

public class IvpModifyPasswordActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = "IvpModifyPasswordActivity";
    private ClearEditText oldPswInput;
    private ClearEditText newPswInput;
    private ClearEditText confirmPswInput;
    private TextView oldPswTip;
    private TextView newPswTip;
    private TextView confirmPswTip;

    private String oldPsw;
    private String newPsw;
    private String confirmPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_modify_password);
        setTitle(R.string.imi_modify_password_title);

        oldPswInput = (ClearEditText) findViewById(R.id.et_oldpsw);
        oldPswTip = (TextView) findViewById(R.id.tv_oldPswTip);
        newPswInput = (ClearEditText) findViewById(R.id.et_newpsw);
        newPswTip = (TextView) findViewById(R.id.tv_newPswTip);
        confirmPswInput = (ClearEditText) findViewById(R.id.et_acknewpsw);
        confirmPswTip = (TextView) findViewById(R.id.tv_acknewPswTip);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        oldPswInput.setLongClickable(false);
        newPswInput.setLongClickable(false);
        confirmPswInput.setLongClickable(false);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                btnOkOnClick(v);
                break;
        }
    }

    /**
     * Checks run in sequence and stop at the first failure: old password of at least 6 characters,
     * then new password of at least 6, then a confirmation of at least 6 that equals the new one.
     * Example: old "abc123", new "abcdef" and confirm "abcdeg" pass every length check but fail
     * the equality check and show the mismatch tip.
     */
    public void btnOkOnClick(View view) {
        // Kept in fields because requestModifyPassword and its success callback read oldPsw and
        // newPsw after this method returns.
        oldPsw = oldPswInput.getText().toString();
        newPsw = newPswInput.getText().toString();
        confirmPsw = confirmPswInput.getText().toString();
        // The length counts characters without trimming, so six spaces pass the check.
        if (oldPswInput.length() < 6) {
            oldPswTip.setVisibility(View.VISIBLE);
            oldPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
        } else {
            oldPswTip.setVisibility(View.INVISIBLE);
            if (newPsw.length() < 6) {
                newPswTip.setVisibility(View.VISIBLE);
                newPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
            } else {
                newPswTip.setVisibility(View.INVISIBLE);
                if (confirmPsw.length() < 6) {
                    confirmPswTip.setVisibility(View.VISIBLE);
                    confirmPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
                } else if (!newPsw.equals(confirmPsw)) {
                    confirmPswTip.setVisibility(View.VISIBLE);
                    confirmPswTip.setText(getString(R.string.imi_modify_password_act_psw_error_tip));
                } else {
                    confirmPswTip.setVisibility(View.INVISIBLE);
                    requestModifyPassword();
                }
            }
        }
    }

    private void requestModifyPassword() {
        // The request carries the user id from the stored user info together with the old and new
        // passwords.
        int userId = CommonDataManager.getUserInfo(IvpModifyPasswordActivity.this).userId;

        HashMap<String, Object> params = ApiRequestFactory.changePasswordParams(userId, oldPsw, newPsw);
        RtHttpClient.create(IvpModifyPasswordActivity.this).setObservable(ChannelApi.requestFourth(params, 1063))
                .setShowWaitDialog(true)
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        showToast(getString(R.string.imi_toast_modify_psw_success));
                        // The new password is stored locally only after the server has accepted
                        // it, and the screen closes right after.
                        CommonDataManager.setPassword(IvpModifyPasswordActivity.this, newPsw);
                        finish();
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // Error code 201 is reported as a wrong old password; every other error
                        // goes to ResponseCallback's default handling.
                        if (e.getCode() == 201) {
                            showToast(getString(R.string.imi_toast_old_psw_error));
                        } else {
                            super.onResultError(e);
                        }
                    }
                });
    }
}
