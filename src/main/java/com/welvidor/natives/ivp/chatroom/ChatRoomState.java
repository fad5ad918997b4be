/*
 * Holds the mutable state of one chat room session: room and host identity, the viewer's coin
 * balance, mute status, the guard list and references to the room's views. init fills the identity
 * fields from a launch Bundle and supplies a default welcome notice with a cup image when none is
 * given. It then notifies the GiftSender with a Message and scans the shut-up preferences, so a
 * still-running mute for this host sets isShutUp. reset clears identity, mute and view references
 * so the object can serve another room. The guide-shown flag lives in a separate preferences file
 * that reset does not touch.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.bean.RoomUserInfo;
import com.welvidor.natives.ivp.common.util.AssetCopier;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.MarqueeTextView;
import com.welvidor.natives.ivp.sdk.R;

import app.download.JavaScriptHelper;
import listener.GiftSender;
import listener.PrivateMessageListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChatRoomState {

    public String roomId = "";

    public int hostId = 0;

    public String hostNick = "";

    public String guideText = "";

    public int startCount = 0;
    public int retryCount = 0;

    public boolean isShutUp = false;
    /**
     * Stamp in milliseconds of the stored mute for this host. Only cleanShutUpRecords sets it, and
     * reset leaves it unchanged.
     */
    public Long shutUpTime = 0l;
    /**
     * hostId as a string, the key under which this host's mute time is stored in
     * SHUTUP_PROFILE_PREFS. Set by cleanShutUpRecords and cleared to null by reset.
     */
    public String hostKey = null;

    public long coinAmount = 0;

    public long lastTime = 0;

    public JSONObject roomInfoJson;
    public String privNotice = "";

    public LinearLayout rootLayout;
    public WebView pageWebView;
    public WebView chatWebView;
    public WebView giftWebView = null;

    public EditText inputField;
    public PrivateMessageListener sessionHandler = null;

    public int pageIndex = 0;

    public String roomImageTag = "";
    public String roomImageDir = "";
    public String roomTitle = "";

    public RoomUserInfo userInfo;
    public boolean isRoomActive;

    /** 贵宾重要参数，用来判断是否贵宾，是贵宾那么是贵宾的第几种？ */
    public int selfType;
    public ArrayList<GuardUserInfo> guardUsers = new ArrayList<GuardUserInfo>();

    public RoomAudienceInfo audienceInfo;
    public int viewerCount;
    public int sentCount = 0;

    public MarqueeTextView scrollNoticeView;
    public MarqueeTextView scrollTipView;
    public RunwayGiftView runwayGiftView;

    public boolean isGuideShown = false;
    public boolean isSilent = false;
    public boolean isMuted = false;

    public static final String SHUTUP_PROFILE_PREFS = "shutupProfile";

    private static final String VIDEO_MODE_PREFS = "videoModeSetting";
    private static final String ROOM_GUIDE_KEY = "roomGuideKey";
    private static final String ROOM_DATA_TAG = "RoomData";

    public static final String MESSAGE_KEY = "message";

    public static final String QUICK_TIP_KEY = "quickTip";

    public static final String QUICK_MODE_KEY = "quickMode";

    public int pendingEvent;
    public String pendingText;
    public String pendingName;
    public boolean isWaiting;
    public String lastRoomId;

    public GiftInfo currentGift;
    public int unitCount;

    public boolean isBannerShowing;
    public String[] noticeLines;

    /**
     * Quantities as strings. The last nine entries are the same values as LUCKY_NUMBERS, which
     * lacks 0, 1, 5 and 10.
     */
    public static final String[] BATCH_NUMBERS = new String[] { "0", "1", "5", "10", "22", "50", "66", "99", "100",
            "520", "999", "1314", "3344" };
    public static final int[] LUCKY_NUMBERS = new int[] { 22, 50, 66, 99, 100, 520, 999, 1314, 3344 };

    /**
     * 5 * 60 * 1000 = 300000 ms, the age under which a stored mute still counts.
     */
    public static final Long SHUTUP_EXPIRE_MS = 5 * 60 * 1000L;

    /**
     * All bundle reads share one try, so an exception (for example a null bundle) skips the rest,
     * including sendMessage. cleanShutUpRecords runs after the catch, so its own exceptions
     * propagate out of init.
     */
    public void init(Context context, Bundle bundle, GiftSender sender){
        try {
            roomId = bundle.getString("roomId");
            hostId = bundle.getInt("hostId");
            hostNick = bundle.getString("hostNick");

            coinAmount = bundle.getLong("amount");

            privNotice = bundle.getString("privNotice");

            // An absent or empty notice becomes the default welcome string followed by the cup
            // image HTML. The image is first copied from assets into pngDir unless it is already
            // there, and copying is skipped when pngDir is null.
            if (privNotice == null || privNotice.isEmpty()) {
                if (CommonDataManager.pngDir != null) {
                    if (!FileUtils.exists3(CommonDataManager.pngDir + "cup.png")) {
                        AssetCopier.copyFile(context, "quavevo/img/gift/cup.png", CommonDataManager.pngDir + "cup.png");
                    }
                }

                privNotice = context.getString(R.string.imi_room_default_welcome) + JavaScriptHelper.giftHtml("cup.png");

            }
            // Passes the GiftSender a Message with what 1010 and arg1 1. This is reached only if
            // every step above succeeded.
            sendMessage(1010, 1, sender);
        } catch (Exception e) {
            Logger2.error(ROOM_DATA_TAG, "==> init exception: " + e.toString());
        }
        cleanShutUpRecords(context);
    }

    //删除过期的禁言记录
    private void cleanShutUpRecords(Context context) {
        hostKey = hostId + "";

        SharedPreferences shutUp = context.getSharedPreferences(SHUTUP_PROFILE_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> allMap = shutUp.getAll();

        Set<String> keys = allMap.keySet();
        if (keys.size() > 0) {
            for (String key : keys) {
                Long now = System.currentTimeMillis();
                // Each value is cast to Long, so every entry in this preferences file must be
                // stored as a long, or a ClassCastException is thrown.
                Long stamp = (Long) allMap.get(key);

                // A record is live when its stamp is in the past and less than SHUTUP_EXPIRE_MS
                // old. For example, a stamp 100000 ms ago stays, while one 400000 ms ago or in the
                // future is removed. Live records of other hosts are kept, but only this host's
                // record sets the mute flags.
                if (now > stamp && (now - stamp) < SHUTUP_EXPIRE_MS) {
                    if (key.equals(hostKey)) {
                        shutUpTime = stamp;
                        isShutUp = true;
                    }
                } else {
                    // Each expired key is removed with its own synchronous commit.
                    shutUp.edit().remove(key).commit();
                }
            }
        }
    }

    /**
     * Clears identity, mute flag, coins, guard list and several view and listener references.
     * pageIndex, chatWebView, shutUpTime and the pending fields keep their values.
     */
    public void reset() {
        hostId = 0;
        hostNick = "";
        roomId = "";
        hostKey = null;
        inputField = null;
        isRoomActive = false;
        isShutUp = false;
        coinAmount = 0;
        giftWebView = null;
        pageWebView = null;
        sessionHandler = null;
        runwayGiftView = null;
        if (guardUsers != null) {
            guardUsers.clear();
        }
        selfType = 0;
    }

    public void onPause() {
    }

    /**
     * Deletes every <, >, | and % character. For example, "<b>a|b%</b>" yields "bab/b". A null src
     * throws NullPointerException.
     */
    public String stripTags(String src) {
        String regex = "\\<|\\>|\\||%";
        String a = src.replaceAll(regex, "");

        return a.replaceAll("<([^>]*)>", "");
    }

    private void sendMessage(int msgType, int cmd, GiftSender sender) {
        Message message = new Message();
        message.what = msgType;
        message.arg1 = cmd;

        sender.onSendMsg(message);
    }

    // 返回用户的守护类型，当前用户自己则返回 selfType
    public int getUserType(int uid) {
        // Stays 0 when a uid other than the signed-in user's is absent from guardUsers. With
        // duplicate uids, the break makes the first match win.
        int type = 0;
        if (uid != CommonDataManager.getUserId()) {//非自己
            for (int i = 0; i < guardUsers.size(); i++) {
                if (uid == guardUsers.get(i).getUid()) {
                    type = guardUsers.get(i).getType();
                    break;
                }
            }
        } else {
            type = selfType;
        }
        return type;
    }

    /**
     * Stored in VIDEO_MODE_PREFS under ROOM_GUIDE_KEY with a synchronous commit. isRoomGuideShown
     * reads it back with a default of false, and neither method reads or writes the isGuideShown
     * field.
     */
    public void setRoomGuideShown(Context context, boolean show) {
        SharedPreferences preferences = context.getSharedPreferences(VIDEO_MODE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ROOM_GUIDE_KEY, show);
        editor.commit();
    }

    public boolean isRoomGuideShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(VIDEO_MODE_PREFS, Context.MODE_PRIVATE);
        return preferences.getBoolean(ROOM_GUIDE_KEY, false);
    }
}
