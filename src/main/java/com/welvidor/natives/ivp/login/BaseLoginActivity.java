/*
 * Shared base for the login screens: static checks for phone numbers and email, the steps after a
 * login succeeds, the result handed back to a caller, and a helper that starts the next screen.
 * onLoginSuccess stores the zone and user info. Then, when fromWelcome is set, it broadcasts
 * LOGIN_SUCCESS and opens the main or bind-mobile page; otherwise it returns the user info as this
 * activity's result. platformType, openId and loginType are inherited fields that the login flow
 * sets first.
 */
package com.welvidor.natives.ivp.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvidor.natives.ivp.IvpBindMobileActivity;
import com.welvidor.natives.ivp.ThirdPartLoginActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class BaseLoginActivity extends ThirdPartLoginActivity {

    public static final int REQUEST_REGISTER = 513;// 注册
    public static final int REQUEST_LOGIN_REDIRECT = 514;
    public static final int FLAG_START_AND_FINISH = -1;// 启动下个activity， 并关闭当前页面
    public static final int FLAG_START_ONLY = 0; // 只启动下一个activity

    /**
     * The ^ and $ anchors make find() match the whole input, so "13800138000" passes while
     * "1380013800a" or twelve digits fail. Needs a non-null string.
     */
    public static boolean isPhoneNumber(String mobileNums) {

        String telRegex = "^[0-9]{11}$";

        Pattern pattern;

        Matcher matcher;
        pattern = Pattern.compile(telRegex);
        matcher = pattern.matcher(mobileNums);
        return matcher.find();

    }

    /**
     * Checks length only, so any eleven characters pass, letters included.
     */
    public static boolean isElevenDigits(String mobileNums) {

        if (mobileNums.length() == 11) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        String emailPattern = "^\\w+([-|\\.]\\w+)*[-|\\.]?@(\\w+(-\\w+)?\\.)+[a-zA-Z]{2,}$";
        pattern = Pattern.compile(emailPattern);
        matcher = pattern.matcher(email);
        return matcher.find();
    }

    protected boolean fromWelcome;

    protected void loginWithWechat() {
        startActivity(new Intent(this, IvpMainActivity.class));
        finish();
    }

    /**
     * True at most once per user per calendar day, and only for a logged-in user (userId > 0) with
     * no mobile number. The last prompt date is kept under "<userId>_LastLogin" as yyyyMMdd. For
     * user 42, a first call whose stored date is not today returns true and writes today, so a
     * second call that day returns false.
     */
    private boolean isFirstLoginToday() {
        CommonDataManager.UserInfo2 userInfo = CommonDataManager.getUserInfo(this);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String today = df.format(c.getTime());

        boolean firstLogin =
                userInfo.userId > 0 && TextUtils.isEmpty(userInfo.mobileNo)
                        && !today.equals(PreferenceHelper.getString3(userInfo.userId + "_LastLogin",
                        this));
        if (firstLogin) {
            PreferenceHelper.putString(userInfo.userId + "_LastLogin", today, this);
        }
        return firstLogin;
    }

    protected void openBindMobile() {
        Intent intent = new Intent(this, IvpBindMobileActivity.class);
        intent.putExtra("isFromLogin", true);
        intent.putExtra("isFromWelcome", fromWelcome);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onLoginSuccess(JSONObject object, String mobileNo,
                                  String password) {
        // Codes 10022 and 10021 leave everything unchanged; every other code goes through the
        // saving and navigation below.
        int code = object.optInt("code");
        if (code == 10022 || code == 10021) {

        } else {
            // The zone is stored before the user info, so the divide extra in finishWithUserInfo
            // reflects this login.
            if (platformType != ProtocolUtils.getDivide(this)) {
                ProtocolUtils.setDivide(this, platformType);
            }
            CommonDataManager.saveUserInfoDefault(this, object, mobileNo,
                    password, openId);
            if (!TextUtils.isEmpty(openId)) {
                CommonDataManager.setThirdType(this, loginType);
            }
            if (fromWelcome) {
                // The welcome screen finishes itself when it receives this broadcast.
                sendBroadcast(new Intent("com.welvidor.natives.zcommon.LOGIN_SUCCESS"));

                if (isFirstLoginToday()) {
                    openBindMobile();
                } else {
                    loginWithWechat();
                }
            } else {
                finishWithUserInfo(true);
                if (isFirstLoginToday()) {
                    openBindMobile();
                }
            }
        }
    }

    /**
     * 设置用户信息返回
     */
    public void finishWithUserInfo(boolean isSuccess) {
        // Without success no result is set, so the caller sees the default cancelled result; the
        // user type travels under "isAuthenticated".
        if (isSuccess) {
            Intent data = new Intent();
            Bundle b = new Bundle();
            Logger2.info("ThirdPartLoginSupportActivity", "000 nickName: "
                    + CommonDataManager.getUserInfo(this).nickName);
            b.putString("nickName", CommonDataManager.getUserInfo(this).nickName);
            b.putString("authToken", CommonDataManager.getUserInfo(this).authToken);
            b.putInt("userId", CommonDataManager.getUserInfo(this).userId);
            b.putInt("isAuthenticated", CommonDataManager.getUserInfo(this).userType);
            b.putInt("divide", ProtocolUtils.getDivide(this));
            b.putInt("fromType", ProtocolUtils.fromType);
            data.putExtras(b);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 通用打开activity
     *
     * @param mode          -1启动下个activity， 并关闭当前页面 ;
     *                      0 只启动下一个activity;{@link #FLAG_START_AND_FINISH}
     */
    protected void openActivity(Class<?> activityClazz, Bundle bundle,
                                int mode) {

        Intent intent = new Intent();
        intent.setClass(this, activityClazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (mode == FLAG_START_AND_FINISH) {
            startActivity(intent);
            finish();
        } else if (mode == FLAG_START_ONLY) {
            startActivity(intent);
        } else {
            // Any mode other than -1 or 0 is used as the request code, e.g. REQUEST_REGISTER
            // (513), which the caller's onActivityResult compares.
            startActivityForResult(intent, mode);
        }
    }

}
