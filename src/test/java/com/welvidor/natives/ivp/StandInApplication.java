package com.welvidor.natives.ivp;

import com.welvidor.natives.ivp.common.util.PreferenceHelper;

import app.prefs.SharedPrefs;

/**
 * The app as a user left it before this start: the test-server switch on, with the stand-in
 * server's address saved where Title's toggle and the address config store them, and the
 * first-run guide seen. Then
 * IvpApplication starts as usual.
 */
public class StandInApplication extends IvpApplication {
    static String baseUrl;

    @Override
    public void onCreate() {
        AppRun.freshProcess();
        SharedPrefs.putValue(this, "isTest", true);
        // The first-run guide was seen (AppGuideMapActivity writes this as it closes).
        getSharedPreferences("FirstGuide", MODE_PRIVATE).edit().putBoolean("showGuide", false).commit();
        PreferenceHelper.putString("base_url0", baseUrl, this);
        PreferenceHelper.putString("wx_url0", baseUrl, this);
        PreferenceHelper.putString("im_url0", baseUrl + "im/", this);
        PreferenceHelper.putString("proxy_url0", baseUrl, this);
        PreferenceHelper.putString("fruit_url0", baseUrl + "games/fruit/", this);
        PreferenceHelper.putString("fruit2_url0", baseUrl + "games/fruit2/", this);
        PreferenceHelper.putString("fruit2Login_url0", baseUrl + "games/fruit2login/", this);
        PreferenceHelper.putString("roller_url0", baseUrl + "games/roller/", this);
        PreferenceHelper.putString("loot_url0", baseUrl + "games/loot/", this);
        PreferenceHelper.putString("nn_url0", baseUrl.replaceFirst("^http://", "").replaceFirst("/$", ""), this);
        super.onCreate();
    }
}
