/*
 * Entry screen offering registration, account login, third-party logins and browsing without
 * login. doEvent registers a receiver for the LOGIN_SUCCESS broadcast, the receiver closes this
 * screen when one arrives, and onDestroy removes it. Registration is started for a result, and a
 * RESULT_OK reply opens the main page and closes this screen.
 */
package com.welvidor.natives.ivp.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

public class IvpWelcomeActivity extends HuaweiLoginActivity {
    public static final String TAG3 = "IvpWelcomeActivity";

    public static final String FROM_WELCOME_EXTRA = "from_welcome";
    public static final String LOGIN_SUCCESS_ACTION = "com.welvidor.natives.zcommon.LOGIN_SUCCESS";

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before content is added, so this comes
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_activity_welcome);
    }

    @Override
    public void getViewReference() {
        TextView registerTv = (TextView) findViewById(R.id.register_tv);
        registerTv.getPaint().setFlags(8); // Paint.UNDERLINE_TEXT_FLAG = 8
        registerTv.getPaint().setAntiAlias(true);
        registerTv.setOnClickListener(this);

        findViewById(R.id.login_by_imi_btn).setOnClickListener(this);
        findViewById(R.id.login_by_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_by_microMsg_btn).setOnClickListener(this);
        findViewById(R.id.login_by_huawei_btn).setOnClickListener(this);

        findViewById(R.id.look_around_tv).setOnClickListener(this);

    }

    @Override
    public void doEvent() {
        registerReceiver(loginSuccessReceiver, new IntentFilter(
                "com.welvidor.natives.zcommon.LOGIN_SUCCESS"));
    }

    /**
     * Created with the activity, so the same instance is registered in doEvent and unregistered in
     * onDestroy.
     */
    LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();

    class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BaseLoginActivity.onLoginSuccess sends this when fromWelcome is set, so a login
            // completed from this flow closes the welcome screen.
            if (intent.getAction().equals(LOGIN_SUCCESS_ACTION)) {
                Logger2.info(TAG3, "onReceive LOGIN_SUCCESS_ACTION");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(loginSuccessReceiver);
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_tv) { // 注册
            Bundle bundle = new Bundle();
            bundle.putBoolean("divideEnable", true);
            // Started for a result, so onActivityResult can go straight to the main page after a
            // successful registration.
            openActivity(IvpRegisterActivity.class, bundle, REQUEST_REGISTER);
        } else if (id == R.id.login_by_imi_btn) {
            Bundle bu = new Bundle();
            bu.putBoolean(FROM_WELCOME_EXTRA, true);
            bu.putBoolean("divideEnable", true);
            // Started without finishing, so this screen stays beneath the login page; the
            // from-welcome flag travels in the bundle.
            openActivity(IvpLoginActivity.class, bu, FLAG_START_ONLY);
        } else if (id == R.id.login_by_qq_btn) {// qq登录
            // fromWelcome makes onLoginSuccess broadcast LOGIN_SUCCESS and open the main or
            // bind-mobile page instead of returning a result.
            fromWelcome = true;
            startQqLogin();
        } else if (id == R.id.login_by_microMsg_btn) {// 微信登录
            fromWelcome = true;
            startWechatLogin();
        } else if (id == R.id.login_by_huawei_btn) {// 华为登录
            fromWelcome = true;
            isFirstLoginToday();
        } else if (id == R.id.look_around_tv) {
            // Browsing without logging in opens the main page and closes this screen.
            openActivity(IvpMainActivity.class, null, FLAG_START_AND_FINISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_REGISTER == requestCode) {
            if (resultCode == RESULT_OK) {
                openActivity(IvpMainActivity.class, null, FLAG_START_AND_FINISH);
            }

        }
    }

}
