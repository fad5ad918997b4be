/*
 * Login screen that validates an email or phone account with a password and sends it to the server
 * for the zone held in platformType. Its buttons hand off to registration, SMS login, zone
 * selection and third-party logins. setContentLayout, getViewReference and doEvent set the layout,
 * wire the clickable views to onClick, and reset stored login data before loading the saved zone.
 * Successful results from the registration and SMS screens come back through onActivityResult,
 * which either broadcasts a login event or finishes with the user info. fromWelcome, openId and
 * platformType are inherited state shared with the base class.
 */
package com.welvidor.natives.ivp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import request.ChannelApi;
import callback.ResponseCallback;
import params.ApiRequestFactory;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.ui.ZoneDivideDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class IvpLoginActivity extends HuaweiLoginActivity {
    private View zoneLayout;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView zoneText;

    /**
     * Whether the zone chooser may open. It is read from the launching intent's divideEnable extra
     * and is false when that extra is absent.
     */
    private boolean divideEnabled;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_activity_user_login);
    }

    @Override
    public void getViewReference() {
        findViewById(R.id.register_benefit_hint_tv).setOnClickListener(this);
        findViewById(R.id.forget_pws_hint_tv).setOnClickListener(this);
        findViewById(R.id.user_login_btn).setOnClickListener(this);
        findViewById(R.id.login_by_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_by_microMsg_btn).setOnClickListener(this);
        findViewById(R.id.login_by_huawei_btn).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.account_edt);
        pwdEdit = (EditText) findViewById(R.id.pwd_edt);
        zoneText = (TextView) findViewById(R.id.zone_indicator_tv);
        zoneLayout = findViewById(R.id.zone_indicator_layout);
        zoneLayout.setOnClickListener(this);
    }

    @Override
    public void doEvent() {
        if (getIntent().getExtras() != null) {
            divideEnabled = getIntent().getBooleanExtra("divideEnable", false) || getIntent().getExtras().getBoolean("divideEnable", false);
        } else {
            divideEnabled = getIntent().getBooleanExtra("divideEnable", false);
        }
        fromWelcome = getIntent().getBooleanExtra("from_welcome", false);
        openId = "";

        // Clears the stored uid, session id and openId before any new login, so a user arriving
        // here is treated as logged out. The account field is then prefilled from the cached user
        // info.
        CommonDataManager.setUid(IvpLoginActivity.this, -1);
        CommonDataManager.setSessionId(IvpLoginActivity.this, "");
        CommonDataManager.setOpenId(IvpLoginActivity.this, openId);
        accountEdit.setText(CommonDataManager.getUserInfo(this).email);
        platformType = ProtocolUtils.getDivide(IvpLoginActivity.this);
        Logger2.debug("IvpLogin", "divInfo: " + platformType);
        // Zones 2 and 1 each have their own label; any other stored value leaves the label blank.
        if (platformType == 2) {
            zoneText.setText(R.string.imi_login_divide_2zone);
        } else if (platformType == 1) {
            zoneText.setText(R.string.imi_login_divide_1zone);
        } else {
            zoneText.setText("");
        }

        // When only zone 1 is available, the chooser is hidden and zone 1 is saved, overriding
        // whatever ProtocolUtils returned above.
        if (SystemUtils.isOnlyZone1(this)) {
            zoneLayout.setVisibility(View.INVISIBLE);
            platformType = 1;
            ProtocolUtils.setDivide(IvpLoginActivity.this, platformType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Request code 513 is the registration screen and 514 the SMS
        // screen; onActivityResult matches on these codes.
        int id = v.getId();
        if (id == R.id.register_benefit_hint_tv) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("divideEnable", true);
            // Registration is always opened with zone choice enabled, whatever this screen's
            // divideEnabled holds.
            openActivity(IvpRegisterActivity.class, bundle, 513);
        } else if (id == R.id.forget_pws_hint_tv) {
            Bundle bundle = new Bundle();
            // Passes the current zone so the SMS screen starts on it.
            bundle.putInt("selectedZone", platformType);
            openActivity(IvpSMSLoginActivity.class, bundle, 514);
        } else if (id == R.id.user_login_btn) {
            disconnectApiClient();
        } else if (id == R.id.zone_indicator_layout) {
            buildApiClient();
        } else if (id == R.id.login_by_microMsg_btn) {
            startWechatLogin();
        } else if (id == R.id.login_by_qq_btn) {
            startQqLogin();
        } else if (id == R.id.login_by_huawei_btn) {
            isFirstLoginToday();
        }
    }

    /**
     * 修改分区
     */
    public void buildApiClient() {
        // Without divideEnable the zone dialog never opens, so platformType keeps its loaded
        // value.
        if (!divideEnabled) {
            showToast(R.string.imi_login_divide_disable_tip);
            return;
        }

        zoneLayout.requestFocus();
        zoneLayout.requestFocusFromTouch();

        // The dialog opens on the current zone. A selection updates platformType and the label: 1
        // shows the zone-1 text and any other value the zone-2 text. Unlike the zone-1 case in
        // doEvent, the choice is not written back with ProtocolUtils.setDivide.
        final ZoneDivideDialog zoneDialog = new ZoneDivideDialog(IvpLoginActivity.this, platformType, R.style.imi_DivideDialog,
                new ZoneDivideDialog.ZoneSelectListener() {
                    @Override
                    public void onZoneSelected(int zone) {
                        platformType = zone;
                        if (zone == 1) {
                            zoneText.setText(R.string.imi_login_divide_1zone);
                        } else {
                            zoneText.setText(R.string.imi_login_divide_2zone);
                        }
                    }
                });
        zoneDialog.setContentView(R.layout.ivp_common_divide_dialog);
        zoneDialog.show();
    }

    /**
     * Checks the fields in order and stops at the first failure, marking that field with an error:
     * empty account, then empty password, then account format, then password length. Inputs are
     * trimmed, so input made only of spaces counts as empty.
     */
    private void disconnectApiClient() {
        String account = accountEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            accountEdit.requestFocus();
            accountEdit.setError(getString(R.string.imi_input_correct_email_format_hint));
        } else if (TextUtils.isEmpty(password)) {
            pwdEdit.requestFocus();
            pwdEdit.setError(getString(R.string.imi_input_correct_pwd_hint));
        } else {
            // An account with "@" must pass the email check. Any other account must pass both the
            // eleven-digit check and the phone-number check, so "user" without "@" is rejected
            // with the number message.
            if (account.contains("@")) {
                if (!isValidEmail(account)) {
                    accountEdit.setError(getString(R.string.imi_input_correct_email_format_hint));
                    accountEdit.requestFocus();
                    return;
                }
            } else {
                if (!isElevenDigits(account) || !isPhoneNumber(account)) {
                    accountEdit.setError(getString(R.string.imi_need_correct_num));
                    accountEdit.requestFocus();
                    return;
                }
            }
            // Length is counted after trimming: "abc12", with 5 characters, is rejected, and
            // "abc123" passes.
            if (password.length() < 6) {
                pwdEdit.setError(getString(R.string.imi_input_correct_pwd_hint));
                return;
            }

            // Sends command 1002 with the current platformType behind a wait dialog. The account
            // and password are kept for onLoginSuccess.
            HashMap<String, Object> map = ApiRequestFactory.registerParams(account, password);
            RtHttpClient.create(this).setShowWaitDialog(true).setObservable(
                    ChannelApi.requestSecondWithType(map, 1002, platformType)).execute(new ResponseCallback() {
                @Override
                public void onNext(Object t) {
                    handleResponse((JSONObject) t);
                }

                public void handleResponse(JSONObject response) {
                    int code = response.optInt("code");
                    // Only code 200 counts as success. Any other code, including a missing one
                    // read as 0, goes to the callback's error handling as an ApiException carrying
                    // the server message.
                    if (200 == code) {
                        onLoginSuccess(response, account, password);
                    } else {
                        String msg = response.optString("message");
                        super.onError(new ApiException(code, msg));
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way, and only RESULT_OK acts. A cancelled
        // registration or SMS login leaves this screen open.
        if (requestCode == 513) {
            if (resultCode == Activity.RESULT_OK) {
                // When opened from the welcome flow, success is broadcast with the LOGIN_SUCCESS
                // action and then the inherited follow-up call is made. Otherwise the screen
                // finishes with the user info.
                if (fromWelcome) {
                    sendBroadcast(new Intent("com.welvidor.natives.zcommon.LOGIN_SUCCESS"));
                    loginWithWechat();
                } else {
                    finishWithUserInfo(true);
                }
            }
        } else if (requestCode == 514) {
            if (resultCode == Activity.RESULT_OK) {
                if (fromWelcome) {
                    sendBroadcast(new Intent("com.welvidor.natives.zcommon.LOGIN_SUCCESS"));
                    loginWithWechat();
                } else {
                    finishWithUserInfo(true);
                }
            }
        }
    }
}
