/*
 * Decides which screen follows the splash and gets the user there. A launch can carry a target: a
 * URI with room_id and area_id, or extras holding roomId or actUrl (see startSplashWithRoom and
 * startSplashWithUrl). When AppFlags.isEnabled() and a target is present, the activity opens the
 * chat room, main page or web page straight away and finishes. Otherwise it asks the server for
 * active info and loads the stored user info, then after a 2 s delay checks the app version. If an
 * update is offered, it shows a dialog, and the dialog's dismissal either continues to autoLogin
 * or finishes the activity. autoLogin picks token login, email/password login or no request, and
 * server replies come back through messageHandler before the user is sent to the main or welcome
 * screen, each of which passes through the first-run guide until that has been seen.
 */
package com.welvidor.natives.ivp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.Constants;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.util.AppFlags;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import app.image.ImageLoader;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import app.support.AnalyticsUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化界面
 */
public class IvpSplashActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = "IvpSplashActivity";

    /**
     * 检查版本
     */
    public static final int MSG_VERSION = 0;

    /**
     * 注册
     */
    public static final int MSG_REGISTER = 1;

    /**
     * 登录
     */
    public static final int MSG_LOGIN = 2;

    /**
     * 启动页广告
     */
    public static final int MSG_STARTUP_AD = 3;

    /**
     * 自动登录遇到错误,主动进入下一个界面
     */
    public static final int MSG_SKIP = -1;

    /**
     * 程序运行中遇到异常
     */
    public static final int MSG_ERROR = -2;

    /**
     * 1代表强制更新,0代表普通更新
     */
    public int updateType = 0;

    /**
     * 直播间号码
     */
    private String roomId;


    /**
     * 活动链接
     */
    private String actUrl;

    /**
     * 活动链接的名称
     */
    private String title;

    /**
     * Set to this in onCreate, so anonymous callbacks and the dialog builder can reach the
     * activity without a qualified this.
     */
    private Activity activity;

    /**
     * Loaded in onCreate before the delayed version check is posted, because checkVersion reads
     * userId and autoLogin and handleLoginResponse read email, password and openId from it.
     */
    private CommonDataManager.UserInfo2 userInfo;

    /**
     * Built and shown by showUpdateDialog, which attaches the dismiss listener that decides
     * whether login continues.
     */
    private Dialog updateDialog;

    private String ratio = "5:5";

    /**
     * Works in two modes: with a non-null intent it only fills that intent and returns without
     * starting anything, so the caller must start it; with null it builds a new intent and starts
     * it here. The hostId, roomId and mediaUrl extras are read back by onCreate (roomId) and by
     * gotoMain (mediaUrl, hostId).
     */
    public static void startSplashWithRoom(Context context, int hostId, String roomId,
            String mediaUrl, Intent intent) {
        if (null != intent) {
            intent.setClass(context, IvpSplashActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("hostId", hostId);
            bd.putString("roomId", roomId);
            bd.putString("mediaUrl", mediaUrl);

            // addFlags keeps any flags already on the caller's intent. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger2.info(TAG, bd.toString());
            intent.putExtras(bd);
        } else {
            Intent intent2 = new Intent();
            intent2.setClass(context, IvpSplashActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("hostId", hostId);
            bd.putString("roomId", roomId);
            bd.putString("mediaUrl", mediaUrl);

            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger2.info(TAG, bd.toString());
            intent2.putExtras(bd);
            context.startActivity(intent2);
        }
    }

    /**
     * 带活动链接启动本界面
     * 
     * @param context The context
     * @param url The url
     * @param title the web activity title
     * @param intent If it is not null, we do not use startActivity.
     */
    public static void startSplashWithUrl(Context context, String url, String title, Intent intent) {
        // Same two modes as startSplashWithRoom. Here setFlags replaces every flag already on the
        // supplied intent with FLAG_ACTIVITY_NEW_TASK alone.
        if (null != intent) {
            intent.setClass(context, IvpSplashActivity.class);
            Bundle bd = new Bundle();
            bd.putString("actUrl", url);
            bd.putString("title", title);
            intent.putExtras(bd);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            Intent intent2 = new Intent();
            intent2.setClass(context, IvpSplashActivity.class);
            Bundle bd = new Bundle();
            bd.putString("actUrl", url);
            bd.putString("title", title);
            intent2.putExtras(bd);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_activity_splash);
        activity = this;

        String scheme = getIntent().getScheme();
        // A non-null scheme means the intent carries a data URI, so the room and area come from
        // its query parameters rather than from extras.
        if (scheme != null) {// Application launched from a URI.
            Logger2.debug(TAG, "scheme:" + scheme);
            Uri uri = getIntent().getData();
            Logger2.debug(TAG, "uri:" + uri.toString());
            roomId = uri.getQueryParameter("room_id");
            if (roomId != null) {
                String areaId = uri.getQueryParameter("area_id");
                // When the link names an area that differs from the stored one, the stored area is
                // switched and the uid and session id are reset. For example, stored area 1 with
                // area_id=2 gives setDivide(2), uid -1 and session id "", so the old area's login
                // is not carried over.
                if (areaId != null && Integer.valueOf(areaId)
                        .intValue() != ProtocolUtils.getDivide(this)) {
                    ProtocolUtils.setDivide(this,
                            Integer.valueOf(uri.getQueryParameter("area_id")).intValue());
                    CommonDataManager.setUid(this, -1);
                    CommonDataManager.setSessionId(this, "");
                }
                // The early return skips analytics setup, the active-info request, the version
                // check and login, so the chat room opens with whatever session is already stored.
                if (AppFlags.isEnabled()) {
                    gotoChatRoom();
                    finish();
                    return;
                }
            } else {
                // A link without room_id leads to the main screen when the flag is on.
                if (AppFlags.isEnabled()) {
                    gotoMain();
                    finish();
                    return;
                }
            }
        } else {
            final Bundle bd = getIntent().getExtras();
            if (bd != null) {
                // roomId is tested before actUrl, so a bundle holding both is treated as a room
                // launch.
                if (bd.containsKey("roomId")) {
                    roomId = bd.getString("roomId");
                    Logger2.debug(TAG, "==> onCreate: |bd=" + bd + "|roomId=" + roomId);
                    if (AppFlags.isEnabled()) {
                        gotoChatRoom();
                        finish();
                        return;
                    }
                } else if (bd.containsKey("actUrl")) {
                    // Clears any room so that only the web target is followed by later navigation.
                    roomId = null;
                    actUrl = bd.getString("actUrl");
                    title = bd.getString("title");
                    if (AppFlags.isEnabled()) {
                        openWebPage();
                        finish();
                        return;
                    }
                }
            }
        }

        // This point is reached when there is no target, or when AppFlags.isEnabled() is false; in
        // the second case the target stays in roomId or actUrl for gotoMain to forward after
        // login.
        AnalyticsUtil.setDebugMode(this);

        // Asynchronous; its reply arrives later on messageHandler as MSG_REGISTER, independent of
        // the version and login chain below.
        checkActiveInfo();

        userInfo = CommonDataManager.getUserInfo(activity);

        Handler handler = new Handler();
        // This Handler is created on the main thread, so CheckVersionTask runs there 2000 ms
        // later, keeping the splash on screen for at least that long before any version dialog or
        // navigation.
        handler.postDelayed(new CheckVersionTask(), 2000);
    }

    private void showStartUpAd() {
        String file = PreferenceHelper.getString2("StartUpAdFile", "", this);
        if (!TextUtils.isEmpty(file)){
            String beginTime = PreferenceHelper.getString3("StartUpAdBeginTime", activity);
            String endTime = PreferenceHelper.getString3("StartUpAdEndTime", activity);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date beginDate = sdf.parse(beginTime);
                Date endDate = sdf.parse(endTime);
                Date nowDate = new Date();
                if (beginDate.getTime() < nowDate.getTime() && endDate.getTime() > nowDate.getTime()){
                    File startup = new File(file);
                    if (startup.exists()){
                        ImageView imageView = (ImageView) findViewById(R.id.iv_startup);
                        imageView.setOnClickListener(this);
                        new ImageLoader.Builder(activity).setFile(startup).setCenterCrop().build().display(imageView);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards actUrl and title unchanged to the web view screen; the caller in onCreate finishes
     * the splash right after.
     */
    private void openWebPage() {
        Logger2.debug(TAG, "==> startWeb: " + actUrl);
        Intent intent = new Intent(this, IvpWebViewActivity.class);
        Bundle bd = new Bundle();
        bd.putString("actUrl", actUrl);
        bd.putString("title", title);
        intent.putExtras(bd);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_startup:
                actUrl = PreferenceHelper.getString3("StartUpAdUrl", this);
                break;
        }
    }

    /**
     * 检测最新的版本
     */
    class CheckVersionTask implements Runnable {

        /**
         * Runs on the main thread through the Handler posted in onCreate.
         */
        @Override
        public void run() {
            Logger2.debug(TAG, "checkVersion!");
            checkVersion();
        }

    }

    /**
     * Sends request 1009 with the user id and the installed version name. A reply whose message is
     * "success" opens the update dialog and defers login to the dialog's dismissal. Any other
     * message goes straight to autoLogin, as does an ApiException. Other errors get the default
     * callback handling and then finish the activity.
     */
    private void checkVersion() {
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestSecond(ApiRequestFactory.oldVersionParams(userInfo.userId, SystemUtils.getAppVersionName(activity)), 1009))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject jo = (JSONObject) o;
                        handleResult(jo);
                    }

                    public void handleResult(JSONObject jo) {
                        try {
                            if (jo.getString("message").equals("success")) {
                                String newVersion = jo.getString("new_version");
                                String versionMsg = jo.getString("version_message");
                                String filePath = jo.getString("file_path");
                                // Stored in the field because the dialog's dismiss listener reads
                                // updateType, not the parameter passed to showUpdateDialog.
                                updateType = jo.getInt("is_update");
                                showUpdateDialog(newVersion, versionMsg, filePath,
                                        updateType);
                                return;
                            }
                        } catch (JSONException e) {
                            IvpSplashActivity.this.finish();
                            e.printStackTrace();
                        }
                        autoLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Routes server-side errors to onResultError, which continues with login,
                        // while other failures end the splash.
                        if (e instanceof ApiException) {
                            onResultError((ApiException) e);
                        } else {
                            super.onError(e);
                            IvpSplashActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        autoLogin();
                    }
                });
    }

    /**
     * Sends request 1091 with the stored user id. The reply is posted as a string to
     * messageHandler, so handleRegisterResponse runs on the main thread. No onError is overridden
     * here, and only handleRegisterResponse in this class writes cachedCount.
     */
    private void checkActiveInfo() {
        Logger2.debug(TAG, "- checkActiveInfo");
        RtHttpClient.create(this).setObservable(ChannelApi.requestSecond(ApiRequestFactory.typeUidParams(CommonDataManager.getUserId()), 1091))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject jo = (JSONObject) o;
                        handleResult(jo);
                    }

                    public void handleResult(JSONObject jo) {
                        String element = jo.toString();
                        Logger2.info(TAG, "==> Get checkActiveInfo Success:" + element);
                        Message message = new Message();
                        message.what = MSG_REGISTER;
                        message.obj = element;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    private void getStartupAd() {
        RtHttpClient.create(this).setObservable(ChannelApi.requestFirst(ApiRequestFactory.fromTypeOnlyParams(), 2188)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object o) {
                JSONObject jo = (JSONObject) o;
                handleResult(jo);
            }

            public void handleResult(JSONObject jo) {
                String element = jo.toString();
                Logger2.info(TAG, "==> Get getStartupAd Success:" + element);
                Message message = new Message();
                message.what = MSG_STARTUP_AD;
                message.obj = element;
                messageHandler.sendMessage(message);
            }
        });
    }

    // 登录逻辑
    private void autoLogin() {
        Logger2.debug(TAG, "- autoLogin");
        // openId alone is enough to attempt login; without it, both password and email must be
        // non-empty.
        if ((userInfo.password.length() > 0 && userInfo.email.length() > 0)
                || (userInfo.openId.length() > 0)) {
            // The empty map is replaced in both branches below.
            HashMap<String, Object> params = new HashMap<>();
            int mode;
            // openId wins even when email and password are also stored, so a third-party account
            // always uses token login (mode 1040) rather than email login (mode 1002).
            if (userInfo.openId.length() > 0) {
                params = ApiRequestFactory.tokenLoginParams("", userInfo.openId, "0", "", CommonDataManager.getThirdType(this));
                mode = 1040;
            } else {
                params = ApiRequestFactory.registerParams(userInfo.email, userInfo.password);
                mode = 1002;
            }
            
            RtHttpClient.create(this).setObservable(ChannelApi.requestSecond(params, mode)).execute(new ResponseCallback() {
                @Override
                public void onNext(Object o) {
                    JSONObject jo = (JSONObject) o;
                    handleResult(jo);
                }

                // A non-empty reply is posted as MSG_LOGIN so handleLoginResponse runs on the main
                // thread; otherwise MSG_SKIP sends the user to the welcome screen.
                public void handleResult(JSONObject jo) {
                    String element = jo.toString();
                    Logger2.info(TAG, "==> Get autoLogin Success:" + element);
                    Message message = new Message();
                    if (element != null && element != "") {
                        message.what = MSG_LOGIN;
                        message.obj = element;
                    } else {
                        message.what = MSG_SKIP;
                    }

                    messageHandler.sendMessage(message);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed login request is posted as MSG_SKIP, leading to the welcome screen,
                    // before the default error handling runs.
                    Message message = new Message();
                    message.what = MSG_SKIP;
                    messageHandler.sendMessage(message);
                    super.onError(e);
                }
            });
        } else if (userInfo.email.length() > 0 && userInfo.accountType == 3) {
            // Reached with an email but no password and no openId. For example, email "a",
            // password "", openId "" and accountType 3 go to the main screen with no request,
            // while accountType 1 in the same state goes to welcome.
            gotoMain();
        } else {
            Logger2.debug(TAG, "- gotoIvpMainActivity, pwd || email || openid is null");
            gotoWelcome();
        }
    }

    private void handleVersionResponse(String jsonData) {
        try {
            JSONObject jo = new JSONObject(jsonData);

            // code为200代表获取接口成功并继续进行下面的操作
            if (jo.getString("code").equals("200")) {
                if (jo.getString("message").equals("success")) {
                    String newVersion = jo.getString("new_version");
                    String versionMsg = jo.getString("version_message");
                    String filePath = jo.getString("file_path");
                    updateType = jo.getInt("is_update");
                    showUpdateDialog(newVersion, versionMsg, filePath, updateType);
                    return;
                }
            } else {// 代表接口请求失败，跳过此步骤进行下一步操作
                Logger2.debug(TAG, "server request faild.");
            }
        } catch (JSONException e) {
            Logger2.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
        // 请求接口失败或者不需要更新则进行下一步操作
        autoLogin();
    }

    /**
     * Only a reply with code "200" updates CommonDataManager.cachedCount from registerType; any
     * other code, or a parse failure, leaves it as it was.
     */
    private void handleRegisterResponse(String jsonData) {
        try {
            JSONObject jo = new JSONObject(jsonData);
            if (jo.getString("code").equals("200")) {
                CommonDataManager.cachedCount = jo.getInt("registerType");
            }
        } catch (JSONException e) {
            Logger2.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    /**
     * The reply and the credentials used for the request are saved together. Any JSONException,
     * whether from parsing or from saveUserInfoDefault inside the try, counts as failure: stored
     * user info is then overwritten with null and empty strings and the user goes to the welcome
     * screen.
     */
    private void handleLoginResponse(String jsonData) {
        boolean loginOk = false;

        try {
            JSONObject jo = new JSONObject(jsonData);
            CommonDataManager.saveUserInfoDefault(activity, jo, userInfo.email,
                    userInfo.password, userInfo.openId);
            loginOk = true;
        } catch (JSONException e) {
            Logger2.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
            loginOk = false;
        }
        if (!loginOk) {
            CommonDataManager.saveUserInfoDefault(activity, null, "",
                    "", "");
            gotoWelcome();
        } else {
            gotoMain();
        }
    }

    private void handleStartUpAdResponse(String jsonData){
        try {
            JSONObject jo = new JSONObject(jsonData);
            String errCode = jo.getString("code");
            if (errCode.equals("200")){
                JSONObject jsonObject = jo.getJSONObject("data");
                final String imgUrl = jsonObject.getString("imgUrl");
                final String url = jsonObject.getString("url");
                final String beginTime = jsonObject.getString("beginTime");
                final String endTime = jsonObject.getString("endTime");
                if (!imgUrl.isEmpty()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File img = ImageLoader.getFile(activity, imgUrl);
                            if (img != null){
                                PreferenceHelper.putString("StartUpAdFile", img.getPath(), activity);
                                PreferenceHelper.putString("StartUpAdUrl", url, activity);
                                PreferenceHelper.putString("StartUpAdBeginTime", beginTime, activity);
                                PreferenceHelper.putString("StartUpAdEndTime", endTime, activity);
                            }
                        }
                    }).start();
                }
            }else if(errCode.equals("201")){
                // 没有启动页广告
                PreferenceHelper.putString("StartUpAdFile", "", activity);
                PreferenceHelper.putString("StartUpAdUrl", "", activity);
                PreferenceHelper.putString("StartUpAdBeginTime", "", activity);
                PreferenceHelper.putString("StartUpAdEndTime", "", activity);
                Logger2.debug(TAG, "handleStartUpAd server 201.");
            } else{
                Logger2.debug(TAG, "handleStartUpAd server error.");
            }
        } catch (JSONException e) {
            Logger2.debug(TAG, "[handleStartUpAd] json exception!");
            e.printStackTrace();
        }
    }


    
    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so it is bound to the main looper and every response handler below runs there. Each what
     * value maps to one handler; unknown values are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_VERSION:
                    handleVersionResponse((String) msg.obj);
                    break;

                case MSG_REGISTER:
                    handleRegisterResponse((String) msg.obj);
                    break;

                case MSG_LOGIN:
                    handleLoginResponse((String) msg.obj);
                    break;

                case MSG_STARTUP_AD:
                    handleStartUpAdResponse((String) msg.obj);
                    break;

                // Used when autoLogin's request fails or returns an empty reply.
                case MSG_SKIP:
                    // 直接进入下一个界面
                    gotoWelcome();
                    break;
                case MSG_ERROR:
                    showToast(getString(R.string.imi_toast_common_net_error));
                    finish();
                    break;

                default:
                    break;

            }
        }
    };



    /**
     * typeForce 1 labels the negative button exit, and any other value labels it cancel. Both
     * buttons only dismiss the dialog, the download button after starting the APK download, so the
     * choice between continuing and quitting is made in the dismiss listener. For example, with
     * is_update 1, tapping download starts the download, dismisses the dialog and finishes the
     * activity.
     */
    private void showUpdateDialog(String newVersion, String updateMsg,
            final String filePath, int typeForce) {
        int cancelString;
        if (typeForce == 1) {
            // 强制更新
            cancelString = R.string.imi_common_button_exit;
        } else {// 普通更新
            cancelString = R.string.imi_common_button_cancel;
        }

        // 显示版本更新的dialog
        updateDialog = new CustomAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.imi_setting_update_title, newVersion))
                .setMessage(activity.getString(R.string.imi_setting_update_msg, updateMsg))
                .setPositiveButton(R.string.imi_common_button_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 自动下载
                                SystemUtils.downloadApk(activity, filePath);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the updateType field, not typeForce, so the outcome depends on the value
                // last set by checkVersion.
                if (updateType == 0) {
                    // 普通更新则直接进行自动登陆操作
                    autoLogin();
                } else {
                    // 一定要更新才能使用
                    activity.finish();
                }
            }
        });
        updateDialog.show();
    }

    /**
     * roomId is forwarded only when it is non-empty, and it is cleared afterwards. Any running
     * RoomLayoutInitActivity.mActivity or IvpFruitActivity.sInstance is finished before the new
     * room screen starts.
     */
    private void gotoChatRoom() {
        Logger2.error(TAG, "==> gotoChatRoom: focus roomid = " + roomId);
        Intent intent = new Intent(this, RoomLayoutInitActivity.class);
        Bundle bd = new Bundle();
        if (null != roomId && !roomId.isEmpty()) {
            bd.putString("roomId", roomId);
        }
        roomId = null;
        intent.putExtras(bd);

        if (null != RoomLayoutInitActivity.mActivity) {
            RoomLayoutInitActivity.mActivity.finish();
        }
        if (null != IvpFruitActivity.sInstance) {
            IvpFruitActivity.sInstance.finish();
        }

        startActivity(intent);
    }

    /**
     * actUrl takes priority over roomId. mediaUrl and hostId are copied from the launch extras
     * only in the room branch. For example, startSplashWithRoom(ctx, 7, "123", url, null) with the
     * flag off leads, after login, to the main screen with roomId "123" and hostId 7. Without
     * launch extras only roomId is passed; when extras exist but lack hostId, Bundle.getInt
     * supplies 0.
     */
    private void gotoMain() {
        Logger2.debug(TAG, "==> gotoMain: focus roomid = " + roomId);
        Intent intent = new Intent();
        Bundle bd = new Bundle();

        intent.setClass(this, IvpMainActivity.class);

        if(!TextUtils.isEmpty(actUrl)) {
            bd.putString("actUrl", actUrl);
            bd.putString("title", title);
        } else if(!TextUtils.isEmpty(roomId)){
            bd.putString("roomId",roomId);
            Bundle b1 = getIntent().getExtras();
            if (null != b1) {
                bd.putString("mediaUrl", b1.getString("mediaUrl"));
                bd.putInt("hostId", b1.getInt("hostId"));
            }
        }

        roomId = null;
        intent.putExtras(bd);
        // May retarget the intent to the guide before it is started, keeping the extras and naming
        // main as the next screen.
        showGuideFirst(intent, "main");
        startActivity(intent);
        finish();
    }

    /**
     * No extras are forwarded, so a pending room or web target is dropped on this path.
     */
    private void gotoWelcome() {
        Intent intent = new Intent();
        intent.setClass(this, IvpWelcomeActivity.class);
        showGuideFirst(intent, "welcome");
        startActivity(intent);
        finish();
    }

    /**
     * Until the first-run guide has been seen (it clears FirstGuide/showGuide), the guide opens
     * instead and goes on to the next screen ("main" or "welcome") with the same extras.
     */
    private void showGuideFirst(Intent intent, String nextActivity) {
        // The default of true means a preference file without the key, as on a fresh install,
        // shows the guide.
        if (getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).getBoolean(Constants.KEY_SHOW_GUIDE, true)) {
            intent.setClass(this, AppGuideMapActivity.class);
            intent.putExtra("nextActivity", nextActivity);
        }
    }

}
