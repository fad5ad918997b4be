/*
 * Adapts the MiPush client to the shared BasePush interface: init registers with the release app
 * id and key only when running in the app's main process, and it sends the SDK's log output to
 * Logger2. Registration state comes from MiPushClient.getRegId, and getRegisterId and
 * isSameRegisterId compare that id with the copy kept in SharedPrefs under MI_REGISTER_ID. Zone
 * and followed-host changes become topic subscribe and unsubscribe calls. Every method uses the
 * inherited context field.
 */
package com.welvidor.natives.ivp.push.pushImpl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;
import android.text.TextUtils;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.push.BasePush;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.prefs.SharedPrefs;

import java.util.List;

public class IvpMiPush extends BasePush {

    private final static String APP_ID = "YOUR_MI_APP_ID";
    private final static String APP_KEY = "YOUR_MI_APP_KEY";

    private final static String DEBUG_APP_ID = "YOUR_MI_DEBUG_APP_ID";
    private final static String DEBUG_APP_KEY = "YOUR_MI_DEBUG_APP_KEY";

    @Override
    public void init(ContextWrapper contextWrapper) {
        super.init(contextWrapper);
        // Type 2 marks this provider; the Umeng implementation uses 1.
        type = 2;

        // Only the main process calls registerPush. The logger below is still installed in every
        // process that runs init.
        if (shouldInit(contextWrapper)) {
            Logger2.debug("PushLog", "MI RELEASE INIT BuildConfig.DEBUG：false");
            MiPushClient.registerPush(contextWrapper, APP_ID, APP_KEY);
        }

        Logger.setLogger(contextWrapper, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // Only the throwable's message is logged; the content text is dropped.
                Logger2.debug("PushLog xiaomi:", String.valueOf(t.getMessage()));
            }

            @Override
            public void log(String content) {
                Logger2.debug("PushLog xiaomi:", content.toString());
            }
        });
    }

    @Override
    public boolean isRegister() {
        // A registration id counts as present only when it is non-empty.
        if (!TextUtils.isEmpty(MiPushClient.getRegId(context))) {
            return true;
        }
        Logger2.debug("PushLog", "has not been register");
        return false;
    }

    /**
     * 返回本地存储的registerId，与当前不一致时更新本地存储
     */
    @Override
    public String getRegisterId() {
        String localRegisterId = (String) SharedPrefs.getValue(context, MI_REGISTER_ID, "");
        // The stored id is replaced only when it differs from the live id and the live id is
        // non-empty. For example, stored "" and live "abc" saves and returns "abc", while stored
        // "abc" and live "" still returns "abc".
        if (!localRegisterId.equals(MiPushClient.getRegId(context))) {
            if (isRegister()) {
                localRegisterId = MiPushClient.getRegId(context);
                SharedPrefs.putValue(context, MI_REGISTER_ID, localRegisterId);
            }
        }
        return localRegisterId;
    }

    @Override
    public void setZone() {
        // Zone topics are left untouched until the client has a registration id.
        if (isRegister()) {
            super.setZone();
            addTags(zoneTag, null); // 添加已订阅的tag
            // At most one of these three checks matches, since each compares against a different
            // zone resource. The current zone is subscribed and the other two are unsubscribed. A
            // zoneTag that matches none of the three is only subscribed.
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_1))) {
                removeTags(context.getResources().getString(R.string.imi_zone_2), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_3), null); // 移除其它地区的tag
            }
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_2))) {
                removeTags(context.getResources().getString(R.string.imi_zone_1), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_3), null); // 移除其它地区的tag
            }
            if (zoneTag.equals(context.getResources().getString(R.string.imi_zone_3))) {
                removeTags(context.getResources().getString(R.string.imi_zone_1), null); // 移除其它地区的tag
                removeTags(context.getResources().getString(R.string.imi_zone_2), null); // 移除其它地区的tag
            }
        }
    }

    @Override
    public void addTags(String zoneTag, String followedTag) {
        // Each non-empty argument becomes its own topic subscription, and null or empty ones are
        // skipped. Callers can therefore pass null for the half they do not use.
        if (!TextUtils.isEmpty(zoneTag)) {
            MiPushClient.subscribe(context, zoneTag, null);
        }
        if (!TextUtils.isEmpty(followedTag)) {
            MiPushClient.subscribe(context, followedTag, null);
        }
    }

    @Override
    public void removeTags(String zoneTag, String removeTagStr) {
        if (!TextUtils.isEmpty(zoneTag)) {
            MiPushClient.unsubscribe(context, zoneTag, null);
        }
        if (!TextUtils.isEmpty(removeTagStr)) {
            MiPushClient.unsubscribe(context, removeTagStr, null);
        }
    }

    @Override
    public void focusHostId(String focusTag, boolean afterfocus) {
        super.focusHostId(focusTag, afterfocus);
        // Following subscribes to the host tag and unfollowing unsubscribes from it. The zone
        // argument is null, so zone topics stay as they are.
        if (afterfocus) {
            addTags(null, focusTag);
        } else {
            removeTags(null, focusTag);
        }
    }

    private boolean shouldInit(ContextWrapper context) {
        // Finds this process's pid among the running processes and accepts it only when its name
        // equals the package name, which is the Android default name of the main process.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断registId是不是同一个
     */
    @Override
    public boolean isSameRegisterId() {
        String localRegisterId = (String) SharedPrefs.getValue(context, MI_REGISTER_ID, "");
        // Unlike getRegisterId, this only compares the two ids and never writes the stored copy.
        if (localRegisterId.equals(MiPushClient.getRegId(context))) {
            return true;
        }
        return false;
    }

}
