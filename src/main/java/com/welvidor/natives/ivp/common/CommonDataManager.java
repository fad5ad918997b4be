/*
 * Holds the app's process-wide login profile, gift catalogue, media folder paths and feature
 * switches in static fields, and mirrors most of them into the private SharedPreferences files
 * "UserInfoProfile", "giftLists", "auth_token" and "fruit". Login code calls saveUserInfo, which
 * fills the cached UserInfo2 from the server JSON, persists it and starts refreshActiveInfo's
 * three background requests for switches, the IM token and loot config; clearUserInfo blanks the
 * same state on logout. Gift data flows from saveGiftList, which flattens a JSON array into
 * comma-joined preference strings listed under "id_category", to reloadGiftsWithIds, which clears
 * the static lists, rebuilds them in categorizeGifts and copies them into EmotionUtil.
 * createMediaDirs must run before any *Dir path is used, because those paths stay null until it
 * assigns them.
 */
package com.welvidor.natives.ivp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.chatroom.SaxGiftService;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.bean.mainpage.AristocratAuthBean;
import com.welvidor.natives.ivp.common.bean.mainpage.EventBusBean;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.AssetCopier;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ZipUtils;
import com.tencent.qcloud.timchat.ImLoginHelper;

import callback.ResponseCallback;
import app.download.GiftDownloader;
import listener.GiftSender;
import app.image.ImiSdkClient;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ChannelApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataManager {

    public static int sdkMode = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Multiplier for adjustToScreen; while it is still 0, adjustToScreen returns 0 for every
     * input, so it must be set from the device metrics before layout code relies on it.
     */
    public static float screenScale = 0f;
    /**
     * Divisor for adjustToScreen, the scale the design sizes were measured at; with screenScale
     * 3.0, a design value of 30 becomes (int)(30 * 3.0 / 1.5) = 60.
     */
    public static float designScale = 1.5f;
    /**
     * Local folder paths for downloaded media; each stays null until createMediaDirs assigns it,
     * and each assigned value ends with "/" so callers append a file name directly.
     */
    public static String pngDir;
    public static String swfDir;
    public static String gifDir;
    public static String png32Dir;
    public static String animaDir;
    public static String lootPropDir;
    public static String carPngDir;
    public static String carPngBigDir;
    public static String carSwfDir;
    public static String badgePngDir;
    public static String voiceDir;
    public static String zoneDir;
    public static String photoDir;

    public static String defaultVersion = "0";

    //--聊天内表情+礼物列表
    public static List<GiftInfo> giftDisplayList;
    /**
     * Gifts whose stored displayType is 0; categorizeGifts puts them here only, never into a
     * category list, and syncChatEmotionGifts appends them after the displayed gifts.
     */
    public static List<GiftInfo> giftNoDisplayList;
    public static List<GiftInfo> hotGiftList;	//热门礼物
    public static List<GiftInfo> luckyGiftList; //幸运礼物
    public static List<GiftInfo> interestGiftList; //兴趣礼物
    public static List<GiftInfo> loveGiftList; //爱情礼物
    public static List<GiftInfo> luxuryGiftList; //奢华礼物

    /**
     * The five "new" lists get a gift only when its stored newUser field equals 1, and that field
     * defaults to 1 when a stored line is shorter than ten fields.
     */
    public static List<GiftInfo> hotNewGiftList;	//热门礼物（新）
    public static List<GiftInfo> luckyNewGiftList; //幸运礼物（新）
    public static List<GiftInfo> interestNewGiftList; //兴趣礼物（新）
    public static List<GiftInfo> loveNewGiftList; //爱情礼物（新）
    public static List<GiftInfo> luxuryNewGiftList; //奢华礼物（新）

    /**
     * Filled from category 12; a gift marked as a new-user gift is added only when the cached user
     * has is2WeekUser equal to 1.
     */
    public static List<GiftInfo> conchGiftList; //游戏分类
    /**
     * Filled from category 13; a gift bound to a user id is added only when that id equals the
     * current user id, otherwise every user gets it.
     */
    public static List<GiftInfo> exclusiveGiftList; //专属礼物
    /**
     * Filled from category 11 only, with no new-user copy and no user filter.
     */
    public static List<GiftInfo> imGiftList; //IM礼物
    public static List<GiftInfo> storeGiftList;

    private static final String TAG = "CommonData";

    public static WebView webView = null;
    public static boolean webViewReady = false;

    public static int cachedIndex = -1;
    public static String cachedVersion = null;
    public static int cachedCount = 0;
    public static String cachedPath = null;

    public static String lastError;
    public static boolean isDownloading;
    public  static int MAX_LOAD_COUNT = 500;

    public static int loadCount;

    /**
     * 根据屏幕分辨率将px转换为px
     */
    public static int adjustToScreen(float px) {
        // Truncates toward zero after scaling; with screenScale 2.0, designScale 1.5 and px 10,
        // the result is (int)13.33 = 13.
        return (int) (px * screenScale / designScale);
    }

    public static String [] sessionPair = new String[2];
    /**
     * Lazily built cache of the profile; it is null until getUserInfo, saveUserInfo, clearUserInfo
     * or setCityCode creates it, and most setters below only write preferences when it is still
     * null.
     */
    private static UserInfo2 userInfo = null;

    /**
     * Points at the same "quavevo" assets folder that reloadGiftsWithIds copies gift images from
     * and that loadGiftXml parses gift.xml from.
     */
    public static final String ASSET_BASE_URL = "file:///android_asset/quavevo/";

    /**
     * Keys inside the "UserInfoProfile" preferences; KEY_AUTH_TOKEN, KEY_EASEMOB_KEY, KEY_IM_TOKEN
     * and a few others live further down the class, which Java allows because static fields can be
     * used by methods regardless of where they are declared.
     */
    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_UID = "uid";
    private static final String KEY_GOODNUM = "goodnum";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_AVATAR_URL = "avatarUrl";
    private static final String KEY_UPLOAD_URL = "uploadUrl";
    private static final String KEY_LIVE_HOST_NUM = "liveHostNum";
    private static final String KEY_FOLLOWER_USER = "followerUser";
    private static final String KEY_TASK_FINISHED = "taskFinished";
    private static final String KEY_RICH_LEVEL = "richlevel";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_HAS_RECHARGED = "hasRecharged";
    private static final String KEY_MONEY = "money";
    private static final String KEY_VIP = "vip";
    private static final String KEY_AUTHEN = "authen";
    private final static String KEY_ALLOW_BROADCAST = "allowBroadcast";
    private static final String KEY_PAY_TOKEN = "pay_token";
    private static final String KEY_PF = "pf";
    private static final String KEY_PFKEY = "pfkey";
    private static final String KEY_FRUIT_SWITCH = "fruitSwitch";
    private final static String KEY_FRUIT2_SWITCH = "fruit2Switch";
    public static final boolean DEBUG_MODE = false;
    private static final String KEY_GAME_CENTER_SWITCH = "gameCenterSwitch";
    private static final String KEY_REWARD_SWITCH = "rewardSwitch";
    private static final String KEY_HAS_INVITED = "hasInvited";
    private static final String KEY_CITY_CODE = "cityCode";
    private static final String KEY_THIRD_TYPE = "thirdType";
    private static final String KEY_MOBILE_NO = "mobileNo";

    /**
     * Name of the private preferences file that backs UserInfo2 and the login-related switches.
     */
    private static final String PREFS_USER_INFO = "UserInfoProfile";

    /**
     * In-memory mirror of the login profile; a userId of -1 marks a signed-out or failed login,
     * since saveUserInfo's failure branch, clearUserInfo and getUserInfo's default all use -1, and
     * reloadGiftsWithIds treats any id at or below 0 as a guest.
     */
    public static class UserInfo2 {
        public String openId;						//OpenId
        public String b;
        public String email;						//邮箱
        public String password;						//密码
        public int userId = 0;						//用户id
        public int goodNum = 0;						//靓号
        public String nickName = "";					//昵称
        public String uploadUrl;						//上传域名
        public String liveHostNum;						//开播号
        public String followerUser;						//关注个数
        public int hostLevel = 0;						//用户等级
        public long balance = 0;						//用户虎币
        public int taskFinished = 0;						//任务状态
        public int vipLevel = 0;						//VIP状态
        public int hasRecharged = 0;						//是否充值：0没充值，1有充值
        public String authToken;						//Api接口用的token
        public String easemobKey;
        public int isNewer = 0;						//是否是新手
        public int is2WeekUser = 0;						//是否两周内用户
        public String cityCode = "";					//用户选择的城市代码
        public String mobileNo = "";					//手机号
        public String mediaUpUrl;						//秀场上传
        public String roomId;						//移动房间号
        public String userSecretKey = "";					//用户密钥
        public String fruit2LoginInfo = "";					//水果机游戏2登录信息
        public String imToken = "";					//IM 用户登录密钥token
        public int accountType;							//账号类型
        /**
         * Filled from the server's "isAuthenticated" value; isAuthenticated() reports true only
         * for the value 1.
         */
        public int userType = 0;
        public String sessionId = "";
        public String avatarUrl = "";
        public int richLevel = 0;
    }

    public static int giftCounter = 0;
    private static String LOG_TAG = "DownGiftSwfService";

    private static final String KEY_MEDIA_UP_URL = "mediaUpUrl";
    private static final String KEY_MOBILE_ROOM_ID = "mobileRoomID";
    private final static String KEY_USER_SECRET_KEY = "userSecretKey";

    public static boolean isLootLoaded = false;

    private static final String KEY_FRUIT2_LOGIN_INFO = "fruit2LoginInfo";

    /**
     * saveUserInfo copies the server's "firstChargeTimes" into firstChargeCount and then resets
     * firstChargeTimes to 0.
     */
    public static int firstChargeTimes = 0;
    public static int firstChargeCount = 0;

    /**
     * Merges a login response into the cached profile, persists it, and starts media; a null
     * userJson or any missing required key leaves loginok false, so the profile is reset to guest
     * values while username, password, openid and accType are still stored.
     */
    public static void saveUserInfo(Context context, JSONObject userJson, String username, String password, String openid, int accType) {
        boolean loginok = false;
        if (userInfo == null) {
            userInfo = new UserInfo2();
        }

        // The required keys use getInt, getString or getLong, which throw JSONException when
        // absent, so one missing key skips the rest of this block, including refreshActiveInfo.
        if (userJson != null) {
            try {
                // Fields assigned before a throwing getter are not rolled back individually; the
                // reset branch below overwrites most of them with guest values.
                userInfo.userId = userJson.getInt("uid");
                userInfo.goodNum = userJson.optInt("goodnum");
                userInfo.sessionId = userJson.getString("sessionId");
                userInfo.nickName = userJson.getString("nickName");
                userInfo.mobileNo = userJson.optString("mobileNo", "");
                userInfo.avatarUrl = userJson.getString("avatarUrl");
                userInfo.uploadUrl = userJson.getString("uploadUrl");
                userInfo.liveHostNum = userJson.getString("liveHostNum");
                userInfo.followerUser = userJson.getString("followerUser");
                userInfo.richLevel = userJson.getInt("richLevel");
                userInfo.hostLevel = userJson.getInt("level");
                userInfo.balance = userJson.getLong("virtualCurrency");
                userInfo.vipLevel = userJson.getInt("vip");
                userInfo.userType = userJson.getInt("isAuthenticated");
                // The server key "firstChargeTimes" fills firstChargeCount, not the field of the
                // same name.
                firstChargeCount = userJson.getInt("firstChargeTimes");
                // Stored in the static guajiTimes that getGuajiReward compares against guajiBase.
                guajiTimes = userJson.getInt("guajiTimes");

                firstChargeTimes = 0;
                userInfo.hasRecharged = userJson.optInt("hasRecharged");
                userInfo.authToken = userJson.optString("token");
                userInfo.easemobKey = userJson.optString("easemobKey");
                userInfo.isNewer = userJson.optInt("isNewer");
                userInfo.is2WeekUser = userJson.optInt("is2WeekUser");
                // Optional keys use optInt and optString, so their absence yields 0 or an empty
                // string instead of aborting the login.
                userInfo.mediaUpUrl = userJson.optString(KEY_MEDIA_UP_URL);
                userInfo.roomId = userJson.optString("mRoomId");
                userInfo.userSecretKey = userJson.optString(KEY_USER_SECRET_KEY);

                // Runs after userId is set above, because its requests read
                // getUserInfo(context).userId from this same cache; the three requests are
                // asynchronous and may finish after this method returns.
                refreshActiveInfo(context);

                loginok = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Guest reset for null JSON or a parse failure; authToken and easemobKey are not touched
        // here, so they keep whatever the cache held before.
        if (!loginok) {
            userInfo.userId = -1;
            userInfo.goodNum = 0;
            userInfo.nickName = "";
            userInfo.sessionId = "";
            userInfo.avatarUrl = "";
            userInfo.uploadUrl = "";
            userInfo.liveHostNum = "";
            userInfo.followerUser = "";
            userInfo.mobileNo = "";
            userInfo.richLevel = 0;
            userInfo.hostLevel = 0;
            userInfo.balance = 0;
            userInfo.vipLevel = 0;
            userInfo.userType = 0;
            userInfo.isNewer = 0;
            userInfo.is2WeekUser = 0;
            userInfo.mediaUpUrl = "";
            userInfo.roomId = "";
            userInfo.hasRecharged = 0;
            userInfo.userSecretKey = "";
            userInfo.fruit2LoginInfo = "";
            userInfo.imToken = "";
        }

        // These assignments apply on both paths, so a failed login still records the supplied
        // credentials and account type.
        userInfo.taskFinished = 0;
        userInfo.password = password;
        userInfo.email = username;
        userInfo.accountType = accType;

        userInfo.openId = openid;

        // isNewer, is2WeekUser, fruit2LoginInfo and imToken are not written here, so they live
        // only in memory until their own setters or refreshActiveInfo persist them;
        // KEY_HAS_INVITED is always stored as true.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_OPEN_ID, openid);
        editor.putString(KEY_EMAIL, username);
        editor.putString(KEY_PASSWORD, password);
        editor.putInt("accType", accType);
        editor.putInt(KEY_UID, userInfo.userId);
        editor.putInt(KEY_GOODNUM, userInfo.goodNum);
        editor.putString(KEY_NICK_NAME, userInfo.nickName);
        editor.putString(KEY_MOBILE_NO, userInfo.mobileNo);
        editor.putString(KEY_SESSION_ID, userInfo.sessionId);
        editor.putString(KEY_AVATAR_URL, userInfo.avatarUrl);
        editor.putString(KEY_UPLOAD_URL, userInfo.uploadUrl);
        editor.putString(KEY_LIVE_HOST_NUM, userInfo.liveHostNum);
        editor.putString(KEY_FOLLOWER_USER, userInfo.followerUser);
        editor.putInt(KEY_TASK_FINISHED, userInfo.taskFinished);
        editor.putInt(KEY_RICH_LEVEL, userInfo.richLevel);
        editor.putInt(KEY_LEVEL, userInfo.hostLevel);
        editor.putInt(KEY_HAS_RECHARGED, userInfo.hasRecharged);
        editor.putLong(KEY_MONEY, userInfo.balance);
        editor.putInt(KEY_VIP, userInfo.vipLevel);
        editor.putInt(KEY_AUTHEN, userInfo.userType);
        editor.putString(KEY_AUTH_TOKEN, userInfo.authToken);
        editor.putString(KEY_EASEMOB_KEY, userInfo.easemobKey);
        editor.putBoolean(KEY_HAS_INVITED, true);
        editor.putString(KEY_MEDIA_UP_URL, userInfo.mediaUpUrl);
        editor.putString(KEY_MOBILE_ROOM_ID, userInfo.roomId);
        editor.putString(KEY_USER_SECRET_KEY, userInfo.userSecretKey);
        // commit writes synchronously, so getUserInfo on another path sees these values right
        // after this call returns.
        editor.commit();

        // Starts media on both the success and the guest path.
        ImiSdkClient.getInstance().startMedia();
    }

    public static void saveUserInfoDefault(Context context, JSONObject userJson, String username, String password, String openid) {
        // Uses account type 1, the same default getUserInfo reads back when "accType" has never
        // been stored.
        saveUserInfo(context, userJson, username, password, openid, 1);
    }

    /**
     * The first call builds the cache from preferences, defaulting userId to -1 and accType to 1;
     * later calls return the same object and refresh only email, so in-memory edits made by
     * setters without persistence survive until the process dies.
     */
    public static UserInfo2 getUserInfo(Context context) {
        if (userInfo == null) {
            userInfo = new UserInfo2();
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            // cityCode, isNewer and is2WeekUser are not read back here, so after a restart they
            // keep the class defaults until saveUserInfo or setCityCode runs.
            userInfo.openId = preferences.getString(KEY_OPEN_ID, "");
            userInfo.email = preferences.getString(KEY_EMAIL, "");
            userInfo.password = preferences.getString(KEY_PASSWORD, "");

            userInfo.userId = preferences.getInt(KEY_UID, -1);
            userInfo.goodNum = preferences.getInt(KEY_GOODNUM, 0);
            userInfo.accountType = preferences.getInt("accType", 1);
            userInfo.nickName = preferences.getString(KEY_NICK_NAME, "");
            userInfo.mobileNo = preferences.getString(KEY_MOBILE_NO, "");
            userInfo.sessionId = preferences.getString(KEY_SESSION_ID, "");
            userInfo.avatarUrl = preferences.getString(KEY_AVATAR_URL, "");
            userInfo.uploadUrl = preferences.getString(KEY_UPLOAD_URL, "");
            userInfo.liveHostNum = preferences.getString(KEY_LIVE_HOST_NUM, "");
            userInfo.followerUser = preferences.getString(KEY_FOLLOWER_USER, "");
            userInfo.taskFinished = preferences.getInt(KEY_TASK_FINISHED, 0);
            userInfo.richLevel = preferences.getInt(KEY_RICH_LEVEL, 0);
            userInfo.hostLevel = preferences.getInt(KEY_LEVEL, 0);
            userInfo.hasRecharged = preferences.getInt(KEY_HAS_RECHARGED, 0);
            userInfo.balance = preferences.getLong(KEY_MONEY, 0);
            userInfo.vipLevel = preferences.getInt(KEY_VIP, 0);
            userInfo.userType = preferences.getInt(KEY_AUTHEN, 0);
            userInfo.authToken = preferences.getString(KEY_AUTH_TOKEN, "");
            userInfo.easemobKey = preferences.getString(KEY_EASEMOB_KEY, "");
            userInfo.mediaUpUrl = preferences.getString(KEY_MEDIA_UP_URL, "");
            userInfo.roomId = preferences.getString(KEY_MOBILE_ROOM_ID, "");
            userInfo.userSecretKey = preferences.getString(KEY_USER_SECRET_KEY, "");
            userInfo.fruit2LoginInfo = preferences.getString(KEY_FRUIT2_LOGIN_INFO, "");
            userInfo.imToken = preferences.getString(KEY_IM_TOKEN, "");
        } else {
            // With a null context the cached email is blanked rather than kept, so callers that
            // pass null lose the email in memory until a later call with a context.
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
                userInfo.email = preferences.getString(KEY_EMAIL, "");
            } else {
                userInfo.email = "";
            }
        }
        return userInfo;
    }

    /**
     * Logs out: makes sure the cache exists, blanks the session fields in memory and preferences,
     * then clears third-party login tokens and switches, stops media and logs out of IM; email and
     * accType stay stored.
     */
    public static void clearUserInfo(Context context) {
        if (userInfo == null) {
            // getUserInfo assigns the static userInfo itself, so the return value can be ignored
            // here.
            getUserInfo(context);
        }
        userInfo.userId = -1;
        userInfo.goodNum = 0;
        userInfo.nickName = "";
        userInfo.sessionId = "";
        userInfo.avatarUrl = "";
        userInfo.uploadUrl = "";
        userInfo.liveHostNum = "";
        userInfo.followerUser = "";
        userInfo.taskFinished = 0;
        userInfo.richLevel = 0;
        userInfo.hostLevel = 0;
        userInfo.hasRecharged = 0;
        userInfo.balance = 0;
        userInfo.vipLevel = 0;
        userInfo.userType = 0;
        userInfo.isNewer = 0;
        userInfo.is2WeekUser = 0;
        userInfo.authToken = "";
        userInfo.mobileNo = "";
        userInfo.mediaUpUrl = "";
        userInfo.roomId = "";
        userInfo.userSecretKey = "";
        userInfo.fruit2LoginInfo = "";
        userInfo.imToken = "";

        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_UID, userInfo.userId);
        editor.putInt(KEY_GOODNUM, userInfo.goodNum);
        editor.putString(KEY_NICK_NAME, userInfo.nickName);
        editor.putString(KEY_MOBILE_NO, userInfo.mobileNo);
        editor.putString(KEY_SESSION_ID, userInfo.sessionId);
        editor.putString(KEY_AVATAR_URL, userInfo.avatarUrl);
        editor.putString(KEY_UPLOAD_URL, userInfo.uploadUrl);
        editor.putString(KEY_LIVE_HOST_NUM, userInfo.liveHostNum);
        editor.putString(KEY_FOLLOWER_USER, userInfo.followerUser);
        editor.putInt(KEY_TASK_FINISHED, userInfo.taskFinished);
        editor.putInt(KEY_RICH_LEVEL, userInfo.richLevel);
        editor.putInt(KEY_LEVEL, userInfo.hostLevel);
        editor.putInt(KEY_HAS_RECHARGED, userInfo.hasRecharged);
        editor.putLong(KEY_MONEY, userInfo.balance);
        editor.putInt(KEY_VIP, userInfo.vipLevel);
        editor.putInt(KEY_AUTHEN, userInfo.userType);
        editor.putString(KEY_AUTH_TOKEN, userInfo.authToken);
        // easemobKey is not blanked above, so its current cached value is written back unchanged.
        editor.putString(KEY_EASEMOB_KEY, userInfo.easemobKey);
        editor.putString(KEY_MEDIA_UP_URL, userInfo.mediaUpUrl);
        editor.putString(KEY_MOBILE_ROOM_ID, userInfo.roomId);
        editor.putString(KEY_USER_SECRET_KEY, userInfo.userSecretKey);
        editor.putString(KEY_FRUIT2_LOGIN_INFO, userInfo.fruit2LoginInfo);
        editor.putString(KEY_IM_TOKEN, userInfo.imToken);
        editor.commit();

        // 退出时，清除用户信息
        setPassword(context,"");
        // Each of these setters opens its own editor and commits separately, so the clearing
        // happens in several synchronous writes rather than one.
        setOpenId(context, "");
        setExpiresIn(context,0);
        setAccessToken(context,"");
        setPayToken(context,"");
        setPf(context,"");
        setPfkey(context,"");
        setFruitSwitch(context,false);
        setFruit2Switch(context, false);

        // Media is stopped before the IM logout; both run after the preferences have been
        // committed.
        ImiSdkClient.getInstance().stopMedia();
        ImLoginHelper.getInstance().imSdkLogout();
    }

    /**
     * 获取用户ID
     * @return	用户ID
     */
    public static int getUserId() {
        // Never touches preferences, so it returns -1 until some call has created the cache.
        return getUid(null);
    }

    public static String getSessionId() {
        // Returns "" rather than null when no cache exists yet.
        return userInfo == null ? "" : userInfo.sessionId;
    }

    /**
     * 获取用户ID，可以传递context为null
     */
    public static int getUid(Context context) {
        // A non-null context may build the cache from preferences; a null context only reads an
        // existing cache and otherwise returns -1.
        if (context != null) {
            return getUserInfo(context).userId;
        } else if(userInfo != null) {
            return userInfo.userId;
        }
        return -1;
    }

    public static boolean isAuthenticated() {
        // False both for an absent cache and for any userType other than 1.
        if(userInfo != null) {
            return userInfo.userType == 1;
        } else {
            return false;
        }
    }

    /**
     * Like most setters here, the cache is only updated when it already exists, while preferences
     * are always written, so a later getUserInfo still picks up the new value.
     */
    public static void setNickName(Context context, String nickname) {
        if(userInfo != null) {
            userInfo.nickName = nickname;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_NICK_NAME, nickname);
        editor.commit();
    }

    /**
     * Only ever records 1; nothing in this class sets it back to 0 except saveUserInfo and
     * clearUserInfo.
     */
    public static void setHasRecharged(Context context) {
        if(userInfo != null) {
            userInfo.hasRecharged = 1;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_HAS_RECHARGED, 1);
        editor.commit();
    }

    public static void setOpenId(Context context, String openId) {
        if (userInfo != null) {
            userInfo.openId = openId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_OPEN_ID, openId);
        editor.commit();
    }
    /**
     * Reads preferences directly, so it can differ from the cached openId only if something
     * changed one without the other.
     */
    public static String getOpenId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_OPEN_ID, "");
    }

    public static void setThirdType(Context context, String thirdType) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_THIRD_TYPE, thirdType);
        editor.commit();
    }

    public static String getThirdType(Context context) {
        // Returns "1" when no third-party type has been stored.
        final String DEFAULT_THIRD_TYPE = "1";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_THIRD_TYPE, DEFAULT_THIRD_TYPE);
    }

    public static void setAccessToken(Context context, String accesstoken) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_ACCESS_TOKEN, accesstoken);
        editor.commit();
    }
    public static String getAccessToken(Context context) {
        final String DEFAULT_ACCESS_TOKEN = "";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_ACCESS_TOKEN, DEFAULT_ACCESS_TOKEN);
    }

    public static void setExpiresIn(Context context, long expires_in) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(KEY_EXPIRES_IN, expires_in);
        editor.commit();
    }
    public static long getExpiresIn(Context context) {
        final long DEFAULT_EXPIRES_IN = 0L;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_EXPIRES_IN, DEFAULT_EXPIRES_IN);
    }


    public static void setPayToken(Context context, String pay_token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PAY_TOKEN, pay_token);
        editor.commit();
    }
    public static String getPayToken(Context context) {
        final String DEFAULT_PAY_TOKEN = "";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PAY_TOKEN, DEFAULT_PAY_TOKEN);
    }




    public static void setPf(Context context, String pf) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PF, pf);
        editor.commit();
    }
    public static String getPf(Context context) {
        final String DEFAULT_PF = "";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PF, DEFAULT_PF);
    }
    public static void setPfkey(Context context, String pfkey) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PFKEY, pfkey);
        editor.commit();
    }
    public static String getPfkey(Context context) {
        final String DEFAULT_PFKEY = "";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PFKEY, DEFAULT_PFKEY);
    }
    /**
     * Unlike the other setters, this one creates the cache first, so the city code is always
     * present in memory after the call.
     */
    public static void setCityCode(Context context, String code) {
        if (userInfo == null) {
            userInfo = CommonDataManager.getUserInfo(context);
        }
        userInfo.cityCode = code;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_CITY_CODE, code);
        editor.commit();
    }

    /**
     * Reads preferences only; the cached cityCode is not consulted.
     */
    public static String getCityCode(Context context) {
        final String DEFAULT_CODE = "";
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_CITY_CODE, DEFAULT_CODE);
    }

    public static void setPassword(Context context, String pwd) {
        if(userInfo != null) {
            userInfo.password = pwd;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PASSWORD, pwd);
        editor.commit();
    }

    public static void setUid(Context context, int uid) {
        if(userInfo != null) {
            userInfo.userId = uid;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_UID, uid);
        editor.commit();
    }

    /**
     * Memory only: the balance is not persisted here, so after a restart getUserInfo returns the
     * balance last written by saveUserInfo or clearUserInfo.
     */
    public static void setVirtualCurrency(Context context, long currency) {
        if(userInfo != null) {
            userInfo.balance = currency;
        }
    }

    /**
     * Memory only, like setVirtualCurrency; the persisted rich level changes only through
     * saveUserInfo or clearUserInfo.
     */
    public static void setRichLevel(Context context, int level) {
        if(userInfo != null) {
            userInfo.richLevel = level;
        }
    }

    /**
     * Memory only, like setVirtualCurrency; the persisted VIP level changes only through
     * saveUserInfo or clearUserInfo.
     */
    public static void setVip(Context context, int vip) {
        if(userInfo != null) {
            userInfo.vipLevel = vip;
        }
    }

    public static void setSessionId(Context context, String sessionId) {
        if(userInfo != null) {
            userInfo.sessionId = sessionId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_SESSION_ID, sessionId);
        editor.commit();

    }

    public static void setAvatarUrl(Context context, String url)
    {
        if(userInfo != null) {
            userInfo.avatarUrl = url;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_AVATAR_URL, url);
        editor.commit();
    }

	/**
	 * Updates the task state in the cache when present and always in preferences, matching the
	 * pattern of the other persisted setters.
	 */
	public static void setTaskFinished(Context context, int taskFinished) {
        if (userInfo != null) {
            userInfo.taskFinished = taskFinished;
        }
    SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
    Editor editor = preferences.edit();
    editor.putInt(KEY_TASK_FINISHED, taskFinished);
		editor.commit();
	}
    /**
     * 绑定手机
     */
    public static void setMobileNo(Context context, String mobileNo) {
        if (userInfo != null) {
            userInfo.mobileNo = mobileNo;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_MOBILE_NO, mobileNo);
        editor.commit();
    }
    public static void setFruitSwitch(Context context, boolean fruitSwitch) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(KEY_FRUIT_SWITCH, fruitSwitch);
        editor.commit();
    }

    /**
     * The channel check comes first, so channel group three always gets false whatever flag is
     * stored; otherwise the flag defaults to false.
     */
    public static boolean isFruitSwitchOn(Context context) {
        if (!SystemUtils.isChannelGroupThree()) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            return preferences.getBoolean(KEY_FRUIT_SWITCH, false);
        } else {
            return false;
        }
    }

    public static void setFruit2Switch(Context context, boolean fruitSwitch) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(KEY_FRUIT2_SWITCH, fruitSwitch);
        editor.commit();
    }

    /**
     * Same gate as isFruitSwitchOn, applied to the second fruit game flag.
     */
    public static boolean isFruit2SwitchOn(Context context) {
        if (!SystemUtils.isChannelGroupThree()) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            return preferences.getBoolean(KEY_FRUIT2_SWITCH, false);
        } else {
            return false;
        }
    }

    /**
     * Persisted here so getUserInfo can restore it after a restart, since saveUserInfo does not
     * store it.
     */
    public static void setFruit2LoginInfo(Context context, String loginInfo) {
        if (userInfo != null) {
            userInfo.fruit2LoginInfo = loginInfo;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_FRUIT2_LOGIN_INFO, loginInfo);
        editor.commit();
    }

    /**
     * Declared after its first use in getUserInfo and clearUserInfo; the order has no effect on
     * static field access from methods.
     */
    private final static String KEY_IM_TOKEN = "imToken";
    private final static String KEY_IM_IS_OPEN = "imIsOpen";

    public static void setImToken(Context context, String imToken) {
        if (userInfo != null) {
            userInfo.imToken = imToken;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_IM_TOKEN, imToken);
        editor.commit();
    }

    public static void setImIsOpen(Context context, boolean imIsOpen) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(KEY_IM_IS_OPEN, imIsOpen);
        editor.commit();
    }

    /**
     * Defaults to true, so IM counts as open until refreshActiveInfo stores the server's flag.
     */
    public static boolean isImOpen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_IM_IS_OPEN, true);
    }

    private static final String KEY_ARISTOCRAT_AUTH = "AristocratAuth";
    private static final String KEY_ARISTOCRAT_AUTH_URL = "AristocratAuthUrl";

    /**
     * Stores the flag per user under "AristocratAuth" plus the uid, for example
     * "AristocratAuth42", and only for uids above 0; a stored 2 is never replaced by 1, while any
     * other change is written, so stored 2 with input 1 stays 2, and stored 2 with input 0 becomes
     * 0.
     */
    public static void setAristocratAuth(Context context, int isAuth) {
        // getUserId reads only the cache, so before the cache exists this returns -1 and nothing
        // is stored.
        if (getUserId() > 0) {
            int origin = getAristocratAuth(context);
            if (origin != isAuth) {
                if (!(origin == 2 && isAuth == 1)) {
                    SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
                    Editor editor = preferences.edit();
                    editor.putInt(KEY_ARISTOCRAT_AUTH + getUserId(), isAuth);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns 0 for guests, for an absent cache, and for a user with no stored value.
     */
    public static int getAristocratAuth(Context context) {
        if (getUserId() > 0) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            return preferences.getInt(KEY_ARISTOCRAT_AUTH + getUserId(), 0);
        } else {
            return 0;
        }
    }

    /**
     * Empty or null URLs are ignored, so a previously stored URL survives a response without one.
     */
    public static void setAristocratAuthUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(KEY_ARISTOCRAT_AUTH_URL, url);
            editor.commit();
        }
    }

    public static String getAristocratAuthUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_USER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(KEY_ARISTOCRAT_AUTH_URL, "");
    }

    /**
     * Fills the room state from the arguments and posts a room request whose outcome reaches the
     * handler with arg1 0: what 1 carries the JSON on success, what 2 signals API codes 401, 10032
     * or 10254, and what 0 any other failure. It returns true as soon as the request is queued.
     */
    public static boolean enterChatRoom(Context context, int roomId, String roomImageTag, String roomImageDir, String roomTitle, String roomSiteStpye, int consumption, final ChatRoomState state, final Handler handler) {
        // roomImageTag must start with an integer before the first "-", for example "3-abc" gives
        // page 3; otherwise parseInt throws before any state is changed or request sent.
        state.pageIndex = Integer.parseInt(roomImageTag.split("-")[0]);
        state.roomImageTag = roomImageTag;
        state.roomImageDir = roomImageDir;
        state.roomTitle = roomTitle;
        state.sentCount = consumption;
        // The pending event starts equal to the page index just parsed.
        state.pendingEvent = state.pageIndex;
        RtHttpClient httpClient = RtHttpClient.create(context);
        httpClient.setObservable(ChannelApi.requestFourth(ApiRequestFactory.roomPubParams(roomId, roomImageTag, roomTitle), 1004))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        sendResult((JSONObject) response);
                    }

                    public void sendResult(JSONObject jsonObject) {
                        // The message is built fresh each time and handed to the caller's handler,
                        // which decides on which thread it is handled.
                        Message msg = new Message();
                        msg.arg1 = 0;
                        msg.what = 1;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // API errors go through onResultError so their code can be inspected;
                        // every other error reports what 0 and then runs the base handling.
                        if (e instanceof ApiException) {
                            onResultError((ApiException) e);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = 0;
                            msg.what = 0;
                            handler.sendMessage(msg);
                            super.onError(e);
                        }
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // These three codes get what 2 without calling the base handler; every
                        // other code reports what 0 and then does.
                        switch (e.getCode()) {
                            case 401:
                            case 10032:
                            case 10254:
                                Message msgAcc = new Message();
                                msgAcc.arg1 = 0;
                                msgAcc.what = 2;
                                handler.sendMessage(msgAcc);
                                break;

                            default:
                                Message msg = new Message();
                                msg.arg1 = 0;
                                msg.what = 0;
                                handler.sendMessage(msg);
                                super.onResultError(e);
                                break;
                        }
                    }
                });
        return true;
    }

    /**
     * Picks the app-specific external folder when storage is mounted, otherwise internal files; if
     * external storage is mounted but the folder is null, it logs and returns with every path left
     * as it was, possibly null.
     */
    public static void createMediaDirs(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                Logger2.error(TAG, "==> sd mounted but ExternalFilesDir is null !!!");
                return;
            }
            pngDir = dir.getAbsolutePath() + "/png/";
            swfDir = dir.getAbsolutePath() + "/swf/";
            gifDir = dir.getAbsolutePath() + "/gif/";
            png32Dir = dir.getAbsolutePath() + "/png32/";
            carPngDir = dir.getAbsolutePath() + "/carpng/";
            carPngBigDir = dir.getAbsolutePath() + "/carpng/big/";
            carSwfDir = dir.getAbsolutePath() + "/carswf/";
            badgePngDir = dir.getAbsolutePath() + "/badgepng/";
            voiceDir = dir.getAbsolutePath() + "/voice/";
            zoneDir = dir.getAbsolutePath() + "/zone/";
            animaDir = dir.getAbsolutePath() + "/anima/";
            lootPropDir = dir.getAbsolutePath() + "/lootprop/";
            photoDir = dir.getAbsolutePath() + "/photo/";
        } else {
            // On internal storage pngDir is the files folder itself rather than a "png" subfolder,
            // unlike the external layout.
            pngDir = context.getFilesDir().getAbsolutePath() + "/";
            swfDir = context.getFilesDir().getAbsolutePath() + "/swf/";
            gifDir = context.getFilesDir().getAbsolutePath() + "/gif/";
            png32Dir = context.getFilesDir().getAbsolutePath() + "/png32/";
            carPngDir = context.getFilesDir().getAbsolutePath() + "/carpng/";
            carPngBigDir = context.getFilesDir().getAbsolutePath() + "/carpng/big/";
            carSwfDir = context.getFilesDir().getAbsolutePath() + "/carswf/";
            badgePngDir = context.getFilesDir().getAbsolutePath() + "/badgepng/";
            voiceDir = context.getFilesDir().getAbsolutePath() + "/voice/";
            zoneDir = context.getFilesDir().getAbsolutePath() + "/zone/";
            animaDir = context.getFilesDir().getAbsolutePath() + "/anima/";
            lootPropDir = context.getFilesDir().getAbsolutePath() + "/lootprop/";
            photoDir = context.getFilesDir().getAbsolutePath() + "/photo/";
        }
        // Existing folders are left alone and the results of mkdirs are ignored, so a creation
        // failure only shows up later when a file is written.
        File pngFolder = new File(pngDir);
        File swfFolder = new File(swfDir);
        File gifFolder = new File(gifDir);
        File png32Folder = new File(png32Dir);
        File carPngFolder = new File(carPngDir);
        File carSwfFolder = new File(carSwfDir);
        File badgePngFolder = new File(badgePngDir);
        File carPngBigFolder = new File(carPngBigDir);
        File voiceFolder = new File(voiceDir);
        File zoneFolder = new File(zoneDir);
        File animaFolder = new File(animaDir);
        File lootPropFolder = new File(lootPropDir);
        File photoFolder = new File(photoDir);

        if (!pngFolder.exists()) {
            pngFolder.mkdirs();
        }

        if (!swfFolder.exists()) {
            swfFolder.mkdirs();
        }

        if (!gifFolder.exists()) {
            gifFolder.mkdirs();
        }

        if (!png32Folder.exists()) {
            png32Folder.mkdirs();
        }

        // carPngBigDir lies inside carPngDir; mkdirs creates both levels whichever runs first.
        if (!carPngFolder.exists())
            carPngFolder.mkdirs();

        if (!carPngBigFolder.exists())
            carPngBigFolder.mkdirs();

        if (!carSwfFolder.exists())
            carSwfFolder.mkdirs();

        if (!badgePngFolder.exists())
            badgePngFolder.mkdirs();

        if (!voiceFolder.exists())
            voiceFolder.mkdirs();

        if (!zoneFolder.exists())
            zoneFolder.mkdirs();

        // mkdir creates only the last level; the parent is the base folder chosen above.
        if (!animaFolder.exists())
            animaFolder.mkdir();

        if (!lootPropFolder.exists())
            lootPropFolder.mkdirs();

        if (!photoFolder.exists())
            photoFolder.mkdirs();

    }

    /**
     * Computed once from the CDN base when the class loads; resetGiftLists replaces the png, swf
     * and gif entries with server-supplied paths from preferences when those are stored.
     */
    public static String pngUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/png/";
    public static String swfUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/swf/android/";
    public static String gifUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/gif/";
    public static String pngSmallUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/png/32x32/";
    public static String carPngUrlDir = ServerUrls.getCdnUrl()+"images/car_show_mobile/png/";
    public static String carPngBigUrlDir = ServerUrls.getCdnUrl()+"images/car_show_mobile/png/big/";
    public static String carSwfUrlDir = ServerUrls.getCdnUrl()+"images/car_show_mobile/swf/";

    public static String badgePngUrlDir = ServerUrls.getCdnUrl()+"images/badge_show_mobile/png/";
    public static String badgePngBigUrlDir = ServerUrls.getCdnUrl()+"images/badge_show_mobile/png_big/";

    public static String luckyUrlDir = ServerUrls.getCdnUrl()+"images/game_mobile/lucky/";
    public static String runwayUrlDir = ServerUrls.getCdnUrl()+"images/runway_show_mobile/png/";

    public static String animationUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile_2/animation/";
    /**
     * 下载loot网络数据的请求地址
     */
    public static String lootPropUrlDir = ServerUrls.getCdnUrl() + "images/gift_show_mobile_2/game_loot_prop/";

    /**
     * Kept as a string; resetGiftLists sets it from preferences or to "10" when none is stored.
     */
    public static String swfLimitNum;

    /**
     * Stored under "version_v2"; getGiftVersion returns "0" until a version has been saved.
     */
    public static void setGiftVersion(Context context, String version) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("version_v2", version);
        editor.commit();
    }
    public static String getGiftVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return preferences.getString("version_v2", "0");
    }

    public static void setPngFilePath(Context context, String filePath) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("pngFilePath", filePath);
        editor.commit();
    }
    /**
     * Appends "android/" so a stored base ending in "swf/" matches the default swfUrlDir layout
     * ending in "swf/android/".
     */
    public static void setSwfFilePath(Context context, String filePath) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("swfFilePath", filePath + "android/");
        editor.commit();
    }
    public static void setGifFilePath(Context context, String filePath) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("gifFilePath", filePath);
        editor.commit();
    }
    public static void setSwfLimitNum(Context context, String limitNum) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("swfLimitNum", limitNum);
        editor.commit();
    }

    /**
     * 保存礼物列表
     * @param context	上下文
     * @param giftArr	礼物信息数组
     */
    public static void saveGiftList(Context context, JSONArray giftArr) {
        // Writes each gift as "<giftSn>_<categoryId>" mapped to a 13-field comma line, plus
        // "<giftSn>_desc", and lists every such key in "id_category"; nothing is committed when a
        // required key is missing, because getString throws before commit.
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();

        StringBuilder id_category = new StringBuilder();
        StringBuilder giftLine = new StringBuilder();
        try {
            for (int i = 0; i < giftArr.length(); i++) {
                // giftSn, giftName, giftSenderCurrency, lotteryType, displayType, giftType and
                // categoryId are required; the remaining fields fall back to 0 or "".
                String giftSn = giftArr.getJSONObject(i).getString("giftSn");//礼物id
                String giftName = giftArr.getJSONObject(i).getString("giftName");//礼物名称
                String giftSenderCurrency = giftArr.getJSONObject(i).getString("giftSenderCurrency");//礼物价格
                String lotteryType = giftArr.getJSONObject(i).getString("lotteryType");//礼物抽奖类型
                String displayType = giftArr.getJSONObject(i).getString("displayType");//礼物显示类型
                String giftType = giftArr.getJSONObject(i).getString("giftType");//礼物动画类型
                String categoryId = giftArr.getJSONObject(i).getString("categoryId");//礼物所属分类 IM为11
                int vipLevel  = giftArr.getJSONObject(i).optInt("vipLevel");//VIP级别
                int richLevel  = giftArr.getJSONObject(i).optInt("richLevel");//富豪等级
                String prizeTips = giftArr.getJSONObject(i).optString("prizeTips");//中奖描述
                String luxuryTips = giftArr.getJSONObject(i).optString("luxuryTips");//奢侈礼物描述
                String toolTips = giftArr.getJSONObject(i).optString("toolTips");//道具描述
                String plainTips = giftArr.getJSONObject(i).optString("plainTips");//普通礼物描述
                String specialTips = giftArr.getJSONObject(i).optString("specialTips");//特殊礼物描述
                int mobileLiveShow = giftArr.getJSONObject(i).optInt("mobileLiveShow");//移动直播间是否显示（1 显示  0 不显示）
                int isNewUserGift = giftArr.getJSONObject(i).optInt("isNewUserGift");//是否是新手礼物（1是新手礼物 0 不是新手礼物）
                int deamonLevel = giftArr.getJSONObject(i).optInt("deamonLevel");//守护等级
                int userId = giftArr.getJSONObject(i).optInt("userId");//专属礼物指定用户id

                // Joins the non-empty tips with newlines, tagging each kind except plainTips;
                // prizeTips "A" with plainTips "B" gives "【中奖】A\nB".
                String desc = "";
                if (!prizeTips.equals("")) desc += "【中奖】" + prizeTips;
                if (!luxuryTips.equals("")) {
                    if (desc.length() > 0) desc += "\n";
                    desc += "【奢侈】" + luxuryTips;
                }
                if (!toolTips.equals("")) {
                    if (desc.length() > 0) desc += "\n";
                    desc += "【道具】" + toolTips;
                }
                if (!plainTips.equals("")) {
                    if (desc.length() > 0) desc += "\n";
                    desc += plainTips;
                }
                if (!specialTips.equals("")) {
                    if (desc.length() > 0) desc += "\n";
                    desc += "【特殊】" + specialTips;
                }
                // Keyed by gift id alone, so a gift listed under two categories keeps the
                // description of the last entry.
                editor.putString(giftSn + "_desc", desc);

                // Field order is read back by index in categorizeGifts: 0 id, 1 name, 2 price, 3
                // lotteryType, 4 displayType, 5 giftType, 6 categoryId, 7 vip, 8 rich, 9
                // mobileLiveShow, 10 isNewUserGift, 11 deamonLevel, 12 userId.
                giftLine.setLength(0);
                giftLine.append(giftSn).append(",");
                giftLine.append(giftName).append(",");
                giftLine.append(giftSenderCurrency);
                giftLine.append(",").append(lotteryType);
                giftLine.append(",").append(displayType);
                giftLine.append(",").append(giftType);
                giftLine.append(",").append(categoryId);
                giftLine.append(",").append(vipLevel);
                giftLine.append(",").append(richLevel);
                giftLine.append(",").append(mobileLiveShow);
                giftLine.append(",").append(isNewUserGift);
                giftLine.append(",").append(deamonLevel);
                giftLine.append(",").append(userId);
                // Entries from earlier saves are not removed; ones missing from the new index are
                // simply never read again.
                editor.putString(giftSn + "_" + categoryId, giftLine.toString());

                // Builds an index such as "16_1,17_2,18_12," whose entries are the same keys
                // written just above.
                id_category.append(giftSn).append("_").append(categoryId).append(",");
            }

            // Drops the trailing comma before the index is stored.
            id_category.deleteCharAt(id_category.length() - 1);
            editor.putString("id_category", id_category.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-room value under "luckyStars_" plus the room id; getLuckyStars returns 0 for rooms never
     * stored.
     */
    public static void setLuckyStars(Context context, int roomId, int luckyStars) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("luckyStars_" + roomId, luckyStars);
        editor.commit();
    }

    public static int getLuckyStars(Context context, int roomId) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return preferences.getInt("luckyStars_" + roomId, 0);
    }

    public static void setLovers(Context context, int roomId, String loverStr) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("lovers_" + roomId, loverStr);
        editor.commit();
    }

    /**
     * Returns the literal default string shown when nothing is stored for the room.
     */
    public static String getLovers(Context context, int roomId) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return preferences.getString("lovers_" + roomId, "0_0_0_0.0");
    }

    public static void setCars(Context context, int roomId, String carStr) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("cars_" + roomId, carStr);
        editor.commit();
    }

    public static String getCars(Context context, int roomId) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return preferences.getString("cars_" + roomId, "0_0_0.0");
    }

    public static void setGsStat(Context context, String gsStat) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("gsStat", gsStat);
        editor.commit();
    }

    public static String getGsStat(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return preferences.getString("gsStat", "#0|0|0");
    }

    /**
     * Same as reloadGiftsWithIds with no per-gift category overrides.
     */
    public static void reloadGifts(Context context, GiftSender gsInstance) {
        reloadGiftsWithIds(context, null, gsInstance);
    }

    /**
     * Order matters: resetGiftLists clears the lists that categorizeGifts appends to, and
     * syncChatEmotionGifts must see the finished lists; the asset copy targets pngDir, so
     * createMediaDirs must have run. When a sender is given, the cache must exist, and it receives
     * 1007 for uid at or below 0 and 1008 otherwise.
     */
    public static void reloadGiftsWithIds(Context context, String[] checkedGift, GiftSender gsInstance) {
        resetGiftLists(context);
        categorizeGifts(context, checkedGift);
        syncChatEmotionGifts();
        AssetCopier.copyAssets(context, "quavevo/img/gift", pngDir);
        if(gsInstance != null) {
            android.os.Message msg = new android.os.Message();
            if (userInfo.userId <= 0) {
                msg.what = 1007;
                // 游客
            } else {
                msg.what = 1008;
                // 注册用户
            }
            gsInstance.onSendMsg(msg);
        }
    }

    /**
     * Replaces EmotionUtil's list contents with the displayed gifts followed by the hidden ones;
     * both lists must already be non-null.
     */
    public static void syncChatEmotionGifts() {
        EmotionUtil.giftInfos.clear();
        EmotionUtil.giftInfos.addAll(giftDisplayList);
        EmotionUtil.giftInfos.addAll(giftNoDisplayList);
        Logger2.debug(LOG_TAG, "ChatEmotion.giftList.size " + EmotionUtil.giftInfos.size());
    }

    /**
     * Uses its own "auth_token" file, separate from the auth token kept in UserInfoProfile under a
     * key of the same name.
     */
    public static void setAuthToken(Context context, String authTokenStr) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("auth_token", authTokenStr);
        editor.commit();
    }

    public static String getAuthToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
        return sharedPreferences.getString("auth_token", "");
    }

    /**
     * Rebuilds the gift lists from the lines saveGiftList stored, appending to whatever the lists
     * already hold. Each checkedGift entry must be "giftId-categoryId" with integers on both
     * sides, such as "25-13", which moves gift 25 into category 13 and forces it visible.
     */
    public static void categorizeGifts(Context context, String[] checkedGift) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        if (checkedGift != null && checkedGift.length > 0) {
            int specialGiftId;
            int specialCategoryId;
            for (int i = 0; i < checkedGift.length; i++) {
                // An entry without "-" throws ArrayIndexOutOfBoundsException and a non-numeric
                // part throws NumberFormatException; neither is caught here.
                specialGiftId = Integer.valueOf(checkedGift[i].split("-")[0]);
                specialCategoryId = Integer.valueOf(checkedGift[i].split("-")[1]);

                map.put(specialGiftId, specialCategoryId);
            }
        }
        SharedPreferences sp = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        GiftInfo giftInfo = null;
        // An empty index means saveGiftList has never completed, which sends control to the
        // built-in gift.xml branch below.
        String id_category = sp.getString("id_category", ""); //16_1,17_2,18_12,19_13,20_11
        if (!id_category.equals("")) {
            String[] tempArr = id_category.split(",");
            for (int i = 0; i < tempArr.length; i++) {
                // A key with no stored line yields [""], so giftItem[1] would be out of range;
                // every indexed line needs at least five fields because indexes 0 to 4 are read
                // without length checks.
                String giftLine = sp.getString(tempArr[i], "");//18,浪漫,100,50,1,2,4
                String[] giftItem = giftLine.split(",");
                // saveGiftList writes 13 fields; a name with commas splits into more, and the 11 after it hold none.
                if (giftItem.length > 13) {
                    // For "18,a,b,100,..." with 14 parts, parts 1 to 2 rejoin as the name "a,b"
                    // and the last 11 parts fill indexes 2 to 12.
                    String[] joined = new String[13];
                    joined[0] = giftItem[0];
                    joined[1] = TextUtils.join(",", Arrays.copyOfRange(giftItem, 1, giftItem.length - 11));
                    System.arraycopy(giftItem, giftItem.length - 11, joined, 2, 11);
                    giftItem = joined;
                }

                // newUser defaults to 1, so a line with fewer than ten fields counts as a new-user
                // gift and lands in the "new" lists too.
                int giftId = 0, giftPrice = 0, giftLocalType = 0, displayType = 0, giftGifType = 0,
                        categoryId = 0, vip = 0, rich = 0, newUser = 1, isNewUserGift = 0, deamonLevel = 0, userId = 0;
                String giftName = "";
                // Empty fields keep the default 0; non-numeric text throws NumberFormatException,
                // which is not caught in this method.
                if (giftItem[0] != null && !giftItem[0].toString().equals("")) {
                    giftId = Integer.parseInt(giftItem[0].toString());
                }
                if (giftItem[1] != null) {
                    giftName = giftItem[1].toString();
                }

                if (giftItem[2] != null && !giftItem[2].toString().equals("")) {
                    giftPrice = Integer.parseInt(giftItem[2].toString());
                }

                if (giftItem[3] != null && !giftItem[3].toString().equals("")) {
                    giftLocalType = Integer.parseInt(giftItem[3].toString());
                }

                if (giftItem[4] != null && !giftItem[4].toString().equals("")) {
                    displayType = Integer.parseInt(giftItem[4].toString());
                }

                // The length checks let shorter lines from older saves load, with missing trailing
                // fields left at their defaults.
                if (giftItem.length >= 6) {
                    if (giftItem[5] != null && !giftItem[5].toString().equals("")) {
                        giftGifType = Integer.parseInt(giftItem[5].toString());
                    }
                }

                if (giftItem.length >= 7) {
                    if (giftItem[6] != null && !giftItem[6].toString().equals("")) {
                        categoryId = Integer.parseInt(giftItem[6].toString());
                    }
                }

                if (giftItem.length >= 8) {
                    if (giftItem[7] != null && !giftItem[7].toString().equals("")) {
                        vip = Integer.parseInt(giftItem[7].toString());
                    }
                }

                if (giftItem.length >= 9) {
                    if (giftItem[8] != null && !giftItem[8].toString().equals("")) {
                        rich = Integer.parseInt(giftItem[8].toString());
                    }
                }

                // Index 9 holds the value saveGiftList wrote from mobileLiveShow, and it decides
                // membership in the "new" lists.
                if (giftItem.length >= 10) {
                    if (giftItem[9] != null && !giftItem[9].toString().equals("")) {
                        newUser = Integer.parseInt(giftItem[9].toString());
                    }
                }

                if (giftItem.length >= 11) {
                    if (giftItem[10] != null && !giftItem[10].toString().equals("")) {
                        isNewUserGift = Integer.parseInt(giftItem[10].toString());
                    }
                }

                if (giftItem.length >= 12) {
                    if (giftItem[11] != null && !giftItem[11].toString().equals("")) {
                        deamonLevel = Integer.parseInt(giftItem[11].toString());
                    }
                }

                if (giftItem.length >= 13) {
                    if (giftItem[12] != null && !giftItem[12].toString().equals("")) {
                        userId = Integer.parseInt(giftItem[12].toString());
                    }
                }

                //特殊礼物处理
                if (map.containsKey(giftId)) {
                    // An override replaces the stored category and makes the gift visible, so a
                    // hidden gift can be surfaced by passing its id.
                    Logger2.debug(TAG, "specialGift=" + giftId);
                    categoryId = map.get(giftId);
                    displayType = 1;
                }

                // userId is not copied onto GiftInfo; it is used only for the category 13 filter
                // below.
                giftInfo = new GiftInfo();
                giftInfo.setGiftId(giftId);
                giftInfo.setGiftPrice(giftPrice);
                giftInfo.setGiftLocalType(giftLocalType);
                giftInfo.setGiftName(giftName);
                giftInfo.setDisplayType(displayType);
                giftInfo.setGiftGifType(giftGifType);
                giftInfo.setGiftCategoryType(categoryId);
                giftInfo.setVipLevel(vip);
                giftInfo.setRichLevel(rich);
                giftInfo.setDesc(sp.getString(giftId + "_desc", ""));
                giftInfo.setIsNewUserGift(isNewUserGift);
                giftInfo.setDeamonLevel(deamonLevel);

                // Hidden gifts skip both the duplicate check and category sorting.
                if (displayType == 0) {
                    giftNoDisplayList.add(giftInfo);
                } else {
                    // The duplicate check covers only the display list; a gift id indexed under
                    // two categories appears once there but in both category lists.
                    if (!containsGiftId(giftId)) {
                        giftDisplayList.add(giftInfo);
                    }

                    // Categories other than 1 to 5, 11, 12 and 13 appear only in the display list.
                    switch (categoryId) {
                        case 1: //热门礼物
                            hotGiftList.add(giftInfo);
                            if (newUser == 1) hotNewGiftList.add(giftInfo);
                            break;
                        case 2: //幸运礼物
                            luckyGiftList.add(giftInfo);
                            if (newUser == 1) luckyNewGiftList.add(giftInfo);
                            break;
                        case 3: //兴趣礼物
                            interestGiftList.add(giftInfo);
                            if (newUser == 1) interestNewGiftList.add(giftInfo);
                            break;
                        case 4: //爱情礼物
                            loveGiftList.add(giftInfo);
                            if (newUser == 1) loveNewGiftList.add(giftInfo);
                            break;
                        case 5: //奢华礼物
                            luxuryGiftList.add(giftInfo);
                            if (newUser == 1) luxuryNewGiftList.add(giftInfo);
                            break;
                        case 11: //IM礼物
                            imGiftList.add(giftInfo);
                            break;
                        case 12: //游戏礼物
                            if (giftInfo.getIsNewUserGift() == 1) {
                                // getUserInfo does not restore is2WeekUser from preferences, so
                                // this check passes only after saveUserInfo has set it in the
                                // current process.
                                UserInfo2 userInfo = CommonDataManager.getUserInfo(context);
                                if (userInfo.is2WeekUser == 1) {
                                    conchGiftList.add(giftInfo);
                                }
                            } else {
                                conchGiftList.add(giftInfo);
                            }
                            break;
                        case 13: //专属礼物
                            if (userId > 0) { //指定专属礼物，只有指定用户能使用
                                // getUserId returns -1 without a cache, so a user-bound gift is
                                // skipped until the profile is loaded.
                                if (CommonDataManager.getUserId() == userId) {
                                    exclusiveGiftList.add(giftInfo);
                                }
                            } else {
                                //非指定用户专属礼物不判断uid，所有用户都可以使用
                                exclusiveGiftList.add(giftInfo);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        } else {
            // After resetGiftLists the display list is always empty here, so a reload with no
            // saved index always falls back to gift.xml.
            if (giftDisplayList.size() == 0) {
                loadGiftXml(context);
            }
        }
        Logger2.debug(LOG_TAG, "SIZE giftDisplayList:" + giftDisplayList.size() + "_giftNoDisplayList:" + giftNoDisplayList.size());
        Logger2.debug(LOG_TAG, "gifts_hot:" + hotGiftList.size() + "_gifts_lucky:" + luckyGiftList.size()
                + "_gifts_interest:" + interestGiftList.size() + "_gifts_love:" + loveGiftList.size() +
                "_gifts_luxury" + luxuryGiftList.size() + "_gifts_game_gifts_conch" +
                conchGiftList.size() + "_gifts_exclusive" + exclusiveGiftList.size() + "_gifts_im" + imGiftList.size());
    }

    /**
     * 判断displayList中id为giftId的礼物是否存在
     */
    private static boolean containsGiftId(int giftId) {
        // Linear scan by id; returns false when the list is null or has no match.
        boolean result = false;
        if (giftDisplayList != null) {
            for (int i = 0; i < giftDisplayList.size(); i++) {
                if (giftDisplayList.get(i).getGiftId() == giftId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 加载并解析内置的gift.xml文件中的礼物
     * @param context	上下文
     */
    public static void loadGiftXml(Context context) {
        // The service's lists replace the static references rather than being copied in, so code
        // holding the old list objects stops seeing updates; the conch, exclusive, IM and "new"
        // lists are left unchanged.
        SaxGiftService service = new SaxGiftService(context, "quavevo/gift.xml");
        service.load();
        giftDisplayList = service.getAllGifts();
        giftNoDisplayList = service.getUncategorizedGifts();
        hotGiftList = service.getCategoryOneGifts();
        luckyGiftList = service.getCategoryTwoGifts();
        interestGiftList = service.getCategoryThreeGifts();
        loveGiftList = service.getCategoryFourGifts();
        luxuryGiftList = service.getCategoryFiveGifts();
        Logger2.debug(LOG_TAG, "解析内置gift.xml文件");
    }

    /**
     * guajiTimes comes from saveUserInfo; getGuajiReward measures it against guajiBase.
     */
    public static int guajiTimes = 0;
    public static int guajiCount = 0;
    public static int guajiBase = 0;
    /**
     * Reward table indexed by guajiTimes minus guajiBase; every offset at or beyond the last index
     * pays the last entry.
     */
    public static final int[] GUAJI_REWARDS = new int[] {
            10, 20, 40, 80, 160, 320, 600, 600, 600, 600
    };

    /**
     * 获取挂机奖励
     *
     * @return 如果可以领取奖励, 则返回领取到的虎币, 否则返回-1
     */
    public static int getGuajiReward() {
        // With guajiBase 3 and guajiTimes 5 the offset 2 gives 40; guajiTimes 20 gives offset 17,
        // which caps at 600; guajiTimes 2 gives offset -1 and thus -1; guajiBase 0 always gives
        // -1.
        int reward = -1;
        if (guajiBase > 0) {
            int offset = guajiTimes - guajiBase;
            if (offset >= GUAJI_REWARDS.length) {
                reward = GUAJI_REWARDS[GUAJI_REWARDS.length - 1];
            } else if (offset >= 0){
                reward = GUAJI_REWARDS[offset];
            }
        }
        return reward;
    }

    /**
     * 初始化giftLists下的数据，重置gift文件所在路径，获取保存在其中的礼物分组列表
     */
    public static void resetGiftLists(Context context) {
        // Creates any missing list and then clears them all, keeping existing list objects so
        // references held elsewhere see the emptied lists.
        if (giftDisplayList == null) {
            giftDisplayList = new ArrayList<GiftInfo>();
        }
        if (giftNoDisplayList == null) {
            giftNoDisplayList = new ArrayList<GiftInfo>();
        }
        if (hotGiftList == null) {
            hotGiftList = new ArrayList<GiftInfo>();
        }
        if (luckyGiftList == null) {
            luckyGiftList = new ArrayList<GiftInfo>();
        }
        if (interestGiftList == null) {
            interestGiftList = new ArrayList<GiftInfo>();
        }
        if (loveGiftList == null) {
            loveGiftList = new ArrayList<GiftInfo>();
        }
        if (luxuryGiftList == null) {
            luxuryGiftList = new ArrayList<GiftInfo>();
        }
        if (conchGiftList == null) {
            conchGiftList = new ArrayList<GiftInfo>();
        }
        if (exclusiveGiftList == null) {
            exclusiveGiftList = new ArrayList<GiftInfo>();
        }
        if (imGiftList == null) {
            imGiftList = new ArrayList<GiftInfo>();
        }
        giftDisplayList.clear();
        giftNoDisplayList.clear();
        hotGiftList.clear();
        luckyGiftList.clear();
        interestGiftList.clear();
        loveGiftList.clear();
        luxuryGiftList.clear();
        conchGiftList.clear();
        exclusiveGiftList.clear();
        imGiftList.clear();

        if (hotNewGiftList == null) {
            hotNewGiftList = new ArrayList<GiftInfo>();
        }
        if (luckyNewGiftList == null) {
            luckyNewGiftList = new ArrayList<GiftInfo>();
        }
        if (interestNewGiftList == null) {
            interestNewGiftList = new ArrayList<GiftInfo>();
        }
        if (loveNewGiftList == null) {
            loveNewGiftList = new ArrayList<GiftInfo>();
        }
        if (luxuryNewGiftList == null) {
            luxuryNewGiftList = new ArrayList<GiftInfo>();
        }
        hotNewGiftList.clear();
        luckyNewGiftList.clear();
        interestNewGiftList.clear();
        loveNewGiftList.clear();
        luxuryNewGiftList.clear();

        // Each URL comes from preferences when a non-empty value is stored, otherwise from the
        // same CDN default as the field initializers, so the fields never stay null.
        SharedPreferences sp = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        //防止pngUrlDir等被设置成null的情况
        if (!sp.getString("pngFilePath", "").equals("")) {
            pngUrlDir = sp.getString("pngFilePath", "");
        } else {
            pngUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/png/";
        }

        if (!sp.getString("swfFilePath", "").equals("")) {
            swfUrlDir = sp.getString("swfFilePath", "");
        } else {
            swfUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/swf/android/";
        }

        if (!sp.getString("gifFilePath", "").equals("")) {
            gifUrlDir = sp.getString("gifFilePath", "");
        } else {
            gifUrlDir = ServerUrls.getCdnUrl()+"images/gift_show_mobile/gif/";
        }

        if (!sp.getString("swfLimitNum", "").equals("")) {
            swfLimitNum = sp.getString("swfLimitNum", "");
        } else {
            swfLimitNum = "10";
        }

        Logger2.debug(LOG_TAG, "pngFilePath>>" + pngUrlDir);
        Logger2.debug(LOG_TAG, "swfFilePath>>" + swfUrlDir);
        Logger2.debug(LOG_TAG, "gifFilePath>>" + gifUrlDir);
        Logger2.debug(LOG_TAG, "swfLimitNum>>" + swfLimitNum);
    }



    /**
     * Keys inside the separate "fruit" preferences file; each mode reads as false until stored.
     */
    private static final String KEY_EXCHANGE_MODE = "exchangeMode";
    private static final String KEY_MUTE_MODE = "muteMode";
    private static final String KEY_GUIDE_MODE = "guideMode";

    public static void setExchangeMode(Context context, boolean check) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_EXCHANGE_MODE, check);
        editor.commit();
    }

    public static boolean isExchangeMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_EXCHANGE_MODE, false);
    }

    public static void setMuteMode(Context context, boolean check) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_MUTE_MODE, check);
        editor.commit();
    }

    public static boolean isMuteMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MUTE_MODE, false);
    }

    public static void setGuideMode(Context context, boolean check) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_GUIDE_MODE, check);
        editor.commit();
    }

    public static boolean isGuideMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_GUIDE_MODE, false);
    }

    public static void setFirstPrizeShown(Context context, int roomId, boolean shown) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("firstPrize_" + roomId, shown);
        editor.commit();
    }

    /**
     * Defaults to true, so a room counts as shown until false is stored for it.
     */
    public static boolean isFirstPrizeShown(Context context, int roomId) {
        SharedPreferences sp = context.getSharedPreferences("fruit", Context.MODE_PRIVATE);
        return sp.getBoolean("firstPrize_" + roomId, true);
    }

    private static final String KEY_BADGE_VERSION = "badgeVersion";
    /**
     * A missing or empty stored version reads as "0".
     */
    public static String getBadgeVersion(Context context) {
        String version = PreferenceHelper.getString3(KEY_BADGE_VERSION, context);
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        return version;
    }

    private static final String KEY_CAR_VERSION = "carVersion";
    public static String getCarVersion(Context context) {
        String version = PreferenceHelper.getString3(KEY_CAR_VERSION, context);
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        return version;
    }

    /**
     * Writes each badge under "badgeId_<id>" as "id_name_desc_getMethod_icon" only when the stored
     * version differs from the incoming one, ignoring case; the version is saved after the loop,
     * so a JSONException partway leaves the old version and the next call writes everything again.
     */
    public static void saveBadgeInfos(JSONObject badgeObject, Context context) {
        try {
            String version = badgeObject.optString("version");
            String defaultVersion = PreferenceHelper.getString3(KEY_BADGE_VERSION, context);
            if (!defaultVersion.equalsIgnoreCase(version)) {
                JSONArray badgeArray = badgeObject.getJSONArray("badgeInfos");
                if (badgeArray.length() > 0) {
                    for (int i = 0; i < badgeArray.length(); i++) {
                        JSONObject object = badgeArray.getJSONObject(i);
                        int id = object.optInt("id");
                        String name = object.optString("name");
                        String desc = object.optString("desc");
                        String getMethod = object.optString("getMethod");
                        // The icon URL is built from the badge id, for id 7 the file "7.png" under
                        // badgePngUrlDir.
                        String icon = badgePngUrlDir + id + ".png";
                        PreferenceHelper.putString("badgeId_" + String.valueOf(id), id + "_" + name + "_" + desc + "_" + getMethod + "_" + icon, context);
                    }
                }
                // An empty badge array still records the new version, so the next call with that
                // version writes nothing.
                PreferenceHelper.putString(KEY_BADGE_VERSION, version, context);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same version-gated scheme as saveBadgeInfos, under "carId_<id>", with a nested getMethod
     * object flattened into "canBuy,gold,days,remark".
     */
    public static void saveCarInfos(JSONObject carObject, Context context) {
        try {
            String version = carObject.optString("version");
            String defaultVersion = PreferenceHelper.getString3(KEY_CAR_VERSION, context);
            if (!defaultVersion.equalsIgnoreCase(version)) {
                JSONArray carArray = carObject.getJSONArray("carInfos");
                if (carArray.length() > 0) {
                    for (int i = 0; i < carArray.length(); i++) {
                        JSONObject object = carArray.getJSONObject(i);
                        int id = object.optInt("id");
                        String name = object.optString("name");
                        String desc = object.optString("desc");
                        // getJSONObject throws when "getMethod" is absent, which ends the loop and
                        // leaves the stored car version unchanged.
                        JSONObject methodObject = object.getJSONObject("getMethod");
                        // An object with canBuy 1, gold 500, days 30 and no remark becomes
                        // "1,500,30,".
                        String getMethod =
                                methodObject.optInt("canBuy") + "," + methodObject.optInt("gold") + "," + methodObject.optInt("days") + "," + methodObject.optString("remark");
                        String icon = carPngBigUrlDir + id + ".png";
                        PreferenceHelper.putString("carId_" + String.valueOf(id), id + "_" + name + "_" + desc + "_" + getMethod + "_" + icon, context);
                    }
                }
                PreferenceHelper.putString(KEY_CAR_VERSION, version, context);
            }
        } catch (JSONException e) {
        }
    }

    private static void deleteGiftFiles(int giftSn) {
        File pngFile = new File(pngDir + giftSn + ".png");
        if (!pngFile.exists())
            pngFile.delete();
        File png32File = new File(png32Dir + giftSn + ".png");
        if (!png32File.exists())
            png32File.delete();
        File swfFile = new File(swfDir + giftSn + ".swf");
        if (!swfFile.exists())
            swfFile.delete();
        File gifFile = new File(gifDir + giftSn + ".gif");
        if (!gifFile.exists())
            gifFile.delete();
    }

    private static final String KEY_LOOT_GIFT_CONFIG = "lootGiftConfig";

    /**
     * Holds the JSON text of the first loot activity entry, or "" when the server sends none.
     */
    public static void setLootGiftConfig(Context context, String config) {
        SharedPreferences sp = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(KEY_LOOT_GIFT_CONFIG, config);
        editor.commit();
    }

    public static String getLootGiftConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("giftLists", Context.MODE_PRIVATE);
        return sp.getString(KEY_LOOT_GIFT_CONFIG, "");
    }

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_EASEMOB_KEY = "easemobKey";

    /**
     * 刷新活动信息（水果机开关、loot礼物）、水果机2开关和IM开关
     */
    public static void refreshActiveInfo(final Context context) {
        // Sends three independent asynchronous requests whose callbacks may arrive in any order;
        // each request uses the cached uid, and two of them ignore failures.
        Logger2.debug(TAG, "-IvpApplication checkActiveInfo");

        // 活动中的礼物
        RtHttpClient httpClient = RtHttpClient.create(context);
        httpClient
                .setObservable(ChannelApi.requestSecond(ApiRequestFactory.typeUidParams(getUserInfo(context).userId), 1091))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleActiveInfo((JSONObject) response);
                    }

                    private void handleActiveInfo(JSONObject response) {
                        // 水果机开关
                        setFruitSwitch(context, response.optInt("isFruitGameOpen") == 1);
                        // The server flag passes through setAristocratAuth's rules, so the sticky
                        // event is posted only when the stored value is 1 after that update.
                        setAristocratAuth(context, response.optInt("isShowBigCustomerReg"));
                        setAristocratAuthUrl(context, response.optString("bigCustomerUrl"));
                        if (getAristocratAuth(context) == 1) {
                            EventBus.getDefault().postSticky(new AristocratAuthBean());
                        }
                        try {
                            // Only the first loot entry is used; its id decides both the stored
                            // config and the folder checked, for example id 5 checks
                            // lootprop/5/5.ExportJson and downloads the zip when it is absent.
                            JSONArray jsonArray = response.optJSONArray("lootActivityConfig");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonObject0 = jsonArray.optJSONObject(0);
                                int lootId = jsonObject0.optInt("id");
                                // 存储到本地
                                setLootGiftConfig(context, jsonObject0.toString());
                                if (FileUtils.exists3(lootPropDir + lootId + "/" + lootId + ".ExportJson") == false) {
                                    downloadLootGift(context, lootId);
                                }
                            } else {
                                // A missing or empty array clears the stored loot config.
                                setLootGiftConfig(context, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        //水果机2
        RtHttpClient client = RtHttpClient.create(context);
        client.setObservable(ChannelApi.requestFourth(ApiRequestFactory.typeUidParams(getUserInfo(context).userId),
                2347)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object response) {
                handleFruit2((JSONObject) response);
            }

            private void handleFruit2(JSONObject response) {
                // Any result other than 1 turns the switch off but leaves the previously stored
                // hosts and login info in place.
                int result = response.optInt("result");
                boolean fruitSwitch = result == 1;
                setFruit2Switch(context, fruitSwitch);
                if (result == 1) {
                    ServerUrls.setFruit2Url(context, response.optString("fruitHost"));
                    ServerUrls.setFruit2LoginUrl(context, response.optString("fruitLoginUrl"));
                    setFruit2LoginInfo(context, response.optString("params"));
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

        //IM开关
        RtHttpClient imClient = RtHttpClient.create(context);
        imClient.setObservable(ChannelApi.requestFourth(ApiRequestFactory.paramsWithUserId(),
                2349)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object response) {
                handleImSwitch((JSONObject) response);
            }

            private void handleImSwitch(JSONObject response) {
                // Token and flag are stored on every response, and the sticky event is posted
                // whether IM is open or closed.
                String imToken = response.optString("imKey");
                setImToken(context, imToken);
                boolean imIsOpen = response.optInt("imIsOpen") == 1;
                setImIsOpen(context, imIsOpen);
                EventBus.getDefault().postSticky(new EventBusBean().getIMSwitchBean());
                if (imIsOpen == true) {
                    // 如果是开启的状态并且没有登录 则进行登录
                    if (ImLoginHelper.getInstance().getStatus() == ImLoginHelper.STATUS.OFFLINE) {
                        ImLoginHelper.getInstance().Login(context);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }


    /**
     * 下载礼物zip文件，并自动解压到目标文件夹
     */
    private static void downloadLootGift(Context context, final int giftSn){
        // Downloads <giftSn>.zip into lootPropDir and, once the downloader reports finished,
        // extracts it into the same folder and deletes the zip whether or not extraction
        // succeeded.
        Logger2.debug(TAG, "downGift>>" + giftSn + ".zip");
        GiftDownloader gd = new GiftDownloader(context, new ResourceLoadListener() {

            @Override
            public void ResLoadFinished() {
                // If the zip is absent when the listener fires, nothing is extracted or deleted.
                if (FileUtils.exists3(lootPropDir + giftSn + ".zip")) {
                    try {
                        ZipUtils.extractZipTo(lootPropDir + giftSn + ".zip", lootPropDir, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new File(lootPropDir + giftSn + ".zip").delete();
                }
            }
        });
        // The single download target and source share the gift id, so refreshActiveInfo's later
        // check for the extracted file decides whether the download runs again.
        FileDownloadInfo fileInfo = new FileDownloadInfo();
        fileInfo.setPath(lootPropDir + giftSn + ".zip");
        fileInfo.setUrl(lootPropUrlDir + giftSn + ".zip");
        fileInfo.setType(1);
        fileInfo.setState(0);

        gd.downloadInfos.add(fileInfo);
        gd.downloadAll();
    }

}
