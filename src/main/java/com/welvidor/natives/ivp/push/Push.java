/*
 * Routes push messages to screens and manages the device's push implementations. init stores a
 * shared context and fills a static list with one implementation chosen by device manufacturer,
 * and most list methods forward to each entry. Incoming notification JSON is parsed into
 * NotificationMockBean, deduplicated by message id in SharedPrefs, and sent to a web page or a
 * live room. The notificationRoomIntent field lets an open-app room be captured as a notification
 * intent instead of joined. Room opens also check that the host id range matches the current
 * divide.
 */
package com.welvidor.natives.ivp.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.IvpSplashActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.mainpage.DifferentZoneBean;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.push.pushImpl.IvpMiPush;
import com.welvidor.natives.ivp.push.pushImpl.IvpUmengPush;

import app.image.ImiSdkClient;
import app.notification.NotificationMockBean;

import app.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Push {

    public static final String TAG = "PushLog";
    public static final String ROOM = "host";
    public static final String WEB = "activity";
    /**
     * Notification type values. startRoom maps ROOM_WEB to room type 1 and every other value to 9.
     */
    public static final String ROOM_WEB = "1";
    public static final String ROOM_MOBILE = "9";
    public static final String DEFAULT_NOTIFICATION_ID = "defaultNotificationId";
    public static final int TYPE_UMENG = 1;
    public static final int TYPE_MI = 2;
    public static final int TYPE_GE = 3;
    public static ContextWrapper contextWrapper;

    public static Push instance;
    private static List<Ipush> ipushList;
    /**
     * Null outside showNotificationByCustom. There it holds a fresh Intent, which startRoom
     * replaces with a built room intent instead of joining, and which the web and splash starters
     * receive.
     */
    public Intent notificationRoomIntent = null;

    public Push() {
    }

    /**
     * Creates the one Push on first use. ipushList and contextWrapper are static and shared, but
     * notificationRoomIntent belongs to the instance.
     */
    public static Push getInstance() {
        if (instance == null) {
            instance = new Push();
        }

        return instance;
    }

    /**
     * Must be called before any forwarding method, because ipushList stays null until then.
     * Calling it again replaces the list with fresh, re-initialized implementations.
     */
    public void init(ContextWrapper context) {
        contextWrapper = context;
        initPushList();
        for (Ipush iPush : ipushList) {
            iPush.init(context);
        }
    }

    public void initPushList() {
        ipushList = new ArrayList<>();
        // The list always holds exactly one implementation, picked by isMIUI().
        if (isMIUI()) {
            Ipush miIPush = new IvpMiPush();
            ipushList.add(miIPush);
        } else {
            Ipush umengIPush = new IvpUmengPush();
            ipushList.add(umengIPush);
        }
    }


    public void setZone() {
        for (Ipush iPush : ipushList) {
            iPush.setZone();

        }
    }


    private static boolean isMIUI() {
        //check xiaomi
        Logger2.debug("SysUtils", Build.MANUFACTURER);
        // Case-insensitive match on the manufacturer string only.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        return false;
    }

    public void focusHostId(String hostId, boolean add) {
        for (Ipush iPush : ipushList) {
            iPush.focusHostId(hostId, add);

        }
    }


    //判断是否打开app
    public boolean isOpenApplication() {

        ActivityManager am = (ActivityManager) contextWrapper.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks and returns true when some task has both its top and its base
        // activity in this package.
        List<ActivityManager.RunningTaskInfo> mRunningActivities = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo amTask : mRunningActivities) {
            String topActivity = amTask.topActivity.getPackageName();
            String packageName = contextWrapper.getPackageName();
            String baseActivity = amTask.baseActivity.getPackageName();
            boolean isActivity = (topActivity.equals(packageName) && baseActivity.equals(packageName));
            if (isActivity) {
                return true;
            }
        }
        return false;
    }

    public void clickNotification(Context context, String notificationBeanString) {
        Logger2.debug(TAG, " ation():" + notificationBeanString);
        NotificationMockBean notificationBean = new Gson().fromJson(notificationBeanString, NotificationMockBean.class);
        dealWithNotificationBean(context, notificationBean);
        Logger2.debug(TAG, " ation():" + notificationBean.toString());

    }

    public void clickNotification(Context context, NotificationMockBean notificationBean) {
        dealWithNotificationBean(context, notificationBean);
    }

    public void specialNotificationArrival(Context context, String notificationString) {
        Logger2.debug(TAG, "specialNotificationArrival() returned: " + notificationString);
        NotificationMockBean notificationBean = new Gson().fromJson(notificationString, NotificationMockBean.class);
        // Only the most recent message id is stored. A repeat of that id is dropped, but an older
        // id that returns after a different one is shown again.
        String SpMessageId = (String) SharedPrefs.getValue(contextWrapper, DEFAULT_NOTIFICATION_ID, "");
        if (notificationBean.getMessageId().equals(SpMessageId)) {
            Logger2.debug(TAG, "get the same notificationId");
        } else {
            showNotificationByCustom(context, notificationBean);
        }

    }

    //自定义notification
    public void showNotificationByCustom(Context context, NotificationMockBean notificationBean) {
        //记录消息id,相同id的消息不再重复通知
        SharedPrefs.putValue(contextWrapper, DEFAULT_NOTIFICATION_ID, notificationBean.getMessageId());
        Intent realIntent;
        // The fresh Intent makes startRoom build a room intent instead of joining. The lock keeps
        // two calls to this method on this instance from mixing their markers. The field is then
        // reset to null, so later direct clicks join rooms at once. If the zone check fails,
        // realIntent stays this empty Intent.
        synchronized (this) {
            notificationRoomIntent = new Intent();

            clickNotification(context, notificationBean);
            realIntent = notificationRoomIntent;
            notificationRoomIntent = null;
        }
        NotificationUtils.show(notificationBean.getMessageTitle(), notificationBean.getMessage(), context, realIntent);

    }


    public void dealWithNotificationBean(Context context, NotificationMockBean notificationBean) {
        // roomType activity opens a web page, with a default title when the bean has none. host
        // opens a room, and any other value does nothing.
        if (notificationBean.getRoomType().equals(WEB)) {//web
            String pageTitle = notificationBean.getTitle();
            if (TextUtils.isEmpty(pageTitle)) {
                pageTitle = "活动推荐";
            }
            startWeb(context, notificationBean.getUrl(), pageTitle);
        } else if (notificationBean.getRoomType().equals(ROOM)) {//room
            startRoom(context, notificationBean);
        }
    }

    private void startRoom(Context context, NotificationMockBean notificationBean) {
        int type;
        // Type "1" gives room type 1 and no media URL. Any other type gives 9 and passes
        // getMediaUrl() as nflv. getUid() must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        if (notificationBean.getType().equals(ROOM_WEB)) {
            type = 1;
        } else {
            type = 9;
        }
        String nflv = null;
        if (type != 1) {
            nflv = notificationBean.getMediaUrl();
        }

        // When the app is not open, the zone check runs only for its event side effect, and the
        // splash screen starts whatever its result.
        if (!isOpenApplication()) {
            checkIfSameZone(Integer.parseInt((notificationBean.getUid())), notificationBean.getNickName());
            IvpSplashActivity.startSplashWithRoom(context, Integer.parseInt(notificationBean.getUid()), notificationBean.getRoomId(), nflv, notificationRoomIntent);

        } else {
            if (checkIfSameZone(Integer.parseInt((notificationBean.getUid())), notificationBean.getNickName())) {
                // With the app open, a null marker joins the room directly. Otherwise the room
                // intent is built and left in the field for showNotificationByCustom.
                if (notificationRoomIntent == null) {
                    ImiSdkClient.getInstance().joinRoomWithTimeout(context, type, notificationBean.getRoomId(), Integer.parseInt(notificationBean.getUid()), nflv, Integer.parseInt(notificationBean.getRoomPeople()));
                } else {
                    notificationRoomIntent = ImiSdkClient.getInstance().createRoomIntent(context, notificationBean.getRoomId(), type, nflv, Integer.parseInt(notificationBean.getUid()));
                }

            }
        }
    }

    private void startWeb(Context context, String url, String pageTitle) {
        if (!isOpenApplication()) {
            IvpSplashActivity.startSplashWithUrl(context, url, pageTitle, notificationRoomIntent);
        } else {
            IvpWebViewActivity.startWithUrl(context, url, pageTitle, notificationRoomIntent);
        }
    }

    private static final int HOST_ID_2KW = 20000000;//从2千万到8千万为2区主播
    private static final int HOST_ID_8KW = 80000000;//从8千万到3亿属于1区主播
    private static final int HOST_ID_3Y = 300000000;//3亿及以上为2区主播

    //检查主播与当前用户是否在同一个区，如果不在则通知主页面提示
    private boolean checkIfSameZone(int uid, String hostName) {

        // fromType 1114 skips the range check and always reports the same zone.
        if (ProtocolUtils.fromType == 1114) {
            //该环境下不做区域检查
        } else {
            // Ids below 20,000,000, or from 80,000,000 up to 299,999,999, require divide 1. The
            // else branch covers exactly the remaining ids, which require divide 2. Example: uid
            // 50,000,000 fails the first test and passes the second, so with divide 1 it posts the
            // event and returns false.
            if (uid < HOST_ID_2KW || (uid >= HOST_ID_8KW && uid < HOST_ID_3Y)) {
                if (ProtocolUtils.getDivide() != 1) {
                    showDifferentZoneOnMainActivity(hostName);
                    return false;
                }
            } else {
                if ((uid >= HOST_ID_2KW && uid < HOST_ID_8KW || uid >= HOST_ID_3Y)) {
                    if (ProtocolUtils.getDivide() != 2) {
                        showDifferentZoneOnMainActivity(hostName);
                        return false;
                    }
                }

            }
        }
        return true;
    }

    private void showDifferentZoneOnMainActivity(String hostName) {
        DifferentZoneBean differentZoneBean = new DifferentZoneBean();
        differentZoneBean.setDifferentZone(true);
        differentZoneBean.setHostName(hostName);
        // Posted sticky, so a subscriber that registers after the post still receives the latest
        // mismatch.
        EventBus.getDefault().postSticky(differentZoneBean);
    }


    public void showTipsForLiveVideo(Context context, String hostNickName) {
        // A null or empty host name becomes empty text in the tip. Divide 1 picks
        // imi_login_divide_2zone, and any other divide picks imi_login_divide_1zone.
        hostNickName = TextUtils.isEmpty(hostNickName) ? "" : hostNickName;
        String zone;
        if (ProtocolUtils.getDivide(context) == 1) {
            zone = contextWrapper.getResources().getString(R.string.imi_login_divide_2zone);
        } else {
            zone = contextWrapper.getResources().getString(R.string.imi_login_divide_1zone);
        }
        String tips = contextWrapper.getResources().getString(R.string.imi_live_video_tips, hostNickName, zone);
        Logger2.debug(TAG, "showTipsForLiveVideo() returned: " + tips);
        // Strings come from the stored contextWrapper, so init must have run. The dialog is built
        // on the passed context, and its OK button has no listener, so it only dismisses.
        new AlertDialog.Builder(context).setTitle(contextWrapper.getResources().getString(R.string.imi_live_video_start_title)).setMessage(tips).
                setPositiveButton(contextWrapper.getResources().getString(R.string.imi_common_button_ok), null).show();
    }

    public void updateRegisterIdByNet() {
        for (Ipush iPush : ipushList) {
            iPush.updateRegisterIdByNet();

        }
    }

    public void updateRegisterIdByNet(int type) {
        // Every entry receives the call and ignores it unless the type matches its own.
        for (Ipush iPush : ipushList) {
            iPush.updateRegisterIdByNet(type);
        }

    }

    public void removeNotificationSp() {
        // Clearing the stored message id lets the next push show again whatever its id. Both
        // register-id keys are cleared before the alias is removed.
        SharedPrefs.remove(contextWrapper, DEFAULT_NOTIFICATION_ID);
        SharedPrefs.remove(contextWrapper, BasePush.MI_REGISTER_ID);
        SharedPrefs.remove(contextWrapper, BasePush.UMENG_REGISTER_ID);
        this.removeUmengAlias();

    }

    /**
     * 取消友盟推送alias
     */
    public void removeUmengAlias() {

        // Only IvpUmengPush entries are touched, so on a device whose list holds IvpMiPush, this
        // method and addUmengAlias do nothing.
        for (Ipush iPush : ipushList) {
            if (iPush instanceof IvpUmengPush) {
                ((IvpUmengPush) iPush).removeAlias();
            }
        }


    }

    /**
     * 重新添加友盟推送alias
     */
    public void addUmengAlias() {

        for (Ipush iPush : ipushList) {
            if (iPush instanceof IvpUmengPush) {
                ((IvpUmengPush) iPush).addAlias();
            }
        }
    }

}
