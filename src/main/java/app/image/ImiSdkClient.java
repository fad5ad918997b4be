/*
 * Acts as a process-wide entry point that the host app creates once through init and then uses to
 * send users into live rooms, media play and push screens, and to account screens addressed by
 * package and class name. Room entry shares one gate: a logged-in, authenticated user is refused
 * with a toast, and a negative user id in sdkMode 1 is sent to login. Otherwise any room,
 * fruit-game or live-room activity still held in a static field is finished before the new one
 * starts. Token sync and host checks run through RtHttpClient requests whose callbacks write
 * CommonDataManager or chain to the next request. Media calls are forwarded to an ActivityCallback
 * set beforehand.
 */
package app.image;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobile.IvpHostMediaPushActivity;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.sdk.R;

import request.ChannelApi;
import callback.ActivityCallback;
import callback.AnchorCallback;
import callback.ApiConfig;
import callback.FragmentCallback;
import callback.ShareLauncher;
import callback.StatusCallback;
import app.config.AltApiConfig;
import params.ApiRequestFactory;
import callback.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ImiSdkClient implements ImSdkApi {

    private static final String TAG = "ImiSdkInternal";

    /**
     * Single shared client. Only init creates it, so getInstance throws until init has run.
     */
    private static ImiSdkClient instance;

    /**
     * Package used in every ComponentName the open* methods build. setChannel replaces it.
     */
    private String packageName = "com.welvidor.natives";

    /**
     * Each class name below is paired with packageName to launch a screen by component. A missing
     * target is caught as ActivityNotFoundException and only printed.
     */
    private String activityAuthName = "com.welvidor.natives.ivp.IvpProfileActivity";

    private String activityRechargeName = "com.welvidor.natives.ivp.pay.IvpChooseAmountActivity";

    private String activityMainName = "com.welvidor.natives.ivp.mainpage.IvpMainActivity";

    private String activityLoginName = "com.welvidor.natives.ivp.login.IvpLoginActivity";

    private String activityRegisterName = "com.welvidor.natives.ivp.login.IvpRegisterActivity";

    private String activityBindMobileName = "com.welvidor.natives.ivp.IvpBindMobileActivity";

    private String activitySkillName = "com.welvidor.natives.ivp.mainpage.mine.IvpSkillActivity";

    /**
     * Receives attachFragment calls. It must be set through setFragmentHelper first, or
     * attachFragment throws NullPointerException.
     */
    private FragmentCallback helper;

    /**
     * Target of startMedia, stopMedia, setMediaUrl and attachMedia. Those calls throw
     * NullPointerException until setMediaController has run.
     */
    private ActivityCallback controller;

    /**
     * Set by init, so this is the Application context. That is why launches through it add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Share handler. forwardToCallback does nothing while it is null.
     */
    private ShareLauncher callback;

    /**
     * Written by setAppId and read by getApiConfig. Switching on a null string throws, so setAppId
     * must come before getApiConfig.
     */
    private String appId;

    @Override
    public ImSdkApi setConfig(ShareLauncher callback) {
        // Delegates to the ShareLauncher setter, so the interface call and the direct call store
        // the same field.
        return setCallback(callback);
    }

    public static ImiSdkClient getInstance() {
        // Throws instead of returning null, which makes init a precondition for every getInstance
        // call.
        if (instance == null) {
            throw new NullPointerException("please instance the imisdk in the custom application");
        }
        return instance;
    }

    private ImiSdkClient(Context context) {
        this.context = context;
    }

    /**
     * 根据房间号进入房间 {@link RoomLayoutInitActivity RoomLayoutInitActivity}.
     *
     * @param roomId 房间号
     */
    public void enterRoom(int roomId) {
        // Turns the number into text, for example 1024 into "1024", and reuses the string path.
        enterRoomById(roomId + "");
    }

    /**
     * 根据房间号进入房间 {@link RoomLayoutInitActivity RoomLayoutInitActivity}.
     *
     * @param roomId 房间号
     */
    public void enterRoomById(String roomId) {
        // A positive id that is authenticated is refused, and a negative id in sdkMode 1 goes to
        // login. An id of 0 fails both tests and continues into the room.
        int userId = CommonDataManager.getUserId();
        if (userId > 0 && CommonDataManager.isAuthenticated()) {
            ToastUtils.showToast(context, R.string.imi_hall_not_allowed_to_enter);
            return;
        } else if (userId < 0 && CommonDataManager.sdkMode == 1) {
            openLogin(context);
            return;
        }
        Intent intent = new Intent(context, RoomLayoutInitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        intent.putExtras(bundle);
        // Required because the stored context is the Application context, which has no task of its
        // own to start an activity in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishes any room, fruit-game or base live-room screen still referenced statically, so
        // only the new room screen remains.
        if (RoomLayoutInitActivity.mActivity != null) {
            RoomLayoutInitActivity.mActivity.finish();
        }

        if (IvpFruitActivity.sInstance != null) {
            IvpFruitActivity.sInstance.finish();
        }
        if (IvpBaseLiveRoomActivity.instance != null) {
            IvpBaseLiveRoomActivity.instance.finish();
        }
        context.startActivity(intent);
    }

    /**
     * 启动房间界面 {@link RoomLayoutInitActivity RoomLayoutInitActivity}.
     *
     * @param roomId 房间ID
     * @param type 房间类型
     * @param mediaUrl 媒体地址
     * @param hostId 主播ID
     * @return intent Intent
     */
    public Intent createRoomIntent(Context context, String roomId, int type, String mediaUrl, int hostId) {
        // Builds the intent without starting it, so the caller decides when to launch.
        Intent intent = new Intent();
        // Type 9 hands the empty intent to the media-play helper to fill. Any other type targets
        // RoomLayoutInitActivity with the hostId, roomId and mediaUrl extras.
        if (type == 9) {
            openUserMediaPlayWithIntent(context, hostId, roomId, mediaUrl, intent);
        } else {
            intent.setClass(context, RoomLayoutInitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("hostId", hostId);
            bundle.putString("roomId", roomId);
            bundle.putString("mediaUrl", mediaUrl);
            // SINGLE_TOP lets a room screen already on top receive the intent instead of a second
            // copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Logger2.info(TAG, bundle.toString());
            intent.putExtras(bundle);
        }
        return intent;
    }



    @Override
    public void login(Context context, int type, String userId, int hostId, String mediaUrl) {

        // Passes userId as the room id, 99999 as the limit and no noble invite.
        joinRoomInternal(context, type, userId, hostId, mediaUrl, 99999, false);
    }

    /**
     * 启动房间界面 {@link RoomLayoutInitActivity RoomLayoutInitActivity}.
     *
     * @param roomId 房间ID
     * @param type 房间类型
     * @param mediaUrl 媒体地址
     * @param hostId 主播ID
     * @param limit 限制
     */
    public void joinRoomWithTimeout(Context context, int type, String roomId, int hostId, String mediaUrl, int limit) {
        // Same as login, except that the caller supplies the limit.
        joinRoomInternal(context, type, roomId, hostId, mediaUrl, limit, false);
    }


    /**
     * 启动房间界面 {@link RoomLayoutInitActivity RoomLayoutInitActivity}.
     *
     * @param context Context
     * @param type 房间类型
     * @param roomId 房间ID
     * @param hostId 主播ID
     * @param mediaUrl 地址
     * @param limit 限制
     * @param isNobleInviteOneVone 是否是贵族邀请1V1
     */
    public void joinRoomInternal(Context context, int type, String roomId, int hostId, String mediaUrl, int limit, boolean isNobleInviteOneVone) {
        int userId = CommonDataManager.getUserId();
        // Visitor check: with fromType 1114, a user id of zero or below and a limit above
        // MAX_LOAD_COUNT, a register-or-login dialog replaces entry. login() passes 99999, so
        // visitors hit this check whenever 99999 exceeds MAX_LOAD_COUNT. The dialog needs the
        // context to be an Activity because of the cast.
        if (ProtocolUtils.fromType == 1114 && userId <= 0 && limit > CommonDataManager.MAX_LOAD_COUNT) {
            final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder((Activity) context);
            builder.setTitle(R.string.imi_const_tip_tip)
                    .setMessage(R.string.imi_const_tip_room_full)
                    .setPositiveButton(R.string.imi_common_fast_register, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openRegister(context);
                        }
                    })
                    .setNegativeButton(R.string.imi_common_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLogin(context);
                        }
                    });
            // Returns right after showing the dialog, so the chosen button alone decides the next
            // screen.
            builder.create().show();
            return;
        } else if (userId > 0 && CommonDataManager.isAuthenticated()) {
            ToastUtils.showToast(context, R.string.imi_hall_not_allowed_to_enter);
            return;
        } else if (userId < 0 && CommonDataManager.sdkMode == 1) {
            openLogin(context);
            return;
        }
        // Clears earlier room screens before launching, in the same way as enterRoomById.
        if (RoomLayoutInitActivity.mActivity != null) {
            RoomLayoutInitActivity.mActivity.finish();
        }
        if (IvpFruitActivity.sInstance != null) {
            IvpFruitActivity.sInstance.finish();
        }
        if (IvpBaseLiveRoomActivity.instance != null) {
            IvpBaseLiveRoomActivity.instance.finish();
        }

        // Type 9 opens media play and carries the invite flag. Other types open
        // RoomLayoutInitActivity with only roomId, so hostId and mediaUrl are not sent on that
        // path.
        if (type == 9) {
            openUserMediaPlay(context, hostId, roomId, mediaUrl, isNobleInviteOneVone);
        } else {
            Intent intent = new Intent(context, RoomLayoutInitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }


    }

    /**
     * 初始化应用逻辑
     */
    public static ImSdkApi init(Application app, boolean debuggable) {
        // Logging, protocol debug state, screen metrics and media folders are set up before the
        // instance exists. A repeated call runs these steps again but keeps the first instance and
        // its context.
        Logger2.setEnabled(true);
        ProtocolUtils.setEnabled(app, debuggable);
        initDisplayMetrics(app);
        CommonDataManager.createMediaDirs(app);
        if (instance == null) {
            instance = new ImiSdkClient(app);
        }
        return instance;
    }

    @Override
    public ImSdkApi setAppId(String appId) {
        // ProtocolUtils receives the Application context stored by init, so init must run first.
        ProtocolUtils.init(context, appId);
        this.appId = appId;
        return instance;
    }

    @Override
    public ImSdkApi setChannel(String channelId) {
        // The channel id becomes the package that all later open* ComponentNames point to.
        instance.packageName = channelId;
        return instance;
    }

    @Override
    public ImSdkApi setServerUrl(String serverUrl) {
        instance.activityRechargeName = serverUrl;
        return instance;
    }



    @Override
    public ImSdkApi setDebug(boolean debug) {
        // Applies the debug switch again after init, overriding the debuggable value passed there.
        ProtocolUtils.setEnabled(context, debug);
        return instance;
    }

    /**
     * 设置 fragment
     */
    public void setFragmentHelper(FragmentCallback helper) {
        // Must be called before attachFragment, which forwards straight to this helper.
        this.helper = helper;
    }

    public void attachFragment(Fragment container, Context context, int roomId) {
        // Forwards the container, context and room id unchanged to the helper.
        helper.onFragmentSelected(container, context, roomId);
    }


    @Override
    public void setCallback(String token, StatusCallback callback) {
        // Reuses the stored session when a user id exists, the token equals the saved one and the
        // saved time is under 86,400,000 ms (24 h) old. For example, a token saved 10 h ago
        // reports 0 with no request. Otherwise stored user data is cleared, the new token and the
        // current time are saved, and user info is requested.
        if (CommonDataManager.getUserId() > 0 && token.equals(CommonDataManager.getAccessToken(context))
                && (System.currentTimeMillis() - CommonDataManager.getExpiresIn(context)) < 86400000L) {
            callback.onStatusChanged(0);
            return;
        }
        CommonDataManager.clearUserInfo(context);
        CommonDataManager.setAccessToken(context, token);
        CommonDataManager.setExpiresIn(context, System.currentTimeMillis());
        HashMap<String, Object> params = ApiRequestFactory.accessExpiryParams(token, 1L);
        Logger2.debug(TAG, params.toString());
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestSecond(params, 2314))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object o) {
                        // The response is cast to JSONObject, saved as the user info with empty
                        // extra fields, and status 0 is then reported.
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject jObj) {
                        CommonDataManager.saveUserInfoDefault(context, jObj, "", "", "");
                        callback.onStatusChanged(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports -1 before the base class handles the error. The token and time
                        // saved above stay in place.
                        callback.onStatusChanged(-1);
                        super.onError(e);
                    }
                });
    }

    /**
     * 用户资料 界面
     */
    public void openProfile(Context context, int type, String name) {
        // Like most open* methods here, it returns without launching for channel group three.
        // openChooseAmount has no such check.
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityAuthName);
        intent.setComponent(component);
        Bundle bundle = new Bundle();
        // The type argument travels as the uid extra and name as nickname.
        bundle.putInt("uid", type);
        bundle.putString("nickname", name);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值 界面
     */

    public void openChooseAmount(Context context, String userName, int requestCode) {
        // The cast requires an Activity. The result returns to that activity with requestCode.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityRechargeName);
        intent.setComponent(component);
        // userName is sent under the roomId key.
        intent.putExtra("roomId", userName);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 主界面 界面
     */
    public void openMain(Context context) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        // Requires an Activity context because of the cast.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityMainName);
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册 界面
     */

    public void openRegister(Context context) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }

        // Requires an Activity context. No task flag is added, unlike openLogin.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityRegisterName);
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void openLogin(Context context) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets the Application context open login, which enterRoomById and checkRoomEntry
        // rely on when they are called through the stored context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName component = new ComponentName(instance.packageName, activityLoginName);
        intent.setComponent(component);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void openLoginDivide(Context context, boolean divide) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName component = new ComponentName(instance.packageName, activityLoginName);
        intent.setComponent(component);
        // The divideEnable extra carries the divide flag to the login screen.
        intent.putExtra("divideEnable", divide);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openLoginForResultDivide(Context context, int requestCode, boolean divide) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        // The for-result variant needs an Activity so the result can come back with requestCode.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityLoginName);
        intent.setComponent(component);
        intent.putExtra("divideEnable", divide);
        try {
            activity.startActivityForResult(intent,requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openLoginForResult(Context context, int requestCode) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        // The same as openLoginForResultDivide without the divideEnable extra.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityLoginName);
        intent.setComponent(component);
        try {
            activity.startActivityForResult(intent,requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openBindMobile(Context context) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        // Requires an Activity context because of the cast.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activityBindMobileName);
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openSkill(Context context) {
        if (SystemUtils.isChannelGroupThree()) {
            return;
        }
        // Requires an Activity context because of the cast.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ComponentName component = new ComponentName(instance.packageName, activitySkillName);
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化屏幕宽高
     */
    private static void initDisplayMetrics(Context context) {
        // Copies pixel height, width and density into static CommonDataManager fields so that
        // other code can read them without a Context.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        CommonDataManager.screenHeight = dm.heightPixels;
        CommonDataManager.screenWidth = dm.widthPixels;
        CommonDataManager.screenScale = dm.density;
    }

    /**
     * 设置 回调 接口
     *
     * @return instance
     */
    public ImiSdkClient setCallback(ShareLauncher callback) {
        this.callback = callback;
        // Returns instance. Since only init constructs the class, this is the same object.
        return instance;
    }

    /**
     * 转发给 接口
     */
    public void forwardToCallback(Activity activity, String title, String shortTitle, String content, String imgUrl, int type) {
        // Shares are silently dropped when no launcher was set.
        if (callback != null) {
            callback.share(activity, title, shortTitle, content, imgUrl, type);
        }
    }

    @Override
    public boolean isInitialized() {
        // Reflects whether the stored user is a host (userType 1), not whether init() has run.
        return CommonDataManager.getUserInfo(context).userType == 1;
    }

    public void verifyAndEnter(final Context context, final AnchorCallback callback) {


        // First request, built from the stored user's id. Its response content is not read: each
        // successful response moves on to checkLiveStatus, and errors stay with the base callback.
        HashMap<String, Object> params = ApiRequestFactory.typeUidParams(CommonDataManager.getUserInfo(context).userId);

        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(params, 2198))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject jObj) {
                        checkLiveStatus(context, callback);
                    }
                });
    }

    private boolean checkPermissions() {

        PackageManager pm = context.getPackageManager();
        // 检查录音权限
        boolean audioPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.RECORD_AUDIO, "packageName"));
        if (audioPermission) {
            ToastUtils.showToast(context, R.string.imi_allow_broadcast_audio);
            return false;
        }
        // 检查摄像头权限
        boolean videoPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.CAMERA, "packageName"));
        if (videoPermission) {
            ToastUtils.showToast(context, R.string.imi_allow_broadcast_video);
            return false;
        }
        return true;
    }

    @Override
    public void initContext(Context context) {
        // Passes a null callback, so a successful check chain ends in start() opening the push
        // screen.
        verifyAndEnter(context, null);

    }

    private void checkLiveStatus(final Context context, final AnchorCallback anchorCallBack) {
        // Second request of the chain. It uses the id from getUserId, while the first request used
        // the stored user info.
        int uid = CommonDataManager.getUserId();

        HashMap<String, Object> params = ApiRequestFactory.userIdParams(uid);
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(params, 2204))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject jObj) {
                        // optInt returns 0 when the key is missing, so a missing field counts as
                        // not live on the web.
                        int onLine = jObj.optInt("isWebLive");
                        if (onLine == 1) {
                            ToastUtils.showToast(context, R.string.imi_live_mobile);
                            return;
                        }
                        // A supplied callback takes over instead of the push screen. Only a null
                        // callback leads to start().
                        if (anchorCallBack != null) {
                            anchorCallBack.onSuccess();
                            return;
                        }
                        start(context);
                    }
                });

    }

    /**
     * 媒体 参数.
     */
    public ImiSdkClient setMediaController(ActivityCallback controller) {
        // Immediately pushes the current logging switch to the new controller. Passing null throws
        // here.
        this.controller = controller;
        controller.onToggle(Logger2.isLoggingEnabled());
        return instance;
    }

    /**
     * 启动 本体.
     */
    public void startMedia() {
        // Forwards to the controller, which must already be set.
        controller.onShow();
    }

    /**
     * 停止 本体.
     */
    public void stopMedia() {
        controller.onDismiss();
    }

    /**
     * 设置 URL.
     */
    public void setMediaUrl(String url) {
        controller.onMessage(url);
    }

    /**
     * 绑定 Activity.
     */
    public void attachMedia(Activity container) {
        controller.onAttach(container);
    }

    @Override
    public void start(Context context) {
        // Opens the push screen with the user's mobile room id, user id and upload URL.
        IvpHostMediaPushActivity.start2(
                context,
                CommonDataManager.getUserInfo(context).roomId,
                CommonDataManager.getUserId(),
                CommonDataManager.getUserInfo(context).mediaUpUrl
        );

    }

    /**
     * 启动播放房间界面 {@link IvpUserMediaPlayActivity IvpUserMediaPlayActivity}.
     *
     * @param context  Context
     * @param userId   用户iD
     * @param name     房间ID
     * @param mediaUrl 媒体URL
     */
    private void openUserMediaPlay(Context context, int userId, String name, String mediaUrl, boolean isInviteOnVone) {
        // Passes the room name and the invite flag straight through to the play screen's own
        // starter.
        IvpUserMediaPlayActivity.start(context, userId, name, mediaUrl, isInviteOnVone);
    }

    /**
     * 启动播放房间界面 {@link IvpUserMediaPlayActivity IvpUserMediaPlayActivity}.
     *
     * @param context  Context
     * @param userId   用户iD
     * @param name     房间ID
     * @param mediaUrl 媒体URL
     * @param intent   Intent
     */
    private void openUserMediaPlayWithIntent(Context context, int userId, String name, String mediaUrl, Intent intent) {
        // Lets the play screen fill the caller's intent rather than starting anything itself.
        IvpUserMediaPlayActivity.startWithIntent(context, userId, name, mediaUrl, intent);
    }
    /**
     * 检查是否不能进入房间，不能进入时返回 true
     */
    public boolean checkRoomEntry(Context context) {

        // The same gate and cleanup as joinRoomInternal, without the visitor dialog. It suits
        // callers that launch their own room screen: true means stop, and false means the old
        // screens were finished and entry may proceed.
        int userId = CommonDataManager.getUserId();
        if (userId > 0 && CommonDataManager.isAuthenticated()) {
            ToastUtils.showToast(context, R.string.imi_hall_not_allowed_to_enter);
            return true;
        } else if (userId < 0 && CommonDataManager.sdkMode == 1) {
            openLogin(context);
            return true;
        }
        if (RoomLayoutInitActivity.mActivity != null) {
            RoomLayoutInitActivity.mActivity.finish();
        }
        if (IvpFruitActivity.sInstance != null) {
            IvpFruitActivity.sInstance.finish();
        }
        if (IvpBaseLiveRoomActivity.instance != null) {
            IvpBaseLiveRoomActivity.instance.finish();
        }
        return false;
    }

    @Override
    public ApiConfig getApiConfig() {
        // Only the one listed app id yields AltApiConfig. Any other id returns null, so callers
        // must handle null.
        switch (appId){
            case "223514927":
               return new AltApiConfig();
        }
        return null;
    }

}
