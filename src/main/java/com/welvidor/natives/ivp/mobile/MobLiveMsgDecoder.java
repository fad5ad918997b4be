/*
 * Turns raw chat-room socket text into styled chat lines and room side effects for a live-room
 * activity. decodeMessage splits the payload into JSON objects. A positive "code" routes to kick
 * and mute handling through dispatchRoomMsgType, and other codes switch on "type" to speech,
 * user-enter, public chat, private chat, gift notes, host state and disconnection handling. Each
 * handler builds a SpannableStringBuilder with SpanUtils from level icons, clickable names and
 * text, then hands it to messageView. The GiftQueueManager is created on the first gift that is
 * shown, using whatever queue setGiftQueue last stored. User-enter lines are built in a
 * GiftDownloader callback that shares resLoader and userLevel with the decoding thread under this
 * object's lock.
 */
package com.welvidor.natives.ivp.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.GiftNameResolver;
import com.welvidor.natives.ivp.common.util.BadgeUtils;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;
import com.welvidor.natives.ivp.common.util.SpanUtils;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;
import com.welvidor.natives.ivp.mobile.bean.AudienceUserBean;
import com.welvidor.natives.ivp.mobile.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.mobile.ui.NormalGiftView;
import com.welvidor.natives.ivp.sdk.R;

import app.gift3.GiftQueueManager;
import app.download.ChatMessageUtil;
import app.download.GiftDownloader;
import app.download.JavaScriptHelper;
import app.gift.callback.GiftTrackCallback;
import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MobLiveMsgDecoder {
    /**
     * Track type passed to messageView.updateTrack when a public message carries a valid
     * light-heart colour index.
     */
    public static final int CHAT_MSG_TYPE = 8888;

    private static final String TAG = "MobLiveMsgDecoder";

    /**
     * SharedPreferences file in which showShutUp stores, under the anchor id as key, the time the
     * local user was muted.
     */
    public static final String SHUT_UP_PREF_FILE = "ML_SHUT_UP";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, that is five minutes, held as a boxed Long.
     */
    public static final Long DEFAULT_TIMEOUT = 5 * 60 * 1000L;

    private IvpBaseLiveRoomActivity activity;

    /**
     * Both icons are read from assets once in the constructor and stay null if the asset cannot be
     * opened, since loadAssetDrawable returns null on IOException.
     */
    private Drawable promotionIcon = null;
    private Drawable goldIcon = null;
    private int anchorLevel;
    /**
     * Null until showGiftMsg shows its first gift; showGiftWinMsg skips applyAward while it is
     * still null.
     */
    private GiftQueueManager giftPlayer;
    /**
     * Receives every built line, through appendMessage, prependMessage for user enters,
     * showMessage for private chat, showTip, showGiftTrack or showBanner.
     */
    private GiftTrackCallback messageView;

    private int anchorId;
    private int myUserId;

    /**
     * Replaced by each user enter; buildEnterText reads its downloadInfos to draw badges, so
     * access goes through the lock on this object.
     */
    private GiftDownloader resLoader;

    private final int levelIconSize;

    private final int hostIconSize;

    private final int iconPadding;

    /**
     * Width used for rich-level and promotion icons: two host-icon widths plus one padding, while
     * host icons use levelIconSize alone.
     */
    private final int levelIconSlot;

    private final int idColor;

    private final int systemMsgColor;

    /**
     * Passed to GiftQueueManager only when giftPlayer is created, so a later setGiftQueue call
     * does not reach an existing giftPlayer.
     */
    private LinkedBlockingQueue<NormalGiftView> giftQueue;

    /**
     * Compared with the part of a gift note's roomId after a leading "*" to tell this room's gifts
     * from other rooms' gifts. It is also sent in the kick request.
     */
    private String hostRoomId;

    public MobLiveMsgDecoder(IvpBaseLiveRoomActivity activity, int selfId, int anchorId, int anchorLevel,
        String hostRoomId, GiftTrackCallback msgView) {
        this.activity = activity;
        this.anchorLevel = anchorLevel;
        this.messageView = msgView;
        this.anchorId = anchorId;
        this.myUserId = selfId;
        this.hostRoomId = hostRoomId;

        levelIconSize = DensityUtil.dip2px(this.activity, 14.0F);
        hostIconSize = DensityUtil.dip2px(this.activity, 14.0F);
        iconPadding = DensityUtil.dip2px(this.activity, 2.0F);
        // If dip2px gives 28 px for 14 dp and 4 px for 2 dp, the slot is 2 * 28 + 4 = 60 px wide.
        levelIconSlot = 2 * levelIconSize + iconPadding;

        idColor = ContextCompat.getColor(this.activity, R.color.imi_mob_msg_id);
        systemMsgColor = ContextCompat.getColor(this.activity, R.color.imi_mob_system_msg);

        // Asset paths are relative to the APK assets folder; a missing file leaves the field null
        // instead of failing construction.
        promotionIcon = loadAssetDrawable("quavevo/img/imi_promotion.png");
        goldIcon = loadAssetDrawable("quavevo/img/emo/gold.png");
    }

    /**
     * Returns null until the first shown gift has created the manager.
     */
    public GiftQueueManager getGiftPlayer() {
        return giftPlayer;
    }

    public void setGiftQueue(LinkedBlockingQueue<NormalGiftView> giftQueue) {
        this.giftQueue = giftQueue;
    }

    /**
     * Entry point for one socket payload. Segments are handled in order, and the catch sits
     * outside the loop. A JSONException, an IllegalArgumentException or a NumberFormatException
     * (its subclass) from any segment, including from handlers run on this thread, stops the
     * remaining segments of the same payload.
     */
    public void decodeMessage(String decodedMsg) {
        try {
            // The unescaped copy is only logged; the split below works on the original text.
            String sMsg = UnicodeUtils.unescapeJava(decodedMsg);
            Logger2.debug(TAG, sMsg + " ==>end");

            // Several JSON messages may arrive joined by "$%^"
            String[] sList = decodedMsg.split("\\$%\\^");
            // split drops trailing empty strings, so a payload made only of separators such as
            // "$%^$%^" yields an empty array and takes the error branch.
            if (sList.length > 0) {
                JSONObject jsb;
                for (String aSList : sList) {
                    // Skips the empty pieces that split leaves, e.g. the leading "" from
                    // "$%^{...}".
                    if (!aSList.equals("") && !aSList.equals("$%^")) {
                        jsb = new JSONObject(aSList);
                        // URLDecoder throws IllegalArgumentException on a malformed percent
                        // escape, which ends the whole payload in the outer catch.
                        String msg = URLDecoder.decode(jsb.optString("msg"));
                        // "code" is required: getInt throws JSONException when it is absent,
                        // unlike the optXxx reads that fall back to 0 or "".
                        int code = jsb.getInt("code");

                        // Positive codes are room-control events that carry only names, ids and
                        // act, with no "type".
                        if (code > 0) {
                            String fn = jsb.optString("fn");
                            String tn = jsb.optString("tn");
                            int fi = jsb.optInt("fi");
                            int ti = jsb.optInt("ti");
                            int act = jsb.optInt("act");
                            dispatchRoomMsgType(code, act, fi, fn, ti, tn);
                        } else {
                            String fn = jsb.optString("fn");
                            String tn;
                            int fi = jsb.optInt("fi");
                            int ti = 0;
                            String info;
                            int fiLevel = 0;
                            int tiLevel = 0;
                            int fiAuth = 0;
                            int fiVip = 0;
                            String onlyKey = jsb.optString("onlyKey");
                            int roomType;
                            int act = jsb.optInt("act");

                            // optInt yields 0 when "type" is missing, so such a segment is treated
                            // as type 0 and then needs tn, ti and info.
                            roomType = jsb.optInt("type");

                            // Types not listed here, such as 5, are read and then ignored.
                            switch (roomType) {
                                case 0:
                                    // Room speech: tn, ti and info are mandatory here, and a
                                    // missing one ends the payload; act values other than 0 are
                                    // dropped.
                                    tn = jsb.getString("tn");
                                    ti = jsb.getInt("ti");
                                    info = jsb.getString("info");
                                    if (act == 0) {
                                        showRoomSpeech(ti, tn, msg, info);
                                    }
                                    break;
                                case 1:
                                    // The host level is passed only when the entering user is the
                                    // anchor. Any other user gets 0, so buildEnterText falls back
                                    // to the rich-level icon.
                                    final int fromLevel = (anchorId == fi ? anchorLevel : 0);
                                    // The enter line is built on the UI thread, while addAudience
                                    // below runs on the decoding thread straight away.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUserEnter(msg, fn, fi, fromLevel);
                                        }
                                    });
                                    if (activity instanceof IvpBaseLiveRoomActivity) {
                                        activity.addAudience(AudienceUserBean.parseFromEnterMsg(jsb));
                                    }
                                    break;
                                case 2:
                                    // Missing or bad fields reset only tn to "". Fields read
                                    // before the failure keep their values, and the rest stay 0.
                                    try {
                                        tn = jsb.getString("tn");
                                        ti = jsb.getInt("ti");
                                        fiAuth = jsb.optInt("fiAuth");
                                        fiVip = jsb.optInt("fiVip");
                                        fiLevel = jsb.getInt("fiLevel");
                                        if (jsb.has("tiLevel")) {
                                            tiLevel = jsb.getInt("tiLevel");
                                        }

                                    } catch (Exception e) {
                                        tn = "";
                                    }

                                    // The sender's auth, level and vip decide through
                                    // ChatMessageUtil whether the line is shown at all.
                                    if (ChatMessageUtil.isMessageAllowed(msg, fiAuth, fiLevel, fiVip)) {
                                        showPubMsg(GiftNameResolver.resolve(activity, msg, ""), act, fi, fn, ti, tn,
                                            fiLevel, tiLevel, anchorLevel);
                                    }
                                    break;
                                case 3:
                                    // Private chat is handled only for act 0, with the same field
                                    // reading and filter as public chat.
                                    if (act == 0) {
                                        try {
                                            tn = jsb.getString("tn");
                                            ti = jsb.getInt("ti");
                                            fiAuth = jsb.optInt("fiAuth");
                                            fiVip = jsb.optInt("fiVip");
                                            fiLevel = jsb.getInt("fiLevel");
                                            if (jsb.has("tiLevel")) {
                                                tiLevel = jsb.getInt("tiLevel");
                                            }
                                        } catch (Exception e) {
                                            tn = "";
                                        }

                                        if (ChatMessageUtil.isMessageAllowed(msg, fiAuth, fiLevel, fiVip)) {
                                            showPrivateChat(GiftNameResolver.resolve(activity, msg, ""), fi, fn, ti,
                                                tn, fiLevel, tiLevel, anchorLevel);
                                        }
                                    }
                                    break;
                                case 4:
                                    // Gift notes with act up to 3 are forwarded; negative acts
                                    // also pass here but dispatchGiftNote ignores them.
                                    if (act <= 3) {
                                        String roomId = jsb.optString("roomId");

                                        String tn1 = jsb.getString("tn");
                                        // tn and ti are required; fiLevel defaults to 0 when
                                        // absent, info to "" and lianSongTime to 0.
                                        dispatchGiftNote(onlyKey, roomId, msg, act, fi, fn, jsb.getInt("ti"), tn1,
                                            jsb.has("fiLevel") ? jsb.getInt("fiLevel") : 0, jsb.optString("info"),
                                            jsb.optInt("lianSongTime"));
                                    }
                                    break;
                                case 6:
                                    // For type 6 the host state is carried in act, not in a
                                    // separate field.
                                    handleHostState(act);
                                    break;
                                case 7:
                                    // The toast is posted to the UI thread because decoding may
                                    // run on another thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(activity, R.string.imi_room_tip_disconnected);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            } else {
                Logger2.error(TAG, "JsonArray length <= 0");
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a host state to a system line: 3, 4, 5 and 7 pick a string, 0 calls onFinish2 without
     * adding a line, and any other state does nothing.
     */
    private void handleHostState(int state) {
        String message = null;

        switch (state) {
            case 3:
                message = getStringRes(R.string.imi_live_room_host_on_pause);
                break;
            case 4:
                message = getStringRes(R.string.imi_live_room_host_on_resume);
                break;
            case 5:
                message = getStringRes(R.string.imi_live_room_host_net_bad);
                break;
            case 7:
                message = getStringRes(R.string.imi_live_room_host_net_error);
                break;
            case 0:
                messageView.onFinish2();
                break;
        }

        if (message != null) {
            SpanUtils spanUtils = new SpanUtils(this.activity);
            // System lines start with the promotion icon in the wide slot, followed by padding and
            // the text, all recoloured below.
            spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize)
                .appendSpace(iconPadding)
                .appendText(message);

            SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

            applySystemColor(finalSpan);
            messageView.appendMessage(finalSpan);
        }
    }

    /**
     * Builds the enter line asynchronously: a new GiftDownloader fetches badge images and its
     * callback builds and prepends the line. The one-element array lets the listener reach the
     * downloader it belongs to, because the listener is created before the constructor returns.
     */
    private void showUserEnter(final String msg, final String fn, final int fi, final int fiLevel) {
        Logger2.debug("user enter:" + UnicodeUtils.unescapeJava(fn) + "," + fi + "msg:" + msg);
        final String userName = UnicodeUtils.decodeUnicodeEscapes(fn);
        final GiftDownloader[] loader = new GiftDownloader[1];
        // Holding the lock while replacing resLoader and calling loadLevelIcon keeps a callback
        // from another enter from reading half-set state.
        synchronized (this) {
            loader[0] = resLoader = new GiftDownloader(activity.getApplicationContext(), new ResourceLoadListener() {
                @Override
                public void ResLoadFinished() {
                    final SpannableStringBuilder finalSpan;
                    synchronized (MobLiveMsgDecoder.this) {
                        // Restores this enter's downloader, since a later enter may have replaced
                        // resLoader before this download finished, and buildEnterText reads
                        // resLoader.
                        resLoader = loader[0];
                        // userLevel is recomputed from field 1 of the pipe-separated msg because a
                        // later enter may have overwritten it. For example "x|12|..." gives 12.
                        userLevel = Integer.parseInt(msg.split("\\|")[1]);
                        finalSpan = buildEnterText(userName, fi, fiLevel);
                    }
                    // Enter lines go through prependMessage, not appendMessage, and are handed
                    // over outside the lock.
                    messageView.prependMessage(finalSpan);
                }
            });
            loadLevelIcon(msg);
        }
    }

    /**
     * msg is pipe-separated and used only when it has at least 15 fields. Field 1 is the user
     * level and field 6 feeds getVipBadgeId. With fewer fields nothing is queued and downloadAll
     * is not called.
     */
    private void loadLevelIcon(String msg) {
        String[] fromInfo = msg.split("\\|");

        if (fromInfo.length > 14) {
            userLevel = Integer.parseInt(fromInfo[1]);
            int vip = BadgeUtils.getVipBadgeId(Integer.parseInt(fromInfo[6]));

            // A badge id of 0 or less queues nothing, and only the badge file is requested: path
            // and URL are the badge directory plus "<id>.png".
            if (vip > 0) {
                FileDownloadInfo info1 = new FileDownloadInfo();
                info1.setPath(CommonDataManager.badgePngDir + vip + ".png");
                info1.setUrl(CommonDataManager.badgePngUrlDir + vip + ".png");
                // Type 1 with state 0 marks a pending badge; buildEnterText draws only type-1
                // entries whose state has become 1.
                info1.setType(1);
                info1.setState(0);
                resLoader.downloadInfos.add(info1);
            }

            resLoader.downloadAll();
        }
    }

    /**
     * Shared between loadLevelIcon and the download callback, so it is written under the lock on
     * this object.
     */
    private int userLevel;

    /**
     * Must run with resLoader set to the downloader of the user being shown. A level icon is added
     * only for users above level 11 or for the local user. A positive fiLevel (the anchor) gets
     * the host icon; otherwise the rich-level asset is used, e.g. level 12 loads "..._13.png".
     */
    private SpannableStringBuilder buildEnterText(String fn, int fi, int fiLevel) {
        Logger2.debug(TAG, "getTextById levelId>>" + userLevel + "userName>>" + fn);

        SpanUtils spanUtils = new SpanUtils(this.activity);

        if (userLevel > 11 || fi == CommonDataManager.getUserInfo(this.activity).userId) {
            if (fiLevel > 0) {
                Drawable anchorIcon = ContextCompat.getDrawable(activity, LevelIconUtils.getHostLevelIcon(fiLevel));
                spanUtils.appendImageSized(anchorIcon, levelIconSize, hostIconSize)
                    .appendSpace(iconPadding);
            } else {
                spanUtils.appendImageSized(loadAssetDrawable(richLevelIconPath(userLevel)), levelIconSlot, hostIconSize)
                    .appendSpace(iconPadding);
            }
        }

        // Adds one square badge per downloaded badge entry, in download-list order.
        for (int i = 0; i < resLoader.downloadInfos.size(); i++) {
            FileDownloadInfo info = resLoader.downloadInfos.get(i);
            if (info.getType() == 1 && info.getState() == 1) {
                spanUtils.appendImageSized(loadFileDrawable(info.getPath()), levelIconSize, hostIconSize)
                    .appendSpace(iconPadding);
            }
        }

        // The name is clickable through makeUserClickSpan and is followed by a fixed literal
        // suffix.
        spanUtils.appendText(UnicodeUtils.unescapeJava(fn))
            .setClickSpan(makeUserClickSpan(fi))
            .appendSpace(iconPadding)
            .appendText("进入直播间");
        return spanUtils.getSpannedText();
    }

    /**
     * info selects the kind: "0" means msg is a new rich level, "1" a new host level, and anything
     * else means msg is a JSON object whose "content" is shown. A non-numeric level throws
     * NumberFormatException, which decodeMessage catches.
     */
    private void showRoomSpeech(int id, String name, String msg, String info) {
        SpanUtils spanUtils = new SpanUtils(this.activity);
        String userName = UnicodeUtils.unescapeJava(name);

        String content = "";
        int richLevel;

        spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize).appendSpace(iconPadding);
        switch (info) {
            case "0":
                richLevel = Integer.parseInt(msg);
                appendRichLevelUpgrade(spanUtils, richLevel, id, userName);
                break;
            case "1":
                int hostLevel = Integer.parseInt(msg);
                appendHostLevelUpgrade(spanUtils, hostLevel, userName);
                break;
            default:
                try {
                    JSONObject json = new JSONObject(msg);
                    content = json.optString("content");
                    spanUtils.appendText(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Posts a line for the two level cases; the JSON case posts one only when content is
        // non-empty, so unparsable JSON or a missing "content" adds nothing.
        if (info.equals("0") || info.equals("1") || !content.equals("")) {
            SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

            applySystemColor(finalSpan);

            messageView.appendMessage(finalSpan);
        }
    }

    /**
     * Also updates the cached rich level of the local user when the upgrade is about them. Levels
     * fall into five bands, below 10, 10–14, 15–21, 22–26 and 27 or more, each with its own string
     * resources and layout.
     */
    public void appendRichLevelUpgrade(SpanUtils spanUtils, int richLevel, int id, String userName) {
        if (CommonDataManager.getUserId() == id) {
            CommonDataManager.getUserInfo(this.activity).richLevel = richLevel;
        }

        Drawable levelIcon = loadAssetDrawable(richLevelIconPath(richLevel));
        if (richLevel < 10) {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_user_richlevel_upgrade_1_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(levelIcon, levelIconSlot, hostIconSize)
                .appendSpace(iconPadding)
                .appendText(getStringRes(R.string.imi_mob_user_richlevel_upgrade_1_2));
        } else if (richLevel < 15) {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_user_richlevel_upgrade_2, userName))
                .appendSpace(iconPadding)
                .appendImageSized(levelIcon, levelIconSlot, hostIconSize);
        } else if (richLevel < 22) {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_user_richlevel_upgrade_3_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(levelIcon, levelIconSlot, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_user_richlevel_upgrade_3_2));
        } else if (richLevel < 27) {
            // This band's format string takes the user name twice.
            spanUtils.appendText(getFormattedString(R.string.imi_mob_user_richlevel_upgrade_4_1, userName, userName))
                .appendSpace(iconPadding)
                .appendImageSized(levelIcon, levelIconSlot, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_user_richlevel_upgrade_4_2));
        } else {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_user_richlevel_upgrade_5_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(levelIcon, levelIconSlot, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_user_richlevel_upgrade_5_2));
        }
    }

    /**
     * Host levels use three bands, below 10, 10–18 and 19 or more, each with a resource string
     * before and after the square host icon.
     */
    public void appendHostLevelUpgrade(SpanUtils spanUtils, int hostLevel, String userName) {
        Drawable hostLevelIcon = ContextCompat.getDrawable(activity, LevelIconUtils.getHostLevelIcon(hostLevel));
        if (hostLevel < 10) {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_hostlevel_upgrade_1_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(hostLevelIcon, levelIconSize, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_hostlevel_upgrade_1_2));
        } else if (hostLevel < 19) {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_hostlevel_upgrade_2_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(hostLevelIcon, levelIconSize, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_hostlevel_upgrade_2_2));
        } else {
            spanUtils.appendText(getFormattedString(R.string.imi_mob_hostlevel_upgrade_3_1, userName))
                .appendSpace(iconPadding)
                .appendImageSized(hostLevelIcon, levelIconSize, hostIconSize)
                .appendText(getStringRes(R.string.imi_mob_hostlevel_upgrade_3_2));
        }
    }

    /**
     * Asset names are 1-based and padded to two digits. Level 0 gives "imi_a_richlevel_01.png",
     * level 8 gives "_09", and level 9 gives "_10".
     */
    private String richLevelIconPath(int level) {
        String icon = String.valueOf(level + 1);
        return "quavevo/img/richlevel/imi_a_richlevel_" + ((level + 1 < 10) ? "0" + (level + 1) : icon) + ".png";
    }

    /**
     * The anchorLevel parameter shadows the field; the sender's icon is the host icon when the
     * sender is the anchor and the rich-level icon otherwise. act 0 is a message to everyone and
     * act 1 is addressed to ti. Any other act returns without posting.
     */
    private void showPubMsg(String msg, int act, int fi, String fn, int ti, String tn, int fiLevel, int tiLevel,
        int anchorLevel) {
        Logger2.info(TAG, "doPubMsg ti = " + ti + ":tn = " + tn + ":fi = " + fi + ":fn = " + fn + ":msg = " + msg
            + ":act = " + act);
        // Seven heart colours; a colour index from a light-heart message must fall in 0..6.
        int heartIcon[] = new int[]{
            me.yifeiyuan.library.R.drawable.ivp_live_room_heart_purple, me.yifeiyuan.library.R.drawable.ivp_live_room_heart_blue,
            me.yifeiyuan.library.R.drawable.ivp_live_room_heart_green, me.yifeiyuan.library.R.drawable.ivp_live_room_heart_orange,
            me.yifeiyuan.library.R.drawable.ivp_live_room_heart_red, me.yifeiyuan.library.R.drawable.ivp_live_room_heart_pink,
            me.yifeiyuan.library.R.drawable.ivp_live_room_heart_yellow
        };

        Drawable anchorIcon;
        SpanUtils spanUtils = new SpanUtils(this.activity);

        if (anchorId == fi) {
            anchorIcon = ContextCompat.getDrawable(activity, LevelIconUtils.getHostLevelIcon(anchorLevel));
            spanUtils.appendImageSized(anchorIcon, levelIconSize, hostIconSize)
                .appendSpace(iconPadding);
        } else {
            spanUtils.appendImageSized(loadAssetDrawable(richLevelIconPath(fiLevel)), levelIconSlot, hostIconSize)
                .appendSpace(iconPadding);
        }

        spanUtils.appendText(UnicodeUtils.decodeUnicodeEscapes(fn))
            .setClickSpan(makeUserClickSpan(fi));

        switch (act) {
            case 0:
                spanUtils.appendText("说：");

                if (msg.contains(activity.getString(R.string.imi_live_room_light_heart_split))) {
                    // Light-heart message: "/*lit/*<color index>", with "/*<sender id>/*" appended
                    // here, so the parts are "", "lit", the colour index and the sender id.
                    String heartMsg = msg + "/*" + fi + "/*";

                    String[] parts = heartMsg.split("/\\*");
                    int heartIndex = parts.length > 2 ? heartIconIndex(parts[2], heartIcon.length) : -1;

                    if (heartIndex >= 0) {
                        String content = parts[1];

                        spanUtils.appendText(content)
                            .appendImageSized(ContextCompat.getDrawable(activity, heartIcon[heartIndex]),
                                levelIconSize, hostIconSize);
                        // The track receives the extended string that includes the sender id, not
                        // the original msg.
                        messageView.updateTrack(CHAT_MSG_TYPE, heartMsg);
                    } else {
                        // An unparsable or out-of-range colour index shows the raw message without
                        // a heart.
                        spanUtils.appendText(msg);
                    }
                } else {
                    spanUtils.appendText(msg);
                }

                break;
            case 1:
                spanUtils.appendText("对")
                    .appendSpace(iconPadding);

                // The recipient gets the host icon when they are the anchor, otherwise the
                // rich-level icon for tiLevel.
                if (anchorId == ti) {
                    anchorIcon = ContextCompat.getDrawable(activity, LevelIconUtils.getHostLevelIcon(anchorLevel));
                    spanUtils.appendImageSized(anchorIcon, levelIconSize, hostIconSize)
                        .appendSpace(iconPadding);
                } else {
                    spanUtils.appendImageSized(loadAssetDrawable(richLevelIconPath(tiLevel)), levelIconSlot,
                        hostIconSize)
                        .appendSpace(iconPadding);
                }

                spanUtils.appendText(UnicodeUtils.decodeUnicodeEscapes(tn))
                    .setClickSpan(makeUserClickSpan(ti))
                    .appendText("说：")
                    .appendText(msg);
                break;
            default:
                return;
        }

        SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

        messageView.appendMessage(finalSpan);
    }

    /**
     * Returns the parsed index when it lies in [0, count), else -1. For example "9" with count 7
     * gives -1, and "x" gives -1.
     */
    private static int heartIconIndex(String value, int count) {
        try {
            int index = Integer.parseInt(value);
            return (index >= 0 && index < count) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Shown only when the local user is the sender or the recipient. The host icon is built once
     * with the given anchorLevel and reused for whichever side is the anchor. Names here use
     * makeRoomLinkSpan, so tapping one sets the private-chat target instead of opening the user.
     */
    public void showPrivateChat(String msg, int fi, String fn, int ti, String tn, int fiLevel, int tiLevel,
        int anchorLevel) {
        if (fi == CommonDataManager.getUserId() || ti == CommonDataManager.getUserId()) {
            SpanUtils spanUtils = new SpanUtils(this.activity);
            Drawable anchorIcon = ContextCompat.getDrawable(activity, LevelIconUtils.getHostLevelIcon(anchorLevel));

            if (fi == anchorId) {
                spanUtils.appendImageSized(anchorIcon, levelIconSize, hostIconSize)
                    .appendSpace(iconPadding);
            } else {
                spanUtils.appendImageSized(loadAssetDrawable(richLevelIconPath(fiLevel)), levelIconSlot, hostIconSize)
                    .appendSpace(iconPadding);
            }

            spanUtils.appendText(UnicodeUtils.decodeUnicodeEscapes(fn))
                .setClickSpan(makeRoomLinkSpan(fi, UnicodeUtils.decodeUnicodeEscapes(fn), fiLevel))
                .appendText("对")
                .appendSpace(iconPadding);

            if (ti == anchorId) {
                spanUtils.appendImageSized(anchorIcon, levelIconSize, hostIconSize)
                    .appendSpace(iconPadding);
            } else {
                spanUtils.appendImageSized(loadAssetDrawable(richLevelIconPath(tiLevel)), levelIconSlot, hostIconSize)
                    .appendSpace(iconPadding);
            }
            spanUtils.appendText(UnicodeUtils.decodeUnicodeEscapes(tn))
                .setClickSpan(makeRoomLinkSpan(ti, UnicodeUtils.decodeUnicodeEscapes(tn), tiLevel))
                .appendText("悄悄说：")
                .appendText(msg);

            SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

            // Private lines go through showMessage, not appendMessage.
            messageView.showMessage(finalSpan);
        }
    }

    /**
     * When the host room id equals the fixed id literal, a note whose roomId starts with "*" and
     * names another room is dropped here. For any other host room such notes go on to showGiftMsg,
     * which decides with showFlag. act 0 is a gift, 1 a chat say, 2 a win and 3 a group gift;
     * other values are ignored.
     */
    private void dispatchGiftNote(String onlyKey, String roomId, String msg, int act, int fi, String fn, int ti,
        String tn, int fiLevel, String info, int lianSongTime) {
        Logger2.debug(TAG, "==> doGiftNoteMsgact:" + act);
        if (hostRoomId.equals("9002-5-7a6eebe372d7b89d118556ee2e46c0d3")) {
            if (roomId.startsWith("*")) {
                if (!roomId.substring(1).equals(hostRoomId)) {
                    return;
                }
            }
        }
        switch (act) {
            case 0:
                showGiftMsg(onlyKey, roomId, msg, fi, fn, ti, tn, fiLevel, lianSongTime);
                break;
            case 1:
                showChatSay(msg, fn, tn);
                break;
            case 2:
                showGiftWinMsg(roomId, msg, fi, fn);
                break;
            case 3:
                showGroupGiftNote(msg, fi, fn, info);
                break;
        }
    }

    /**
     * msg is a comma-separated list of user ids and info is the amount each received. The count
     * shown is the number of list entries, e.g. "5,8,13" gives 3, and an empty msg still counts as
     * 1 because "".split(",") returns one empty string.
     */
    private void showGroupGiftNote(String userIdsString, final int fi, final String fn, final String info) {
        SpanUtils spanUtils = new SpanUtils(activity);

        String[] userIds = userIdsString.split(",");

        spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize)
            .appendSpace(iconPadding)
            .appendText("喜报，")
            .appendText(UnicodeUtils.unescapeJava(fn))
            .setClickSpan(makeUserClickSpan(fi))
            .appendText("向房间前")
            .appendText(userIds.length + "")
            .appendText("名每人赠送了")
            .appendText(info)
            .appendSpace(iconPadding)
            .appendImageSized(goldIcon, levelIconSize, hostIconSize)
            .appendText("，大家对TA表示一下感谢吧!");

        SpannableStringBuilder finalSpan = spanUtils.getSpannedText();
        applySystemColor(finalSpan);
        messageView.appendMessage(finalSpan);

        // When the local user is listed, updateTrack(1016, amount) is called once. It is skipped
        // for an empty info, and a non-numeric info throws NumberFormatException, caught in
        // decodeMessage.
        for (String userId : userIds) {
            if (userId.equals(String.valueOf(myUserId))) {
                if (!info.equals("")) {
                    messageView.updateTrack(1016, Integer.valueOf(Integer.parseInt(info)));
                }
                break;
            }
        }
    }

    /**
     * Builds plain text: the say_to resource with both names when tn is non-empty, otherwise the
     * say resource with the sender. Then the first pipe field of msg is appended, e.g. "hello|x"
     * adds "hello". EmotionUtil turns the text into a spannable before showTip.
     */
    private void showChatSay(String msg, String fn, String tn) {
        String rawName = "";
        if (!tn.equals("")) {
            rawName +=
                activity.getString(R.string.imi_room_chat_say_to, UnicodeUtils.unescapeJava(fn), UnicodeUtils
                    .unescapeJava(tn));
        } else {
            rawName += activity.getString(R.string.imi_room_chat_say, UnicodeUtils.unescapeJava(fn));
        }

        rawName += msg.split("\\|")[0];

        messageView.showTip(EmotionUtil.buildSpannableText(this.activity,
            rawName));
    }

    /**
     * msg is pipe-separated: field 0 holds the gift id before its first '.', field 1 the count and
     * field 2 the name. A roomId starting with "*" first shows a gift track. showFlag turns 0 when
     * that room is not this host room, so the chat line and animation are then skipped.
     */
    private void showGiftMsg(String onlyKey, String roomId, String msg, int fi, String fn, int ti, String tn,
        int fiLevel, int lianSongTime) {
        int showFlag = 1;
        Logger2.debug(TAG, "HostRoomId=" + hostRoomId + "|GiftRoomId=" + roomId);
        SpanUtils spanUtils = new SpanUtils(this.activity);

        if (roomId.startsWith("*")) {
            String[] message = msg.split("\\|");
            String fnStr = UnicodeUtils.decodeUnicodeEscapes(fn);
            // Names longer than 7 characters are cut to their first 5 plus "..". A 9-character
            // name therefore shows as 7 characters.
            if (fnStr.length() > 7) {
                fnStr = fnStr.substring(0, 5).concat("..");
            }
            String tnStr = UnicodeUtils.decodeUnicodeEscapes(tn);
            if (tnStr.length() > 7) {
                tnStr = tnStr.substring(0, 5).concat("..");
            }

            Spanned trackMsg = Html.fromHtml(activity.getString(R.string.imi_web_room_gift_track_msg_mob,
                fnStr,
                tnStr,
                message[1],
                UnicodeUtils.decodeUnicodeEscapes(message[2])));

            // Parses the digits before the first '.', e.g. "1200.x" gives gift id 1200.
            int giftId = Integer.parseInt(message[0].substring(0, message[0].indexOf(".")));
            String filePath = giftIconPath(giftId);

            GiftTrackBean giftTrackBean = new GiftTrackBean();
            giftTrackBean.setGiftPath(filePath);
            giftTrackBean.setMessage(trackMsg);
            messageView.showGiftTrack(giftTrackBean);

            if (!roomId.substring(1).equals(hostRoomId)) {
                showFlag = 0;
            }
        }

        String[] message = msg.split("\\|");
        // At least four fields are needed for the chat line and the animation, even though only
        // the first three are read.
        if (message.length >= 4) {
            if (showFlag != 0) {
                String gift = message[0];
                String giftCount = message[1];
                String giftName = message[2];
                int giftId = Integer.parseInt(gift.substring(0, gift.indexOf(".")));

                // The sender always gets the rich-level icon here, even when the sender is the
                // anchor.
                Drawable iconDrawable = loadAssetDrawable(richLevelIconPath(fiLevel));
                Drawable giftDrawable = loadFileDrawable(giftIconPath(giftId));
                spanUtils.appendImageSized(iconDrawable, levelIconSlot, hostIconSize)
                    .appendSpace(iconPadding)
                    .appendText(UnicodeUtils.decodeUnicodeEscapes(fn))
                    .setClickSpan(makeUserClickSpan(fi))
                    .appendText("：我送出了")
                    .appendText(giftCount)
                    .appendText("个")
                    .appendText(UnicodeUtils.decodeUnicodeEscapes(giftName))
                    .appendSpace(iconPadding)
                    .appendImageSized(giftDrawable, levelIconSize, hostIconSize);

                SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

                messageView.appendMessage(finalSpan);

                boolean display = isTrackedGift(giftId);
                // Created on the first shown gift and kept afterwards, bound to hostRoomId and the
                // queue stored at that moment.
                if (giftPlayer == null) {
                    giftPlayer = new GiftQueueManager(activity, hostRoomId, giftQueue);
                }

                // Gift 1957 is queued by its onlyKey with sender and recipient ids. Gift 2297 is
                // only logged, and every other gift becomes a WaitToShowGiftBean with its count
                // parsed from field 1.
                if (giftId == 1957) {
                    giftPlayer.enqueueGift(onlyKey, fi, ti);
                } else if (giftId == 2297) {
                    Logger2.warn("暂不支持现金红包礼物");
                } else {
                    WaitToShowGiftBean giftBean = new WaitToShowGiftBean();
                    giftBean.setCount(Integer.parseInt(giftCount));
                    giftBean.setLianSongTime(lianSongTime);
                    giftBean.setFi(fi);
                    giftBean.setFn(fn);
                    giftBean.setTi(ti);
                    giftBean.setTn(tn);
                    giftBean.setGiftId(giftId + "");
                    giftPlayer.addGift(giftBean, display);
                }
            }
        }
    }

    /**
     * True only when the downloading flag is off or the local user's vip level is below 7, and
     * then either the id is 15009, or the id is not 1957 and appears in the non-null
     * giftDisplayList. For example, with downloading on and vip level 7 it is false for every id.
     */
    private boolean isTrackedGift(int giftId) {
        boolean isTracked = false;
        if (!CommonDataManager.isDownloading ||
            CommonDataManager.getUserInfo(activity).vipLevel < 7) {
            if (giftId == 15009) {
                isTracked = true;
            } else {
                if (giftId == 1957 || CommonDataManager.giftDisplayList == null) {
                    isTracked = false;
                } else {
                    boolean displayTyCat = false;
                    for (int i = 0; i < CommonDataManager.giftDisplayList.size(); i++) {
                        if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId) {
                            displayTyCat = true;
                            break;
                        }
                    }

                    if (displayTyCat) {
                        isTracked = true;
                    }
                }
            }
        }
        return isTracked;
    }

    /**
     * msg field 0 is the amount won and field 1 the gift id. applyAward runs before the room
     * check, so it also applies wins announced for other rooms.
     */
    private void showGiftWinMsg(final String roomIdString, final String msg, final int fi, final String fn) {
        SpanUtils spanUtils = new SpanUtils(this.activity);

        String[] message = msg.split("\\|");
        int win = Integer.valueOf(message[0]);
        if (null != giftPlayer) {
            giftPlayer.applyAward(Integer.parseInt(message[1]), win);
        }

        // The line is shown when the message has fewer than 4 fields or roomIdString contains this
        // host room id.
        if (message.length < 4 || roomIdString.contains(hostRoomId)) {

            int giftId = Integer.parseInt(message[1]);
            // giftID ends up either as the generic gift tip string or as gift HTML, and is used
            // only in the banner's prize text.
            String giftID = EmotionUtil.ensureGiftImage(activity, giftId);
            if (giftID == null) {
                giftID = getStringRes(R.string.imi_toolbar_gift_tip);
            } else {
                giftID = JavaScriptHelper.giftHtml(giftID);
            }
            Drawable giftDrawable = null;
            String filePath = giftIconPath(giftId);
            giftDrawable = loadFileDrawable(filePath);

            spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize)
                .appendSpace(iconPadding);

            if (fi == myUserId) {
                spanUtils.appendText("喜报，你送出");

                // giftIconPath returns "" when no gift image is available, so the word literal
                // replaces the icon; loadFileDrawable("") would give null.
                if (filePath.isEmpty()) {
                    spanUtils.appendText("礼物");
                } else {
                    spanUtils.appendImageSized(giftDrawable, levelIconSize, hostIconSize);
                }

                spanUtils.appendText("后，中了")
                    .appendText(message[0])
                    .appendSpace(iconPadding)
                    .appendImageSized(goldIcon, levelIconSize, hostIconSize);

                // For gift ids 1700–1799 the anchor's share is half the win, capped at 5000. A win
                // of 8000 shows 4000, a win of 12000 shows 5000, and wins above 13000 also add an
                // extra literal.
                if (giftId >= 1700 && giftId < 1800) {
                    if (win > 13000) {
                        spanUtils.appendText("的大礼包!");
                    }
                    spanUtils.appendText("(主播得到打赏")
                        .appendText((win / 2 > 5000) ? 5000 + "" : win / 2 + "")
                        .appendSpace(iconPadding)
                        .appendImageSized(goldIcon, levelIconSize, hostIconSize)
                        .appendText(")");
                }
            } else {
                // For another sender, text is added only for wins of at least 500; below that only
                // the icon and padding are added, and that line is still appended.
                if (win >= 500) {
                    spanUtils.appendText("喜报，")
                        .appendText(UnicodeUtils.unescapeJava(fn))
                        .setClickSpan(makeUserClickSpan(fi))
                        .appendText("人口爆发，送出");
                    if (filePath.isEmpty()) {
                        spanUtils.appendText("礼物");
                    } else {
                        spanUtils.appendImageSized(giftDrawable, levelIconSize, hostIconSize);
                    }
                    spanUtils.appendText("后，中了")
                        .appendText(message[0])
                        .appendSpace(iconPadding)
                        .appendImageSized(goldIcon, levelIconSize, hostIconSize);
                }
            }

            SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

            applySystemColor(finalSpan);

            messageView.appendMessage(finalSpan);
            // Wins of 10000 or more also show a banner; the prize HTML embeds the gold drawable
            // through its resource id as the img src.
            if (win >= 10000) {

                String prize =
                    activity
                        .getString(R.string.imi_room_gift_win_prize, giftID, message[0], "<img src='"
                            + R.drawable.ivp_mob_icon_gold + "'/>");
                messageView.showBanner(message[1], message[0], UnicodeUtils.decodeUnicodeEscapes(fn), prize);
            }
        }
    }

    /**
     * Codes 2 (kick), 3 (mute) and 32 (system kick) are handled; any other positive code is
     * ignored.
     */
    private void dispatchRoomMsgType(int type, int act, int fi, String fn, int ti, String tn) {
        switch (type) {
            case 2:
                showKickOff(ti, tn, fi, fn);
                break;
            case 3:
                showShutUp(act, ti, tn, fn);
                break;
            case 32:
                onSystemKickOff(ti);
                break;
        }
    }

    /**
     * act 0 mutes and act 1 unmutes ti. For the local user the start time is stored, or removed,
     * under the anchor id key, so mute state is kept per anchor. A toast is posted on the UI
     * thread. The room line is appended for every act, with only the icon when act is neither 0
     * nor 1.
     */
    private void showShutUp(int act, final int ti, String tn, String fn) {
        final String preKey = String.valueOf(anchorId);
        SpanUtils spanUtils = new SpanUtils(activity);
        spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize)
            .appendSpace(iconPadding);

        if (act == 0) {
            // The toast names fn, the user who applied the mute, not the target.
            final String targetUserName = UnicodeUtils.unescapeJava(fn);
            if (myUserId == ti) {
                final Long disableTime = System.currentTimeMillis();
                activity.getSharedPreferences(SHUT_UP_PREF_FILE, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(preKey, disableTime)
                    .apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                            getFormattedString(R.string.imi_room_tip_my_shutup, targetUserName), Toast.LENGTH_SHORT)
                            .show();
                    }
                });
            }
            spanUtils.appendText(
                getFormattedString(R.string.imi_room_user_shutup, UnicodeUtils.decodeUnicodeEscapes(tn),
                    UnicodeUtils.decodeUnicodeEscapes(fn)));
        } else if (act == 1) {
            if (myUserId == ti) {
                activity.getSharedPreferences(SHUT_UP_PREF_FILE, Context.MODE_PRIVATE)
                    .edit()
                    .remove(preKey)
                    .apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.imi_room_tip_my_recovery_speech, Toast.LENGTH_SHORT)
                            .show();
                    }
                });
            }
            spanUtils.appendText(
                getFormattedString(R.string.imi_room_user_recovery_speech, UnicodeUtils.decodeUnicodeEscapes(tn),
                    UnicodeUtils.decodeUnicodeEscapes(fn)));
        }

        SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

        applySystemColor(finalSpan);

        messageView.appendMessage(finalSpan);
    }

    /**
     * Appends the kick line and tells the activity which user left. When the local user is the
     * target, it sends request 2205 with fi, ti and the host room id. Any response finishes the
     * activity, with a toast only when "result" equals 1.
     */
    private void showKickOff(final int ti, String tn, final int fi, String fn) {
        final String targetUserName = UnicodeUtils.unescapeJava(fn);
        SpanUtils spanUtils = new SpanUtils(activity);

        spanUtils.appendImageSized(promotionIcon, levelIconSlot, hostIconSize)
            .appendSpace(iconPadding)
            .appendText(
                getFormattedString(R.string.imi_room_user_kick_off, UnicodeUtils.decodeUnicodeEscapes(tn),
                    UnicodeUtils.decodeUnicodeEscapes(fn)));

        SpannableStringBuilder finalSpan = spanUtils.getSpannedText();

        applySystemColor(finalSpan);
        messageView.appendMessage(finalSpan);

        if (activity != null) {
            activity.onUserKicked(String.valueOf(ti));
        }
        if (myUserId == ti) {
            RtHttpClient.create(activity)
                .setObservable(ChannelApi
                    .requestFourth(ApiRequestFactory.toUserRoomParams3(fi, ti,
                        hostRoomId), 2205))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject res = (JSONObject) o;

                        if (res.optInt("result") == 1) {
                            Toast.makeText(activity, getFormattedString(R.string.imi_room_tip_my_kick_off,
                                targetUserName), Toast.LENGTH_LONG).show();
                        }
                        activity.finish();
                    }
                });
        }
    }

    /**
     * Only the local user's own system kick acts: the toast is posted to the UI thread while
     * finish is called straight away from the current thread.
     */
    private void onSystemKickOff(final int ti) {
        if (myUserId == ti) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(activity, R.string.imi_room_tip_system_kick_off);
                }
            });
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Returns "" when EmotionUtil has no image for the gift, otherwise the file name under
     * CommonDataManager.pngDir.
     */
    private String giftIconPath(int giftId) {
        String giftID = EmotionUtil.ensureGiftImage(activity, giftId);
        if (giftID == null) {
            return "";
        } else {
            return CommonDataManager.pngDir + giftID;
        }
    }

    /**
     * Returns null when the asset cannot be opened or read; try-with-resources closes the stream
     * in both cases.
     */
    private Drawable loadAssetDrawable(String path) {
        Drawable image = null;
        try {
            try (InputStream is = activity.getAssets().open(path)) {
                image = Drawable.createFromStream(is, null);
            }
        } catch (IOException ioEx) {
            Logger2.error("assets not found:" + path);
        }
        return image;
    }

    /**
     * Returns null when the file is missing or unreadable, e.g. for the "" path from giftIconPath.
     * Undecodable data gives a BitmapDrawable wrapping a null bitmap, not null.
     */
    private Drawable loadFileDrawable(String path) {
        BitmapDrawable image = null;
        try {
            try (FileInputStream fis = new FileInputStream(new File(path))) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                image = new BitmapDrawable(activity.getResources(), bitmap);
            }
        } catch (FileNotFoundException fe) {
            Logger2.error("file not found:" + path);
        } catch (IOException ioEx) {
            Logger2.error("file read failed:" + path);
        }
        return image;
    }

    /**
     * Ids of 0 or less are not clickable in effect: onClick does nothing for them. Names are drawn
     * in idColor without the default underline.
     */
    public ClickableSpan makeUserClickSpan(final int fi) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (fi > 0) {
                    activity.onItemSelected(fi);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(idColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Unlike makeUserClickSpan, this span acts for any id and passes name and level on to the
     * private-chat target.
     */
    public ClickableSpan makeRoomLinkSpan(final int id, final String name, final int level) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.setPrivateTarget(id, name, level);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(idColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Colours the whole builder; INCLUSIVE_INCLUSIVE makes text later inserted at either end take
     * the same colour.
     */
    public void applySystemColor(SpannableStringBuilder builder) {
        builder.setSpan(new ForegroundColorSpan(systemMsgColor),
            0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private String getStringRes(@StringRes int resId) {
        return this.activity.getString(resId);
    }

    private String getFormattedString(@StringRes int resId, Object... params) {
        return this.activity.getString(resId, params);
    }
}
