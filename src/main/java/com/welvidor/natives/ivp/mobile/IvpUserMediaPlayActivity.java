/*
 * Runs the viewer side of a live room. The base live-room activity drives setup through
 * getViewReference and doEvent, and this subclass adds an RTMP player, gifting, heart taps and an
 * end-of-broadcast page. doEvent first creates the player surface (showBeGuardPanel) and then
 * starts playback (checkNewUserWelfare), which also arms a 30-second timer that shows the end page
 * unless isImageShowPending is set. Lifecycle callbacks forward to the player and keep a screen
 * receiver registered while resumed. Messages routed to handleChatMessage toggle gifting, open
 * dialogs and drive a progress value that progressHandler advances every 9 seconds and pushes to
 * any subscribed SeatStateListener.
 */
package com.welvidor.natives.ivp.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.util.FocusListUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.bean.TalkToBean;
import com.welvidor.natives.ivp.sdk.R;
import app.gift.callback.GiftInputListener;
import app.gift2.GiftNumDialog;
import app.gift2.GiftPanelDialog;
import app.gift3.CleanSenseManager;
import listener.SeatStateListener;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

/**
 * 直点播房间
 */
public class IvpUserMediaPlayActivity extends IvpBaseLiveRoomActivity implements GiftInputListener {

    /**
     * Registered in onResume through unregisterDateReceiver and released in onPause through
     * initHeartHandler; null when not registered.
     */
    private ScreenStateReceiver screenReceiver;
    private org.libsdl.app.SDLActivity sdlActivity; //开启rtmp播放页
    private org.libsdl.app.SDLSurface sdlSurface;  //创建视频播放窗口

    /**
     * Set to the SDL activity in showBeGuardPanel, and receives screen on, screen off and unlock
     * events from ScreenStateReceiver.
     */
    private RoomLayoutInitActivity.ScreenStateListener screenListener;

    /**
     * Gates the gift panel; it stays false until message 1007 or 1008 arrives.
     */
    protected boolean giftEnabled;

    /**
     * Drawable picked on the first heart tap and reused for every later tap.
     */
    private int heartDrawableIndex;
    /**
     * Value pushed to the SeatStateListener: -1 while stopped, and 0 to 100 while counting.
     */
    private int progress=-1;

    private GiftPanelDialog giftDialog;
    private GiftNumDialog giftNumDialog;

    private SeatStateListener seatStateListener;

    /**
     * Count entered in GiftNumDialog, capped in onEditDown and handed to the gift panel when that
     * dialog closes.
     */
    private int giftNum;

    /**
     * Sets NEW_TASK so it can be started from a non-activity context. The host argument becomes
     * the roomId extra and playUrl becomes the mediaUrl extra.
     */
    public static void start(Context context, int hostId, String host, String playUrl, boolean isFromLiveShopping) {
        Intent intent = new Intent();
        intent.setClass(context, IvpUserMediaPlayActivity.class);
        intent.putExtra("hostId", hostId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("roomId", host);
        intent.putExtra("mediaUrl", playUrl);
        intent.putExtra("isFromLiveShopping", isFromLiveShopping);
        context.startActivity(intent);
    }

    /**
     * With no intent, it builds one and starts it. With a caller's intent, it only fills it in
     * (adding from=notification) and leaves starting it to the caller. playUrl goes into the
     * roomId extra and hlsUrl into mediaUrl.
     */
    public static void startWithIntent(Context ctx, int host, String playUrl, String hlsUrl, Intent intent) {
        if (intent == null) {
            intent = new Intent();
            intent.setClass(ctx, IvpUserMediaPlayActivity.class);
            intent.putExtra("hostId", host);
            intent.putExtra("roomId", playUrl);
            intent.putExtra("mediaUrl", hlsUrl);
            ctx.startActivity(intent);
        } else {
            intent.setClass(ctx, IvpUserMediaPlayActivity.class);
            intent.putExtra("hostId", host);
            intent.putExtra("roomId", playUrl);
            intent.putExtra("mediaUrl", hlsUrl);
            intent.putExtra("from", "notification");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the host id to the FocusListUtils focus list once the base onCreate has finished.
        FocusListUtils.addFocusId(this, mHostId);
    }

    @Override
    public void getViewReference() {
        super.getViewReference();
        // The stub is optional. When the layout has it, it is inflated once and the loading and
        // prepare images are looked up in the inflated view.
        prepareUserStub = (ViewStub) findViewById(R.id.ivp_live_prepare_user_stub);

        if (prepareUserStub != null) {
            Logger2.debug("IvpBaseLiveRoomActivity", "INITTTT   A");
            prepareUserView = prepareUserStub.inflate();

            loadingImage = (ImageView) prepareUserView.findViewById(R.id.iv_loading);
            userPrepareImage = (ImageView) prepareUserView.findViewById(R.id.live_room_user_prepare_iv);
        }
        Logger2.debug("IvpBaseLiveRoomActivity", "INITTTT   B");
        // The loading animation starts either way; hideIntroAnimation stops it when the prepare
        // view slides away.
        showLoadingAnimation();
    }

    @Override
    public void doEvent() {
        super.doEvent();
        // Hides the camera button, the base media surface and the coin text, because video is
        // drawn by the SDL surface that showBeGuardPanel adds.
        liveRoomContainer.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.GONE);
        mediaSurfaceView.setVisibility(View.GONE);
        remainsCoinsText.setVisibility(View.GONE);
        giftButton.setOnClickListener(this);

        // Order matters: showBeGuardPanel creates sdlActivity and its surface before
        // checkNewUserWelfare starts playback into it.
        setupGiftPlayback();
        showBeGuardPanel();
        checkNewUserWelfare();

        // A touch on the chat list either sends a heart (keyboard hidden, finger down and room
        // live) or dismisses the keyboard. Returning false leaves normal list touch handling in
        // place.
        talkHistoryRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isKeyboardShown) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && CleanSenseManager.getInstance().isLiving()) {
                        initGiftStarDialog();
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the screen-state receiver for the resumed period. initHeartHandler undoes it
        // in onPause, so each resume and pause pair registers it once and unregisters it once.
        unregisterDateReceiver();
        if (sdlActivity != null) {
            sdlActivity.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the screen receiver before the player is paused.
        initHeartHandler();
        if (sdlActivity != null) {
            sdlActivity.onPause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdlActivity != null) {
            sdlActivity.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdlActivity != null) {
            // Static teardown of the player, done only when a player instance was created.
            SDLActivity.onDestroy();
        }

        // Drops pending progress ticks so progressHandler no longer fires. The field is then
        // nulled, so no path may use it after destruction.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;
    }

    public void checkNewUserWelfare() {
        // Derives the stream address from the media URL. Every "http" becomes "rtmp", so https
        // turns into rtmps, and every ".flv" is removed.
        String url = mMediaUrl.replace("http", "rtmp").replace(".flv", "");
        Logger2.debug("media", "==> " + url);
        SDLActivity.startApp(url);
        // Arms the 30-second end-page timer right after playback starts.
        playFollowAnimation();
    }


    @Override
    public void refreshUi() {
        // A value of 1 means live, and the chat is started through rtmpHandler (MSG_START_CHAT)
        // when present. Any other value shows the end page.
        if (mEnterRoomData.getIsLive() == 1) {
            if (rtmpHandler != null)
                rtmpHandler.sendEmptyMessage(0);
        } else {
            // Not live: the prepare view is hidden and the end page is shown at once.
            prepareUserView.setVisibility(View.GONE);
            registerDateReceiver();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.tv_focus) {
            toggleFollow(mHostId);
        } else if (id == R.id.gift_btn) {
            // The gift button does nothing until giftEnabled is set. The panel dialog is created
            // once and reused, other panels are hidden while it shows, and gift limits are queried
            // each time it opens.
            if (giftEnabled) {
                if (giftDialog == null) {
                    giftDialog = new GiftPanelDialog();
                }
                giftDialog.show(getSupportFragmentManager(), "giftPanel");
                setPanelsHidden(true);
                giftManager.queryGiftLimit();
            }
        } else if (id == R.id.play_media_frame_layout) {
            if (CleanSenseManager.getInstance().isLiving()) {
                initGiftStarDialog();
            }
        } else if (id == R.id.iv_mob_exit) {
            finish();
        }
    }

    private void initGiftStarDialog() {
        // Heart taps need the server connection; without it only a toast is shown.
        if (!isServerConnected) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !isKeyboardShown) {
                // The first tap picks a random heart and sends it to the server as a chat message;
                // later taps only animate the same heart locally. The zero-delay post runs the
                // work on a later pass of the UI loop.
                heartBreakLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFirstLoad) {
                            heartDrawableIndex = heartBreakLayout.getRandomDrawableIndex();
                            isFirstLoad = true;
                            // The message is the split string resource followed by the drawable
                            // index. It is sent as a public message, with isPrivateChat cleared
                            // and an empty TalkToBean target.
                            String sendMessage = getString(R.string.imi_live_room_light_heart_split) + heartDrawableIndex;
                            isPrivateChat = false;
                            sendTalkToServer(sendMessage, new TalkToBean(0, "", 0));
                        } else {
                            heartBreakLayout.showHeart(heartDrawableIndex);
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onFinish2() {
        Logger2.info("IvpBaseLiveRoomActivity", "onHostLiveEnd");
        // The host ended the broadcast, so the end page is shown.
        registerDateReceiver();
    }

    /**
     * 直播间结束页面
     */
    public void registerDateReceiver() {
        // Posts its work to the UI thread so it can be called from any thread. It dismisses
        // dialogs with the AllowingStateLoss variants so they can close even after state is saved,
        // hides the keyboard and overlays, and sets CleanSenseManager to FINISH. It then shows
        // finishBroadcastLayout, stops chat and the player, and releases mRoomC2dxUtils.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (giftDialog != null) {
                    giftDialog.dismissAllowingStateLoss();
                }
                liveRoomContainer.setVisibility(View.GONE);
                if (isKeyboardShown) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
                hideAllOverlays();
                CleanSenseManager.getInstance().setState(CleanSenseManager.CleanState.FINISH);
                finishBroadcastLayout.setVisibility(View.VISIBLE);
                stopChatFms();
                SDLActivity.onDestroy();
                if (hostDialog != null) {
                    hostDialog.dismissAllowingStateLoss();
                }

                if (userDialog != null) {
                    userDialog.dismissAllowingStateLoss();
                }

                mRoomC2dxUtils.release();
            }
        });
    }

    /**
     * Shows the end page unless isImageShowPending is set within 30 seconds.
     */
    private void playFollowAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ticks every second for 30 seconds. A tick cancels the timer once
                // isImageShowPending is set or the activity is finishing, and a cancelled timer
                // never reaches onFinish.
                new CountDownTimer(30 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isImageShowPending || isFinishing()) {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked again because the flag may have been set after the last tick.
                        if (!isImageShowPending) {
                            registerDateReceiver();
                        }
                    }
                }.start();
            }
        });

    }

    private void showBeGuardPanel() {
        /** 初始化显示SDLActivity界面 */
        sdlActivity = new SDLActivity(getApplication(), rtmpHandler);
        sdlSurface = sdlActivity.getSDLSurface();

        // The width is the visible window width, and the height keeps a 368:640 portrait ratio.
        // For example, 1080 px wide gives 1080*640/368 = 1878 px with integer division.
        Rect outRect = new Rect();
        playMediaFrame.getWindowVisibleDisplayFrame(outRect);
        int screen_width = Math.abs(outRect.width());
        int screen_height = screen_width * 640 / 368;

        Logger2.debug("IvpBaseLiveRoomActivity", "==> screen_width = " + screen_width);
        Logger2.debug("IvpBaseLiveRoomActivity", "==> screen_height = " + screen_height);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screen_width, screen_height);
        // The player, the frame and the surface all get the same size, and the box is centred.
        SDLActivity.PlayerSetRect(screen_width, screen_height);
        params.gravity = Gravity.CENTER;
        playMediaFrame.setLayoutParams(params);
        sdlSurface.setLayoutParams(params);
        playMediaFrame.addView(sdlSurface);

        // The SDL activity also acts as the listener that ScreenStateReceiver forwards to.
        screenListener = sdlActivity;
    }

    /**
     * Registers a new receiver for screen on, screen off and unlock broadcasts; it is called from
     * onResume.
     */
    public void unregisterDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Unregisters and clears the receiver if one is held; does nothing otherwise.
     */
    public void initHeartHandler() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    protected void updateCoinAmount(final long amount) {
        super.updateCoinAmount(amount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (giftDialog != null) {
                    giftDialog.setBalance(amount);
                }
            }
        });
    }

    /**
     * Forwards each of the three registered actions to screenListener when it is set.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger2.error("IvpBaseLiveRoomActivity", "==> onScreenOn()");
                if (screenListener != null) {
                    screenListener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger2.error("IvpBaseLiveRoomActivity", "==> onScreenOff()");
                if (screenListener != null) {
                    screenListener.onScreenOff();
                }

            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger2.error("IvpBaseLiveRoomActivity", "==> onUserPresent()");
                if (screenListener != null) {
                    screenListener.onUserPresent();
                }
            }
        }
    }

    /**
     * Pushes progress and a type to the subscriber, if there is one. Callers pass -1 for plain
     * progress updates, while 1034 passes msg.arg1.
     */
    private void updateProgress(final int value, final int type) {
        if (seatStateListener != null) {
            seatStateListener.onSeatStateChanged(value, type, true);
        }
    }

    @Override
    protected void handleChatMessage(Message msg) {
        // Dispatches by message code: 1005 and 1006 prompt for balance or pay, 1007 and 1008
        // enable gifting, and 1009, 1010, 1014, 1019 and 1029 refresh the gift panel or the
        // balance. 1030 to 1035 handle panels, gift packages, the progress subscriber and the
        // count dialog; other codes are ignored.
        switch (msg.what) {
            case 1005:
                showBalancePromtDlg(mRoomId);
                break;
            case 1006:
                doPay(mRoomId, 2336);
                break;
            case 1007:
            case 1008:
                giftEnabled = true;
                break;
            case 1009:
                if (giftDialog != null) {
                    giftDialog.refreshGiftView();
                }
                break;
            case 1010:
                updateCoinAmount(mEnterRoomData.getAmount());
                break;
            case 1014:
                if (giftDialog != null) {
                    giftDialog.getGiftView().handleGiftMessage(msg);
                }
                break;
            case 1019:
                if (giftDialog != null) {
                    giftDialog.startGodWealthTimer(msg.arg1);
                }
                break;
            case 1029:
                refreshCoinBalance();
                break;
            case 1030:
                if (giftNumDialog == null) {
                    // Restores the panels only when no count dialog is open; otherwise
                    // onGiftNumDialogDismiss decides what to show.
                    setPanelsHidden(false);
                }
                break;
            case 1031:
                giftManager.storeGiftPackage(msg.arg1);
                break;
            case 1032:
                // The subscriber arrives in msg.obj and replaces any earlier one.
                seatStateListener = (SeatStateListener) msg.obj;
                // 订阅了数据就立即更新一次
                updateProgress(progress, -1);
                break;
            case 1033:
                // arg1 == 1 stops the counter and reports -1. Any other value restarts it from 0,
                // with the first tick 9 seconds later.
                if (msg.arg1 == 1) {
                    progressHandler.removeCallbacksAndMessages(null);
                    progress = -1;
                    updateProgress(progress, -1);
                    break;
                }
                progressHandler.removeCallbacksAndMessages(null);
                progress = 0;
                progressHandler.sendEmptyMessageDelayed(0, 1000 * 9);
                break;
            case 1034:
                updateProgress(progress, msg.arg1);
                break;
            case 1035:
                // Each 1035 opens a new count dialog and resets giftNum, so closing it without
                // input passes 0 back.
                giftNumDialog = new GiftNumDialog();
                giftNumDialog.show(getSupportFragmentManager(), "giftNum");
                giftNum = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Message 0 adds 5 every 9 seconds, so progress goes from 0 to 100 in 20 ticks, or 180
     * seconds. At 100 the god-wealth state is fetched again (2124), progress resets to 0, and
     * message 1 redraws it a second later; ticking then continues.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progress += 5;
                    // On the tick that reaches 100, the subscriber sees 100; the reset to 0 shows
                    // up through message 1 a second later.
                    updateProgress(progress, -1);

                    if (progress >= 100) {
                        giftManager.refreshGodWealth();
                        progress = 0;
                        progressHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    progressHandler.sendEmptyMessageDelayed(0, 1000 * 9);
                    break;
                case 1:
                    // 直接更新一次ui
                    updateProgress(progress, -1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onEditDown(int num) {
        // Caps the entered count at 3344: 5000 is stored as 3344, and 12 stays 12.
        giftNum = num > 3344 ? 3344 : num;
    }

    /**
     * 礼物数量设置对话框销毁时的回调
     */
    @Override
    public void onGiftNumDialogDismiss() {
        // Cleared first so that message 1030 can restore the panels again. With no gift panel
        // dialog, the panels are restored; otherwise the capped count goes to the panel and its
        // dialog is shown again.
        giftNumDialog = null;

        if (giftDialog == null || giftDialog.getDialog() == null) {
            setPanelsHidden(false);
        } else {
            giftDialog.setGiftNum(giftNum);
            giftDialog.getDialog().show();
        }

    }

    @Override
    protected void hideIntroAnimation() {
        // Slides the prepare view left by one screen width over 100 ms, speeding up. Only when the
        // animation ends does it hide the view, stop the loading animation and show the touch tip.
        introHideAnimator = ObjectAnimator.ofFloat(
                prepareUserView,
                "translationX",
                new float[]{0f, -getResources().getDisplayMetrics().widthPixels});
        introHideAnimator.setDuration(100).setInterpolator(new AccelerateInterpolator());
        introHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                prepareUserView.setVisibility(View.GONE);
                stopLoadingAnimation();
                showTouchTip();
            }
        });
        introHideAnimator.start();
    }
}
