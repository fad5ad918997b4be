// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient). There is no push server behind it:
// registerPush gives the app a registration id computed from the device, the app and the app id, and the
// subscribed topics are kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static volatile String regId;
    private static final Set<String> topics = new LinkedHashSet<String>();

    public static void registerPush(Context context, String appId, String appKey) {
        String id = computeRegId(context, appId);
        regId = id;
        Logger.log(id == null ? "register failed: no device id" : "registered " + id);
    }

    /** null until registerPush has succeeded. */
    public static String getRegId(Context context) {
        return regId;
    }

    public static void subscribe(Context context, String topic, String category) {
        if (regId == null) {
            Logger.log("subscribe " + topic + " before register, ignored");
            return;
        }
        synchronized (topics) {
            topics.add(topic);
        }
        Logger.log("subscribed " + topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        synchronized (topics) {
            topics.remove(topic);
        }
        Logger.log("unsubscribed " + topic);
    }

    public static List<String> getAllTopic(Context context) {
        synchronized (topics) {
            return new ArrayList<String>(topics);
        }
    }

    /** A hex SHA-1 of the device's Android id, the package name and the app id; null without a device id. */
    private static String computeRegId(Context context, String appId) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = android.os.Build.SERIAL;
        }
        if (deviceId == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(("mipush:" + deviceId + ":" + context.getPackageName() + ":" + appId)
                    .getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
