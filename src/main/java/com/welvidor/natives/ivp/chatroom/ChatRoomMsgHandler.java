/*
 * Parses raw chat-room socket text into JSON messages and turns each one into HTML lines for the
 * room's web views, toasts, dialogs, marquee texts and gift animations. handleRoomMessage splits
 * the text on the "$%^" separator, reads each part's code and type, and routes it to a handler;
 * positive codes other than 34 go through dispatchBroadcastMsg. Visible lines end in
 * addSysMsgToList, addPriSysMsgToList, addMsgToList or addMsgToPriList, which append through
 * JavaScriptHelper to the WebViews held in the shared roomState. Gift animations are queued as
 * GiftThread objects in giftPlayStack; one may start at once when the stack is empty, and
 * onGiftPlayOver posts message 1 so messageHandler starts the head of the stack. Red-packet gifts
 * go into pendingGifts and are shown as dialogs by PendingGiftHandler, which takes the next entry
 * after the previous dialog is dismissed.
 */
package com.welvidor.natives.ivp.chatroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.chatroom.ui.AcceptGuardDialog;
import com.welvidor.natives.ivp.chatroom.ui.CommandRedPackageDialog;
import com.welvidor.natives.ivp.chatroom.ui.LootAlertDialog;
import com.welvidor.natives.ivp.chatroom.ui.LootResultDialog;
import com.welvidor.natives.ivp.chatroom.ui.RoomEnterAnimation;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.bean.RedEnvelopeBean;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.GiftNameResolver;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;
import com.welvidor.natives.ivp.common.util.ZipUtils;
import com.welvidor.natives.ivp.sdk.R;

import app.download.ChatMessageUtil;
import app.download.GiftDownloader;
import app.download.JavaScriptHelper;

import listener.GiftSender;
import listener.RedEnvelopeSender;

import params.ApiRequestFactory;
import params.ServerUrls;

import request.ApiClient;
import request.ChannelApi;

import callback.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.GiftThread;

/**
 * Implements GiftThread.GiftPlayStack: this object passes itself as the stack owner to every
 * GiftThread it builds, exposes giftPlayStack through getGiftPlayStack and accepts the end-of-play
 * callback in onGiftPlayOver.
 */
public class ChatRoomMsgHandler implements GiftThread.GiftPlayStack {
    private static final String TAG = "RoomRecvMsg";

    /**
     * Gift id whose .gif the constructor with a root layout fetches at start when
     * CommonDataManager.gifDir does not already hold it.
     */
    private static final int INIT_GIFT_ID = 1106;
    final public int roomType = 1;
    /**
     * Last GiftThread started straight away by one of the add methods; threads later started by
     * messageHandler from the head of the stack do not update it.
     */
    public GiftThread currentGiftThread;
    /**
     * Play queue of gift animations; element 0 is what messageHandler starts, and
     * addGiftThreadWithPriority inserts behind it. The same Vector object is returned by
     * getGiftPlayStack, so outside code shares it.
     */
    public Vector<GiftThread> giftPlayStack = new Vector<GiftThread>();
    /**
     * Downloader for animation zips; downloadGiftZip builds a new one only when none exists or
     * when the first entry of the current one points at a different zip path.
     */
    GiftDownloader zipDownloader;
    /**
     * Full-window FrameLayout that showWinPrizeToast adds to the activity window on first use and
     * reuses for every later prize notice.
     */
    ViewGroup giftLayout;
    private BaseChatroomActivity activity;
    /**
     * Fetches single .gif and .png gift files into CommonDataManager directories whenever a
     * hasGiftFile lookup misses.
     */
    private GiftDownloader giftDownloader;
    /**
     * Shared room state read and written throughout: the WebViews that lines are appended to, room
     * and host ids, roomState.startCount which message user ids are compared with, and flags such
     * as isShutUp and viewerCount.
     */
    private ChatRoomState roomState;
    /**
     * Outgoing channel: gift track beans and Message objects with seal, loot and red-packet codes
     * are passed to it instead of being handled here.
     */
    private GiftSender roomEventSender;
    /**
     * Stays null when the constructor without a layout is used; the digit animation, file-based
     * gift threads and the enter banner check it before use.
     */
    private ViewGroup rootLayout;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this object. Only what 1 is handled: it comes from onGiftPlayOver and starts the
     * next queued gift. The loot code also posts runnables to it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the handling thread has been interrupted no gift is started, but
            // super.handleMessage still runs.
            if (!Thread.currentThread().isInterrupted()) {
                Logger2.debug("handler", "receive msg : " + msg.what);
                switch (msg.what) {
                    case 1: {
                        // Gifts wait until the engine reports isDelayDone; the message is dropped
                        // here, not re-posted, so playback resumes only on a later message 1.
                        if (!activity.getRoomC2dxUtils().isDelayDone()) {
                            return;
                        }
                        GiftThread g = null;
                        try {
                            // firstElement throws NoSuchElementException on an empty Vector; the
                            // catch leaves g null so the empty case is logged below.
                            g = giftPlayStack.firstElement();
                        } catch (NoSuchElementException e) {
                            // no gift queued
                        }

                        if (null != g) {
                            // When tryPlayCocosGift returns true it has switched the luxury gift
                            // view instead, and no thread is started; otherwise the head runs on a
                            // new worker thread. The element is not removed from the stack here.
                            if (!tryPlayCocosGift(g)) {
                                new Thread(g, "giftThread").start();
                            }
                        } else {
                            Logger2.error("gift", "==> no more gift to play...");
                        }
                        break;
                    }
                    default:
                        Logger2.error("handler", "==> Not Supported msg !!!");
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Created lazily on the main looper when the first red-packet gift arrives; it drives the
     * pendingGifts queue and also times the five-second auto-dismiss of each red-packet dialog.
     */
    private PendingGiftHandler pendingHandler;
    /**
     * FIFO of red-packet entries, one per onlyKey segment, created lazily and consumed by
     * PendingGiftHandler.
     */
    private LinkedBlockingQueue<PendingGift> pendingGifts;

    /**
     * Maps an AnimationSet hash code to the x offset the digit row started at, so
     * scrollAnimListener continues at the same horizontal position in the second phase.
     */
    private HashMap animationOffsets;
    /**
     * Start position of the latest digit animation; offsetY is a single shared field, so the
     * second phase reads the value set by the most recent showDigitAnimation call.
     */
    private int offsetX;
    private int offsetY;
    private boolean enabled = true;
    /**
     * Set when a loot critical-hit message has isSeckill 1 and cleared when a new round starts;
     * the result step passes it to stopLootGame and uses it to delay the result dialog by 3.5
     * seconds.
     */
    private boolean lootSeckill;
    /**
     * One reused Toast, so consecutive showToast calls replace the text instead of queueing
     * several toasts.
     */
    private Toast toast;
    private int pendingKind;
    /**
     * Copy of the info field of the latest gift note; act 3 of handleGiftNoteMsg parses it as the
     * key for sendLootMessage(1016, ...), so it must be numeric whenever info is non-empty there.
     */
    private String pendingAwardId;
    /**
     * Replaced by a new RoomEnterAnimation for every enter banner; only the latest one is kept.
     */
    private RoomEnterAnimation bannerView;
    /**
     * Created lazily on the UI thread by showGiftAward and reused for later awards.
     */
    private UserGiftShowView awardDialog;

    /**
     * Constructor with a root layout for overlays. giftDownloader is created before loadGiftImage,
     * which needs it to fetch the INIT_GIFT_ID gif when missing.
     */
    public ChatRoomMsgHandler(BaseChatroomActivity activity,
                              ViewGroup rootLayout, ChatRoomState roomState,
                              GiftSender roomEvent) {
        super();
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.giftDownloader = new GiftDownloader(this.activity);
        this.roomState = roomState;
        this.roomEventSender = roomEvent;
        loadGiftImage(INIT_GIFT_ID);
    }

    /**
     * Constructor without a root layout: rootLayout stays null, so digit animations and file-based
     * gift threads are skipped and the enter banner uses the RoomEnterAnimation constructor
     * without a layout. No initial gif is fetched.
     */
    public ChatRoomMsgHandler(BaseChatroomActivity activity,
                              ChatRoomState roomState, GiftSender roomEvent) {
        super();
        this.activity = activity;
        this.giftDownloader = new GiftDownloader(this.activity);
        this.roomState = roomState;
        this.roomEventSender = roomEvent;
    }

    /**
     * Builds the file name from the id, e.g. 1106 gives "1106.gif", and downloads it from
     * gifUrlDir into gifDir only when the file is absent.
     */
    private void loadGiftImage(int giftId) {
        String giftFileName = giftId + ".gif";
        if (!hasGiftFile(CommonDataManager.gifDir, giftFileName)) {
            giftDownloader.download(CommonDataManager.gifDir,
                    CommonDataManager.gifUrlDir, giftFileName);
        }
    }

    /**
     * Entry point for raw socket text, which may hold several JSON objects. Code 34 carries
     * attribute and collection messages, other positive codes are broadcasts, and zero or below is
     * routed by the type field. A JSONException or IllegalArgumentException ends the whole loop,
     * so later parts of the same text are dropped.
     */
    public void handleRoomMessage(String msg) {
        try {
            Logger2.debug(TAG, msg + " ==>end");
            JSONObject jObj = null;
            // The separator is a regex, so $, % and ^ are escaped. Example: "{a}$%^{b}" yields
            // ["{a}", "{b}"]; trailing empty strings are dropped by split, so a trailing separator
            // adds no element.
            String[] allMsg = msg.split("\\$\\%\\^");
            int mArrayLength = allMsg.length;
            // Happens when the text holds nothing but separators, e.g. "$%^$%^" splits into an
            // empty array.
            if (mArrayLength <= 0) {
                Logger2.error(TAG, "JsonArray length <= 0");
                return;
            }
            for (int i = 0; i < mArrayLength; i++) {
                // Skips the empty elements produced by back-to-back separators, e.g.
                // "{a}$%^$%^{b}" has an empty middle element.
                if (allMsg[i].isEmpty() || allMsg[i].equals("$%^"))
                    continue;
                jObj = new JSONObject(allMsg[i]);
                // getInt throws when code is missing, which ends the rest of the batch through the
                // catch below.
                int code = jObj.getInt("code");

                if (code == 34) {
                    Logger2.error(TAG, jObj.toString());
                    // Only type 0 with act 202 is handled: the attribute key is the last character
                    // of msg, e.g. msg "xyzA" gives 'A', shown through giftNameHtml, and
                    // roomState.isWaiting is then set.
                    int record = jObj.optInt("type");
                    if (record == 0) {
                        int act = jObj.optInt("act");

                        switch (act) {
                            // room attribute set
                            case 202: {
                                int fi = jObj.getInt("fi");
                                String fn = jObj.getString("fn");
                                String utils = jObj.getString("msg");
                                // An empty msg makes charAt throw StringIndexOutOfBoundsException,
                                // which the catch blocks below do not handle, so it reaches the
                                // caller.
                                char key = utils.charAt(utils.length() - 1);

                                StringBuilder sb = new StringBuilder();
                                sb.append("本房间本周属性被");
                                sb.append(formatUserHtml(fi, fn)).append(
                                        "设置为");
                                sb.append(JavaScriptHelper.giftNameHtml(String
                                        .valueOf(key)));
                                addSysMsgToList(sb.toString());

                                roomState.isWaiting = true;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }

                    // msgType is checked independently of the type/act switch above, so one code
                    // 34 message can trigger both. Both suffixes lead to the same collection
                    // handling, and only for the user whose uid equals roomState.startCount.
                    String type = jObj.optString("msgType");
                    if (type.endsWith("collectRule")) {
                        int micValue = jObj.getInt("uid");
                        int giftSn = jObj.getInt("giftSn");
                        if (roomState.startCount == micValue) {
                            handleCollectionMsg(giftSn);
                        }
                    } else if (type.endsWith("2016love")) {
                        int micValue = jObj.getInt("uid");
                        int giftSn = jObj.getInt("giftSn");
                        Logger2.debug(TAG, "2016love>>" + giftSn);
                        if (roomState.startCount == micValue) {
                            handleCollectionMsg(giftSn);
                        }
                    }
                } else if (code > 0) {
                    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                    // malformed % escape, which the outer catch absorbs.
                    String utils = URLDecoder.decode(jObj.optString("msg"));

                    int act = jObj.optInt("act");
                    String fn = jObj.optString("fn");
                    int fi = jObj.optInt("fi");

                    String tn = jObj.optString("tn");
                    int ti = jObj.optInt("ti");
                    dispatchBroadcastMsg(code, act, fi, fn, ti, tn, utils, jObj);
                } else {
                    // Zero or negative code: act, fn and fi are read with opt, so missing keys
                    // give 0 or an empty string, while several cases below use getString/getInt
                    // and drop the batch when their keys are absent.
                    String utils = URLDecoder.decode(jObj.optString("msg"));

                    String onlyKey = jObj.optString("onlyKey");
                    int act = jObj.optInt("act");
                    String fn = jObj.optString("fn");
                    int fi = jObj.optInt("fi");

                    int record = jObj.optInt("type");
                    switch (record) {
                        case 0: {

                            // Relation messages require tn, ti and info to be present.
                            String tn = jObj.getString("tn");

                            int ti = jObj.getInt("ti");
                            String info = jObj.getString("info");
                            handleRelationMsg(fi, fn, ti, tn, utils, act, info);
                            break;
                        }
                        case 1: {

                            // Enter and leave messages; the badge id string is URL-decoded before
                            // use and cqjSkill defaults to 0 when absent.
                            String userBadgeIds = jObj.getString("userBadgeIds");
                            String avatarBadgeIds = URLDecoder.decode(userBadgeIds);
                            int specialType = jObj.optInt("cqjSkill");
                            handleRoomLeaveMsg(utils, avatarBadgeIds, act, fn, fi,
                                    specialType);
                            break;
                        }

                        case 2: {

                            String tn = jObj.optString("tn");
                            int ti = jObj.optInt("ti");

                            int fiLevel = jObj.optInt("fiLevel");
                            int fiAuth = jObj.optInt("fiAuth");
                            int fiVip = jObj.optInt("fiVip");

                            int tiLevel = jObj.optInt("tiLevel");
                            int tiAuth = jObj.optInt("tiAuth");
                            int tiVip = jObj.optInt("tiVip");
                            // Public chat is filtered by ChatMessageUtil.isMessageAllowedFor with
                            // sender auth, level and vip and roomState.viewerCount, which
                            // handleSpeechRestrictMsg sets from code 4 messages; a blocked message
                            // is dropped without notice. Allowed text passes through
                            // GiftNameResolver.resolve before handlePubMsg builds the HTML.
                            if (ChatMessageUtil.isMessageAllowedFor(utils, fiAuth,
                                    fiLevel, fiVip, roomState.viewerCount)) {
                                String sContent = GiftNameResolver.resolve(
                                        activity, utils, "");
                                handlePubMsg(sContent, act, fi, fn, fiLevel,
                                        fiVip, fiAuth, ti, tn, tiLevel, tiVip,
                                        tiAuth);
                            }
                            break;
                        }
                        case 3: {

                            int fiLevel = jObj.optInt("fiLevel");
                            int fiAuth = jObj.optInt("fiAuth");
                            int fiVip = jObj.optInt("fiVip");

                            int tiLevel = jObj.optInt("tiLevel");
                            int tiAuth = jObj.optInt("tiAuth");
                            int tiVip = jObj.optInt("tiVip");

                            String tn = jObj.getString("tn");
                            int ti = jObj.getInt("ti");

                            // Whispers use the same filter as public chat and are shown only when
                            // roomState.startCount equals the sender fi or the target ti.
                            if (ChatMessageUtil.isMessageAllowedFor(utils, fiAuth,
                                    fiLevel, fiVip, roomState.viewerCount)) {
                                if (roomState.startCount == fi
                                        || roomState.startCount == ti) {
                                    String sContent = GiftNameResolver.resolve(
                                            activity, utils, "");
                                    doWhisperMsg(sContent, act, fi, fn, fiLevel,
                                            fiVip, fiAuth, ti, tn, tiLevel,
                                            tiVip, tiAuth);
                                }
                            }
                            break;
                        }
                        case 4: {

                            String roomId = jObj.optString("roomId");
                            String tn = jObj.getString("tn");
                            int ti = jObj.getInt("ti");
                            String info = jObj.optString("info");
                            // command is decoded separately from msg; lianSongTime travels on to
                            // handleGiftDisplay, where it becomes the count2 that can force the
                            // award popup.
                            String command = URLDecoder.decode(jObj
                                    .optString("command"));
                            int lianSongTime = jObj.optInt("lianSongTime");
                            int specialtype = jObj.optInt("cqjSkill");
                            handleGiftNoteMsg(onlyKey, roomId, utils, act, fi, fn,
                                    ti, tn, info, lianSongTime, command,
                                    specialtype);
                            break;
                        }
                        case 5: {
                            createEmptySpan(utils, act);
                            break;
                        }
                        case 6:
                            showLiveStateToast(utils, act);
                            break;
                        case 7:
                            showDisconnectToast(utils, act);
                            break;
                        case 8:
                            handleRoomNoticeMsg(utils, act);
                            break;
                        case 9:
                            String title = jObj.optString("title");
                            handleNoticeMsg(title, utils, act);
                            break;
                        case 10:
                            String pf = jObj.optString("pf");
                            // msg is read raw here, not the URL-decoded copy, and Java escapes are
                            // undone; pf selects fruit or loot handling and other values are
                            // ignored.
                            String gameMsg = jObj.getString("msg");
                            gameMsg = UnicodeUtils.unescapeJava(gameMsg);
                            if ("fruit".equals(pf)) {
                                handleFruitPrizeMsg(gameMsg, act);
                            } else if ("loot".equals(pf)) {
                                handleLootMsg(gameMsg, act);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a gift track entry; only room ids starting with "*" are handled.
     */
    private void showGiftTrack(String fn, String msg, int subType, String roomId) {
        if (!roomId.startsWith("*"))
            return;
        GiftTrackBean bean = new GiftTrackBean();
        String track = "";
        // subType 0 expects msg as id|num|name|format split on '|'. Id 0 builds a type 100 entry
        // from the name field, any other id a type 102 entry with the png path, num and format.
        // Example: "0|5|Rose|x" uses str[2] "Rose". A parse or index failure is caught and leaves
        // track empty, and the bean is still sent below; other subType values also send a bean
        // with an empty message and no type.
        switch (subType) {
            case 0:
                try {
                    String[] str = msg.split("\\|");
                    int giftId = Integer.valueOf(str[0]);
                    if (giftId == 0) {
                        bean.setType(100);
                        String giftName = str[2];
                        track = activity
                                .getString(
                                        R.string.imi_room_gift_track_liaomei_msg,
                                        fn, giftName, "金豆");

                    } else {
                        String num = str[1];
                        String giftImage = EmotionUtil.ensureGiftImage(activity,
                                giftId);
                        String path = CommonDataManager.pngDir + giftImage;
                        String format = str[3];
                        bean.setType(102);
                        bean.setGiftPath(path);
                        track = activity.getString(
                                R.string.imi_room_gift_track_liaomei_msg, fn,
                                num, format);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                bean.setType(101);
                track = activity.getString(
                        R.string.imi_room_gift_track_bean_msg, fn, msg);
                break;
            default:
                break;
        }
        bean.setMessage(Html.fromHtml(track));
        roomEventSender.sendGiftTrack(bean);
    }

    private void handleRelationMsg(int fi, String fn, int ti, String tn,
                                   String utils, int act, String info) {
        // info selects the kind: "0" builds buildRichLevelUpText for ti, "1" builds
        // buildHostLevelUpText, and anything else is JSON whose content field is shown. For "0"
        // and "1" utils must parse as an int; NumberFormatException is an
        // IllegalArgumentException, so handleRoomMessage's catch absorbs it.
        switch (info) {
            case "0": {
                String richLevelUpText = buildRichLevelUpText(Integer.parseInt(utils),
                        ti, tn);
                addSysMsgToList("" + richLevelUpText);
                // The extra private line is added only when ti equals roomState.startCount.
                if (ti == roomState.startCount) {
                    String myRichLevel = buildMyRichLevelUpText(
                            Integer.parseInt(utils), ti, tn);
                    addPriSysMsgToList(myRichLevel);
                }
                break;
            }
            case "1": {
                String hostLevelUpText = buildHostLevelUpText(Integer.parseInt(utils),
                        ti, tn);
                addSysMsgToList("" + hostLevelUpText);
                break;
            }
            default: {
                String obj = "";
                try {
                    JSONObject jsonObject = new JSONObject(utils);
                    obj = jsonObject.optString("content");
                    Logger2.debug("content: " + obj);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();

                }
                // Missing or unparseable JSON leaves obj empty and nothing is shown; act 0 goes to
                // the public views, any other act to the private list.
                if (obj.equals("")) {
                    return;
                }
                String cmdStr = "" + JavaScriptHelper.promotionIconHtml(obj);
                if (act == 0) {
                    addSysMsgToList(cmdStr);
                } else {
                    addPriSysMsgToList(cmdStr);
                }
                break;
            }
        }
    }

    /**
     * Appends to giftWebView and chatWebView with the flag true; unlike addPriSysMsgToList it
     * neither touches pageWebView nor notifies the session handler.
     */
    private void addSysMsgToList(String html) {
        JavaScriptHelper.appendSeed2(roomState.giftWebView, html, true, activity);
        JavaScriptHelper.appendSeed2(roomState.chatWebView, html, true, activity);
    }

    /**
     * Appends to pageWebView and, through appendSeedWithFlag, to chatWebView, then tells
     * roomState.sessionHandler a private message arrived when one is set.
     */
    public void addPriSysMsgToList(String html) {
        Logger2.debug(TAG, "==> addPriSysMsgToList");
        JavaScriptHelper.appendSeed2(roomState.pageWebView, html, true, activity);
        JavaScriptHelper.appendSeedWithFlag(roomState.chatWebView, html, true, activity);
        if (roomState.sessionHandler != null) {
            roomState.sessionHandler.onNewPrivateMessageReceived();
        }
    }

    /**
     * The flag passed to appendSeed2 is true only when fi is the host id. The line is also copied
     * to the private views when fi equals roomState.startCount with a positive ti, or ti equals
     * it; only the ti match notifies the session handler. Example with startCount 42: fi 0, ti 42
     * copies and notifies; fi 42, ti 7 copies without notifying; fi 42, ti 0 is public only.
     */
    private void addMsgToList(String html, int fi, int ti) {
        Logger2.debug(TAG, String.format("==> addMsgToList fi=%d, ti=%d", fi, ti));
        JavaScriptHelper.appendSeed2(roomState.giftWebView, html, (fi == roomState.hostId) ? true : false, activity);
        JavaScriptHelper.appendSeed2(roomState.chatWebView, html, (fi == roomState.hostId) ? true : false, activity);
        if ((fi > 0) && (fi == roomState.startCount) && (ti > 0) ||
                (ti > 0) && (ti == roomState.startCount)) {
            JavaScriptHelper.appendSeed2(roomState.pageWebView, html, (fi == roomState.hostId) ? true : false, activity);
            JavaScriptHelper.appendSeedWithFlag(roomState.chatWebView, html, (fi == roomState.hostId) ? true : false, activity);
            if ((ti == roomState.startCount) && (roomState.sessionHandler != null)) {
                roomState.sessionHandler.onNewPrivateMessageReceived();
            }
        }
    }

    /**
     * Private-only append; the session handler is notified only when ti equals
     * roomState.startCount.
     */
    private void addMsgToPriList(String html, int fi, int ti) {
        Logger2.debug(TAG, String.format("==> addMsgToPriList fi=%d, ti=%d", fi, ti));
        JavaScriptHelper.appendSeed2(roomState.pageWebView, html, (fi == roomState.hostId) ? true : false, activity);
        JavaScriptHelper.appendSeedWithFlag(roomState.chatWebView, html, (fi == roomState.hostId) ? true : false, activity);
        if ((ti == roomState.startCount) && (roomState.sessionHandler != null)) {
            roomState.sessionHandler.onNewPrivateMessageReceived();
        }
    }

    /**
     * act 1 for a fi other than CommonDataManager.getUserId() shows the enter banner on the UI
     * thread and leaves msg empty; otherwise a leave line is built when fi is positive, and fi of
     * 0 or less returns without appending anything. On the banner path the empty msg is still
     * passed to addSysMsgToList.
     */
    private void handleRoomLeaveMsg(final String utils, final String avatarBadgeIds,
                                    int act, final String fn, final int fi, final int specialType) {
        String msg = "";
        if ((act == 1) && (CommonDataManager.getUserId() != fi)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootLayout != null) {
                        bannerView = new RoomEnterAnimation(activity, rootLayout, roomState);
                        bannerView.showEnterAnimation(utils, avatarBadgeIds, fn, fi, specialType);
                    } else {
                        bannerView = new RoomEnterAnimation(activity, roomState);
                        bannerView.showEnterAnimation(utils, avatarBadgeIds, fn, fi, specialType);
                    }
                }
            });
        } else {
            if (fi <= 0) {
                return;
            }
            msg += JavaScriptHelper.personEnterHtml(fn, fi);
            msg += JavaScriptHelper.infoHtml(" 离开房间");
        }
        addSysMsgToList(msg);
    }

    /**
     * Every user link in this class is built here, so names pass through
     * UnicodeUtils.decodeUnicodeEscapes in one place; marquee and track texts elsewhere use
     * unescapeJava directly instead.
     */
    private String formatUserHtml(int userId, String userName) {
        return JavaScriptHelper.personHtml(
                UnicodeUtils.decodeUnicodeEscapes(userName), userId);
    }

    private String getStyleHtml() {
        return JavaScriptHelper.giftImageHtml();
    }

    private String formatBadgeHtml(int level, int vip, String msg) {
        return JavaScriptHelper.msgLevelHtml(level, vip, msg);
    }

    /**
     * act 0 builds a plain speaker line, acts 1 and 2 (and negative acts) a line addressed to ti,
     * and any act above 2 returns at once. Acts below 2 render the text with emoji replaced; act 2
     * is parsed below as text carrying a gift image.
     */
    private void handlePubMsg(String sContent, int act, int fi, String fn,
                              int fiLevel, int fiVip, int fiAuth, int ti, String tn,
                              int tiLevel, int tiVip, int tiAuth) {

        String html = "";
        Logger2.info(TAG, "doPubMsg ti = " + ti + ":tn = " + tn + ":fi = "
                + fi + ":fn = " + fn + ":msg = " + sContent + ":act = "
                + act);

        if (act == 0) {
            html = activity.getString(R.string.imi_room_chat_say,
                    formatUserHtml(fi, fn));
        } else if (act > 2) {
            return;
        } else {
            html = activity.getString(R.string.imi_room_chat_say_to,
                    formatUserHtml(fi, fn), formatUserHtml(ti, tn));
        }

        if (act < 2) {
            html = html
                    + formatBadgeHtml(fiLevel, fiVip,
                    EmotionUtil.replaceEmojiWithResources(sContent));
            addMsgToList(html, fi, ti);
        } else if (act <= 2) {
            // content|giftId|fallback, every %U3 is replaced by the gift image
            int index = sContent.lastIndexOf('|');
            // Example: "hi%U3yo|12|[gift]" gives tok1 "hi%U3yo|12", giftId 12, realContent
            // "hi%U3yo" and backup "[gift]"; the loop emits "hi", the gift image (or "[gift]" when
            // ensureGiftImage returns null), then "yo". Text with fewer than two '|' makes
            // substring throw StringIndexOutOfBoundsException.
            String tok1 = sContent.substring(0, index);
            int index2 = tok1.lastIndexOf('|');

            int giftId = Integer.parseInt(tok1.substring(index2 + 1));
            String realContent = sContent.substring(0, index2);
            String backup = sContent.substring(index + 1);

            index2 = realContent.indexOf("%U3");
            while (index2 >= 0) {
                if (index2 > 0) {
                    String item = realContent.subSequence(0, index2).toString();
                    html = html + formatBadgeHtml(fiLevel, fiVip, item);
                }
                String path = EmotionUtil.ensureGiftImage(activity, giftId);
                if (path == null) {
                    html = html + backup;
                } else {
                    html = html + JavaScriptHelper.giftHtml(path);
                }
                // Skips past the three-character marker; a marker at index 0 adds no text segment
                // before its image.
                index2 += 3;// length of %U3
                realContent = realContent.substring(index2);
                index2 = realContent.indexOf("%U3");
            }
            html = html + formatBadgeHtml(fiLevel, fiVip, realContent);

            addMsgToList(html, fi, ti);
        }

    }

    /**
     * Entry for whispers from outside the socket stream: levels, vip and auth are all passed as 0,
     * and act must be 0 for anything to show.
     */
    public void onWhisperMsg(String contents, int act, int fi, String fn, int touserId, String tn){
        doWhisperMsg(contents,act,fi,fn,0,0,0,touserId,tn,0,0,0);
    }
    /**
     * Only act 0 is shown; the line reaches the private views through addMsgToPriList, which
     * notifies the session handler when ti is roomState.startCount.
     */
    private void doWhisperMsg(String msg, int act, int fi, String fn, int fiLevel, int fiVip, int fiAuth, int ti, String tn, int tiLevel, int tiVip, int tiAuth){
        Logger2.debug(TAG, "RoomRecvMsg1:msg = " + msg);
        if(act!=0)
            return;
        String fiFace = "" + activity.getString(R.string.imi_room_chat_whisper_to, formatUserHtml(fi, fn), formatUserHtml(ti, tn));
        fiFace = fiFace + formatBadgeHtml(fiLevel, fiVip, EmotionUtil.replaceEmojiWithResources(msg));

        Logger2.debug(TAG, "RoomRecvMsg1:html = " + fiFace);
        addMsgToPriList(fiFace, fi, ti);

    }

    /**
     * Linear search of CommonDataManager.giftDisplayList for an entry with this id and gif type 1;
     * a null list or no match gives false.
     */
    private boolean isAnimatedGift(int giftId) {
        boolean result = false;

        if (CommonDataManager.giftDisplayList == null) {
            return result;
        }
        int size = CommonDataManager.giftDisplayList.size();
        for (int i = 0; i < size; i++) {
            if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId && CommonDataManager.giftDisplayList.get(i).getGiftGifType() == 1) {
                return true;
            }
        }
        return result;
    }

    /**
     * Decides in handleGiftDisplay whether any on-screen effect follows. Nothing qualifies when
     * CommonDataManager.isDownloading is true and the user's vipLevel is 7 or more. Otherwise
     * 15009 is true, 1957 false, and any other id true exactly when it appears in giftDisplayList.
     */
    private boolean isSpecialGift(int giftId) {
        boolean result = false;
        if (!CommonDataManager.isDownloading
                || CommonDataManager.getUserInfo(activity).vipLevel < 7) {
            if (giftId == 15009) {
                result = true;
            } else if (giftId == 1957) {
                result = false;
            } else {
                if (CommonDataManager.giftDisplayList == null) {
                    return result;
                }
                int size = CommonDataManager.giftDisplayList.size();
                for (int i = 0; i < size; i++) {
                    if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId) {
                        return true;
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Price of the first giftDisplayList entry with this id; 0 for a null list or unknown id, so
     * such gifts reach the award popup only through count2.
     */
    private int getGiftPrice2(int giftId) {
        int result = 0;

        if (CommonDataManager.giftDisplayList == null) {
            return result;
        }
        for (int i = 0; i < CommonDataManager.giftDisplayList.size(); i++) {
            if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId) {
                return CommonDataManager.giftDisplayList.get(i).getGiftPrice();
            }
        }
        return result;
    }

    /**
     * True only for an id in giftDisplayList whose local type is 1; a null list gives false.
     */
    private boolean isLocalGift(int giftId) {
        boolean result = false;

        if (CommonDataManager.giftDisplayList == null) {
            return result;
        }
        int size = CommonDataManager.giftDisplayList.size();
        for (int i = 0; i < size; ++i) {
            if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId &&
                    CommonDataManager.giftDisplayList.get(i).getGiftLocalType() == 1) {
                return true;
            }
        }
        return result;
    }

    /**
     * The popup needs price times count of at least 40000, or a positive count2. Example: price
     * 2000 with count 20 gives 40000 and shows it; count 19 gives 38000 and shows only when count2
     * is positive. The int product can overflow for very large counts.
     */
    private void showGiftAward(final int fi, final String fn, final int giftId,
                               final int count, final int count2) {
        int reqd = getGiftPrice2(giftId);
        if ((reqd * count >= 40000) || (count2 > 0)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (awardDialog == null) {
                        awardDialog = new UserGiftShowView(
                                activity);
                    }
                    awardDialog
                            .showGift(fi, fn, giftId, count, count2);
                }
            });
        }
    }

    /**
     * Returns the live Vector, not a copy, so callers see and change the same queue.
     */
    @Override
    public Vector<GiftThread> getGiftPlayStack() {
        return this.giftPlayStack;
    }

    /**
     * A null token makes removeCallbacksAndMessages drop everything queued on each handler,
     * including a posted gift start, a delayed loot result and a pending red-packet auto-dismiss.
     */
    public void clearPendingMessages() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (pendingHandler != null) {
            pendingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts what 1 instead of starting the next gift directly, so the start happens on
     * messageHandler's thread; arg1 is not read by the handler.
     */
    @Override
    public void onGiftPlayOver() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        messageHandler.sendMessage(msg);
    }

    /**
     * Only gifts whose isCocosGift is true are considered. Engine mode 0 with a private gift
     * requests luxury view 1, mode 1 with a non-private gift requests view 0, and both return true
     * so the caller starts no thread; every other combination returns false. The cast requires the
     * activity to be a RoomLayoutInitActivity.
     */
    public boolean tryPlayCocosGift(GiftThread g) {
        if (g.isCocosGift()) {
            if (activity.getRoomC2dxUtils().getEngine()
                    .getCurrentMode() == 0 && g
                    .isPrivateGift()) {
                ((RoomLayoutInitActivity) activity).initLuxuryGiftView(1);
                return true;
            } else if (activity.getRoomC2dxUtils().getEngine()
                    .getCurrentMode() == 1 && !g
                    .isPrivateGift()) {
                ((RoomLayoutInitActivity) activity).initLuxuryGiftView(0);
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a non-priority GiftThread for the .sam path. It starts at once only when the stack is
     * empty, the delay is done and tryPlayCocosGift returns false; engine mode 241 then drops it
     * without queueing. Because && short-circuits, tryPlayCocosGift and its view switch run only
     * after the first two checks pass, and when it returns true the thread is appended, not
     * started.
     */
    public void addGiftThread(GiftThread.GiftPlayStack g, String giftId) {
        GiftThread temp = new GiftThread(activity, g, getGiftPath(giftId),
                activity.getRoomC2dxUtils(), 0, false);

        if (giftPlayStack.isEmpty() &&
                activity.getRoomC2dxUtils().isDelayDone()
                && !tryPlayCocosGift(temp)) {
            if (activity.getRoomC2dxUtils().getEngine()
                    .getCurrentMode() == 241) {
                return;
            }
            currentGiftThread = temp;
            giftPlayStack.add(currentGiftThread);
            new Thread(currentGiftThread, "giftThread").start();
        } else {
            giftPlayStack.add(temp);
        }
    }

    /**
     * Same start-now rule as addGiftThread, including the drop in mode 241. A queued priority gift
     * goes after index 0 and after priority gifts already waiting, ahead of the first non-priority
     * one. Example: [A, P1, N1, N2] with P1 priority becomes [A, P1, new, N1, N2]; a stack holding
     * only priority entries gets it at the end.
     */
    private void addGiftThreadWithPriority(GiftThread.GiftPlayStack g, String giftId,
                                           int isParms) {
        GiftThread temp = new GiftThread(activity, g, getGiftPath(giftId),
                activity.getRoomC2dxUtils(), isParms, true);

        if (giftPlayStack.isEmpty() &&
                activity.getRoomC2dxUtils().isDelayDone()
                && !tryPlayCocosGift(temp)) {
            if (activity.getRoomC2dxUtils().getEngine()
                    .getCurrentMode() == 241) {
                return;
            }
            currentGiftThread = temp;
            giftPlayStack.add(currentGiftThread);
            new Thread(currentGiftThread, "giftThread").start();
        } else {
            if (!giftPlayStack.isEmpty()) {
                // insert after the running gift, ahead of the first non-priority one
                for (int i = 1; i < giftPlayStack.size(); i++) {
                    if (!giftPlayStack.get(i).IsPriorityEffect()) {
                        giftPlayStack.add(i, temp);
                        return;
                    }
                }
                giftPlayStack.add(giftPlayStack.size(), temp);
            } else {
                giftPlayStack.add(temp);
            }
        }
    }

    /**
     * Example: id "2001" maps to animaDir + "2001/2001.sam"; animaDir must end with a separator
     * for the path to be valid.
     */
    private String getGiftPath(String giftId) {
        return CommonDataManager.animaDir + giftId + "/" + giftId + ".sam";

    }

    /**
     * Downloads animationUrlDir/<id>.zip to animaDir/<id>.zip from the UI thread. When loading
     * finishes and the zip exists it is extracted into animaDir, currentNum threads are queued
     * (priority ones with value when isRing, plain ones otherwise) and the zip is deleted. If
     * extraction throws, queueing is skipped but the zip is still deleted.
     */
    private void downloadGiftZip(final String giftId, final int currentNum,
                                 final boolean isRing, final int value) {
        // && binds tighter than ||: a new download starts when zipDownloader is null, or when its
        // first entry exists and points at another zip. While the same zip is the first entry, a
        // repeat request returns and its count is not queued.
        if (zipDownloader == null || zipDownloader.downloadInfos.get(0) != null
                && !zipDownloader.downloadInfos.get(0).getPath()
                .equals(CommonDataManager.animaDir + giftId + ".zip")) {
            Logger2.debug(TAG, "downGift>>" + giftId + ".zip");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zipDownloader = new GiftDownloader(activity,
                            new ResourceLoadListener() {
                                @Override
                                public void ResLoadFinished() {
                                    if (FileUtils
                                            .exists3(CommonDataManager.animaDir
                                                    + giftId + ".zip")) {
                                        try {
                                            ZipUtils.extractZipTo(
                                                    CommonDataManager.animaDir
                                                            + giftId
                                                            + ".zip",
                                                    CommonDataManager.animaDir,
                                                    "");
                                            // One thread per item: a count of 3 queues three
                                            // animations of the same gift.
                                            for (int i = 0; i < currentNum; i++) {
                                                if (isRing) {
                                                    addGiftThreadWithPriority(
                                                            ChatRoomMsgHandler.this,
                                                            giftId,
                                                            value);
                                                } else {
                                                    addGiftThread(
                                                            ChatRoomMsgHandler.this,
                                                            giftId);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        File file = new File(
                                                CommonDataManager.animaDir
                                                        + giftId + ".zip");
                                        file.delete();
                                    }
                                }
                            });
                    FileDownloadInfo fileDowmloadInfo = new FileDownloadInfo();
                    fileDowmloadInfo
                            .setPath(CommonDataManager.animaDir + giftId
                                    + ".zip");
                    fileDowmloadInfo
                            .setUrl(CommonDataManager.animationUrlDir
                                    + giftId + ".zip");
                    fileDowmloadInfo
                            .setType(1);
                    fileDowmloadInfo.setState(0);
                    zipDownloader.downloadInfos.add(fileDowmloadInfo);
                    zipDownloader.downloadAll();
                }
            });
        }
    }

    /**
     * Builds a GiftThread on rootLayout from a png file name; handleGiftDisplay passes its combo
     * count in the int slot. Unlike addGiftThread it ignores the engine delay and tryPlayCocosGift
     * and starts whenever the stack is empty; without rootLayout nothing happens.
     */
    private void addGiftThreadFromFile(GiftThread.GiftPlayStack g, int giftId,
                                       String fileName, int isRing) {
        if (rootLayout != null) {
            GiftThread temp = new GiftThread(activity, rootLayout, giftId,
                    fileName, g);
            if (giftPlayStack.isEmpty()) {
                currentGiftThread = temp;
                giftPlayStack.add(currentGiftThread);
                new Thread(currentGiftThread, "giftThread").start();
            } else {
                giftPlayStack.add(temp);
            }
        }
    }

    /**
     * Handles gift-related notes by act: 0 a sent gift, 1 a marquee line, 2 a prize win, 3 the
     * imi_room_user_sunlight text, 10 a prize result. In the room whose id equals the literal
     * compared first, notes tagged with another room ("*" plus id) are ignored. pendingAwardId is
     * updated before the switch for every act.
     */
    private void handleGiftNoteMsg(String onlyKey, String roomId, String utils,
                                   int act, int fi, String fn, int ti, String tn, String info,
                                   int lianSongTime, String command, int specialType) {
        Logger2.debug(TAG, "==> doGiftNoteMsg");
        if (roomState.roomId
                .equals("9002-5-7a6eebe372d7b89d118556ee2e46c0d3")) {
            if (roomId.startsWith("*")
                    && !roomId.substring(1).equals(roomState.roomId)) {
                return;
            }
        }
        pendingAwardId = info;
        switch (act) {
            case 0: {
                Logger2.debug(TAG, "HostRoomId=" + roomState.roomId
                        + "|GiftRoomId=" + roomId);

                boolean isDisplay = true;
                // A "*"-prefixed roomId with at least three '|' fields sends a gift track bean,
                // and the gift is shown in chat only when the id after '*' equals this room. Names
                // longer than 7 characters are cut to 5 plus "..", e.g. "abcdefghij" becomes
                // "abcde..".
                if (roomId.startsWith("*") && utils.split("\\|").length >= 3) {
                    if (!roomId.substring(1).equals(roomState.roomId)) {
                        isDisplay = false;
                    }
                    String[] giftInfo = utils.split("\\|");
                    String fnMod = UnicodeUtils.decodeUnicodeEscapes(fn);
                    if (fnMod.length() > 7)
                        fnMod = fnMod.substring(0, 5).concat("..");
                    String tnMod = UnicodeUtils.decodeUnicodeEscapes(tn);
                    if (tnMod.length() > 7)
                        tnMod = tnMod.substring(0, 5).concat("..");
                    String track = activity
                            .getString(
                                    R.string.imi_web_room_gift_track_msg,
                                    fnMod,
                                    tnMod,
                                    giftInfo[1],
                                    UnicodeUtils
                                            .decodeUnicodeEscapes(giftInfo[2]));

                    String ginfo = giftInfo[0];
                    // The id is the part of giftInfo[0] before the first '.', e.g. "1234.abc"
                    // gives 1234; without a '.', indexOf returns -1 and substring throws.
                    int id = Integer.parseInt(ginfo.substring(0,
                            ginfo.indexOf(".")));
                    String giftImage = EmotionUtil.ensureGiftImage(
                            activity, id);
                    String path = CommonDataManager.pngDir + giftImage;
                    GiftTrackBean bean = new GiftTrackBean();
                    bean.setGiftPath(path);
                    bean.setMessage(Html.fromHtml(track));
                    roomEventSender.sendGiftTrack(bean);
                }
                String[] giftInfo = utils.split("\\|");

                // Needs at least four fields and isDisplay; field 1 is the count and field 2 the
                // name.
                if (giftInfo != null && giftInfo.length >= 4 && isDisplay) {
                    String giftName = giftInfo[2];
                    String giftNum = giftInfo[1];
                    String ginfo = giftInfo[0];
                    int giftId = Integer.parseInt(ginfo.substring(0,
                            ginfo.indexOf(".")));
                    // Ids 1957 and 2362 also queue red-packet dialogs: onlyKey may hold several
                    // keys joined by "||", each becoming one PendingGift, e.g. "k1||k2" queues
                    // two. For 2362 the decoded command is kept in extra. The handler is created
                    // once and started with message 0; after that it keeps itself running.
                    if (giftId == 1957 || giftId == 2362) {

                        if (pendingGifts == null) {
                            pendingGifts = new LinkedBlockingQueue<PendingGift>();
                        }
                        String[] split = onlyKey.split("\\|\\|");
                        for (String message : split) {
                            PendingGift g = new PendingGift();
                            g.message = message;
                            g.giftId = giftId;
                            g.fromId = fi;
                            g.toId = ti;
                            if (giftId == 2362) {
                                g.extra = command;
                            }
                            pendingGifts.add(g);
                        }

                        if (pendingHandler == null) {
                            pendingHandler = new PendingGiftHandler(
                                    activity.getMainLooper());
                            pendingHandler.sendEmptyMessage(0);
                        }
                    }

                    String giftImage = EmotionUtil.ensureGiftImage(
                            activity, giftId);

                    String imagePath = (giftImage == null) ? ""
                            : JavaScriptHelper.giftHtml(giftImage);

                    // specialType 1 puts the style image from getStyleHtml in front of the sender
                    // link.
                    String tips = (specialType == 1) ? getStyleHtml() + formatUserHtml(fi, fn)
                            : formatUserHtml(fi, fn);

                    String html = "";
                    html += activity.getString(R.string.imi_room_gift_to,
                            tips, formatUserHtml(ti, tn),
                            JavaScriptHelper.numberHtml(giftNum),
                            JavaScriptHelper.giftNameHtml(giftName), imagePath);

                    Logger2.debug(TAG, "htmlcqj:" + html);

                    addSysMsgToList(html);

                    // The chat line above is added regardless; isSpecialGift only decides whether
                    // handleGiftDisplay goes past the award popup.
                    boolean isComboGift = isSpecialGift(giftId);

                    handleGiftDisplay(fi, fn, lianSongTime, giftNum,
                            String.valueOf(giftId), isComboGift);
                }

                break;
            }
            case 1: {
                String html = "";
                // Marquee text: names are unescaped but not linked, and only the part of utils
                // before the first '|' is used. Nothing is shown without
                // roomState.scrollNoticeView.
                if (!tn.equals("")) {
                    html = "" + activity.getString(R.string.imi_room_chat_say_to,
                            UnicodeUtils.unescapeJava(fn),
                            UnicodeUtils.unescapeJava(tn));
                } else {
                    html = "" + activity.getString(R.string.imi_room_chat_say,
                            UnicodeUtils.unescapeJava(fn));
                }

                html = html + utils.split("\\|")[0];

                if (roomState.scrollNoticeView != null) {
                    roomState.scrollNoticeView.setMarqueeText(EmotionUtil
                            .buildSpannableText(activity, html));
                }
                break;
            }
            case 2: {
                final String[] result = utils.split("\\|");
                // Prize win, utils being gold|giftId|…. When fi equals roomState.startCount the
                // win goes to both lists with optional tails, then a prize toast for 10000 gold or
                // more or the floating digits otherwise, and the case ends.
                if (fi == roomState.startCount) {
                    String html = "";

                    int giftId = Integer.parseInt(result[1]);
                    int prizeGold = Integer.parseInt(result[0]);

                    String giftImage = EmotionUtil.ensureGiftImage(activity,
                            giftId);
                    String iconImage = "";
                    if (giftImage == null) {
                        iconImage = activity
                                .getString(R.string.imi_toolbar_gift_tip);
                    } else {
                        iconImage = JavaScriptHelper.giftHtml(giftImage);
                    }

                    html = "" + activity.getString(R.string.imi_room_my_gift_award,
                            iconImage, JavaScriptHelper.numberHtml(result[0]),
                            JavaScriptHelper.emotionHtml("gold.png"));

                    // Ids 1700 to 1799 add tails: the pack tail above 13000 gold, and an extra
                    // amount of half the prize capped at 5000. Example: 8000 gives "4000"; 12000
                    // gives 6000, capped to "5000"; 8001 gives 4000 through integer division.
                    if (giftId >= 1700 && giftId < 1800) {
                        if (prizeGold > 13000) {
                            html += activity
                                    .getString(R.string.imi_room_gift_vegetables_pack_award_tail);
                        }
                        String extraGoldText = (prizeGold / 2 > 5000) ? "5000"
                                : (prizeGold / 2) + "";
                        html += activity.getString(
                                R.string.imi_room_gift_vegetables_award_tail,
                                JavaScriptHelper.numberHtml(extraGoldText),
                                JavaScriptHelper.emotionHtml("gold.png"));
                    }

                    addSysMsgToList(html);
                    addPriSysMsgToList(html);
                    if (prizeGold >= 10000) {
                        // The img src carries the drawable resource id as a number, which
                        // LocalImageGetter resolves with getDrawable(Integer.valueOf(source)).
                        String content = activity.getString(
                                R.string.imi_room_gift_top_prize,
                                formatUserHtml(fi, fn), iconImage, result[0],
                                "<img src='" + R.drawable.ivp_common_icon_gold
                                        + "'/>");
                        showWinPrizeToast(Integer.valueOf(result[0]), content);
                    } else {
                        // Smaller wins show floating digits; showComboDigits itself returns for a
                        // non-positive amount or a missing rootLayout.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComboDigits(result[0]);
                            }
                        });
                    }
                    break;
                }

                // For other users' wins: skipped when gold is below 500, or when there are at
                // least four fields and roomId does not contain this room's id. Example: "300|12"
                // is dropped, "800|12" is shown, and "800|12|x|y" from another room is dropped.
                if (result.length >= 4 && !roomId.contains(roomState.roomId)
                        || Integer.parseInt(result[0]) < 500) {
                    break;
                }

                int prizeGold = Integer.parseInt(result[0]);
                int giftId = Integer.parseInt(result[1]);

                String giftImage = EmotionUtil.ensureGiftImage(activity,
                        giftId);
                String imagePath = "";
                if (giftImage == null) {
                    imagePath = activity
                            .getString(R.string.imi_toolbar_gift_tip);
                } else {
                    imagePath = JavaScriptHelper.giftHtml(giftImage);
                }

                String htmlContent = "" + activity
                        .getString(R.string.imi_room_user_gift_award,
                                formatUserHtml(fi, fn),
                                imagePath,
                                JavaScriptHelper.numberHtml(result[0]),
                                JavaScriptHelper
                                        .emotionHtml("gold.png"));
                addSysMsgToList(htmlContent);

                if (prizeGold >= 10000) {
                    String content = activity.getString(
                            R.string.imi_room_gift_top_prize,
                            formatUserHtml(fi, fn), imagePath,
                            result[0],
                            "<img src='" + R.drawable.ivp_common_icon_gold
                                    + "'/>");
                    showWinPrizeToast(Integer.valueOf(result[0]), content);
                }
                break;
            }
            case 3: {
                // utils is a comma-separated list of user ids; the line shows how many there are
                // and info. Example: "5,42,7" with startCount 42 matches the second entry.
                String[] result = utils.split(",");

                addSysMsgToList("" + activity.getString(
                        R.string.imi_room_user_sunlight,
                        formatUserHtml(fi, fn),
                        "" + result.length, JavaScriptHelper.numberHtml(info),
                        JavaScriptHelper.emotionHtml("gold.png")));
                String ti2 = "" + roomState.startCount;
                for (int i = 0; i < result.length; i++) {
                    if (result[i].toString().equals(ti2)) {
                        // Since pendingAwardId was set from info at the top, this sends info as
                        // the key; non-numeric info throws NumberFormatException.
                        if (!info.equals("")) {
                            sendLootMessage(1016,
                                    Integer.parseInt(pendingAwardId));
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                Logger2.debug(TAG, "10 msg>>" + utils);
                String[] result = utils.split("\\|");
                String htmlContent = "";
                String content = "";
                // utils is resultType|name|value. Type 0 adds a private gold line and a prize
                // toast, with the name from result[1] linked to user id 0 when fn is empty; type 1
                // adds a private line whose name comes from LevelIconUtils.getCarNameRes, and a
                // resource id of 0 or less leaves that name empty.
                int resultType = Integer.parseInt(result[0]);
                if (resultType == 0) {
                    if (fn == null || fn.equals("")) {
                        content = formatUserHtml(0, result[1]);
                    } else {
                        content = formatUserHtml(fi, fn);
                    }

                    htmlContent = activity.getString(
                            R.string.imi_room_eggs_prize_gold, content,
                            result[2],
                            JavaScriptHelper.hiteggHtml(activity
                                    .getString(R.string.imi_room_eggs_want_hit)));

                    addPriSysMsgToList(htmlContent);
                    showWinPrizeToast(Integer.valueOf(result[2]), htmlContent);
                } else if (resultType == 1) {
                    if (fn == null || fn.equals("")) {
                        content = result[1];
                    } else {
                        content = formatUserHtml(fi, fn);
                    }

                    int levelType = LevelIconUtils
                            .getCarNameRes(Integer.parseInt(result[2]));
                    String guardName = "";
                    if (levelType > 0) {
                        guardName = activity.getString(levelType);
                    }
                    content = activity
                            .getString(R.string.imi_room_eggs_prize_car,
                                    content, guardName,
                                    JavaScriptHelper.hiteggHtml(activity
                                            .getString(R.string.imi_room_eggs_want_hit)));
                    addPriSysMsgToList(content);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows one red-packet dialog for a queued PendingGift; the worker thread only hands the work
     * to the UI thread. Tapping requires roomState.startCount above 0, otherwise a login prompt
     * appears and the dialog stays until the timeout.
     */
    private void showRedPacketDialog(final String rpSn, final int fi, final int ti,
                                     final int giftId, final String command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.imi_Dialog_NoFrame);
                        final View view = View.inflate(activity, R.layout.ivp_common_dlg_redpacket_dlg, null);
                        builder.setView(view);
                        final AlertDialog dialog = builder.show();
                        final Runnable dismissRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        // Auto-dismiss after 5 seconds; it is posted to pendingHandler, so
                        // clearPendingMessages also cancels it, and both tap paths remove it
                        // explicitly.
                        pendingHandler.postDelayed(dismissRunnable, 5000);
                        dialog.setCanceledOnTouchOutside(false);
                        ImageView robPacketIv = (ImageView) view.findViewById(R.id.rob_packet_iv);
                        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(500);
                        anim.setInterpolator(new AccelerateInterpolator());
                        view.startAnimation(anim);
                        robPacketIv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (roomState.startCount <= 0) {
                                    activity.showLoginPromptDlg(2333);
                                    return;
                                }
                                // Gift 2362 first shows CommandRedPackageDialog; only when its
                                // onGet fires is message 1036 with the command sent and the packet
                                // requested with that command, after which this dialog closes.
                                // Other gifts request at once with an empty command.
                                if (giftId == 2362) {
                                    new CommandRedPackageDialog(activity, command, new CommandRedPackageDialog.OnGetListener() {
                                        @Override
                                        public void onGet() {
                                            Message msg = new Message();
                                            msg.what = 1036;
                                            msg.obj = command;
                                            roomEventSender.onSendMsg(msg);
                                            robRedPacket(rpSn, fi, ti, command);
                                            dialog.dismiss();
                                            pendingHandler.removeCallbacks(dismissRunnable);
                                        }
                                    }).show();
                                    return;
                                }
                                robRedPacket(rpSn, fi, ti, "");
                                dialog.dismiss();
                                pendingHandler.removeCallbacks(dismissRunnable);
                            }
                        });
                        // Every dismissal, by tap, timeout or back key, sends 0 so
                        // PendingGiftHandler moves on to the next queued packet.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                pendingHandler.sendEmptyMessage(0);
                            }
                        });

                    }
                });
            }
        }).start();

    }

    /**
     * Requests the packet through ChannelApi.requestFourth with code 2195 while a wait dialog
     * shows. Success adds a text with the fixed number 1800 to both lists.
     */
    private void robRedPacket(String rpSn, int fi, int ti, String command) {
        RtHttpClient.create(activity).setObservable(ChannelApi
                .requestFourth(
                        ApiRequestFactory.commandParams(
                                roomState.startCount, roomState.roomId, rpSn, fi, ti,
                                command), 2195))
                .setShowWaitDialog(true).execute(new ResponseCallback() {
            @Override
            public void onNext(Object o) {
                onResult((JSONObject) o);
            }

            public void onResult(JSONObject response) {
                String info = activity.getString(
                        R.string.imi_rob_red_success, JavaScriptHelper
                                .numberHtml("1800"));
                addSysMsgToList(info);
                addPriSysMsgToList(info);
            }

            @Override
            protected void onResultError(ApiException e) {
                // Codes 500 and 501 add the failure text to both lists; any other error goes to
                // ResponseCallback's default handling.
                if (e.getCode() == 500 || e.getCode() == 501) {
                    String info = activity.getString(R.string.imi_rob_red_failed);
                    addSysMsgToList(info);
                    addPriSysMsgToList(info);
                } else {
                    super.onResultError(e);
                }
            }
        });
    }

    /**
     * Turns a sent gift into screen effects; isParms carries lianSongTime and individualGift the
     * count string. The award popup is tried first whenever the gift's png exists in pngDir,
     * independent of isComboGift.
     */
    private void handleGiftDisplay(int fi, String fn, int isParms,
                                   String individualGift, String giftId, boolean isComboGift) {
        {
            if (hasGiftFile(CommonDataManager.pngDir, giftId + ".png"))
                showGiftAward(fi, UnicodeUtils.unescapeJava(fn),
                        Integer.parseInt(giftId), Integer
                                .parseInt(individualGift), isParms);
        }

        Logger2.debug(TAG, "giftId = " + giftId
                + "|isDisplay = " + (isComboGift ? "true" : "false"));

        // Effects stop here for an empty id, a gift isSpecialGift rejected, or the room matching
        // the literal id.
        if (TextUtils.isEmpty(giftId) || !isComboGift
                || roomState.roomId.equals("9002-5-7a6eebe372d7b89d118556ee2e46c0d3")) {
            return;
        }
        if (isAnimatedGift(Integer.parseInt(giftId))
                || giftId.equals("15009")) {
            // Animated gifts and 15009 play .sam threads, one per counted item; when the .sam is
            // missing, downloadGiftZip queues the same count after loading.
            int animNum = Integer.parseInt(individualGift);
            if (FileUtils.exists3(getGiftPath(giftId))) {
                for (int i = 0; i < animNum; i++) {
                    addGiftThread(ChatRoomMsgHandler.this, giftId);
                }
            } else {
                downloadGiftZip(giftId, animNum, false, 0);
            }
        } else {

            int comboNum = Integer.parseInt(individualGift);
            // Lucky counts use the png in png32Dir as a GiftThread effect; when that file is
            // missing it is only downloaded and this send shows no effect. The gif is also fetched
            // when absent.
            if (isLuckyNumber(comboNum)) {

                if (hasGiftFile(CommonDataManager.png32Dir,
                        giftId + ".png")) {
                    addGiftThreadFromFile(ChatRoomMsgHandler.this, comboNum,
                            giftId + ".png", fi);
                } else {
                    giftDownloader.download(
                            CommonDataManager.png32Dir,
                            CommonDataManager.pngSmallUrlDir,
                            giftId + ".png");
                }

                if (!hasGiftFile(CommonDataManager.gifDir, giftId + ".gif")) {
                    giftDownloader.download(CommonDataManager.gifDir,
                            CommonDataManager.gifUrlDir, giftId + ".gif");
                }
            } else {
                if (hasGiftFile(CommonDataManager.gifDir, giftId + ".gif")) {
                    // num is how many floating gifs appear: the sender sees up to 10 (count 25
                    // gives 10, count 4 gives 4), other users see 1, and a count of 0 or less
                    // gives none.
                    int num = 0;
                    if (comboNum > 0) {
                        if (roomState.startCount == fi) {
                            num = (comboNum > 10) ? 10 : comboNum;
                        }
                        if (roomState.startCount != fi) {
                            num = (comboNum < 10 && isLocalGift(Integer
                                    .parseInt(giftId))) ? 1 : 1;
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    // The same timestamp id is given to every gif in this batch and to
                    // appendSeedThenClear along with 4000.
                    String index = ProtocolUtils.generateTimestampId();

                    for (int i = 0; i < num; i++) {
                        // Random offsets in CSS pixels: top below (0.75 × screenWidth − 100) /
                        // screenScale and left below (screenWidth − 90) / screenScale. Example:
                        // width 1080 and scale 3.0 give top 0 to 236 and left 0 to 329.
                        String top = (int) (Math.random() * ((CommonDataManager.screenWidth * 0.75 - 100.0) / CommonDataManager.screenScale))
                                + "px;";
                        String left = (int) (Math.random() * ((CommonDataManager.screenWidth - 90) / CommonDataManager.screenScale))
                                + "px;";
                        Logger2.debug(TAG, "top>>" + top);
                        Logger2.debug(TAG, "left>>" + left);
                        String gifGift = JavaScriptHelper.floatingImageHtml(
                                CommonDataManager.gifDir + giftId
                                        + ".gif", giftId + ".gif", index,
                                top, left);
                        // An empty fragment ends the whole method, so nothing from this batch is
                        // appended.
                        if (gifGift.equals("")) {
                            Logger2.error(TAG, "gifHtml.equals('') 02");
                            return;
                        }
                        sb.append(gifGift);
                    }

                    JavaScriptHelper.appendSeedThenClear(sb.toString(),
                            activity, index, 4000);
                } else {
                    giftDownloader.download(CommonDataManager.gifDir,
                            CommonDataManager.gifUrlDir, giftId + ".gif");
                }

                if (!hasGiftFile(CommonDataManager.png32Dir, giftId + ".png")) {
                    giftDownloader.download(
                            CommonDataManager.png32Dir,
                            CommonDataManager.pngSmallUrlDir,
                            giftId + ".png");
                }
            }
        }
    }

    /**
     * True when count is one of ChatRoomState.LUCKY_NUMBERS; counts below its first entry return
     * false without scanning.
     */
    private boolean isLuckyNumber(int count) {
        boolean result = false;
        if (count >= ChatRoomState.LUCKY_NUMBERS[0]) {
            for (int f : ChatRoomState.LUCKY_NUMBERS) {
                if (f == count) {
                    return true;
                }
            }
        }

        return result;
    }

    // floating prize notice over the whole window
    private void showWinPrizeToast(final int number, final String contentHtml) {
        if (activity != null) {
            // giftLayout is created on the calling thread but added to the window through
            // runOnUiThread, once per handler object; later calls reuse it.
            if (giftLayout == null) {
                giftLayout = new FrameLayout(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        activity.getWindow().addContentView(giftLayout, rlp);
                    }
                });
            }
            // Each notice is built 500 ms later on giftLayout's message queue, on the UI thread.
            giftLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The notice rises by 80 × screenScale px while fading in over 500 ms, stays 3
                    // s, then rises the same distance again while fading out over 1 s and is
                    // removed. Amounts above 1000 use yellow text, others white. Example: scale 2
                    // gives a 160 px distance.
                    final int distance = (int) (80 * CommonDataManager.screenScale);
                    final TextView footSmoke = new TextView(activity);

                    footSmoke.setText(Html.fromHtml(contentHtml, new LocalImageGetter(),
                            null));
                    Logger2.info(TAG, contentHtml);
                    footSmoke
                            .setBackgroundResource(R.drawable.ivp_chatroom_win_a_prize_bg);

                    if (number > 1000) {
                        footSmoke.setTextColor(Color.YELLOW);
                    } else {
                        footSmoke.setTextColor(Color.WHITE);
                    }

                    footSmoke.setGravity(Gravity.CENTER);
                    footSmoke.setTextSize(18);
                    int mPadding = (int) (CommonDataManager.screenScale * 20);
                    int mPaddingTop = (int) (CommonDataManager.screenScale * 10);
                    footSmoke.setPadding(mPadding, mPaddingTop, mPadding,
                            mPaddingTop);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(mPadding, -distance, mPadding, 0);
                    giftLayout.addView(footSmoke, lp);

                    // Below API 14 there is no animation, and after the 3 s wait the view is
                    // removed at once.
                    if (Build.VERSION.SDK_INT >= 14) {
                        footSmoke.setTranslationY(distance);
                        footSmoke.setAlpha(0);
                        footSmoke.animate().translationY(0).alpha(1)
                                .setDuration(500)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                    }

                    footSmoke.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 14) {
                                footSmoke.animate().alpha(0)
                                        .translationY(-distance)
                                        .setDuration(1000)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(
                                                    Animator animation) {
                                                super.onAnimationEnd(animation);
                                                giftLayout
                                                        .removeView(footSmoke);
                                            }
                                        }).start();
                            } else {
                                giftLayout.removeView(footSmoke);
                            }
                        }
                    }, 3000);
                }
            }, 500);
        }
    }

    /**
     * Plain string join, so dir must end with a separator, e.g. gifDir + "12.gif".
     */
    private boolean hasGiftFile(String dir, String giftFile) {
        return fileExists(dir + giftFile);
    }

    private boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    private void showDownloadingToast(int giftId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.imi_room_tip_gift_downloading,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private SpannableString createEmptySpan(String utils, int act) {
        return null;

    }

    /**
     * act 0 shows the live-end toast, any other act the live-start toast, both through
     * runOnUiThread.
     */
    private SpannableString showLiveStateToast(String utils, int act) {
        SpannableString span = null;

        if (act == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            R.string.imi_room_tip_live_end, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            R.string.imi_room_tip_live_start,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        return span;
    }

    /**
     * Shows the disconnect toast on the UI thread whatever utils and act hold.
     */
    private SpannableString showDisconnectToast(String utils, int act) {
        SpannableString span = null;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity,
                        R.string.imi_room_tip_disconnected,
                        Toast.LENGTH_SHORT).show();
            }
        });
        return span;
    }

    // host block|#|host link|#|user block|#|user link
    private void handleRoomNoticeMsg(String msg, int act) {
        Logger2.debug(TAG, "doRoomNoticeMsg msg = " + msg);
        String hostHtml1 = "";
        String hostHtml2 = "";
        String userHtml1 = "";
        String userHtml2 = "";
        int index = msg.indexOf("\\|#\\|");

        // Four fields fill both the host and user pairs, two fields fill one pair, and any other
        // count returns. With two fields the host pair is chosen unless index is 0.
        String[] result = msg.split("\\|#\\|");

        Logger2.debug(TAG, "doRoomNoticeMsg len = " + result.length);
        if (result.length < 2) {
            return;
        }
        if (result.length == 4) {
            hostHtml1 = result[0];
            hostHtml2 = result[1];
            userHtml1 = result[2];
            userHtml2 = result[3];
        } else if (result.length == 2) {
            if (index != 0) {
                hostHtml1 = result[0];
                hostHtml2 = result[1];
            } else {
                userHtml1 = result[0];
                userHtml2 = result[1];
            }
        } else {
            return;
        }
        Logger2.debug(TAG, "msg::" + msg + ">>>" + hostHtml1 + ">>>"
                + hostHtml2 + ">>>" + userHtml1 + ">>>" + userHtml2);
        String html = "";
        // Without host text the line falls back to a host enter line from roomState.hostNick and
        // hostId; user text, when present, goes to the private list only.
        if ("".equals(hostHtml1)) {
            String hostEnterHtml = JavaScriptHelper.personEnterHtml(roomState.hostNick,
                    roomState.hostId);
            hostEnterHtml += JavaScriptHelper.infoHtml(" 进入房间");
            html = "" + hostEnterHtml;
        } else {
            html = "" + JavaScriptHelper.promotionIconHtml(hostHtml1);
        }

        addSysMsgToList(html);
        if (!userHtml1.equals("")) {
            String userPromotionHtml = "" + JavaScriptHelper.promotionIconHtml(userHtml1);
            addPriSysMsgToList(userPromotionHtml);
        }
    }

    // act 2, 4: public list; 1, 3: private list
    private void handleNoticeMsg(String title, String msg, int act) {
        // The prefix is the title followed by a full-width colon, or the imi_room_notice string
        // when title is empty; e.g. title "News" gives "News：" followed by msg. Acts other than 1
        // to 4 build the text but show nothing.
        String titlePrefix = (title + "：");
        String prefix = TextUtils.isEmpty(title) ? activity
                .getString(R.string.imi_room_notice) : titlePrefix;
        String noticeText = prefix + msg.toString();

        switch (act) {
            case 2:
            case 4: {
                addSysMsgToList(noticeText);
                break;
            }
            case 1:
            case 3: {
                addPriSysMsgToList(noticeText);
                break;
            }
            default:
                break;
        }

    }

    /**
     * msg is JSON with userId, nickname and a gifts array of giftId, nums and giftName. For each
     * built list the last character is dropped before the ending text is appended. A JSONException
     * at any point stops the rest, including the private line.
     */
    private void handleFruitPrizeMsg(String msg, int act) {
        try {
            JSONObject json = new JSONObject(msg);
            int userId = json.getInt("userId");
            String nickname = json.getString("nickname");
            String cmd = activity.getString(R.string.imi_fruit_user_prize,
                    formatUserHtml(userId, nickname));
            JSONArray gifts = json.getJSONArray("gifts");
            int giftNum = 0;
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject obj = gifts.getJSONObject(i);
                int nums = obj.getInt("nums");
                // giftNum ends as the nums of the last entry with id 1503; the public line needs
                // it to be 5 or more.
                if (obj.getInt("giftId") == 1503) {
                    giftNum = nums;
                }
                String giftName = obj.getString("giftName");
                cmd += activity
                        .getString(R.string.imi_fruit_prize_gift, nums, giftName);
            }
            cmd = cmd.substring(0, cmd.length() - 1);
            cmd += "。";

            if (giftNum >= 5) {
                addSysMsgToList(cmd);
            }

            // For the user's own prize a private line follows, and fruitListener is told to
            // exchange when vipLevel is 8 or more and exchange mode is on, or to update otherwise.
            if (userId == CommonDataManager.getUserInfo(activity).userId) {
                cmd = activity.getString(R.string.imi_fruit_my_prize_head);
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject obj = gifts.getJSONObject(i);
                    int nums = obj.getInt("nums");
                    String giftName = obj.getString("giftName");
                    cmd += activity.getString(R.string.imi_fruit_prize_gift,
                            nums, giftName);
                }
                cmd = cmd.substring(0, cmd.length() - 1);
                cmd += activity.getString(R.string.imi_fruit_my_prize_tail);
                cmd += JavaScriptHelper.giftBoxHtml(activity
                        .getString(R.string.imi_fruit_open_repertory));
                addPriSysMsgToList(cmd);

                if (CommonDataManager.getUserInfo(activity).vipLevel >= 8
                        && CommonDataManager.isExchangeMode(activity)
                        && fruitListener != null) {
                    fruitListener.OnFruitExchange();
                } else if (fruitListener != null) {
                    fruitListener.OnFruitUpdate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // act 1: start, 3: critical hit, 4: fly screen, 5: result
    private void handleLootMsg(String msg, int act) {
        switch (act) {
            case 1: {
                Logger2.debug("doLoot", "游戏开始！msg =" + msg);
                // A start is ignored while a RoomLayoutInitActivity reports isNiuNiuGamePlaying.
                if (activity instanceof RoomLayoutInitActivity && ((RoomLayoutInitActivity) activity).isNiuNiuGamePlaying()) {
                    Logger2.debug("doLoot", "牛牛游戏中！！！");
                    return;
                }
                lootSeckill = false;
                try {
                    JSONObject dataJson = new JSONObject(msg);
                    // carSerialNo is kept in roomState.pendingText; the act 5 result step queries
                    // the server only when it is non-empty.
                    roomState.pendingText = dataJson.optString("carSerialNo");

                    int activityGiftId = -1;
                    String activityGiftName = "";
                    String activityGift = CommonDataManager
                            .getLootGiftConfig(activity);
                    if (!TextUtils.isEmpty(activityGift)) {
                        JSONObject lootGiftConfig = new JSONObject(activityGift);
                        activityGiftId = lootGiftConfig.optInt("id");
                        activityGiftName = lootGiftConfig.optString("name");

                        // fall back when the prop resources are missing
                        if (!FileUtils.exists3(CommonDataManager.lootPropDir + activityGiftId + "/" + activityGiftId + ".ExportJson")) {
                            activityGiftId = -1;
                            activityGiftName = "";
                        }
                    }

                    // The server message is extended with domain, room, user, key, prop and weapon
                    // fields and stored as text in roomState.pendingName. Example: without a
                    // config or with missing prop files, activityGiftId is -1 and the armature
                    // name and resource folder are empty strings.
                    dataJson.put("domain", ServerUrls.getLootUrl());
                    dataJson.put("roomId", roomState.roomId);
                    dataJson.put("userId", CommonDataManager.getUserId());
                    dataJson.put("userSecretKey", roomState.guideText);
                    dataJson.put("activityGiftId", activityGiftId);
                    dataJson.put("activityArmatureName", activityGiftId == -1 ? "" : String.valueOf(activityGiftId));
                    dataJson.put("activityGiftName", activityGiftName);
                    dataJson.put("activityResFolder", activityGiftId == -1 ? "" : CommonDataManager.lootPropDir + activityGiftId);
                    dataJson.put("personalWeaponActive", roomState.isSilent);

                    roomState.pendingName = dataJson.toString();

                    // Posted to messageHandler; the runnable reads roomState.pendingName when it
                    // runs and does nothing unless the activity is a RoomLayoutInitActivity.
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (activity instanceof RoomLayoutInitActivity) {
                                ((RoomLayoutInitActivity) activity)
                                        .playLootGame(roomState.pendingName);
                            }
                        }
                    });

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                Logger2.debug("doLoot", "暴击！！！msg =" + msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    // Only isSeckill 1 is forwarded, wrapped as {"RE_DropGoodsMsg": msg}; the cast
                    // requires a RoomLayoutInitActivity.
                    int seckill = json.optInt("isSeckill");
                    if (seckill == 1) {
                        lootSeckill = true;
                        JSONObject jso = new JSONObject();
                        jso.put("RE_DropGoodsMsg", json);
                        ((RoomLayoutInitActivity) activity).sendJsonMsgToLootGame(jso.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {

                Logger2.debug("doLoot", "飞屏：： msg =" + msg);

                break;
            }
            case 5: {
                Logger2.debug("doLoot", "战果：： msg =" + msg);
                // The loot html is appended publicly for every act 5; the userLoot/statUserResult
                // query runs only when a round's carSerialNo was stored.
                addSysMsgToList(JavaScriptHelper.lootHtml(msg));

                if (!TextUtils.isEmpty(roomState.pendingText)) {
                    RtHttpClient.create(activity).setObservable(ApiClient.request(
                            ServerUrls.buyCarParams(roomState.roomId, CommonDataManager
                                    .getUserId(), roomState.pendingText, roomState.guideText),
                            "userLoot/statUserResult", 3))
                            .execute(new ResponseCallback() {
                                @Override
                                public void onNext(Object o) {
                                    onResult((JSONObject) o);
                                }

                                public void onResult(final JSONObject response) {
                                    final JSONObject resp = response.optJSONObject("data");
                                    int gameOver = resp.optInt("gameOver");
                                    // Only gameOver 1 stops the game; after a critical hit the
                                    // result waits 3500 ms on messageHandler, otherwise it shows
                                    // at once.
                                    if (gameOver == 1) {
                                        ((RoomLayoutInitActivity) activity)
                                                .stopLootGame(lootSeckill);
                                        if (lootSeckill) {
                                            messageHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showLootResult(resp);
                                                }
                                            }, 3500);
                                        } else {
                                            showLootResult(resp);
                                        }
                                    }
                                }
                            });

                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds two texts from userResult entries by giftType: 1 gold, 2 gifts (4001 uses a fixed
     * string, others EmotionUtil.getGiftName), 3 experience, 4 badges (id below 4 or exactly 4;
     * larger ids add nothing), 5 sunshine. An empty or missing array gives the "none" text.
     */
    private void showLootResult(JSONObject response) {
        JSONArray userResult = response.optJSONArray("userResult");
        String prefix = "";
        String pubContent = "";
        String content = "";
        if (null != userResult && userResult.length() > 0) {
            prefix = activity.getString(R.string.imi_loot_result_head);
            pubContent = activity.getString(R.string.imi_loot_result_head);
            int noticeLength = prefix.length();
            for (int i = 0; i < userResult.length(); i++) {
                JSONObject obj = userResult.optJSONObject(i);

                int giftType = obj.optInt("giftType");
                int giftNums = obj.optInt("giftNums");
                int giftId = obj.optInt("giftId");

                if (giftType == 1) {
                    // Gold is inserted right after the head instead of appended, so gold pieces
                    // come first, with a later gold entry ahead of an earlier one. Example: head
                    // "H:" with a gift line already added gets the gold text at index 2.
                    prefix = new StringBuffer(prefix)
                            .insert(noticeLength,
                                    activity.getString(R.string.imi_loot_result_gain_gold,
                                            giftNums)).toString();
                    pubContent = new StringBuffer(pubContent)
                            .insert(
                                    noticeLength,
                                    activity.getString(
                                            R.string.imi_loot_result_gain_gold_for_pop,
                                            giftNums)).toString();
                } else if (giftType == 2) {

                    String giftName = "";
                    if (giftId == 4001) {
                        giftName = activity.getString(R.string.imi_gift_id_4001);
                    } else {
                        giftName = EmotionUtil.getGiftName(giftId);
                    }

                    prefix += activity.getString(
                            R.string.imi_loot_result_gain, giftNums, giftName);
                    pubContent += activity.getString(
                            R.string.imi_loot_result_gain_for_pop, giftNums,
                            giftName);
                } else if (giftType == 3) {
                    prefix += activity
                            .getString(R.string.imi_loot_result_gain_exp,
                                    giftNums);
                    pubContent += activity
                            .getString(
                                    R.string.imi_loot_result_gain_exp_for_pop,
                                    giftNums);
                } else if (giftType == 4) {
                    if (giftId < 4) {
                        prefix += activity
                                .getString(
                                        R.string.imi_loot_result_gain,
                                        giftNums,
                                        activity.getString(R.string.imi_loot_badge_overlord));
                        pubContent += activity
                                .getString(
                                        R.string.imi_loot_result_gain_for_pop,
                                        giftNums,
                                        activity.getString(R.string.imi_loot_badge_overlord));
                    } else if (giftId == 4) {
                        prefix += activity
                                .getString(
                                        R.string.imi_loot_result_gain,
                                        giftNums,
                                        activity.getString(R.string.imi_loot_badge_knight));
                        pubContent += activity
                                .getString(
                                        R.string.imi_loot_result_gain_for_pop,
                                        giftNums,
                                        activity.getString(R.string.imi_loot_badge_knight));
                    }
                } else if (giftType == 5) {
                    prefix += activity
                            .getString(
                                    R.string.imi_loot_result_gain,
                                    giftNums,
                                    activity.getString(R.string.imi_sunshine));
                    pubContent += activity
                            .getString(
                                    R.string.imi_loot_result_gain_for_pop,
                                    giftNums,
                                    activity.getString(R.string.imi_sunshine));
                }
            }
            prefix = prefix.substring(0, prefix.length() - 1).concat(".");

            pubContent = pubContent.substring(0, pubContent.length() - 1)
                    .concat(".");

            // The dialog shows the pop-up variant, while the private chat line uses the title, the
            // prefix text and a send-to-public link built from the same prefix.
            content = pubContent;
            pubContent = activity.getString(R.string.imi_loot_result_title)
                    .concat(prefix).concat(
                            JavaScriptHelper.lootSendPubHtml(prefix,
                                    activity.getString(R.string.imi_loot_result_send_to_pub)));
            addPriSysMsgToList(pubContent);

            int currentRichLevel = response.optInt("currentRichLevel");
            final int tempStorageRichLevel = response.optInt("tempStorageRichLevel");

            // When tempStorageRichLevel is at least currentRichLevel, message 1027 is sent and
            // dismissing the result dialog opens an alert with the icon for tempStorageRichLevel +
            // 1, and the method returns. Otherwise, and for an empty result, a plain result dialog
            // is shown.
            if (tempStorageRichLevel >= currentRichLevel) {
                sendLootMessage(1027, 0);

                LootResultDialog dialog = new LootResultDialog(activity, content);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LootAlertDialog dialog1 = new LootAlertDialog(
                                activity,
                                activity.getString(
                                        R.string.imi_loot_result_not_reachable,
                                        "<img src='" + LevelIconUtils.getRichLevelIcon(tempStorageRichLevel + 1) + "'/>"));
                        dialog1.show();
                    }
                });
                dialog.show();
                return;
            }
        } else {
            content = activity.getString(R.string.imi_loot_result_none);
        }

        Logger2.debug(TAG, content);
        LootResultDialog dialog = new LootResultDialog(activity, content);
        dialog.show();
    }

    /**
     * Adds a private notice with the emoji image for giftSn, then plays giftSn as a priority
     * animation unless the isDownloading and vipLevel rule also used in isSpecialGift blocks it or
     * this is the room with the literal id. A missing .sam is fetched as a zip and queued once
     * with priority.
     */
    private void handleCollectionMsg(int giftSn) {
        String giftDisplay = JavaScriptHelper.giftHtml(EmotionUtil
                .ensureEmojiImage(activity, giftSn));
        String dot = activity.getString(
                R.string.imi_chatroom_show_collection_notice, giftDisplay);
        addPriSysMsgToList(dot);

        if ((!CommonDataManager.isDownloading
                || CommonDataManager.getUserInfo(activity).vipLevel < 7)
                && !roomState.roomId
                .equals("9002-5-7a6eebe372d7b89d118556ee2e46c0d3")) {
            String giftId = String.valueOf(giftSn);
            if (FileUtils.exists3(getGiftPath(giftId))) {
                addGiftThreadWithPriority(ChatRoomMsgHandler.this, giftId, 0);
            } else {
                downloadGiftZip(giftId, 1, true, 0);
            }
        }
    }

    /**
     * Dispatches broadcast messages by code.
     */
    private void dispatchBroadcastMsg(int code, int act, int fi, String fn,
                                      int ti, String tn, String utils, JSONObject jObj) {
        // Codes not listed are ignored; utils is the URL-decoded msg, and each case reads any
        // further fields it needs from jObj.
        switch (code) {
            case 1: {
                if (act == 0 && roomState.startCount == ti) {
                }
                break;
            }
            case 2: {
                handleKickOffMsg(act, ti, tn, fi, fn);
                break;
            }
            case 3: {
                handleShutUpMsg(act, ti, tn, fn, fi);
                break;
            }
            case 4: {
                handleSpeechRestrictMsg(act);
                break;
            }
            case 5: {
                handleAdminMsg(act, ti, tn);
                break;
            }
            case 19: {
                handleRedPacketWinMsg(act, ti, tn, utils);
                break;
            }
            case 21: {
                if (jObj.optString("roomId").length() > 1) {
                    String time = jObj.optString("timestamp");
                    String[] arr = utils.split("`#`");
                    String html = time + " ";
                    if (!tn.equals("")) {
                        html += activity.getString(
                                R.string.imi_room_chat_say_to,
                                UnicodeUtils.unescapeJava(fn),
                                UnicodeUtils.unescapeJava(tn));
                    } else {
                        html += activity.getString(
                                R.string.imi_room_chat_say,
                                UnicodeUtils.unescapeJava(fn));
                    }
                    html += arr[0];

                    String html3 = time + " ";
                    if (!tn.equals("")) {
                        html3 += activity.getString(R.string.imi_room_chat_say_to,
                                formatUserHtml(fi, fn),
                                formatUserHtml(ti, tn));
                    } else {
                        html3 += activity.getString(
                                R.string.imi_room_chat_say, formatUserHtml(fi, fn));
                    }
                    html3 = html3 + arr[0];
                }
                break;
            }
            case 22: {
                Logger2.debug(TAG, "msg::" + utils + ">>>" + tn + ">>>" + fn
                        + ">>>");
                onNoopMsg(act, ti, tn, fi, fn, utils);
                break;
            }
            case 26: {
                // utils must be a numeric seal id, otherwise NumberFormatException reaches
                // handleRoomMessage's catch. The private line needs act 1 and the target equal to
                // roomState.startCount; the forwarded message and public line need act 1 and a
                // positive id.
                int sealId = Integer.parseInt(utils);
                if (ti == roomState.startCount && act == 1) {
                    handleMySealMsg(fi, fn, sealId);
                }
                Logger2.debug(TAG, "fn>>" + fn + "_sealId>>" + sealId);
                if (act == 1 && sealId > 0) {
                    sendPlayerMsg(fi, ti, sealId);
                    handleSealMsg(fi, fn, ti, tn, sealId);
                }
                break;
            }
            case 28: {
                // Only for ti equal to the logged-in user id; utils holds fields joined by "`#`",
                // only kind "101" is shown, and an empty package name or one equal to the fixed
                // literal, ignoring case, is replaced by a default string.
                if (ti == CommonDataManager.getUserId()) {
                    String[] split = utils.split("`#`");
                    if (split[0].equals("101")) {
                        String buyGiftPackage = split[1];
                        String gift = "";
                        if (TextUtils.isEmpty(buyGiftPackage)
                                || buyGiftPackage.equalsIgnoreCase("IVP")) {
                            gift = activity
                                    .getString(R.string.imi_popup_overflow_gift);
                        } else {
                            gift = buyGiftPackage;
                        }
                        gift = activity.getString(
                                R.string.imi_commom_get_gift_package, gift);
                        addPriSysMsgToList(gift);
                    }
                }
                break;
            }
            case 32: {
                handleSystemKickOff(ti, tn, fi, fn);
                break;
            }
            case 37: {
                // The user comes from uid rather than fi, and the level from watchType.
                handleGuardMsg(jObj.optInt("uid"), fn, jObj.optInt("watchType"));
                break;
            }
            case 42: {
                handlePhotoMsg(ti, tn, fi, fn, act, jObj);
                break;
            }
            case 50: {
                handleBroadcastMsg(fn, act, jObj.optInt("type"), utils, jObj);
                break;
            }
            case 57: {
                handleRedEnvelopeMsg(fi, fn, utils, jObj);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Acts 6 and 9 announce a hit publicly with the image of gift 1957; the whole formatted
     * string, markup included, is lower-cased.
     */
    private void handleRedPacketWinMsg(int act, int ti, String tn, String msg) {
        switch (act) {
            case 6:
            case 9: {
                Logger2.info(TAG, "//红包中奖提示msg:" + msg + "=>end");
                String giftSpan = JavaScriptHelper.giftHtml(EmotionUtil
                        .ensureGiftImage(activity, 1957));
                String tipSpan = JavaScriptHelper.personHtml(tn, ti);
                String hit_red_envelope = activity.getString(
                        R.string.imi_hit_red_package, tipSpan,
                        giftSpan).toLowerCase();
                addSysMsgToList(hit_red_envelope);
                break;
            }
            default: {
            }
        }
    }

    /**
     * Type 1 copies the envelope fields into a RedEnvelopeBean and hands it to the activity when
     * it implements RedEnvelopeSender, otherwise it is dropped; type 3 shows utils as a promotion
     * line; other types are ignored.
     */
    private void handleRedEnvelopeMsg(int fi, String fn, String utils, JSONObject jObj) {
        int type = jObj.optInt("type");
        switch (type) {
            case 1: {
                RedEnvelopeBean bean = new RedEnvelopeBean();
                bean.setFi(fi);
                bean.setFn(fn);
                bean.setInfo(jObj.optString("info"));
                bean.setMsg(utils);
                bean.setNum(jObj.optInt("num"));
                bean.setRoomId(jObj.optString("roomId"));
                bean.setTimestamp(jObj.optString("timestamp"));
                if (activity instanceof RedEnvelopeSender) {
                    ((RedEnvelopeSender) activity).sendEnvelope(bean);
                }
                break;
            }
            case 3: {
                addSysMsgToList(JavaScriptHelper.promotionIconHtml(utils));
                break;
            }
            default: {
            }
        }
    }

    /**
     * Routes code 50 messages by their type field: prize toasts (1, 17), targeted private notices
     * (3), the speaker marquee (4), animations (5, 11, 15, 16), runway gifts (6), gift tracks (12)
     * and handleNiuNiuNotice (14).
     */
    private void handleBroadcastMsg(String fn, int act, int subType,
                                    String utils, JSONObject jObj) {
        Logger2.debug(TAG, "handBroadcast msg->" + jObj.toString());
        switch (subType) {
            case 1: {
                // Needs roomState.scrollNoticeView and a body without "{}"; the 10000 passed makes
                // showWinPrizeToast use yellow text.
                if (!utils.contains("{}") && roomState.scrollNoticeView != null) {
                    showWinPrizeToast(10000, utils);
                }
                break;
            }
            case 3: {
                int ti = jObj.optInt("ti");
                // ti -1 reaches everyone; any other ti must match roomState.startCount, and a
                // missing ti reads as 0.
                if (ti != -1 && ti != roomState.startCount) {
                    break;
                }
                addPriSysMsgToList(utils);
                break;
            }
            case 4: {
                if (roomState.scrollTipView != null) {
                    int mtype = jObj.optInt("mtype");
                    // Only mtype 0, 1 or 3 with a non-empty body is shown; mtype and mlink are
                    // kept as tags on scrollTipView.
                    if (mtype != 0 && mtype != 1 && mtype != 3 || utils.equals("")) {
                        break;
                    }
                    String content = UnicodeUtils.unescapeJava(jObj
                            .optString("from"))
                            + "："
                            + utils;
                    roomState.scrollTipView.setMarqueeText(EmotionUtil
                            .buildSpannableText(activity, content));
                    roomState.scrollTipView.setTag(R.id.imi_msg_mtype,
                            jObj.optString("mtype"));
                    roomState.scrollTipView.setTag(R.id.imi_msg_mlink,
                            jObj.optString("mlink"));

                    // The chat-page line adds the timestamp and uses emoji resource images, while
                    // the marquee above uses buildSpannableText.
                    String before2 = jObj.optString("timestamp") + " ";
                    before2 += UnicodeUtils.unescapeJava(jObj.optString("from"));
                    before2 += "：";
                    String contentInfo = before2 + EmotionUtil.replaceEmojiWithResources(utils);

                    pushGlobalSpeakerMsg(contentInfo);
                }
                break;
            }
            case 5: {
                playGiftAnimation(String.valueOf(jObj.optInt("swfId")), 0);
                break;
            }
            case 6: {
                // act defaults to -1 here, so a missing act matches neither branch. The runway
                // type is the second '-' field of runwaySn, e.g. "ab-10007-9" gives 10007 and
                // opens AcceptGuardDialog, flagged when the roomId without '*' differs from this
                // room. A runwaySn without '-' makes Integer.valueOf("") throw
                // NumberFormatException.
                int act2 = jObj.optInt("act", -1);
                if (jObj.optInt("isgrab") == 1) {
                    if (act2 == 0) {
                        final String runwaySn = jObj.optString("runwaySn");
                        final Spanned runwayText = Html.fromHtml(utils);
                        final int runwayType = Integer.valueOf(runwaySn.split("-").length >= 2 ? runwaySn
                                .split("-")[1] : "");
                        if (runwayType == 10007) {
                            String roomId = jObj.optString("roomId").replace("*", "");
                            AcceptGuardDialog.newInstance(fn, runwayType, utils, runwaySn,
                                    roomId, !roomId.equals(roomState.roomId) ? true : false)
                                    .show(activity.getSupportFragmentManager(), "AcceptGuardDialog");
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (roomState.runwayGiftView == null) {
                                        roomState.runwayGiftView = new RunwayGiftView(activity, ChatRoomMsgHandler.this);
                                    }
                                    roomState.runwayGiftView.show(runwayType,
                                            runwayText, runwaySn);
                                }
                            });
                        }
                    } else if (act2 == 1) {
                        int fi2 = jObj.optInt("fi");
                        int total = jObj.optInt("total");
                        addSysMsgToList(activity.getString(
                                R.string.imi_runway_gift_total_reward,
                                JavaScriptHelper.personHtml(fn, fi2),
                                JavaScriptHelper.numberHtml("" + total)));
                        // When fi2 equals roomState.startCount the total is repeated privately
                        // with an empty name.
                        if (fi2 == roomState.startCount) {
                            addPriSysMsgToList(activity.getString(
                                    R.string.imi_runway_gift_total_reward,
                                    "",
                                    JavaScriptHelper.numberHtml("" + total)));
                        }
                    }
                }
                break;
            }
            case 11: {
                // Only for the targeted user: gn is played as an animation and utils added to both
                // lists.
                if (jObj.optInt("ti") == roomState.startCount) {
                    playGiftAnimation(String.valueOf(jObj.optInt("gn")), 0);
                    addPriSysMsgToList(utils);
                    addSysMsgToList(utils);
                }
                break;
            }
            case 12: {
                Logger2.debug(TAG, "doRunnerView()");
                showGiftTrack(fn, utils, act, jObj.optString("roomId"));
                break;
            }
            case 14: {
                handleNiuNiuNotice(utils, act);
                break;
            }
            case 15: {
                // Types 15 and 16 play giftSn and, when the sender is the logged-in user, set
                // roomState.selfType to 2 or 3 respectively.
                playGiftAnimation(String.valueOf(jObj.optInt("giftSn")), 0);
                if (jObj.optInt("fi") == CommonDataManager.getUserId()) {
                    roomState.selfType = 2;
                }
                break;
            }
            case 16: {
                playGiftAnimation(String.valueOf(jObj.optInt("giftSn")), 0);
                if (jObj.optInt("fi") == CommonDataManager.getUserId()) {
                    roomState.selfType = 3;
                }
                break;
            }
            case 17: {
                if (roomState.scrollNoticeView != null) {
                    showWinPrizeToast(10000, utils);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows only act 0, and only when roomState.isMuted is true and the bankNotifyEnable
     * preference is 1, which is also its default when unset.
     */
    private void handleNiuNiuNotice(String utils, int act) {
        Logger2.debug(
                TAG,
                "doGameNiuNiuNotice,bankNotifyEnable == "
                        + PreferenceHelper.getInt3("bankNotifyEnable", 1, activity));
        if (act == 0 && roomState.isMuted
                && PreferenceHelper.getInt3("bankNotifyEnable", 1, activity) == 1) {
            addPriSysMsgToList(activity
                    .getString(R.string.imi_enter_game_niuniu_new_banker, utils)
                    + JavaScriptHelper.niuniuHtml(activity
                    .getString(R.string.imi_enter_game_niuniu)));
        }
    }

    /**
     * The HTML is escaped because it is placed inside a single-quoted JavaScript string in a
     * javascript: URL loaded on the UI thread.
     */
    private void pushGlobalSpeakerMsg(final String html) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roomState.chatWebView.loadUrl("javascript:addGlobalSpeakerMsg('"
                        + escapeJsString(html) + "')");
            }
        });

    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '#'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Message 1003 carries the target in arg1, the seal id in arg2 and the sender id boxed in obj;
     * roomEventSender decides what to do with it.
     */
    private void sendPlayerMsg(int fromId, int toId, int sealId) {
        Message message = new Message();
        message.what = 1003;
        message.arg1 = toId;
        message.arg2 = sealId;
        message.obj = fromId;
        roomEventSender.onSendMsg(message);
    }

    /**
     * The seal image name comes from the id, e.g. id 3 uses imi_seal_3.png.
     */
    private void handleSealMsg(int fi, String fn, int ti, String tn, int sealId) {
        String sealName = "imi_seal_" + sealId + ".png";
        String sealDisplay = JavaScriptHelper.sealHtml(sealName);
        String msg = "" + activity.getString(R.string.imi_room_user_seal,
                formatUserHtml(fi, fn), formatUserHtml(ti, tn), sealDisplay);
        addSysMsgToList(msg);

        if (fi == roomState.startCount) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Passes 0 as fi and roomState.startCount as ti to addMsgToPriList, so the session handler is
     * notified.
     */
    private void handleMySealMsg(int fi, String fn, int sealId) {
        String sealName = "imi_seal_" + sealId + ".png";
        String sealDisplay = JavaScriptHelper.sealHtml(sealName);
        String msg = "" + activity.getString(R.string.imi_room_my_seal,
                formatUserHtml(fi, fn), sealDisplay);
        addMsgToPriList(msg, 0, roomState.startCount);
    }

    /**
     * When the target is roomState.startCount, the server is asked with code 2205 and only a
     * result of 1 shows the toast and finishes the activity; otherwise a public line worded by act
     * is added. Act 2 also calls onKickShut(1, ...) in both cases.
     */
    private void handleKickOffMsg(int act, int touserId, final String tn,
                                  int fromId, final String fn) {
        if (roomState.startCount == touserId) {
            RtHttpClient.create(activity).setObservable(ChannelApi
                    .requestFourth(
                            ApiRequestFactory.toUserRoomParams3(fromId,
                                    touserId, roomState.roomId),
                            2205))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object o) {
                            onResult((JSONObject) o);
                        }

                        public void onResult(JSONObject response) {
                            final int exit = response
                                    .optInt("result");
                            if (exit == 1) {
                                showToast(activity.getString(
                                        R.string.imi_room_tip_my_kick_off,
                                        UnicodeUtils.unescapeJava(fn)));
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    });
        } else {
            String msg = "";
            if (act == 2) {
                msg = "" + activity.getString(
                        R.string.imi_room_user_kick_off_skill,
                        formatUserHtml(fromId, fn),
                        formatUserHtml(touserId, tn));
            } else {
                msg = "" + activity.getString(R.string.imi_room_user_kick_off,
                        formatUserHtml(touserId, tn),
                        formatUserHtml(fromId, fn));
            }
            addMsgToList(msg, 0, touserId);
        }
        if (act == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onKickShut(1, UnicodeUtils.decodeUnicodeEscapes(fn), UnicodeUtils.decodeUnicodeEscapes(tn));
                }
            });
        }
    }

    /**
     * Only for the target equal to roomState.startCount: stored user info is cleared, a toast is
     * queued to the UI thread and the activity finished; other users see nothing.
     */
    private void handleSystemKickOff(int touserId, String tn, int fromId,
                                     final String fn) {
        if (roomState.startCount == touserId) {
            CommonDataManager.clearUserInfo(activity);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity,
                            R.string.imi_room_tip_system_kick_off,
                            Toast.LENGTH_SHORT).show();
                }
            });
            if (activity != null) {
                activity.finish();
            }

        }
    }

    /**
     * Acts 0 and 2 mute, act 1 lifts it, other acts append an empty line. For the muted user the
     * time is stored in the shutupProfile preferences under roomState.hostKey, so it survives the
     * activity; lifting removes that key only when isShutUp was set.
     */
    private void handleShutUpMsg(int act, int touserId, final String tn, final String fn,
                                 int fromId) {
        String msg = "";
        if (act == 0 || act == 2) {
            if (roomState.startCount == touserId) {
                roomState.isShutUp = true;
                roomState.shutUpTime = System.currentTimeMillis();
                activity.getSharedPreferences("shutupProfile",
                        Context.MODE_PRIVATE)
                        .edit()
                        .putLong(roomState.hostKey, roomState.shutUpTime)
                        .commit();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity.getString(
                                R.string.imi_room_tip_my_shutup,
                                UnicodeUtils.unescapeJava(fn)));
                    }
                });
            }
            if (act == 2) {
                msg = "" + activity.getString(R.string.imi_room_user_shutup_skill,
                        formatUserHtml(fromId, fn),
                        formatUserHtml(touserId, tn));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onKickShut(2, UnicodeUtils.decodeUnicodeEscapes(fn), UnicodeUtils.decodeUnicodeEscapes(tn));
                    }
                });
            } else {
                msg = "" + activity.getString(R.string.imi_room_user_shutup,
                        formatUserHtml(touserId, tn),
                        formatUserHtml(fromId, fn));
            }
        } else if (act == 1) {
            if (roomState.isShutUp && roomState.startCount == touserId) {
                roomState.isShutUp = false;
                activity.getSharedPreferences("shutupProfile",
                        Context.MODE_PRIVATE).edit()
                        .remove(roomState.hostKey).commit();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                R.string.imi_room_tip_my_recovery_speech,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            msg = "" + activity.getString(R.string.imi_room_user_recovery_speech,
                    formatUserHtml(touserId, tn), formatUserHtml(fromId, fn));
        }
        addMsgToList(msg, 0, touserId);
    }

    /**
     * Stores act in roomState.viewerCount, which the public and whisper filters pass to
     * ChatMessageUtil; acts 0 to 2 choose the notice text, and other values store the level but
     * append an empty line.
     */
    private void handleSpeechRestrictMsg(int act) {
        String html = "";
        roomState.viewerCount = act;
        if (act == 0) {
            html = "" + JavaScriptHelper.promotionIconHtml(activity
                    .getString(R.string.imi_room_speech_no_restrict));

        } else if (act == 1) {
            html = "" + JavaScriptHelper.promotionIconHtml(activity
                    .getString(R.string.imi_room_speech_restrict));
        } else if (act == 2) {
            html = ""
                    + JavaScriptHelper.promotionIconHtml(activity
                    .getString(R.string.imi_room_speech_newbee_restrict));
        }
        addSysMsgToList(html);
    }

    // type 0: admin removed, 1: admin set
    private void handleAdminMsg(int type, int touserId, String tn) {
        String msg = "";
        if (type == 0) {
            msg = "" + activity.getString(R.string.imi_room_cancel_admin,
                    formatUserHtml(touserId, tn));
        } else if (type == 1) {
            msg = "" + activity.getString(R.string.imi_room_set_admin,
                    formatUserHtml(touserId, tn));
        }
        // The type is kept in roomState.unitCount when the target is roomState.startCount.
        if (roomState.startCount == touserId) {
            roomState.unitCount = type;
        }
        addSysMsgToList(msg);
    }

    private void onNoopMsg(int act, int ti, String tn, int fi, String fn,
                           String utils) {

    }

    /**
     * Act 3 shows a public photo thumbnail from imgId and msg with "!100x100" added, plus a
     * private line for ti; act 1 adds only the private line. A getInt/getString failure skips the
     * public line but not the private one.
     */
    private void handlePhotoMsg(int ti, String tn, int fi, String fn, int act,
                                JSONObject jObj) {
        if (act == 3) {
            try {
                int imgId = jObj.getInt("imgId");
                String msgNew = jObj.getString("msg");
                String html = "";
                html += formatUserHtml(ti, tn);
                html += "：";
                html += JavaScriptHelper.photoHtml(imgId, msgNew + "!100x100");
                addSysMsgToList(html);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ti == roomState.startCount) {
                String fiFace = "" + activity.getString(R.string.imi_room_accept_photo,
                                formatUserHtml(fi, fn),
                                formatUserHtml(ti, tn));

                addMsgToPriList(fiFace, fi, ti);
            }
        } else if (act == 1) {
            if (ti == roomState.startCount) {
                String fiFace = "" + activity.getString(R.string.imi_room_reject_photo,
                        formatUserHtml(fi, fn),
                        formatUserHtml(ti, tn));

                addMsgToPriList(fiFace, fi, ti);
            }
        }
    }

    // watchType 1: bronze, 2: silver, 3: gold
    private void handleGuardMsg(int fi, String fn, int watchType) {
        String fName = formatUserHtml(fi, fn);
        String msg = "";
        if (watchType == 1) {
            msg = activity.getString(R.string.imi_guard_become_bronze, fName);
        } else if (watchType == 2) {
            msg = activity.getString(R.string.imi_guard_become_silver, fName);
        } else if (watchType == 3) {
            msg = activity.getString(R.string.imi_guard_become_gold, fName);
        }
        // Unknown watchType values leave msg empty and add nothing.
        if (!TextUtils.isEmpty(msg)) {
            addSysMsgToList(msg);
        }
    }

    /**
     * Also stores richLevel in the cached user info when id is roomState.startCount. The icon is
     * for richLevel + 1, zero-padded below 10: 8 gives imi_a_richlevel_09.png and 9 gives
     * imi_a_richlevel_10.png. The text string depends on richLevel in bands below 10, 15, 22, 27
     * and above; the fourth takes the user link twice.
     */
    public String buildRichLevelUpText(int richLevel, int id, String name) {
        if (roomState.startCount == id) {
            CommonDataManager.getUserInfo(activity).richLevel = richLevel;
        }

        String r = formatUserHtml(id, name);
        String imgStr;
        int level = richLevel + 1;
        if (level >= 0 && level < 10) {
            imgStr = "imi_a_richlevel_0" + level + ".png";
        } else {
            imgStr = "imi_a_richlevel_" + level + ".png";
        }
        imgStr = JavaScriptHelper.richLevelIconHtml(imgStr);
        if (richLevel < 10) {
            return activity.getString(R.string.imi_room_user_richlevel_upgrade_1, r, imgStr);
        } else if (richLevel < 15) {
            return activity.getString(R.string.imi_room_user_richlevel_upgrade_2, r, imgStr);
        } else if (richLevel < 22) {
            return activity.getString(R.string.imi_room_user_richlevel_upgrade_3, r, imgStr);
        } else if (richLevel < 27) {
            return activity.getString(R.string.imi_room_user_richlevel_upgrade_4, r, r, imgStr);
        } else {
            return activity.getString(R.string.imi_room_user_richlevel_upgrade_5, r, imgStr);
        }
    }

    /**
     * Same icon rule: "imi_a_richlevel_" + 0 + level joins the digit 0 as text, e.g. level 5 gives
     * imi_a_richlevel_05.png.
     */
    public String buildMyRichLevelUpText(int richLevel, int id, String name) {
        String imgStr;
        int level = richLevel + 1;
        if (level >= 0 && level < 10) {
            imgStr = "imi_a_richlevel_" + 0 + level + ".png";
        } else {
            imgStr = "imi_a_richlevel_" + level + ".png";
        }
        imgStr = JavaScriptHelper.richLevelIconHtml(imgStr);

        return activity.getString(R.string.imi_room_my_richlevel_upgrade,
                imgStr);
    }

    /**
     * Icon for hostLevel + 1, padded the same way; bands are below 10, below 19 and the rest.
     * Example: hostLevel 12 gives ivp_common_hostlevel_13.png and the second string.
     */
    public String buildHostLevelUpText(int hostLevel, int id, String name) {
        String r = formatUserHtml(id, name);
        String imgStr;
        int level = hostLevel + 1;
        if (level >= 0 && level < 10) {
            imgStr = "ivp_common_hostlevel_" + 0 + level + ".png";
        } else {
            imgStr = "ivp_common_hostlevel_" + level + ".png";
        }
        imgStr = JavaScriptHelper.hostLevelHtml(imgStr);
        if (hostLevel < 10) {
            return activity.getString(R.string.imi_room_hostlevel_upgrade_1, r, imgStr);
        } else if (hostLevel < 19) {
            return activity.getString(R.string.imi_room_hostlevel_upgrade_2, r, imgStr);
        } else {
            return activity.getString(R.string.imi_room_hostlevel_upgrade_3, r, imgStr);
        }
    }

    /**
     * The first call creates the Toast with its message; later calls only change the text before
     * showing again.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void setFruitListener(FruitListener fruitListener) {
        this.fruitListener = fruitListener;
    }

    /**
     * Optional; handleFruitPrizeMsg checks it for null before each call.
     */
    private FruitListener fruitListener;

    /**
     * Callbacks for the user's own fruit prize: exchange when vipLevel is 8 or more and exchange
     * mode is on, update otherwise.
     */
    public interface FruitListener {
        void OnFruitExchange();

        void OnFruitUpdate();
    }

    /**
     * Resolves img sources for Html.fromHtml in showWinPrizeToast: sources containing "file:" are
     * read from the quavevo assets folder after stripping the asset URL prefix, other sources with
     * '/' are decoded from the file system, and anything else is taken as a drawable resource id,
     * such as the ivp_common_icon_gold id built in handleGiftNoteMsg. A non-numeric id throws
     * NumberFormatException.
     */
    public class LocalImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            if (source.toLowerCase().contains("file:")) {
                try {
                    String replace = source.replace("file:///android_asset/quavevo/",
                            "");
                    InputStream assetStream = activity.getAssets().open("quavevo/" + replace);
                    try {
                        drawable = Drawable.createFromStream(assetStream, "gold.png");
                    } finally {
                        assetStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (source.toLowerCase().contains("/")) {
                try {
                    FileInputStream fileStream = new FileInputStream(new File(source));
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory
                                .decodeStream(fileStream);
                    } finally {
                        fileStream.close();
                    }
                    drawable = new BitmapDrawable(activity.getResources(), bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                drawable = activity.getResources().getDrawable(Integer.valueOf(source));
            }
            if (drawable != null) {
                // Square bounds of 18 × screenScale, e.g. 54 px at scale 3; an IOException leaves
                // null and only logs.
                int sizeValue = (int) (18 * CommonDataManager.screenScale);
                drawable.setBounds(0, 0, sizeValue, sizeValue);
            } else {
                Logger2.error("RoomRecvMsg", "LocalImageGetter drawable is null");
            }

            return drawable;
        }
    }

    /**
     * Returns for a non-positive amount, a string with non-digits or a missing rootLayout;
     * otherwise a one-shot Timer with zero delay hands showDigitAnimation to the UI thread and
     * cancels itself when it fires.
     */
    public void showComboDigits(final String gold) {
        int goldAmount = Integer.parseInt(gold);
        if (goldAmount <= 0)
            return;
        if (!isNumeric(gold))
            return;
        if (rootLayout == null)
            return;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDigitAnimation(gold);
                    }
                });
            }
        };
        timer.schedule(task, 0);
    }

    /**
     * Builds a row of a plus sign and one level-list image per digit, with the image level set to
     * that digit; amounts of 1000 or more use yellow drawables. Example: "250" gives plus, 2, 5, 0
     * in white. The row starts hidden and becomes visible when its animation starts.
     */
    private void showDigitAnimation(String gold) {
        final LinearLayout mLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        rlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mLayout.setLayoutParams(rlp);
        ImageView imageCombo = new ImageView(activity);
        int goldAmount = Integer.parseInt(gold);

        if (goldAmount >= 1000) {
            imageCombo
                    .setImageResource(R.drawable.ivp_common_yellow_digit_plus);
        } else {
            imageCombo
                    .setImageResource(R.drawable.ivp_common_white_digit_plus);
        }
        imageCombo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(imageCombo);
        for (int i = 0; i < gold.length(); i++) {
            char value = gold.charAt(i);
            int comboValue = Integer.parseInt("" + value);
            ImageView image = new ImageView(activity);
            if (goldAmount >= 1000) {
                image.setImageResource(R.drawable.ivp_common_yellow_digit_level_list);
            } else {
                image.setImageResource(R.drawable.ivp_common_white_digit_level_list);
            }
            image.setImageLevel(comboValue);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mLayout.addView(image);
        }
        mLayout.setVisibility(View.GONE);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.addView(mLayout);
            }
        });

        // The first phase moves from y = screenWidth / 3 up 200 px over 2 s while fading in, at x
        // = screenWidth − 120 × screenScale. Example: width 1080 and scale 3 give x 720 and y from
        // 360 to 160.
        offsetY = CommonDataManager.screenWidth / 3;
        offsetX = CommonDataManager.screenWidth
                - (int) (CommonDataManager.screenScale * 120);
        TranslateAnimation translateAnim = new TranslateAnimation(
                offsetX, offsetX, offsetY,
                offsetY - 200);
        AlphaAnimation appearanceAnim = new AlphaAnimation(0, 1);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnim);
        set.addAnimation(appearanceAnim);
        set.setDuration(2000);
        set.setAnimationListener(scrollAnimListener);
        // The listeners only receive the Animation, so the row is tagged with the set's hash code
        // and found again with findViewWithTag; the same hash keys animationOffsets.
        mLayout.setTag("" + set.hashCode());
        if (animationOffsets == null)
            animationOffsets = new HashMap();
        animationOffsets.put(set.hashCode(), offsetX);
        mLayout.startAnimation(set);

    }

    /**
     * Second phase: reads the start x by the finished set's hash, rises another 100 px while
     * fading out over 1 s, and re-tags the row with the new set's hash so fadeOutListener can find
     * it.
     */
    private Animation.AnimationListener scrollAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation anim) {
            int x = (Integer) animationOffsets.get(anim.hashCode());
            TranslateAnimation translateAnim = new TranslateAnimation(
                    x, x, offsetY - 200, offsetY - 300);
            AlphaAnimation disappearanceAnim = new AlphaAnimation(1,
                    0);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translateAnim);
            set.addAnimation(disappearanceAnim);
            set.setDuration(1000);
            set.setAnimationListener(fadeOutListener);
            LinearLayout mLayout = (LinearLayout) rootLayout
                    .findViewWithTag("" + anim.hashCode());
            if (mLayout != null) {
                mLayout.setTag("" + set.hashCode());
                mLayout.startAnimation(set);
            }
        }

        @Override
        public void onAnimationRepeat(Animation anim) {

        }

        @Override
        public void onAnimationStart(Animation anim) {
            // Makes the hidden row visible only once its rise begins.
            LinearLayout mLayout = (LinearLayout) rootLayout
                    .findViewWithTag("" + anim.hashCode());
            if (mLayout != null) {
                mLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hides the row and posts its removal from rootLayout instead of removing it inside the
     * callback, which runs while the view tree is being drawn.
     */
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation anim) {
            final LinearLayout mLayout = (LinearLayout) rootLayout
                    .findViewWithTag("" + anim.hashCode());
            if (mLayout != null) {
                mLayout.setVisibility(View.GONE);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView(mLayout);
                    }
                });
            }
        }

        @Override
        public void onAnimationRepeat(Animation anim) {

        }

        @Override
        public void onAnimationStart(Animation anim) {

        }
    };

    /**
     * "[0-9]*" matches digits only, so an empty string matches while a sign or space does not; the
     * pattern is compiled on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Runs on the main looper. Message 0 shows the next PendingGift's dialog; when the queue is
     * empty it sends 0 to itself again, so it keeps checking until an entry arrives.
     */
    class PendingGiftHandler extends Handler {
        PendingGiftHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                PendingGift pending = pendingGifts.poll();
                if (pending != null) {
                    showRedPacketDialog(pending.message, pending.fromId, pending.toId, pending.giftId, pending.extra);
                } else {
                    sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * One queued red packet: message is an onlyKey segment passed on as rpSn, extra holds the
     * command for gift 2362 and stays null otherwise, plus gift, sender and target ids.
     */
    class PendingGift {
        String message;
        String extra;
        int giftId;
        int fromId;
        int toId;
    }

    /**
     * Forwards a bare code with the key in arg1, e.g. 1016 with the award id or 1027 with 0.
     */
    private void sendLootMessage(int what, int key) {
        Message message = new Message();
        message.what = what;
        message.arg1 = key;
        roomEventSender.onSendMsg(message);
    }

    /**
     * Priority playback by id string: from the existing .sam when present, otherwise after
     * downloading the zip with count 1 and isRing true, passing isParms along.
     */
    public void playGiftAnimation(String giftId, int isParms) {
        if (FileUtils.exists3(getGiftPath(giftId))) {
            addGiftThreadWithPriority(ChatRoomMsgHandler.this, giftId, isParms);
        } else {
            downloadGiftZip(giftId, 1, true, isParms);
        }
    }
}
