/*
 * Runs a prize wheel of 14 gift slots inside a dialog and keeps it in step with the server.
 * onCreate builds the views, then asks the server for the prize list (user/loadInitData) and for
 * the timed-reward data (prize/gettime), which goes to RollerLingController. The start button asks
 * prize/lottery for a position. A Handler loop then moves a highlight one slot every 250 ms,
 * learns the stop slot after 3 s, and counts down the steps left. When it lands, the slot is
 * emptied and its image flies across a transparent overlay. The busy, refreshPending and scrolling
 * flags shared by these paths decide which buttons act while a round or a paid refresh
 * (user/refresh) is pending.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.RollerGiftInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;
import app.image.ImiSdkClient;
import callback.ResponseCallback;
import listener.GiftSender;
import params.ServerUrls;
import request.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on every button itself; slot taps get their own listeners in refreshSlots.
 */
public class RollerGiftDialog extends Dialog implements android.view.View.OnClickListener {

    private static final String LOG_TAG = "RollerDialog";
    /**
     * Besides loading resources, this context is cast to BaseActivity2 for toasts and payment, so
     * those paths need it to be a BaseActivity2 or they throw ClassCastException.
     */
    public Context context;
    /**
     * Gets the data object from prize/gettime and prize/getonetime; it is built in initViews with
     * the list view, the remaining-time text and this dialog.
     */
    private RollerLingController rollerAdapter;
    private ImageButton startButton;
    private ImageButton getTimeButton;
    private ImageButton resetButton;
    private ImageButton closeButton;
    private ImageButton hiddenButton;

    private TextView resetTimesText;
    /**
     * Comes from the server's getTime on the first load and is shown by setLeftTime only while it
     * is above zero.
     */
    private int freeTime = 0;
    private TextView timeTipText;
    /**
     * Server count of paid resets left; the reset button acts only for values 1 to 6, which index
     * REFRESH_COSTS from the end.
     */
    private int resetTime = 0;

    private LinearLayout getTimeLayout;
    private FrameLayout rollerContainer;
    private LinearLayout refreshCoinPrompt;
    private TextView refreshCoinsText;
    private Button okButton;
    private Button cancelButton;

    private RelativeLayout giftDescLayout;
    private TextView giftDescText;

    private LinearLayout giftSlot1;
    private LinearLayout giftSlot2;
    private LinearLayout giftSlot3;
    private LinearLayout giftSlot4;
    private LinearLayout giftSlot5;
    private LinearLayout giftSlot6;
    private LinearLayout giftSlot7;
    private LinearLayout giftSlot8;
    private LinearLayout giftSlot9;
    private LinearLayout giftSlot10;
    private LinearLayout giftSlot11;
    private LinearLayout giftSlot12;
    private LinearLayout giftSlot13;
    private LinearLayout giftSlot14;
    /**
     * Used as the modulus that wraps the ever-growing currentPos back onto a slot index from 0 to
     * 13.
     */
    private static final int GIFT_SLOTS = 14;

    /**
     * The add order slot1..slot14 fixes index 0..13, which is also the index into prizes,
     * flashViews, giftViews and hideViews and equals the server position minus one.
     */
    private ArrayList<LinearLayout> slotLayouts = new ArrayList<LinearLayout>();

    /**
     * Multiplied by CommonDataManager.screenScale to get the window x the won gift flies to; with
     * scale 2 that is 266 px, and the height constant likewise gives y 300.
     */
    private static final int FRAME_WIDTH_DP = 133;

    private static final int FRAME_HEIGHT_DP = 150;
    /**
     * Gift ids above this are loaded as an image from CommonDataManager.luckyUrlDir; lower ids,
     * including 0 for an empty slot, go to ImageUtil.showGiftImage.
     */
    private static final int GIFT_ID_LIMIT = 60;

    /**
     * Rebuilt on every parsePrizes; refreshSlots reads entries 0 to 13, so the server list must
     * hold at least 14 prizes or get(i) throws.
     */
    private ArrayList<RollerGiftInfo> prizes;
    /**
     * These three lists are filled in slot order by initViews and cleared first, so index i always
     * refers to slot i of the current layout.
     */
    private ArrayList<ImageView> flashViews = new ArrayList<ImageView>();
    private ArrayList<ImageView> giftViews = new ArrayList<ImageView>();
    private ArrayList<ImageView> hideViews = new ArrayList<ImageView>();
    private TextView resetPromptText;
    /**
     * Delay between highlight steps; at 250 ms, about 12 steps pass during the 3 s before the stop
     * slot is known.
     */
    private int scrollDelayMs = 250;
    /**
     * Most recent overlay added to the window's decor view; it stays null until the first gift
     * flies, and the click handlers hide and show it with the wheel.
     */
    private ViewGroup overlayContainer;

    /**
     * Created on the thread that builds the dialog, so scrollRunnable runs there too and may touch
     * views.
     */
    private Handler handler = new Handler();

    /**
     * While true the runnable keeps posting itself; finishRound and the close button set it false
     * to stop the loop.
     */
    private boolean scrolling = false;
    /**
     * Starts at -1 and grows by one per step without wrapping during a round; finishRound wraps it
     * to 0..13, and the next round continues from there.
     */
    private int currentPos = -1;

    /**
     * Stays -1 until 3 s into a round, when it takes targetPos; scrollStep can only finish a round
     * once it is set.
     */
    private int stopPos = -1;
    /**
     * -1 means not yet computed, so scrollStep does not count down during the first 3 s.
     */
    private int leftSteps = -1;

    /**
     * Zero-based slot the server picked; the server's 1-based position 5 becomes 4.
     */
    private int targetPos = -1;

    /**
     * Set on tapping start and cleared when the server gives no prize or the flight animation
     * ends; while set, start, get-time and reset taps do nothing.
     */
    private boolean busy = false;

    /**
     * Gift id from the last lottery reply, or -1 when the reply has no data object; handed to
     * toTaskCode when the flight ends.
     */
    private int pendingGiftId = -1;

    /**
     * One highlight step per tick; the reply to prize/lottery starts it through startScroll.
     */
    public Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (scrolling) {
                scrollStep();

                // Posted even when scrollStep has just ended the round, so one more tick runs and
                // takes the stop branch below.
                handler.postDelayed(this, scrollDelayMs);
            } else {
                Logger2.info(LOG_TAG, "AAA this round is over ,mScrollHdl stopped!!");
                handler.removeCallbacks(this);
                // Leaves the flag true once the loop has stopped; the loop only starts again when
                // startScroll posts this runnable.
                scrolling = true;
            }
        }
    };

    private String userId;
    private String sessionKey;
    private String deviceId; // 设备id
    /**
     * Refresh price shown in the reset prompt, picked as REFRESH_COSTS[6 - resetTime]: resetTime 6
     * gives 2000, resetTime 1 gives 64000.
     */
    private static final int[] REFRESH_COSTS = {2000,4000,8000,16000,32000,64000};
    /**
     * True while the refresh-cost prompt is shown; it blocks the start button so a spin cannot
     * begin during a refresh choice.
     */
    private boolean refreshPending = false;
    /**
     * A single Toast is kept so that showToast2 can swap its text instead of queuing a new toast
     * each time.
     */
    private Toast toast;
    /**
     * Set only by the six-argument constructor; sendMessage calls it without a null check, so it
     * needs that constructor.
     */
    private GiftSender messageCallback;

    /**
     * Keeps the user id, session key and device id that every request below builds its parameters
     * from.
     */
    public RollerGiftDialog(Context context, int theme, String userId, String sessionKey,
                            String deviceId) {
        super(context, theme);
        this.context = context;
        this.userId = userId; // 用户id
        this.sessionKey = sessionKey; // sessionKey
        this.deviceId = deviceId; // 设备id
    }

    /**
     * Same as the constructor above, plus the GiftSender that sendMessage reports to.
     */
    public RollerGiftDialog(Context context, int theme, String userId, String sessionKey,
                            String deviceId, GiftSender callback) {
        super(context, theme);
        this.context = context;
        this.userId = userId; // 用户id
        this.sessionKey = sessionKey; // sessionKey
        this.deviceId = deviceId; // 设备id
        messageCallback = callback;
    }

    /**
     * Packs a code, an int argument and an object into a Message and passes it to
     * messageCallback.onSendMsg.
     */
    private void sendMessage(int code, int arg, Object str) {
        Message msg = new Message();
        msg.what = code;
        msg.arg1 = arg;
        msg.obj = str;
        messageCallback.onSendMsg(msg);
    }

    /**
     * initViews must run first because both request callbacks write to views and to rollerAdapter;
     * the two requests are sent back to back, and their replies may come in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        loadInitData();
        loadGetTime();
    }

    /**
     * Also called after a successful paid refresh. setContentView inflates new views, so every
     * reference and list below is bound again.
     */
    private void initViews() {
        setContentView(R.layout.ivp_common_popup_roller);

        // Built on every call, so a refresh also replaces the controller behind the timed-reward
        // list.
        rollerAdapter = new RollerLingController(context,
                (ListView) findViewById(R.id.lv_roller_ling),
                (TextView) findViewById(R.id.tv_ling_remain_time),
                this);

        startButton = (ImageButton) findViewById(R.id.ib_roller_start);
        startButton.setOnClickListener(this);

        getTimeButton = (ImageButton) findViewById(R.id.ib_roller_gettime);
        getTimeButton.setOnClickListener(this);

        resetButton = (ImageButton) findViewById(R.id.ib_roller_reset);
        resetButton.setOnClickListener(this);
        resetTimesText = (TextView) findViewById(R.id.tv_roller_reset_times); // 重置次数


        rollerContainer = (FrameLayout) findViewById(R.id.fl_roller_container);
        getTimeLayout = (LinearLayout) findViewById(R.id.ll_roller_gettime);
        closeButton = (ImageButton) findViewById(R.id.ib_roller_close);
        closeButton.setOnClickListener(this);

        refreshCoinPrompt = (LinearLayout) findViewById(R.id.ll_roller_refresh_coin_prompt);
        refreshCoinsText = (TextView) findViewById(R.id.tv_roller_refresh_coins);
        okButton = (Button) findViewById(R.id.btn_roller_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_roller_cancel);
        cancelButton.setOnClickListener(this);

        giftDescLayout = (RelativeLayout) findViewById(R.id.ll_roller_gift_desc);
        giftDescText = (TextView) findViewById(R.id.tv_roller_gift_desc_1);

        giftSlot1 = (LinearLayout) findViewById(R.id.ll_roller_gift_1);
        giftSlot2 = (LinearLayout) findViewById(R.id.ll_roller_gift_2);
        giftSlot3 = (LinearLayout) findViewById(R.id.ll_roller_gift_3);
        giftSlot4 = (LinearLayout) findViewById(R.id.ll_roller_gift_4);
        giftSlot5 = (LinearLayout) findViewById(R.id.ll_roller_gift_5);
        giftSlot6 = (LinearLayout) findViewById(R.id.ll_roller_gift_6);
        giftSlot7 = (LinearLayout) findViewById(R.id.ll_roller_gift_7);
        giftSlot8 = (LinearLayout) findViewById(R.id.ll_roller_gift_8);
        giftSlot9 = (LinearLayout) findViewById(R.id.ll_roller_gift_9);
        giftSlot10 = (LinearLayout) findViewById(R.id.ll_roller_gift_10);
        giftSlot11 = (LinearLayout) findViewById(R.id.ll_roller_gift_11);
        giftSlot12 = (LinearLayout) findViewById(R.id.ll_roller_gift_12);
        giftSlot13 = (LinearLayout) findViewById(R.id.ll_roller_gift_13);
        giftSlot14 = (LinearLayout) findViewById(R.id.ll_roller_gift_14);

        // The clears matter on the second run; without them slotLayouts would hold 28 layouts, and
        // refreshSlots would ask prizes for index 14 and throw.
        if (!slotLayouts.isEmpty()) {
            slotLayouts.clear();
        }
        slotLayouts.add(giftSlot1);
        slotLayouts.add(giftSlot2);
        slotLayouts.add(giftSlot3);
        slotLayouts.add(giftSlot4);
        slotLayouts.add(giftSlot5);
        slotLayouts.add(giftSlot6);
        slotLayouts.add(giftSlot7);
        slotLayouts.add(giftSlot8);
        slotLayouts.add(giftSlot9);
        slotLayouts.add(giftSlot10);
        slotLayouts.add(giftSlot11);
        slotLayouts.add(giftSlot12);
        slotLayouts.add(giftSlot13);
        slotLayouts.add(giftSlot14);

        if (!giftViews.isEmpty()) {
            giftViews.clear();
        }
        if (!flashViews.isEmpty()) {
            flashViews.clear();
        }
        if (!hideViews.isEmpty()) {
            hideViews.clear();
        }
        // Each slot layout reuses the same child ids, so the lookup is made inside the slot to get
        // that slot's own gift, flash and hide images.
        for (int i = 0; i < slotLayouts.size(); i++) {
            LinearLayout layout = slotLayouts.get(i);
            ImageView giftView = (ImageView) layout.findViewById(R.id.iv_roller_gift);
            giftViews.add(giftView);
            ImageView flashView = (ImageView) layout.findViewById(R.id.iv_roller_flash);
            flashViews.add(flashView);
            ImageView hideView = (ImageView) layout.findViewById(R.id.iv_roller_hide);
            hideViews.add(hideView);
        }

        resetPromptText = (TextView) findViewById(R.id.tv_roller_reset_text_prompt);
        timeTipText = (TextView) findViewById(R.id.tv_roller_time_tip);
        hiddenButton = (ImageButton) findViewById(R.id.ib_ling_hidden);
        hiddenButton.setOnClickListener(this);

        // Hides the free-time badge until parsePrizes supplies a value.
        setLeftTime(0);

    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Dispatches on the clicked view's id; every branch only changes flags, visibility or starts a
     * request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_roller_start) {
            // busy is set as soon as the request is sent, so taps before the reply cannot start a
            // second lottery.
            if (!refreshPending && !busy) {
                requestLottery();
                busy = true;
            }
        } else if (v.getId() == R.id.ib_roller_gettime) {
            // Swaps the wheel for the timed-reward panel after asking for fresh data; the overlay
            // is hidden and forgotten, so the next flight creates a new one. The ib_ling_hidden
            // branch swaps back.
            if (!busy) {
                loadGetTime();
                rollerContainer.setVisibility(View.INVISIBLE);
                if (overlayContainer != null) {
                    overlayContainer.setVisibility(View.INVISIBLE);
                    overlayContainer = null;
                }
                getTimeLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.ib_roller_reset) {
            // Example: resetTime 4 shows REFRESH_COSTS[2] = 8000. With resetTime 0, or above 6,
            // the tap does nothing.
            if (!busy && resetTime <= 6 && resetTime > 0) {
                Logger2.info(LOG_TAG, "coin: " + context.getString(R.string.imi_roller_refresh_coins, REFRESH_COSTS[6 - resetTime]));
                refreshCoinsText.setText(context.getString(R.string.imi_roller_refresh_coins, REFRESH_COSTS[6 - resetTime]));
                refreshCoinPrompt.setVisibility(View.VISIBLE);
                refreshPending = true;
            }
        } else if (v.getId() == R.id.btn_roller_ok) {
            // refresh
            refreshPrize();
            // The prompt closes right away; the result of user/refresh comes later through
            // refreshPrize's callback.
            refreshCoinPrompt.setVisibility(View.INVISIBLE);
            refreshPending = false;
        } else if (v.getId() == R.id.btn_roller_cancel) {
            refreshCoinPrompt.setVisibility(View.INVISIBLE);
            refreshPending = false;
        } else if (v.getId() == R.id.ib_roller_close) {
            // Resets the round so that a running loop stops on its next tick because scrolling is
            // false, then closes the dialog.
            currentPos = -1;
            leftSteps = -1;
            stopPos = -1;
            scrolling = false;
            refreshCoinPrompt.setVisibility(View.INVISIBLE);
            refreshPending = false;
            dismiss();
        } else if (v.getId() == R.id.ib_ling_hidden) {
            // Returns from the timed-reward panel to the wheel and brings back any gift overlay
            // hidden with it.
            rollerContainer.setVisibility(View.VISIBLE);
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
            getTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps gift ids 24, 25, 26 and 38 to 8001, 8002, 8003 and 8004 into a local variable; any
     * other id, including -1, leaves it at -1, and the method returns nothing.
     */
    public void toTaskCode(int giftId) {
        int taskCode = -1;
        switch (giftId) {
            case 24:
                taskCode = 8001;
                break;
            case 25:
                taskCode = 8002;
                break;
            case 26:
                taskCode = 8003;
                break;
            case 38:
                taskCode = 8004;
                break;
            default:
                break;
        }
    }

    /**
     * pos is the server's 1-based slot when positive; values of 0 or below mean no spin and pick
     * the prompt text.
     */
    public void onLotteryResult(int pos) {
        Logger2.info(LOG_TAG, "000 this pos: " + pos);

        // Clears busy so the user can try again; the prompt disappears after 2 s. A value below -2
        // shows the prompt with whatever text it last held.
        if (pos <= 0) {
            busy = false;
            if (pos == -2) {
                resetPromptText.setText(context.getString(R.string.imi_roller_getprize_prompt));
            }
            if (pos == -1) {
                resetPromptText.setText(context.getString(R.string.imi_roller_empty_prompt));
            }
            if (pos == 0) {
                resetPromptText.setText(context.getString(R.string.imi_roller_need_refresh));
            }
            resetPromptText.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetPromptText.setVisibility(View.INVISIBLE);
                }
            }, 2000);

        } else {
            // targetPos is set after startScroll, which is safe because it is first read 3 s
            // later.
            scrolling = true;
            startScroll();
            // Example: server position 1 is slot index 0 and position 14 is index 13.
            targetPos = pos - 1;
        }

    }

    /***
     * 转盘滚动方法,3秒后滚动停止
     */
    private void startScroll() {
        // The loop starts at once with no stop slot; 3 s later the delayed runnable fixes stopPos
        // and computes leftSteps, and the loop then runs that many more steps.
        handler.post(scrollRunnable);
        Logger2.info(LOG_TAG, "roller start, mStopPos: " + stopPos);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPos = targetPos;
                Logger2.info(LOG_TAG, "3 seconds after, mStopPos: " + stopPos);
                computeLeftSteps();

            }
        }, 3000);
    }

    /**
     * Lights currentPos and then either ends the round or moves on. Trace with stopPos 4 and 6
     * steps left at index 12: it lights 12, 13, 0, 1, 2 and 3 while leftSteps falls to 0, then
     * lights 4 and finishes, so the last lit slot is the prize.
     */
    public void scrollStep() {
        Logger2.info(LOG_TAG, "leftSteps: " + leftSteps);
        highlightSlot(currentPos);
        // Before the stop slot is known, leftSteps is -1; the stopPos check keeps that from ending
        // the round early.
        if (stopPos != -1 && leftSteps <= 0) {
            finishRound();
        } else {
            currentPos++;
            if (leftSteps > 0) {
                leftSteps--;
            }
        }

    }

    /***
     * 计算剩余步数
     */
    public void computeLeftSteps() {
        // Counts forward from the next index to be lit to stopPos, from 0 to 13. Example:
        // currentPos 26 gives index 12; stopPos 4 is smaller, so 14 - (12 - 4) = 6 steps. With
        // stopPos 12, the result is 0 steps.
        if (stopPos >= (currentPos % GIFT_SLOTS)) {
            leftSteps = stopPos - (currentPos % GIFT_SLOTS);
        } else {
            leftSteps = GIFT_SLOTS - ((currentPos % GIFT_SLOTS) - stopPos);
        }
        Logger2.info(LOG_TAG, "000 leftSteps: " + leftSteps);
        Logger2.info(LOG_TAG, "000 currentPos: " + currentPos % GIFT_SLOTS);
    }

    /***
     * 闪烁灯光
     *
     * @param pos
     */
    public void highlightSlot(int pos) {
        // In Java, the remainder of a negative number is negative, so the first step of a new
        // wheel (pos -1) lights no slot.
        final int i = (pos % (GIFT_SLOTS));
        for (int j = 0; j < flashViews.size(); j++) {
            if (i == j) {
                flashViews.get(j).setVisibility(View.VISIBLE);
            } else {
                flashViews.get(j).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on the tick where currentPos mod 14 equals stopPos, so after wrapping currentPos is the
     * won slot.
     */
    public void finishRound() {
        currentPos = currentPos % GIFT_SLOTS;
        Logger2.info(LOG_TAG, "this round is over,currentPos: " + currentPos);
        leftSteps = -1;

        // Must be read before stopPos is reset to -1 below, since get(-1) would throw.
        RollerGiftInfo info = prizes.get(stopPos);
        // giftId为33和34的礼物弹出提示
        if (info.getId() == 33) {
            ((BaseActivity2) context).showToast(R.string.imi_roller_goodnum_1);
        } else if (info.getId() == 34) {
            ((BaseActivity2) context).showToast(R.string.imi_roller_goodnum_2);
        }

        // Clearing scrolling makes the runnable stop at its next tick; busy stays set until the
        // flight animation ends.
        stopPos = -1;
        scrolling = false;

        // The slot's count text and prize entry are cleared, so a later tap on that slot shows no
        // description and the next refreshSlots draws it as empty.
        TextView contentText = (TextView) slotLayouts.get(currentPos).findViewById(
                R.id.tv_roller_text_content);
        contentText.setText("");
        prizes.get(currentPos).setId(0);
        prizes.get(currentPos).setName("");
        prizes.get(currentPos).setNum("");
        // The slot index is passed on, and giftViews, flashViews and hideViews are indexed by it.
        flyGiftToCenter(currentPos);
    }

    /**
     * Creates a fresh overlay and moves the slot's gift image into it at its current window
     * position. It then slides the image to the fixed point over 3 s and clears busy at the end.
     */
    public void flyGiftToCenter(final int pos) {
        createOverlay();

        // Example: with screenScale 2 the target is (266, 300); a gift starting at window (100,
        // 400) translates by (166, -100).
        int toX = (int) (FRAME_WIDTH_DP * CommonDataManager.screenScale);
        int toY = (int) (FRAME_HEIGHT_DP * CommonDataManager.screenScale);

        ImageView giftView = giftViews.get(pos);
        giftView.setVisibility(View.VISIBLE);
        flashViews.get(pos).setVisibility(View.INVISIBLE);
        hideViews.get(pos).setVisibility(View.VISIBLE);
        // The window position is taken while the image is still in its slot, since after removal
        // the view is no longer in the window.
        int[] location = new int[2];
        giftView.getLocationInWindow(location);
        ViewGroup parent = (ViewGroup) giftView.getParent();
        // A view can have only one parent, so it must leave the slot before moveToOverlay adds it
        // to the overlay.
        parent.removeView(giftView);
        View view = moveToOverlay(overlayContainer, giftView, location);
        int fromX = location[0];
        int fromY = location[1];

        Logger2.info(LOG_TAG, "fromX: " + fromX + " ,fromY: " + fromY);
        Logger2.info(LOG_TAG, "toX: " + toX + " ,toY: " + toY);
        // The animation runs from offset (0, 0) because moveToOverlay has already placed the image
        // at its old window coordinates.
        TranslateAnimation translateAnim = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
        translateAnim.setDuration(3000);
        AnimationSet animationSet = new AnimationSet(false);
        // Keeps the image at the end point after the animation, since its layout margins still
        // point to the start.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnim);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Lets the start, get-time and reset buttons work again only after the gift has
                // arrived; pendingGiftId was set when the lottery reply was handled, well before
                // this point.
                busy = false;
                toTaskCode(pendingGiftId);


            }
        });

        view.startAnimation(animationSet);
    }

    /**
     * Only one overlay stays attached: the new full-size transparent layout is added to the decor
     * view first, then the previous overlay is removed and the field points to the new one.
     */
    private ViewGroup createOverlay() {
        Window window = getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        LinearLayout overlay = new LinearLayout(context);
        overlay.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundResource(android.R.color.transparent);
        // Drawn above the dialog's content view, so the flying image is not clipped by the slot
        // layouts.
        decor.addView(overlay);

        if (overlayContainer != null) {
            decor.removeView(overlayContainer);
        }
        overlayContainer = overlay;
        return overlay;
    }

    /**
     * Adds the view to the container and uses its window coordinates as left and top margins.
     * Because the overlay fills the decor view, the image lands near where it left the slot.
     */
    private View moveToOverlay(ViewGroup contaner, View view, int[] pos) {
        int x = pos[0];
        int y = pos[1];
        contaner.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        // The size is fixed at 33 scaled units; at screenScale 3 the image becomes 99 by 99
        // pixels, whatever its size in the slot.
        params.width = (int) (33 * CommonDataManager.screenScale);
        params.height = (int) (33 * CommonDataManager.screenScale);
        view.setLayoutParams(params);
        return view;
    }

    /*
     * 显示剩余时间
     */
    public void setLeftTime(int time) {
        // Stores the value in freeTime; a positive value is shown as text, and zero or a negative
        // value hides the badge.
        freeTime = time;
        if (freeTime > 0) {
            timeTipText.setText("" + freeTime);
            timeTipText.setVisibility(View.VISIBLE);
        } else {
            timeTipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the prize list with ServerUrls.authParams. Only result 1 is used; any other result,
     * or a JSONException (which is only printed), leaves the slots unfilled.
     */
    public void loadInitData() {
        HashMap<String, String> mapParams = ServerUrls.authParams(userId, deviceId);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(mapParams, "user/loadInitData", 1))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject result) {
                        if (result.optInt("result") == 1) { // 响应正确
                            try {
                                // Type 0 also reads getTime into freeTime, which a refresh does
                                // not.
                                parsePrizes(result, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.optInt("result") == -1) {// 系统错误
                        }
                    }
                });
    }

    /**
     * Asks the server for a spin and turns its reply into a slot position for onLotteryResult.
     */
    public void requestLottery() {
        HashMap<String, String> mapParams = ServerUrls.roomAuthParams(userId, sessionKey, deviceId);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(mapParams, "prize/lottery", 1))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject json) {
                        Logger2.info(LOG_TAG, "0000 LOT json: " + json);
                        int pos = 0;
                        // Result 1 reads position from the data object, -7 shows a prompt and
                        // returns, and -9 reads a top-level position. Any other result keeps pos
                        // at 0, so onLotteryResult shows the need-refresh prompt and clears busy.
                        if (json.optInt("result") == 1) {
                            pos =  json.optJSONObject("data").optInt("position");
                        } else if (json.optInt("result") == -7) {
                            String pro = "";
                            // Only -1 and -2 set prompt text; any other error position shows an
                            // empty prompt for 2 s.
                            int errpos = json.optInt("position");
                            Logger2.info(LOG_TAG, "errpos: " + errpos);
                            if (errpos == -1) {// 服务端禮物已经发完.
                                pro = context.getString(R.string.imi_roller_empty_prompt);
                            } else if (errpos == -2) { // 当天数额已满，请明天再来获取
                                pro = context.getString(R.string.imi_roller_getprize_prompt);
                            }
                            // This path returns before onLotteryResult, so it clears busy itself.
                            busy = false;
                            resetPromptText.setText(pro);
                            resetPromptText.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    resetPromptText.setText("");
                                    resetPromptText.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                            return;
                        } else if (json.optInt("result") == -9) {
                            // Unlike result 1, this reads position from the top level of the
                            // reply.
                            pos = json.optInt("position");
                        }
                        Logger2.info(LOG_TAG, "pos: " + pos);
                        // Runs before pendingGiftId is set below; this is fine because the id is
                        // first needed when the flight animation ends, at least 3 s later.
                        onLotteryResult(pos);

                        JSONObject data = json.optJSONObject("data");
                        int giftId = data != null ? data.optInt("giftId") : -1;
                        pendingGiftId = giftId;


                    }
                });
    }

    /**
     * Pays for a new prize set. The dialog shows the cost before this request is sent, and only
     * result 1, -8 and -10 are told apart.
     */
    public void refreshPrize() {
        HashMap<String, String> mapParams = ServerUrls.roomKeyParams(userId,sessionKey, deviceId);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(mapParams, "user/refresh", 1))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject result) {
                        if (result.optInt("result") == 1) { // 响应正确
                            // Re-inflates the layout so that moved gift images and flashes return
                            // to their slots. initViews also sets freeTime to 0, and type 1 does
                            // not read getTime, so the free-time badge stays hidden after a
                            // refresh.
                            initViews();
                            loadGetTime();
                            try {
                                parsePrizes(result, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result.optInt("result") == -8) { // 金币不足
                            // Confirming closes this dialog before asking the BaseActivity2
                            // context to start payment.
                            DialogUtils.showThreeButtonDialog(context, R.string.imi_roller_charge, R.string.imi_roller_charge_ok, R.string.imi_roller_charge_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                    ((BaseActivity2) context).doPay();
                                }
                            });
                        } else if (result.optInt("result") == -10) {
                        }
                    }
                });
    }

    /**
     * Asks prize/gettime for the timed-reward state; only result 1 reaches rollerAdapter, and it
     * gets the data object.
     */
    public void loadGetTime() {
        HashMap<String, String> mapParams = ServerUrls.roomSessionParams(userId, sessionKey, deviceId);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(mapParams, "prize/gettime", 1))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject result) {
                        if (result.optInt("result") == 1) { // 响应正确
                            rollerAdapter.onResponse(result.optJSONObject("data"));
                        }
                    }
                });
    }

    // 领取
    public void getOneTime(int id, int position) {
        // Sends the reward id and position. Result 1 passes data to rollerAdapter, and -1000
        // offers to bind a mobile number; any other result passes the whole reply to rollerAdapter
        // and shows a failure toast.
        HashMap<String, String> mapParams = ServerUrls.awardParams(userId, sessionKey, deviceId, id, position);
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(mapParams, "prize/getonetime", 1))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject result) {
                        if (result.optInt("result") == 1) { // 响应正确
                            rollerAdapter.onResponse(result.optJSONObject("data"));
                        } else if (result.optInt("result") == -1000) {

                            // The positive button opens the SDK's bind-mobile screen; the negative
                            // button only closes the prompt.
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                                    context);
                            builder.setTitle(R.string.imi_const_tip_tip)
                                    .setMessage(R.string.imi_roller_need_bind_mobileNo)
                                    .setPositiveButton(R.string.imi_bind_mobileNo_immediately,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ImiSdkClient.getInstance().openBindMobile(context);
                                                }
                                            })
                                    .setNegativeButton(R.string.imi_bind_mobileNo_later,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                            builder.create().show();
                        } else {
                            // Unlike the success branch, this passes the whole reply object to
                            // rollerAdapter, not its data member.
                            rollerAdapter.onResponse(result);
                            showToast2(context.getString(R.string.imi_roller_get_failed));
                        }
                    }
                });

    }

    /*
     * 用于不修改演示，而直接修改 toast文本
     */
    public void showToast2(String msg) {
        // The first call creates the toast; later calls change its text and show it again, so
        // quick messages replace each other.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     *
     * @param json
     * @param type
     *            0 初始化 1 重置
     * @throws JSONException
     */
    public void parsePrizes(JSONObject json, int type) throws JSONException {
        // org.json's getJSONObject, getJSONArray and getInt throw on a missing key. An exception
        // stops parsing before the slots are redrawn, after prizes may already hold a new partial
        // list.
        JSONArray prizeArray = json.getJSONObject("data").getJSONArray("prize");
        Logger2.info(LOG_TAG, "0000 roller prize: " + prizeArray);
        // Read before refreshSlots writes it into resetTimesText and before the reset button
        // checks it.
        resetTime = json.getJSONObject("data").getInt("resetTime");
        Logger2.info(LOG_TAG, "0000 roller mResetTime: " + resetTime);
        if (type == 0) {
            // Only the first load takes getTime; on a refresh freeTime keeps the value it already
            // has.
            freeTime = json.getJSONObject("data").getInt("getTime");
        }

        // Each entry becomes one slot in array order; the server's order therefore decides which
        // slot holds which prize.
        prizes = new ArrayList<RollerGiftInfo>();
        for (int i = 0; i < prizeArray.length(); i++) {
            RollerGiftInfo info = new RollerGiftInfo();
            int id = prizeArray.getJSONObject(i).getInt("id");
            info.setId(id);
            // Id 0 marks an empty slot; its name and num are not read and are set to empty
            // strings.
            if (id != 0) {
                info.setName(prizeArray.getJSONObject(i).getString("name"));
                info.setNum(prizeArray.getJSONObject(i).getString("num"));
            } else {
                info.setName("");
                info.setNum("");
            }
            prizes.add(info);
        }

        // Both run only after every entry has parsed, so an error never shows a half-updated
        // wheel.
        setLeftTime(freeTime);
        refreshSlots();

    }

    /**
     * Draws each slot from prizes and writes the reset count; it needs at least 14 prizes because
     * it reads one per slot layout.
     */
    public void refreshSlots() {

        resetTimesText.setText(String.valueOf(resetTime));
        for (int i = 0; i < slotLayouts.size(); i++) {
            RollerGiftInfo info = prizes.get(i);
            LinearLayout itemLayout = slotLayouts.get(i);
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.iv_roller_gift);
            // Example: id 75 loads CommonDataManager.luckyUrlDir + "75.png"; id 60 or lower uses
            // the bundled gift image.
            if (info.getId() > GIFT_ID_LIMIT) {
                ImageLoader.load(context, imageView, CommonDataManager.luckyUrlDir + info.getId() + ".png");
            } else {
                ImageUtil.showGiftImage(imageView,info.getId());
            }

            TextView contentText = (TextView) itemLayout.findViewById(R.id.tv_roller_text_content);
            contentText.setText(info.getNum());

            // The tag holds the slot index, so the shared click code below knows which prize was
            // tapped.
            itemLayout.setTag(i);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    Logger2.info(LOG_TAG, "press pos: " + pos);
                    // Empty slots (id 0), including ones won earlier in this round, ignore taps.
                    if (prizes.get(pos).getId() != 0) {
                        String name = prizes.get(pos).getName();
                        Logger2.info(LOG_TAG, "name: " + name);
                        giftDescText.setText(name);
                        giftDescLayout.setVisibility(View.VISIBLE);
                        // The overlay is hidden while the description shows and made visible again
                        // 3 s later, if there still is one.
                        if (overlayContainer != null) {
                            overlayContainer.setVisibility(View.INVISIBLE);
                        }

                        // A new Handler is made per tap, so quick taps each schedule their own 3 s
                        // hide.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftDescLayout.setVisibility(View.INVISIBLE);
                                if (overlayContainer != null) {
                                    overlayContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                    }
                }
            });
        }

    }
}
