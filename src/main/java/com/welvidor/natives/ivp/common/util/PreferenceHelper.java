package com.welvidor.natives.ivp.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This helper class includes many shortcuts methods for communicating with the
 * android sharedPreference to get and set preferences.
 * 
 */
public class PreferenceHelper {

    /**
     * To Get a String from our shared preferences
     */
    public static String getString3(String key, Context context) {
        // Returns an empty string, not null, when the key has never been stored.
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, "");
    }

    public static String getString2(String key, String defaultValue, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit() writes to disk synchronously and returns whether the write succeeded, so a caller
     * on the main thread waits for the file write.
     */
    public static boolean putString(String key, String value, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Every helper reads and writes this one preferences file; renaming it would leave all
     * previously stored values behind in the old file.
     */
    private static String prefsName = "parenting";

    public static int getInt3(String key, int defaultValue, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    public static int getInt2(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, 0);
    }

    /**
     * The defaultValue argument is the value that gets stored, not a fallback.
     */
    public static boolean putInt(String key, int defaultValue, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, defaultValue);
        return editor.commit();
    }

    public static boolean getBoolean2(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, false);
    }

    public static boolean putBoolean(String key, boolean value, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean3(String key, boolean defaultValue, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static long getLong2(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, 0);
    }

    public static boolean putLong(String key, long value, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * An absent key yields a new empty set. The returned set belongs to SharedPreferences, so
     * callers copy it before changing it.
     */
    public static Set<String> getStringSet(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public static boolean putStringSet(String key, Set<String> values, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        return editor.commit();
    }

    /**
     * To remove a key from our shared preferences
     */
    public static boolean remove(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app; every getter and putter goes through
     * here.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Inner class containing "key" values for our app-global preferences.
     */
    public static class PreferenceKeys {
        /** Key for holding previous quick tip */
        public static final String QUICK_TIP = "quickTip";
        /** Key for holding previous quick mode */
        public static final String QUICK_MODE = "quickMode";
        /** Key for holding previous gift info */
        public static final String SEND_GIFT_INFO = "sendGiftInfo";
        /** Key for holding previous gift number */
        public static final String SEND_GIFT_NUM = "sendGiftNum";
        /** Key for holding message as receive limit status */
        public static final String MSG_LIMIT = "msgLimit";
        /** Key for holding message as receive limit status */
        public static final String MSG_LIMIT_FANS = "msgLimitFans";
        /** Key for holding message as receive limit status */
        public static final String MSG_LIMIT_FOCUSE = "msgLimitFocuse";
        /** Key for holding message as receive limit status */
        public static final String MSG_LIMIT_VIP = "msgLimitVip";
        /** Key for holding red heart tip status */
        public static final String RED_HEART_TIP = "redHeartTip";
        /** Key for holding red heart tip status: receive red heart */
        public static final String RED_HEART_RECV_TIP = "redHeartRecvTip";
    }

    /**
     * The set is stored under the device ID from TelephonyManager, and an absent key yields a new
     * empty set. The returned set belongs to SharedPreferences, so callers copy it before changing
     * it.
     */
    @SuppressLint("NewApi")
    public static Set<String> getDeviceStringSet(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        SharedPreferences prefs = getPrefs(context);
        Set<String> results = prefs.getStringSet(deviceId, new HashSet<String>());

        return results;
    }

    /**
     * Entries have the form "val_fids_fidl". An entry whose first two fields equal val and fids
     * (trimmed, ignoring case) is replaced. For example, val "a" and fids "7" with fidl "x" remove
     * "A_7_old" and add "a_7_x", leaving one entry per val/fids pair.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean replaceDeviceEntry(String val, String fids, String fidl, Context context) {
        SharedPreferences prefs = getPrefs(context);
        // work on a copy: the set returned by SharedPreferences must not be modified
        Set<String> sets = new HashSet<String>(getDeviceStringSet(context));
        if (sets.isEmpty()) {
            sets.add(val + "_" + fids + "_" + fidl);
        } else {
            synchronized (sets) {
                // Matches are collected first and removed after the loop, because removing from a
                // HashSet during a for-each throws ConcurrentModificationException.
                List<String> add2Dellist = new ArrayList<String>();
                String strs[] = null;
                for (String str : sets) {
                    strs = str.split("_");
                    if (strs[0].trim().equalsIgnoreCase(val)
                            && strs[1].trim().equalsIgnoreCase(fids)) {
                        add2Dellist.add(str);
                        Logger2.info("add2list", "add2Dellist,str: " + str);
                    }
                }
                if (!add2Dellist.isEmpty()) {
                    sets.removeAll(add2Dellist);
                }
                sets.add(val + "_" + fids + "_" + fidl);
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This must be the same device ID that getDeviceStringSet reads, or the set is written
        // under a different key.
        String deviceId = tm.getDeviceId();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(deviceId, sets);
        return editor.commit();
    }

    /**
     * Removes only this device's set; all other keys in the file are kept.
     */
    public static boolean clearDeviceSet(Context context) {
        SharedPreferences prefs = getPrefs(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(deviceId);
        return editor.commit();
    }
}
