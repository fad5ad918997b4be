/*
 * Runs the host's side of a live broadcast. It starts on a prepare panel with a title field and
 * share buttons. After SDK verification it probes the microphone, starts camera publishing to
 * mMediaUrl and plays a 3-2-1 countdown. It sends start commands through chatFmsClient and reports
 * room state every 10 seconds. The pushing and streamCreated flags carry state between the
 * lifecycle callbacks, the heartbeat and the click handler. The exit button, an off-hook call and
 * some uncaught exceptions run the same three-step ending: stop command, publisher stop, then the
 * finish layout with statistics fetched from the server.
 */
package com.welvidor.natives.ivp.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import callback.AnchorCallback;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ChannelApi;
import app.image.ImSdk;
import app.image.ImSdkApi;
import app.image.ImiSdkClient;
import app.gift3.CleanSenseManager;
import chat.ChatService;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.bean.MobStatisticBean;
import com.welvidor.natives.ivp.mobile.ui.OverflowPopupMenu;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 主播视频推流
 */
public class IvpHostMediaPushActivity extends IvpBaseLiveRoomActivity {

    /**
     * Log tag used by every Logger2 call in this class.
     */
    private static String TAG6 = "IvpHostMediaPushActivity";

    /**
     * Torch state shown in the overflow menu; reset to false when the camera is switched or when
     * onStop finds the app in the background.
     */
    private boolean flashOn;
    /**
     * Only toggled by the beauty menu item and handed to OverflowPopupMenu; nothing else in this
     * class reads it.
     */
    private boolean beautyOn;

    // 视频高度
    private int videoHeight = 720;
    // 视频宽度
    private int videoWidth = 1280;
    // 编码使用的宽度
    private int encodeWidth = 640;
    // 编码使用的高度
    private int encodeHeight = 368;

    /**
     * Set false in onStop when the app leaves the foreground or the screen is off, and set back
     * true in onResume; each change calls setupMoreMenu so the server gets state 2 (foreground) or
     * 1 (background).
     */
    private boolean inForeground = true;

    /**
     * Pre-decremented before indexing, so starting from 3 it shows digitResIds[2], [1], [0] and
     * stops at 0; it is never reset, so the countdown plays once per activity instance.
     */
    private int countdown = 3;
    /**
     * Ordered 1, 2, 3 so that index countdown - 1 after the decrement matches the digit shown.
     */
    private int[] digitResIds = {R.drawable.ivp_live_room_start_push_digit_1, R.drawable.ivp_live_room_start_push_digit_2, R.drawable.ivp_live_room_start_push_digit_3};

    /**
     * Created in doEvent; later methods dereference it without a null check, so they rely on
     * doEvent having run.
     */
    private CameraPublisher pusher;
    private ImageView closeBtn;
    private ImageView shareWechatBtn;
    private ImageView shareQqBtn;
    private ImageView shareQzoneBtn;
    private ImageView shareCircleBtn;
    private EditText titleEdit;
    private Button goButton;
    private TextView viewersText;
    private TextView goldsText;
    private ImageView digitImage;

    private String title;
    /**
     * Set in startAndCreateStream and cleared in fetchHonorAndShow, so each start command is
     * followed by at most one stop command.
     */
    private boolean streamCreated;// 流是否创建
    /**
     * True from checkNewUserWelfare until playFollowAnimation; gates camera open/close on
     * resume/pause and the heartbeat request in setupMoreMenu.
     */
    private boolean pushing;
    /**
     * Saved before the custom handler is installed, restored in onDestroy, and used to forward
     * exception types the custom handler does not treat.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Holds the running countdown animation so onDestroy can remove its listeners and cancel it
     * before onAnimationEnd chains another step.
     */
    private AnimatorSet animator;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the screen be launched from a non-Activity context; the three
     * values go in as extras under these keys.
     */
    public static void start2(Context context, String roomId, int anchorId, String mediaUrl) {
        Intent i = new Intent(context, IvpHostMediaPushActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("roomId", roomId);
        i.putExtra("hostId", anchorId);
        i.putExtra("mediaUrl", mediaUrl);
        context.startActivity(i);
    }


    @Override
    public void getViewReference() {
        super.getViewReference();

        // A ViewStub can be inflated only once, so this method must not run twice on the same
        // layout.
        unusedStub = (ViewStub) findViewById(R.id.live_room_host_prepare_stub);
        keyboardPanelView = unusedStub.inflate();
        // The keyboard layout is looked up inside the inflated panel; the other views are found
        // from the activity because the panel is now part of its hierarchy.
        prepareKeyboardLayout = (RelativeLayout) keyboardPanelView.findViewById(R.id.ivp_live_prepare_keybord);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        shareWechatBtn = (ImageView) findViewById(R.id.share_wechat);
        shareQqBtn = (ImageView) findViewById(R.id.share_qq);
        shareQzoneBtn = (ImageView) findViewById(R.id.share_qzone);
        shareCircleBtn = (ImageView) findViewById(R.id.share_circle);
        titleEdit = (EditText) findViewById(R.id.start_broadcast_title_edt);
        goButton = (Button) findViewById(R.id.ivp_live_btn_go);
        viewersText = (TextView) findViewById(R.id.ivp_live_finish_person);
        goldsText = (TextView) findViewById(R.id.ivp_live_finish_beans);
        digitImage = (ImageView) findViewById(R.id.iv_start_push_digit);
    }

    @Override
    public void doEvent() {
        super.doEvent();

        // All these views route to this activity's onClick.
        cameraButton.setOnClickListener(this);
        shareWechatBtn.setOnClickListener(this);
        shareQqBtn.setOnClickListener(this);
        shareQzoneBtn.setOnClickListener(this);
        shareCircleBtn.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        goButton.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // INVISIBLE hides the share row but keeps its space in the layout.
        if (SystemUtils.isChannelGroupOne()) {
            findViewById(R.id.share_ll).setVisibility(View.INVISIBLE);
        }

        // Hidden while preparing; initHeartHandler makes both visible once publishing has started.
        liveRoomContainer.setVisibility(View.GONE);
        actionControlView.setVisibility(View.GONE);
        ScreenUtil.setViewSize(keyboardPanelView, 0, ScreenUtil.getScreenHeight(this));

        giftButton.setVisibility(View.GONE);
        firstChargeButton.setVisibility(View.GONE);
        newNobleButton.setVisibility(View.GONE);

        playMediaFrame.setVisibility(View.GONE);
        mediaSurfaceView.setBackgroundResource(0);

        // Preview width comes from the visible display frame and height from screen height minus
        // the status bar, e.g. a 1080-wide frame on a 1920-high screen with a 72 px status bar
        // gives 1080x1848.
        Rect outRect = new Rect();
        mediaSurfaceView.getWindowVisibleDisplayFrame(outRect);
        int screen_width = Math.abs(outRect.width()); // 全屏宽度
        int screen_height = ScreenUtil.getScreenHeight(this)
                - ScreenUtil.getStatusBarHeight(this); // 全屏高度

        Logger2.debug(TAG6, "==> screen_width = " + screen_width);
        Logger2.debug(TAG6, "==> screen_height = " + screen_height);

        FrameLayout.LayoutParams pre_lp = new FrameLayout.LayoutParams(
                screen_width, screen_height);

        mediaSurfaceView.setLayoutParams(pre_lp);

        // The preview is set to the 1280x720 fields; the encoder gets encodeHeight and then
        // encodeWidth, i.e. 368 and 640.
        pusher = new CameraPublisher();
        pusher.setPreviewSize(videoWidth, videoHeight);
        pusher.setEncoderParams(encodeHeight, encodeWidth);
        pusher.attachPreview(mediaSurfaceView);

        pusher.stopEncoding();
        Logger2.debug(TAG6, "==> swithToSoftEncoder ");

        // None of these callbacks changes the activity's state; they only log or do nothing.
        pusher.setEncoderListener(new ChatService.ChatCallback() {


            @Override
            public void onChatServiceConnecting(String arg0) {
                Logger2.info(TAG6, " onChatServiceConnecting");
            }

            @Override
            public void onConnectResult(String arg0) {
                Logger2.info(TAG6, " onConnectResult");
            }

            @Override
            public void onDisconnect(String arg0) {
            }

            @Override
            public void onRtmpStarted(String arg0) {
            }

            @Override
            public void onRtmpStopped(String arg0) {
                Logger2.info(TAG6, " onRtmpStopped");
            }

            @Override
            public void onRtmpDisconnected(String arg0) {
                Logger2.info(TAG6, " onRtmpDisconnected");
            }

            @Override
            public void onDynamicBitrate(double arg0) {
            }

        });
        // Replaces the process-wide default handler, so any thread without its own handler reports
        // uncaught exceptions here.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger2.info(ex.getMessage());
                ex.printStackTrace();
                // A message containing "Network is weak" is logged and then dropped. IOException
                // and IllegalStateException give a disconnect toast and run the ending sequence.
                // NullPointerException gives a generic error toast and the same sequence. Any
                // other type goes to the saved handler, if there is one.
                if (ex.getMessage() == null || !ex.getMessage().contains("Network is weak")) {
                    if (ex instanceof IOException
                            || ex instanceof IllegalStateException) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The isFinishing check keeps an exception that arrives after
                                // finish() from rerunning the ending sequence.
                                if (!isFinishing()) {
                                    showToast(R.string.imi_live_net_disconnect_tip);
                                    fetchHonorAndShow();
                                    playFollowAnimation();
                                    initGiftStarDialog();
                                }
                            }
                        });

                    } else if (ex instanceof NullPointerException) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    showToast(R.string.imi_live_error_tip);
                                    fetchHonorAndShow();
                                    playFollowAnimation();
                                    initGiftStarDialog();
                                }
                            }
                        });

                    } else if (defaultExceptionHandler != null) {
                        defaultExceptionHandler.uncaughtException(thread, ex);
                    }
                }
            }
        });
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from the background reports the foreground state right away instead of
        // waiting for the next heartbeat.
        if (!inForeground) {
            inForeground = true;
            setupMoreMenu();
        }

        // Reopens the camera released in onPause, but only while a broadcast is running.
        if (pushing) {
            pusher.openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera while paused; onResume reopens it under the same pushing condition.
        if (pushing) {
            pusher.closeCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // If finishing, only the stop command is sent; otherwise, when the app is backgrounded or
        // the screen is off, the flash flag is cleared and the background state is reported.
        if (isFinishing()) {
            fetchHonorAndShow();
        } else {
            boolean screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
            if (!SystemUtils.isAppInForeground(IvpHostMediaPushActivity.this) || !screenOn) {
                inForeground = false;
                flashOn = false;
                setupMoreMenu();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the saved handler so the custom one, which refers to this activity, stops
        // receiving exceptions.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        // Without this, heartbeatRunnable would keep reposting itself every 10 seconds after
        // destruction.
        handler.removeCallbacks(heartbeatRunnable);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        // Stops the publisher whether or not a broadcast was running.
        playFollowAnimation();
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void refreshUi() {
        // Delegates entirely to rtmpHandler with message 0.
        rtmpHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // setInputVisible(true) while the menu is open; the dismiss listener reverts it to false.
        if (viewId == R.id.camera_btn) {
            setInputVisible(true);
            OverflowPopupMenu popupMenu = new OverflowPopupMenu(this, pusher.getCameraCount(), flashOn, beautyOn, this);
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setInputVisible(false);
                }
            });
            popupMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (viewId == R.id.menu_live_flash) {
            // Flash toggles only when getCameraId() differs from CAMERA_FACING_FRONT; otherwise
            // the click does nothing.
            if (pusher.getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flashOn = !flashOn;
                pusher.setFlashOn(flashOn);
            }
        } else if (viewId == R.id.menu_live_camera_toggle) {
            // Cycles through the cameras, e.g. with 2 cameras id 0 goes to 1 and id 1 goes to
            // (1+1)%2 = 0; the flash flag is reset for the new camera.
            if (pusher.getCameraCount() > 0) {
                pusher.switchCamera((pusher.getCameraId() + 1) % pusher.getCameraCount());
                flashOn = false;
            }
        } else if (viewId == R.id.menu_live_beauty) {
            beautyOn = !beautyOn;
        } else {
            // The four menu items above return without calling super.onClick; every other view
            // ends in super.onClick after the handling here.
            if (viewId == R.id.share_wechat) {

                // The four share buttons pass the same URL, title with nickname, description and
                // avatar; only the final integer differs (2, 3, 0, 1).
                ImiSdkClient.getInstance().forwardToCallback(this, ServerUrls.getWebUrl(CommonDataManager.getUserInfo(this).userId, true),
                        getString(R.string.imi_live_room_share_title, CommonDataManager.getUserInfo(this).nickName),
                        getString(R.string.imi_live_room_share_des), CommonDataManager.getUserInfo(this).avatarUrl, 2);

            } else if (viewId == R.id.share_circle) {

                ImiSdkClient.getInstance().forwardToCallback(this, ServerUrls.getWebUrl(CommonDataManager.getUserInfo(this).userId, true),
                        getString(R.string.imi_live_room_share_title, CommonDataManager.getUserInfo(this).nickName),
                        getString(R.string.imi_live_room_share_des), CommonDataManager.getUserInfo(this).avatarUrl, 3);

            } else if (viewId == R.id.share_qq) {

                ImiSdkClient.getInstance().forwardToCallback(this, ServerUrls.getWebUrl(CommonDataManager.getUserInfo(this).userId, true),
                        getString(R.string.imi_live_room_share_title, CommonDataManager.getUserInfo(this).nickName),
                        getString(R.string.imi_live_room_share_des), CommonDataManager.getUserInfo(this).avatarUrl, 0);

            } else if (viewId == R.id.share_qzone) {

                ImiSdkClient.getInstance().forwardToCallback(this, ServerUrls.getWebUrl(CommonDataManager.getUserInfo(this).userId, true),
                        getString(R.string.imi_live_room_share_title, CommonDataManager.getUserInfo(this).nickName),
                        getString(R.string.imi_live_room_share_des), CommonDataManager.getUserInfo(this).avatarUrl, 1);

            } else if (viewId == R.id.close_btn) {
                // After finish(), onStop sees isFinishing and sends the stop command, and
                // onDestroy stops the publisher.
                finish();
            } else if (viewId == R.id.ivp_live_btn_go) {
                // 点击"打开直播"
                unregisterDateReceiver();
            } else if (viewId == R.id.iv_mob_exit) {
                // Ending order: stop command if a stream exists, then stop the publisher, then
                // show the finish layout and statistics.
                fetchHonorAndShow();
                playFollowAnimation();
                initGiftStarDialog();
            }

            super.onClick(view);
        }
    }

    /**
     * Acts only when the SDK instance is an ImiSdkClient; a successful verifyAndEnter starts the
     * broadcast through initHeartHandler, and any other SDK type does nothing.
     */
    private void unregisterDateReceiver() {
        ImSdkApi imSdkApi = ImSdk.getInstance();
        if (imSdkApi instanceof ImiSdkClient) {
            ((ImiSdkClient) imSdkApi).verifyAndEnter(this, new AnchorCallback() {
                @Override
                public void onSuccess() {
                    initHeartHandler();
                }
            });

        }
    }

    private void initHeartHandler() {
        // Without a positive uid the broadcast is not started and the prepare panel stays.
        if (getUid() <= 0) {
            return;
        }
        title = titleEdit.getText().toString().trim();

        // Microphone probe: the minimum buffer for 44.1 kHz stereo 16-bit PCM is doubled and an
        // AudioRecord is built; STATE_UNINITIALIZED aborts with a toast. The recorder is released
        // in both branches because it serves only as a check.
        int bs;
        AudioRecord ar;
        bs = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        bs *= 2;

        ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                bs);
        if (ar.getState() == AudioRecord.STATE_UNINITIALIZED) {
            showToast(R.string.imi_live_mic_not_support);
            ar.release();
            return;
        } else {
            ar.release();
        }

        // If publishing cannot start, the toast is shown and the UI stays on the prepare panel.
        if (!pusher.startPublishing(mMediaUrl)) {

            showToast(R.string.imi_live_video_camera_not_support);
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        // The room overlay and controls hidden in doEvent become visible only after publishing
        // succeeded.
        liveRoomContainer.setVisibility(View.VISIBLE);
        actionControlView.setVisibility(View.VISIBLE);

        setupGiftPlayback();


        keyboardPanelView.setVisibility(View.GONE);
        // skipKeyboardFlag is set only when the keyboard is showing as the panel is hidden.
        if (keyBoardState.isShowKeyBoard) {
            skipKeyboardFlag = true;
        }

        // 开播倒计时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The countdown begins 500 ms later, while checkNewUserWelfare below runs at once,
                // so stream commands can go out before the countdown ends.
                showPrivateChatDialog();
            }
        }, 500);
        checkNewUserWelfare();
    }

    /**
     * Builds the finish screen. It sets the clean state to FINISH, dismisses open dialogs,
     * releases mRoomC2dxUtils and swaps the prepare panel for finishBroadcastLayout. It then
     * requests statistics with code 2193.
     */
    private void initGiftStarDialog() {
        CleanSenseManager.getInstance().setState(CleanSenseManager.CleanState.FINISH);
        if (userDialog != null) {
            userDialog.dismiss();
        }
        if (hostDialog != null) {
            hostDialog.dismiss();
        }
        mRoomC2dxUtils.release();

        keyboardPanelView.setVisibility(View.GONE);
        finishBroadcastLayout.setVisibility(View.VISIBLE);

        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestFourth(ApiRequestFactory.userEmceeParams(
                                getUid(), CommonDataManager.getUserInfo(this).userId), 2193))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        // The response is cast to JSONObject and re-parsed by Gson into
                        // MobStatisticBean.
                        JSONObject backJson = (JSONObject) response;
                        Gson gson = new Gson();
                        MobStatisticBean bean = gson.fromJson(
                                backJson.toString(), MobStatisticBean.class);
                        showStatistics(bean);
                    }
                });
    }

    /**
     * Colours only the number red: with 1234 viewers the text is "1234人看过" and the span covers
     * 0..4; with 56 golds the text is "收获56金豆" and the span covers 2..4, after the two-character
     * prefix.
     */
    private void showStatistics(MobStatisticBean bean) {
        SpannableString ss = new SpannableString(bean.getViewers() + "人看过");
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ("" + bean.getViewers()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewersText.setText(ss);
        ss = new SpannableString("收获" + bean.getGolds() + "金豆");
        ss.setSpan(new ForegroundColorSpan(Color.RED), 2,
                ("" + bean.getGolds()).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goldsText.setText(ss);
    }

    /**
     * Marks the broadcast as running, sends the start commands only if the server is already
     * connected and no stream exists yet, and schedules the first heartbeat 10 seconds out.
     */
    public void checkNewUserWelfare() {
        Logger2.debug(TAG6, "start push:" + mMediaUrl);
        pushing = true;
        if (isServerConnected && !streamCreated) {
            startAndCreateStream();
        }
        handler.postDelayed(heartbeatRunnable, 10 * 1000);
    }

    /**
     * An off-hook state runs the full ending sequence; idle and ringing are only logged.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger2.debug(TAG6, "onCallStateChanged ,CALL_STATE_IDLE");


                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:


                    fetchHonorAndShow();
                    playFollowAnimation();
                    initGiftStarDialog();

                    Logger2.debug(TAG6, "onCallStateChanged ,CALL_STATE_OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:


                    Logger2.debug(TAG6, "onCallStateChanged ,CALL_STATE_RINGING");
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    /**
     * Created with the activity on the main thread, so heartbeat ticks run on the UI thread.
     */
    private Handler handler = new Handler();

    // 每10秒发送一次心跳
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick calls setupMoreMenu, which does nothing unless pushing, and reposts
            // itself; only removeCallbacks in onDestroy ends the loop.
            setupMoreMenu();
            handler.postDelayed(this, 10000L);
        }
    };

    /**
     * Clearing pushing also turns later heartbeats and the resume/pause camera calls into no-ops.
     */
    private void playFollowAnimation() {
        Logger2.error(TAG6, "StopPush");

        pusher.stop();
        pushing = false;
    }

    /**
     * Sends startBroad with the uid and the title, which fills the rtmpurl parameter, then
     * requests stream creation with the uid and nickname.
     */
    private void startAndCreateStream() {
        Logger2.debug(TAG6, "startAndCreateStream!!!!");
        sendBroadcastCmd(true, String.valueOf(getUid()), title);
        sendUserInfo(String.valueOf(getUid()), getUserInfo().nickName);
        streamCreated = true;
    }

    /**
     * The streamCreated check means repeated ending paths, such as the exit button followed by
     * onStop, send only one stop command.
     */
    private void fetchHonorAndShow() {
        if (streamCreated) {// 如果流已经创建，发送停止播放
            Logger2.debug(TAG6, "StopVideoCmd!!!!");
            sendBroadcastCmd(false, String.valueOf(getUid()), "");
            streamCreated = false;
        }

    }

    /**
     * 发送开始或停止播放命令
     */
    private void sendBroadcastCmd(boolean isStart, String strCamId, String rtmpurl) {
        // isStart picks "startBroad", otherwise "stopBroad"; the stop caller passes an empty
        // string as the third argument.
        String strCmd = "";
        if (isStart)
            strCmd = "startBroad";
        else
            strCmd = "stopBroad";
        chatFmsClient.requestVideoStartAndStop(strCamId, strCmd, rtmpurl);

    }

    /**
     * The only caller passes the host's nickname as the rtmpurl argument.
     */
    private void sendUserInfo(String strCamId, String rtmpurl) {
        chatFmsClient.requestCreateStream(strCamId, rtmpurl);
    }

    /**
     * While pushing, posts the room id with state 2 in the foreground or 1 in the background under
     * code 2194; the response is ignored.
     */
    private void setupMoreMenu() {
        if (!pushing) {
            return;
        }

        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.typeRoomParams(mRoomId, inForeground ? 2 : 1), 2194))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object arg0) {
                    }
                });
    }

    /**
     * Steps the countdown by recursion from onAnimationEnd. From 3 it shows digit 3, then 2, then
     * 1, 800 ms each. When countdown reaches 0, the next call hides the digit and calls
     * showTouchTip.
     */
    private void showPrivateChatDialog() {
        if (countdown > 0) {
            digitImage.setImageResource(digitResIds[--countdown]);

            // A new AnimatorSet is created for each step and replaces the field, so onDestroy
            // always cancels the current one.
            animator = new AnimatorSet();
            // Both axes scale together through 1.5, 0.6, 1 and 0.8 with deceleration.
            animator.playTogether(ObjectAnimator.ofFloat(digitImage, "scaleX", 1.5f, .6f, 1f, .8f),
                    ObjectAnimator.ofFloat(digitImage, "scaleY", 1.5f, .6f, 1f, .8f));
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The digit becomes visible when each step's animation starts.
                    digitImage.setVisibility(View.VISIBLE);
                    Logger2.debug(TAG6, "onAnimationStart() returned: " + "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showPrivateChatDialog();
                    // By this point the recursive call has already hidden the digit when the
                    // countdown is exhausted; the invalidate only redraws it.
                    if (countdown == 0) {
                        digitImage.invalidate();
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            animator.start();
        } else {
            digitImage.setVisibility(View.GONE);
            showTouchTip();
        }
    }

    @Override
    public void onFinish2() {
    }


    @Override
    protected void updateCoinAmount(final long coinAmount) {
        super.updateCoinAmount(coinAmount);

        // The text update goes through runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remainsCoinsText.setText(String.valueOf(coinAmount));
            }
        });
    }
}
