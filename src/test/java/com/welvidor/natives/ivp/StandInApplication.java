package com.welvidor.natives.ivp;

import com.welvidor.natives.ivp.common.util.PreferenceHelper;

import app.prefs.SharedPrefs;

/**
 * The app as a user left it before this start: the test-server switch on, with the stand-in
 * server's address saved where Title's toggle and the address config store them. Then
 * IvpApplication starts as usual.
 */
public class StandInApplication extends IvpApplication {
    static String baseUrl;

    @Override
    public void onCreate() {
        SharedPrefs.putValue(this, "isTest", true);
        PreferenceHelper.putString("base_url0", baseUrl, this);
        super.onCreate();
    }
}
