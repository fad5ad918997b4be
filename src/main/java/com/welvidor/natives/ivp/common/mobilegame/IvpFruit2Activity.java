/*
 * Runs one player's side of a timed fruit-wheel betting game whose rounds are decided by a server.
 * After login stores shared credentials, the init reply picks where to join the round. From then
 * on a one-second CountdownTask shows the free wait, opens betting at fifteen seconds and, at
 * zero, starts the step animation and schedules getPrize. The prize reply sets the stop cells,
 * computeSteps turns them into remaining steps, and stepRoll slows the highlight onto them before
 * PrizeRevealTimer, showWinResult and syncStatus lead into the next wait. Server replies reach the
 * views through resultHandler, and stopGame cancels the round when the screen stops or turns off.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;
import callback.ResponseCallback;
import fruit.FruitMsgAdapter;
import params.ServerUrls;
import request.ApiClient;
import session.SessionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides running the game, it answers SessionTracker calls from this screen's state: stop() opens
 * the coin-earning dialog, start() reloads the nutlet balance, getElapsedTime() returns that
 * balance and getCounters() returns the request parameters built from the login credentials.
 */
public class IvpFruit2Activity extends BaseChatroomActivity implements View.OnClickListener, SessionTracker {

    /**
     * Result passed to showBetStatus when the bet request itself fails, so no server reply exists;
     * it shares the red "bet failed" text that result -13 also gets.
     */
    private static final int BET_HTTP_ERROR = -999;

    /**
     * Message.what codes read by resultHandler. loadInitData posts MSG_INIT, while getPrize and
     * syncStatus post the literal codes 2 and 3 handled in the same switch; MSG_NET_FAILED only
     * shows a toast.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_NET_FAILED = -1;

    private ImageButton ibtn1;
    private ImageButton ibtn2;
    private ImageButton ibtn3;
    private ImageButton ibtn4;
    private ImageButton ibtn5;
    private ImageButton ibtn6;
    private ImageButton ibtn7;
    private ImageButton ibtn8;
    private ImageButton ibtn9;
    private ImageButton ibtn10;
    private ImageButton ibtn11;
    private ImageButton ibtn12;
    private ImageButton ibtn13;
    private ImageButton ibtn14;
    private ImageButton ibtn15;
    private ImageButton ibtn16;
    private ImageButton ibtn17;
    private ImageButton ibtn18;

    /**
     * The eighteen ring cells in ring order. findViews replaces each view id with its array index,
     * so a touched view's id, a server stop cell minus one and an index into cellIcons all name
     * the same cell.
     */
    private ImageButton[] cellButtons;
    private LinearLayout cellsLayout;

    private ImageView cellIcon1;
    private ImageView cellIcon2;
    private ImageView cellIcon3;
    private ImageView cellIcon4;
    private ImageView cellIcon5;
    private ImageView cellIcon6;
    private ImageView cellIcon7;
    private ImageView cellIcon8;
    private ImageView cellIcon9;
    private ImageView cellIcon10;
    private ImageView cellIcon11;
    private ImageView cellIcon12;
    private ImageView cellIcon13;
    private ImageView cellIcon14;
    private ImageView cellIcon15;
    private ImageView cellIcon16;
    private ImageView cellIcon17;
    private ImageView cellIcon18;
    private ImageView prizeLucky5;

    private ProgressBar prizeBar0;
    private ProgressBar prizeBar1;

    private ImageButton moreButton;
    private ImageButton autoButton;
    private ImageButton muteButton;
    private ImageButton mute2Button;

    private LinearLayout moreLayout;
    private LinearLayout autoLayout;
    private LinearLayout muteLayout;

    private RelativeLayout fruitLayout;
    private LinearLayout more2Layout;

    private static final String TAG = "IvpFruitActivity";

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists;
     * being public and static, code outside this class can reach it.
     */
    public static Activity currentActivity = null;

    /**
     * True between onStop and the next onStart. Replies from loadInitData, getPrize, syncStatus
     * and placeBet that arrive in that gap are logged and dropped instead of touching the views.
     */
    private boolean isStopped = false;

    /**
     * Kinds passed to FruitPromptDialog to choose its content: session expiry and prize errors go
     * through showResultDialog, which closes the screen, and network errors through
     * showHttpErrorDialog, which offers a retry.
     */
    private static int DIALOG_TYPE_NORMAL = 0;
    private static int DIALOG_TYPE_PRIZE_ERROR = 2;
    private static int DIALOG_TYPE_SYNC_ERROR = 3;
    private static int DIALOG_TYPE_SESSION_EXPIRED = 4;
    private static int DIALOG_TYPE_NET_ERROR = 5;

    /**
     * Round phases, first read from the init reply's currentStatus and then advanced locally: a
     * wait turns into BETTING at fifteen seconds, BETTING into ROLLING at zero, ROLLING into PRIZE
     * in finishRound, and endRound sets WAITING again. IDLE and ERROR start nothing when the
     * server reports them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_BETTING = 1;
    private static final int STATE_ROLLING = 2;
    private static final int STATE_PRIZE = 3;
    private static final int STATE_WAITING = 4;

    private static final int STATE_ERROR = 5;

    /**
     * Length of the betting window and of the roll before getPrize is requested, both in seconds,
     * read from the init reply's config array at indexes 0 and 1.
     */
    private int betSeconds;
    private int waitSeconds;
    private int currentStatus;
    /**
     * Round number shown to the player: the reply's serialId with its first six characters
     * removed, or "0" when serialId is shorter than six characters.
     */
    private String roundNum = "";

    /**
     * Time of the back press that last showed the exit toast; a second press within 2000 ms of it
     * stops the game and finishes the activity.
     */
    private long lastBackPressTime = 0;

    /**
     * Credentials from the login reply. Being static, they are shared by every instance and
     * replaced by each later login, and every request in this class builds its base parameters
     * from them through ServerUrls.hostParams.
     */
    private static String sUserSecretKey;
    private static String sUserId;
    private static String sCid;
    private static int sUid;

    private Context context;

    /**
     * Dialog for the latest fatal or network error; each error builds a new one and stores it here
     * before showResultDialog or showHttpErrorDialog shows it.
     */
    public FruitPromptDialog resultDialogHolder;

    private ScreenWatcher screenReceiver;
    private FruitMsgAdapter messageAdapter;

    /**
     * Six history slots filled by showHistory, slot 0 holding the newest result, each a map with
     * fruitId and isLucky.
     */
    private HashMap<String, Integer>[] historyMaps = new HashMap[6];
    /**
     * True only while bets may be placed; the cell touch listener does nothing while it is false.
     * It is set when betting opens and cleared when the roll starts or the game stops.
     */
    private boolean isBetting_;

    /**
     * Seconds left in the current phase according to the init reply; used to resume a roll or a
     * wait at the right point after joining a round already under way.
     */
    private int remainingTime = 0;
    private int isFirst;

    private TextView optionInfo1, optionInfo2, optionInfo3, optionInfo4, optionInfo5, optionInfo6;
    private ImageView promptImage, timerDigit1, timerDigit2, prizeFruitView;
    private LinearLayout winLayout, winLayout22, winLayout23;
    private ImageView winIcon21, winIcon22_1, winIcon22_2, winIcon23_1, winIcon23_2, winIcon23_3;
    private RelativeLayout winLayout21;
    private TextView winText21, winText22_1, winText22_2, winText23_1, winText23_2, winText23_3;

    private LinearLayout betBgLayout, betChooseLayout;
    private FrameLayout betTimerLayout;
    private ImageButton coinChoose1, coinChoose2, coinChoose3, coinChoose4;
    /**
     * The four stake buttons. Their ids are replaced by indexes 0 to 3, which bindBetCoinButtons
     * maps to stakes of 1000, 5000, 10000 and 100000.
     */
    private ImageButton[] coinButtons;

    private ImageView betIcon0, betIcon2, betIcon3, betIcon4, betIcon5, betIcon6;
    private ImageView betIcon8, betIcon9;
    private ImageView betIcon11, betIcon12, betIcon13, betIcon15, betIcon17;
    /**
     * Every bet-marker icon; the touch listener hides all of them before showing the marker of the
     * touched cell, so at most one marker is visible after a touch.
     */
    private ImageView[] betIcons;
    private boolean soundLoaded = false;
    /**
     * One counter for the whole wait-plus-betting span, decremented once per CountdownTask tick;
     * the value at which betting opens is fixed at 15 in that task.
     */
    private int countdownSeconds = 0;
    private Timer countdownTimer;
    private TextView nutletText, betStatusText, roundText;
    /**
     * Fruit and stake of the player's latest bet this round; zero means no bet. endRound and
     * rejected bets restore zero, and showWinResult uses it to choose between the unlucky prompt
     * and a blank one.
     */
    private int betId = 0;
    private int betCoin = 0;
    private ImageView prizeFruit0, prizeFruit1, prizeFruit2, prizeFruit3, prizeFruit4, prizeFruit5;
    private ImageView prizeLucky0, prizeLucky1, prizeLucky2, prizeLucky3, prizeLucky4;
    private ImageView[] prizeLuckyIcons, prizeFruitIcons, cellIcons;
    /**
     * Milliseconds between animation steps. stepRoll rewrites it on every step and stepRunnable
     * reads it right after, when scheduling the next step.
     */
    private int stepDelay = 800;
    private Handler stepHandler = new Handler();
    /**
     * Index of the highlighted cell. stepRoll increments it without wrapping, so readers take it
     * modulo 18; resetRoundState folds it back into 0..17 at the end of a round so the next roll
     * starts where this one stopped.
     */
    private int currentPos = -1;
    private int stepCount = 0;
    /**
     * Zero-based cell where the forward roll stops, or -1 while the prize is unknown and again
     * after the result has been shown.
     */
    private int stopPos0 = -1;
    /**
     * Steps still to take before reaching stopPos0. -1 means the prize is not known yet, which
     * makes stepRoll accelerate by stepCount instead of slowing toward a stop.
     */
    private int leftSteps = -1;
    /**
     * Position of the lucky highlight, which walks backward from stopPos0. After each wrap it
     * stays in 1..18, where 18 stands for cell 0; that is why the first lucky check also accepts a
     * difference of 18.
     */
    private int currentLuckyPos = -1;
    /**
     * Backward steps from stopPos0 to the first lucky stop and from there to the second, set by
     * computeSteps; -1 outside a lucky round.
     */
    private int leftLuckySteps1 = -1;
    private int leftLuckySteps2 = -1;
    /**
     * Zero-based lucky stops; adjustLuckyPos orders them so stopPos1 is the one reached first when
     * walking backward from stopPos0.
     */
    private int stopPos1 = -1;
    private int stopPos2 = -1;
    /**
     * 1 when the prize reply lists more than one cell (a lucky round), 0 for a single cell.
     * resetRoundState leaves it alone, so it keeps its value until the next prize reply.
     */
    private int luckyFlag = 0;
    /**
     * Set when the lucky walk has paused on stopPos0 before turning back, so that pause happens
     * only once per round.
     */
    private boolean turnedBack = false;
    /**
     * True while the reveal of the first lucky stop plays; stepRunnable stops rescheduling itself
     * until PrizeRevealTimer clears it.
     */
    private boolean luckyFinished = false;
    /**
     * Holds the pending getPrize call posted by startRolling; stopGame removes all of its
     * callbacks so no prize is requested after a stop.
     */
    public Handler delayHandler = new Handler();
    private Handler statusHandler = new Handler();
    private Runnable hideBetTipRunnable;
    private boolean isRolling = false;
    /**
     * True when the last prize reply contained gifts. It drives the win banner, and CountdownTask
     * clears it once the gifts are handed to exchangeGifts or showGuide, so that happens only once
     * per win.
     */
    private boolean hasGifts = false;
    private Handler prizeHandler = new Handler();
    private PrizeRevealTimer prizeTimer;
    private Handler blinkHandler = new Handler();
    private CellBlinkTimer luckyBlinkTimer;
    private Handler winResultHandler = new Handler();
    /**
     * Coin amount from the gifts' cost field, drawn digit by digit by showWinCoins; 0 when the
     * reply had no gifts.
     */
    private int winCoins = 0;
    private ImageView winCoin7, winCoin6, winCoin5, winCoin4, winCoin3, winCoin2, winCoin1;
    private ImageView guideBg;
    private ImageView guideFruit, guideFruitHand, guideBet, guideBetHand;
    /**
     * History from the latest prize reply. Only the delayed task in showWinResult draws it, three
     * seconds after the result is shown, not when the reply arrives.
     */
    private JSONArray lastHistory;
    /**
     * Gifts from the latest prize reply, each a map with giftId and nums. A reply with gifts
     * clears and refills it; showWinResult draws up to three entries and exchangeGifts sends every
     * entry.
     */
    private List<HashMap<String, Integer>> giftList = new ArrayList<HashMap<String, Integer>>();

    private SoundPool soundPool;
    private int countTimerSound, prepareBetSound, waitPrizeSound, normalMoveSound, luckyMoveSound, winPrizeSound;

    private int cellCount = 5;

    private Fruit2ExchangeDialog packDialog;
    private Fruit2GetCoinsDialog giftDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("IvpFruitActivity", "AAA onCreate is run!");
        currentActivity = this;
        // Keeps the screen on; if it goes off anyway, the ScreenWatcher listener set in reloadRoom
        // stops the game.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_common_fruit2_window);
        context = this;
        // initWindow must run before findViews, which sizes the desk and its cells from the screen
        // width stored there.
        initWindow();
        findViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info("IvpFruitActivity", "onResume is run!");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.info("IvpFruitActivity", "onStart is run!");
        // Each start, including a return from the background, logs in again and rebuilds the round
        // from the server, since onStop has already cancelled every round timer.
        reloadRoom();
    }

    /**
     * Resets the visible bet state, registers a screen watcher and logs in again. The
     * network-error dialog's retry also calls it; because stopGame unregisters and nulls the
     * watcher, a fresh one is built here after any stop.
     */
    public void reloadRoom() {
        isStopped = false;
        clearBetTexts();
        promptImage.setBackgroundResource(0);
        betTimerLayout.setVisibility(View.INVISIBLE);

        if (screenReceiver == null) {
            screenReceiver = new ScreenWatcher(this);
        }
        screenReceiver.setListener(new ScreenWatcher.ScreenListener() {
            @Override
            public void onScreenOn() {
                Logger2.info("IvpFruitActivity", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Logger2.info("IvpFruitActivity", "onScreenOff");
                stopGame();
            }
        });
        screenReceiver.register();

        // The launching intent must carry extras with fruit2LoginInfo; getExtras() returns null
        // when there are none, and this line then throws.
        String fruit2LoginInfo = getIntent().getExtras().getString("fruit2LoginInfo");

        loginWithInfo(fruit2LoginInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set before stopGame so that replies still in flight are ignored by the
        // handlers rather than restarting timers.
        isStopped = true;
        Logger2.info("IvpFruitActivity", "onStop is run!");
        stopGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.debug("IvpFruitActivity", "==> onDestroy()");

        // stopGame runs again here because destruction can follow without a new start; a second
        // call finds the timer and watcher already null and skips them.
        stopGame();

        // Clearing soundLoaded before release makes playSound skip any later call instead of using
        // the released pool.
        soundLoaded = false;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        currentActivity = null;
    }

    /**
     * 初始化窗口信息
     */
    private void initWindow() {
        // Screen size and density go into CommonDataManager: findViews picks fixed pixel sizes
        // from screenWidth, and showBetStatus turns dp widths into pixels with screenScale.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // 取得窗口属性
        // 窗口的高度
        CommonDataManager.screenHeight = displayMetrics.heightPixels;
        // 窗口的宽度
        CommonDataManager.screenWidth = displayMetrics.widthPixels;
        CommonDataManager.screenScale = displayMetrics.density;
        Logger2.debug("IvpFruitActivity",
                "h=" + CommonDataManager.screenHeight + "|density=" + CommonDataManager.screenScale);
    }

    private long nutletCount;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is handled here and consumed. The first press, or one
        // more than 2000 ms after the last toast, shows the exit toast; a second press within that
        // window stops the game and finishes. The release and every other key go to the default
        // dispatch.
        boolean result = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(getString(R.string.imi_toast_exit_fruit2));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                stopGame();
                finish();
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Builds the exchange dialog once and reuses it; loadNutlet refreshes its balance whenever the
     * balance reloads.
     */
    private void showPackDialog() {
        if (packDialog == null) {
            packDialog = new Fruit2ExchangeDialog();
        }
        packDialog.show(getSupportFragmentManager(), "fruit2Pack");
    }

    @Override
    public void stop() {
        if (giftDialog == null) {
            giftDialog = new Fruit2GetCoinsDialog();
        }
        giftDialog.show(getSupportFragmentManager(), "getNutlet");
    }

    @Override
    public void start() {
        loadNutlet();
    }

    @Override
    public long getElapsedTime() {
        // Returns the last loaded nutlet balance: 0 before the first load and after any reply
        // whose result is not 1.
        return nutletCount;
    }

    @Override
    public HashMap getCounters() {
        // The same base parameters every request in this class starts from, built from the static
        // login credentials.
        return ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
    }

    /**
     * 显示开奖结果
     */
    private void showResultMessage(int winMultiplier) {
        // Plain single-fruit result: a second value of 0 makes appendResultMessage pick the
        // one-fruit message.
        appendResultMessage(winMultiplier, 0);
    }

    /**
     * Appends one line naming the round and the winning fruit, or both lucky fruits when
     * winDoubleMultiplier is positive, then scrolls the list to its last item so the new line is
     * visible.
     */
    private void appendResultMessage(int winMultiplier, int winDoubleMultiplier) {
        if (winDoubleMultiplier > 0) {
            messageAdapter.addMessage(getString(R.string.imi_fruit2_result_double_msg, roundNum,
                    Fruit2ImageUtil.getFruitName(winMultiplier), Fruit2ImageUtil.getFruitName(winDoubleMultiplier)));
        } else {
            messageAdapter.addMessage(getString(R.string.imi_fruit2_result_msg, roundNum,
                    Fruit2ImageUtil.getFruitName(winMultiplier)));
        }
        RecyclerView messageList = (RecyclerView) findViewById(R.id.rv_msg);
        messageList.scrollToPosition(messageAdapter.messageCount() - 1);
    }

    @Override
    public void onClick(View view) {
        // Handles the menu button, the setting rows, the background and the overlays registered in
        // findViews. Each setting row reads the stored preference, flips it and sets the matching
        // checkbox drawable, so the drawable follows the saved value. Cell and stake buttons have
        // their own listeners.
        int id = view.getId();
        if (id == R.id.ib_more) {
            if (moreLayout.getVisibility() == View.INVISIBLE) {
                moreButton.setBackgroundResource(R.drawable.ivp_game_fruit_press);
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreButton.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                moreLayout.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.ll_fruit_auto) {
            if (!CommonDataManager.isExchangeMode(context)) {
                CommonDataManager.setExchangeMode(context, true);
                autoButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setExchangeMode(context, false);
                autoButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if (id == R.id.ll_fruit_mute) {
            if (!CommonDataManager.isMuteMode(context)) {
                CommonDataManager.setMuteMode(context, true);
                muteButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setMuteMode(context, false);
                muteButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if (id == R.id.ll_more2) {
            if (!CommonDataManager.isMuteMode(context)) {
                CommonDataManager.setMuteMode(context, true);
                mute2Button.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            } else {
                CommonDataManager.setMuteMode(context, false);
                mute2Button.setBackgroundResource(R.drawable.ivp_game_fruit_choose_false);
            }
        } else if (id == R.id.rl_fruit) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                moreButton.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                moreLayout.setVisibility(View.INVISIBLE);
            }
            if (more2Layout.getVisibility() == View.VISIBLE) {
                moreButton.setBackgroundResource(R.drawable.ivp_game_fruit_normal);
                more2Layout.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.iv_guide_bg) {
            guideBg.setVisibility(View.INVISIBLE);
            guideBet.setVisibility(View.INVISIBLE);
            guideBetHand.setVisibility(View.INVISIBLE);
            guideFruit.setVisibility(View.INVISIBLE);
            guideFruitHand.setVisibility(View.INVISIBLE);
        } else if (id == R.id.iv_fruit_pack) {
            showPackDialog();
        } else if (id == R.id.iv_get_nutlet) {
            stop();
        }
    }

    private void findViews() {
        // Messages appear in a vertical list; the same adapter later receives every round result
        // from appendResultMessage.
        RecyclerView messageList = (RecyclerView) findViewById(R.id.rv_msg);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageAdapter = new FruitMsgAdapter();
        messageList.setAdapter(messageAdapter);

        // 赚取豆豆
        findViewById(R.id.iv_get_nutlet).setOnClickListener(this);
        findViewById(R.id.iv_fruit_pack).setOnClickListener(this);

        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        autoLayout = (LinearLayout) findViewById(R.id.ll_fruit_auto);
        muteLayout = (LinearLayout) findViewById(R.id.ll_fruit_mute);

        moreButton = (ImageButton) findViewById(R.id.ib_more);
        autoButton = (ImageButton) findViewById(R.id.ib_auto);
        muteButton = (ImageButton) findViewById(R.id.ib_mute);

        more2Layout = (LinearLayout) findViewById(R.id.ll_more2);
        mute2Button = (ImageButton) findViewById(R.id.ib_mute2);
        fruitLayout = (RelativeLayout) findViewById(R.id.rl_fruit);
        fruitLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        more2Layout.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        // Checkbox drawables start from the saved preferences; when a preference is off, the
        // layout's own drawable stays.
        if (CommonDataManager.isExchangeMode(context)) {
            autoButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
        }
        if (CommonDataManager.isMuteMode(context)) {
            muteButton.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
            mute2Button.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
        }

        ibtn1 = (ImageButton) findViewById(R.id.ibtn_1);
        ibtn2 = (ImageButton) findViewById(R.id.ibtn_2);
        ibtn3 = (ImageButton) findViewById(R.id.ibtn_3);
        ibtn4 = (ImageButton) findViewById(R.id.ibtn_4);
        ibtn5 = (ImageButton) findViewById(R.id.ibtn_5);
        ibtn6 = (ImageButton) findViewById(R.id.ibtn_6);
        ibtn7 = (ImageButton) findViewById(R.id.ibtn_7);
        ibtn8 = (ImageButton) findViewById(R.id.ibtn_8);
        ibtn9 = (ImageButton) findViewById(R.id.ibtn_9);
        ibtn10 = (ImageButton) findViewById(R.id.ibtn_10);
        ibtn11 = (ImageButton) findViewById(R.id.ibtn_11);
        ibtn12 = (ImageButton) findViewById(R.id.ibtn_12);
        ibtn13 = (ImageButton) findViewById(R.id.ibtn_13);
        ibtn14 = (ImageButton) findViewById(R.id.ibtn_14);
        ibtn15 = (ImageButton) findViewById(R.id.ibtn_15);
        ibtn16 = (ImageButton) findViewById(R.id.ibtn_16);
        ibtn17 = (ImageButton) findViewById(R.id.ibtn_17);
        ibtn18 = (ImageButton) findViewById(R.id.ibtn_18);

        cellsLayout = (LinearLayout) findViewById(R.id.ll_fruit_desk);

        cellButtons = new ImageButton[] { ibtn1, ibtn2, ibtn3, ibtn4, ibtn5, ibtn6, ibtn7, ibtn8, ibtn9, ibtn10,
                ibtn11, ibtn12, ibtn13, ibtn14, ibtn15, ibtn16, ibtn17, ibtn18 };
        // Replacing the layout ids with array indexes lets the touch listener and
        // Fruit2ImageUtil.getBetFruitId identify a cell from v.getId() alone.
        for (int i = 0; i < cellButtons.length; i++) {
            cellButtons[i].setId(i);
        }

        cellIcon1 = (ImageView) findViewById(R.id.iv_fruit_1_icon);
        cellIcon2 = (ImageView) findViewById(R.id.iv_fruit_2_icon);
        cellIcon3 = (ImageView) findViewById(R.id.iv_fruit_3_icon);
        cellIcon4 = (ImageView) findViewById(R.id.iv_fruit_4_icon);
        cellIcon5 = (ImageView) findViewById(R.id.iv_fruit_5_icon);
        cellIcon6 = (ImageView) findViewById(R.id.iv_fruit_6_icon);
        cellIcon7 = (ImageView) findViewById(R.id.iv_fruit_7_icon);
        cellIcon8 = (ImageView) findViewById(R.id.iv_fruit_8_icon);
        cellIcon9 = (ImageView) findViewById(R.id.iv_fruit_9_icon);
        cellIcon10 = (ImageView) findViewById(R.id.iv_fruit_10_icon);
        cellIcon11 = (ImageView) findViewById(R.id.iv_fruit_11_icon);
        cellIcon12 = (ImageView) findViewById(R.id.iv_fruit_12_icon);
        cellIcon13 = (ImageView) findViewById(R.id.iv_fruit_13_icon);
        cellIcon14 = (ImageView) findViewById(R.id.iv_fruit_14_icon);
        cellIcon15 = (ImageView) findViewById(R.id.iv_fruit_15_icon);
        cellIcon16 = (ImageView) findViewById(R.id.iv_fruit_16_icon);
        cellIcon17 = (ImageView) findViewById(R.id.iv_fruit_17_icon);
        cellIcon18 = (ImageView) findViewById(R.id.iv_fruit_18_icon);

        cellIcons = new ImageView[] { cellIcon1, cellIcon2, cellIcon3, cellIcon4, cellIcon5, cellIcon6, cellIcon7,
                cellIcon8, cellIcon9, cellIcon10, cellIcon11, cellIcon12, cellIcon13, cellIcon14, cellIcon15,
                cellIcon16, cellIcon17, cellIcon18 };

        betIcon0 = (ImageView) findViewById(R.id.iv_0);
        betIcon2 = (ImageView) findViewById(R.id.iv_2);
        betIcon3 = (ImageView) findViewById(R.id.iv_3);
        betIcon4 = (ImageView) findViewById(R.id.iv_4);
        betIcon5 = (ImageView) findViewById(R.id.iv_5);
        betIcon6 = (ImageView) findViewById(R.id.iv_6);
        betIcon8 = (ImageView) findViewById(R.id.iv_8);
        betIcon9 = (ImageView) findViewById(R.id.iv_9);
        betIcon11 = (ImageView) findViewById(R.id.iv_11);
        betIcon12 = (ImageView) findViewById(R.id.iv_12);
        betIcon13 = (ImageView) findViewById(R.id.iv_13);
        betIcon15 = (ImageView) findViewById(R.id.iv_15);
        betIcon17 = (ImageView) findViewById(R.id.iv_17);

        betIcons = new ImageView[] { betIcon0, betIcon2, betIcon3, betIcon4, betIcon5, betIcon6, betIcon8, betIcon9,
                betIcon11, betIcon12, betIcon13, betIcon15, betIcon17 };

        betBgLayout = (LinearLayout) findViewById(R.id.ll_bet_bg);
        betChooseLayout = (LinearLayout) findViewById(R.id.ll_bet_choose);

        FrameLayout.LayoutParams cellsParams = (FrameLayout.LayoutParams) cellsLayout
                .getLayoutParams();
        Logger2.info("IvpFruitActivity", "000 width: " + CommonDataManager.screenWidth);
        // Fixed pixel sizes exist only for widths 540, 720, 1080 and 1440; any other width,
        // including every width up to 480, keeps the layout's sizes. A 1080-pixel-wide screen, for
        // example, gets a 710 by 461 desk.
        if (CommonDataManager.screenWidth > 480) {
            if (CommonDataManager.screenWidth == 540) {
                cellsParams.width = 355;
                cellsParams.height = 231;
            } else if (CommonDataManager.screenWidth == 720) {
                cellsParams.width = 476;
                cellsParams.height = 309;
            } else if (CommonDataManager.screenWidth == 1080) {
                cellsParams.width = 710;
                cellsParams.height = 461;
            } else if (CommonDataManager.screenWidth == 1440) {
                cellsParams.width = 946;
                cellsParams.height = 614;
            }
        }
        cellsLayout.setLayoutParams(cellsParams);
        // Each cell's button and its highlight icon get the same width, for example 165 pixels on
        // a 1080-wide screen, and then the cell's touch listener is bound.
        for (int i = 0; i < cellButtons.length; i++) {
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) cellButtons[i]
                    .getLayoutParams();
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) cellIcons[i].getLayoutParams();
            if (CommonDataManager.screenWidth > 480) {
                if (CommonDataManager.screenWidth == 540) {
                    buttonParams.width = 84;
                    iconParams.width = 84;
                } else if (CommonDataManager.screenWidth == 720) {
                    buttonParams.width = 110;
                    iconParams.width = 110;
                } else if (CommonDataManager.screenWidth == 1080) {
                    buttonParams.width = 165;
                    iconParams.width = 165;
                } else if (CommonDataManager.screenWidth == 1440) {
                    buttonParams.width = 220;
                    iconParams.width = 220;
                }
            }
            cellButtons[i].setLayoutParams(buttonParams);
            cellIcons[i].setLayoutParams(iconParams);

            bindCellTouch(i);
        }

        coinChoose1 = (ImageButton) findViewById(R.id.iv_coin_choose1);
        coinChoose2 = (ImageButton) findViewById(R.id.iv_coin_choose2);
        coinChoose3 = (ImageButton) findViewById(R.id.iv_coin_choose3);
        coinChoose4 = (ImageButton) findViewById(R.id.iv_coin_choose4);

        coinButtons = new ImageButton[] { coinChoose1, coinChoose2, coinChoose3, coinChoose4 };
        // Stake buttons also get index ids 0 to 3, which the shared click listener in
        // bindBetCoinButtons maps to stakes.
        for (int i = 0; i < coinButtons.length; i++) {
            coinButtons[i].setId(i);
        }

        bindBetCoinButtons();

        prizeFruit0 = (ImageView) findViewById(R.id.iv_prize_fruit0);
        prizeFruit1 = (ImageView) findViewById(R.id.iv_prize_fruit1);
        prizeFruit2 = (ImageView) findViewById(R.id.iv_prize_fruit2);
        prizeFruit3 = (ImageView) findViewById(R.id.iv_prize_fruit3);
        prizeFruit4 = (ImageView) findViewById(R.id.iv_prize_fruit4);
        prizeFruit5 = (ImageView) findViewById(R.id.iv_prize_fruit5);

        prizeFruitIcons = new ImageView[] { prizeFruit0, prizeFruit1, prizeFruit2, prizeFruit3, prizeFruit4,
                prizeFruit5 };

        prizeLucky0 = (ImageView) findViewById(R.id.iv_prize_lucky0);
        prizeLucky1 = (ImageView) findViewById(R.id.iv_prize_lucky1);
        prizeLucky2 = (ImageView) findViewById(R.id.iv_prize_lucky2);
        prizeLucky3 = (ImageView) findViewById(R.id.iv_prize_lucky3);
        prizeLucky4 = (ImageView) findViewById(R.id.iv_prize_lucky4);
        prizeLucky5 = (ImageView) findViewById(R.id.iv_prize_lucky5);

        prizeLuckyIcons = new ImageView[] { prizeLucky0, prizeLucky1, prizeLucky2, prizeLucky3, prizeLucky4,
                prizeLucky5 };

        prizeBar0 = (ProgressBar) findViewById(R.id.fruitPrizeBar0);
        prizeBar1 = (ProgressBar) findViewById(R.id.fruitPrizeBar1);

        optionInfo1 = (TextView) findViewById(R.id.tv_option1_info);
        optionInfo2 = (TextView) findViewById(R.id.tv_option2_info);
        optionInfo3 = (TextView) findViewById(R.id.tv_option3_info);
        optionInfo4 = (TextView) findViewById(R.id.tv_option4_info);
        optionInfo5 = (TextView) findViewById(R.id.tv_option5_info);
        optionInfo6 = (TextView) findViewById(R.id.tv_option6_info);

        promptImage = (ImageView) findViewById(R.id.iv_text_prompt);

        betTimerLayout = (FrameLayout) findViewById(R.id.fl_bet_timer);
        timerDigit1 = (ImageView) findViewById(R.id.iv_timer_1);
        timerDigit2 = (ImageView) findViewById(R.id.iv_timer_2);
        // Sounds start loading here, in the middle of view lookup; playSound stays silent until
        // the first sample reports loaded.
        initSounds();
        prizeFruitView = (ImageView) findViewById(R.id.iv_showPrizeFruit);

        winLayout = (LinearLayout) findViewById(R.id.ll_win_bg);

        winLayout21 = (RelativeLayout) findViewById(R.id.ll_win_bg21);
        winLayout22 = (LinearLayout) findViewById(R.id.ll_win_bg22);
        winLayout23 = (LinearLayout) findViewById(R.id.ll_win_bg23);
        winIcon21 = (ImageView) findViewById(R.id.iv_win_bg21);
        winText21 = (TextView) findViewById(R.id.tv_win_bg21);
        winIcon22_1 = (ImageView) findViewById(R.id.iv_win_bg22_1);
        winIcon22_2 = (ImageView) findViewById(R.id.iv_win_bg22_2);
        winText22_1 = (TextView) findViewById(R.id.tv_win_bg22_1);
        winText22_2 = (TextView) findViewById(R.id.tv_win_bg22_2);
        winIcon23_1 = (ImageView) findViewById(R.id.iv_win_bg23_1);
        winIcon23_2 = (ImageView) findViewById(R.id.iv_win_bg23_2);
        winIcon23_3 = (ImageView) findViewById(R.id.iv_win_bg23_3);
        winText23_1 = (TextView) findViewById(R.id.tv_win_bg23_1);
        winText23_2 = (TextView) findViewById(R.id.tv_win_bg23_2);
        winText23_3 = (TextView) findViewById(R.id.tv_win_bg23_3);
        winCoin7 = (ImageView) findViewById(R.id.iv_win_coin_7);
        winCoin6 = (ImageView) findViewById(R.id.iv_win_coin_6);
        winCoin5 = (ImageView) findViewById(R.id.iv_win_coin_5);
        winCoin4 = (ImageView) findViewById(R.id.iv_win_coin_4);
        winCoin3 = (ImageView) findViewById(R.id.iv_win_coin_3);
        winCoin2 = (ImageView) findViewById(R.id.iv_win_coin_2);
        winCoin1 = (ImageView) findViewById(R.id.iv_win_coin_1);

        guideBg = (ImageView) findViewById(R.id.iv_guide_bg);
        guideBg.setOnClickListener(this);
        guideFruit = (ImageView) findViewById(R.id.iv_guide_fruit);
        guideFruitHand = (ImageView) findViewById(R.id.iv_guide_fruit_hand);
        guideBet = (ImageView) findViewById(R.id.iv_guide_bet);
        guideBetHand = (ImageView) findViewById(R.id.iv_guide_bet_hand);

        nutletText = (TextView) findViewById(R.id.tv_nutlet_num);
        // nutletCount is still 0 here, so the label shows 0 until the reply of loadNutlet arrives
        // after login.
        nutletText.setText("" + nutletCount);

        betStatusText = (TextView) findViewById(R.id.tv_betStatus);
        roundText = (TextView) findViewById(R.id.tv_fruit_round);
    }

    /**
     * Only cells 0, 3, 5, 9, 12 and 15 get a touch listener. The twelve listed indexes are exactly
     * the cells dimCells fades to 0.4 alpha, so the cells left bright during betting are the ones
     * that take bets.
     */
    private void bindCellTouch(int i) {

        if (i == 1 || i == 7 || i == 10 || i == 14 || i == 16 || i == 2 || i == 4 || i == 6 || i == 8 || i == 11
                || i == 13 || i == 17) {

        } else {
            cellButtons[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener sees every touch event of a gesture, not only the press, and
                    // returns false so the button still gets it. During betting it opens the stake
                    // chooser, shows only the touched cell's marker and stores its fruit in betId;
                    // the bet is sent once a stake is picked.
                    if (isBetting_) {
                        betBgLayout.setVisibility(View.VISIBLE);
                        betChooseLayout.setVisibility(View.VISIBLE);
                        for (ImageView betIcon : betIcons) {
                            betIcon.setVisibility(View.INVISIBLE);
                        }
                        // The bet guide appears on the first bet touch ever; the stored guide flag
                        // then keeps it hidden, and the same flag also stops CountdownTask from
                        // showing the fruit guide.
                        if (!CommonDataManager.isGuideMode(context)) {
                            guideBg.setVisibility(View.VISIBLE);
                            guideBet.setVisibility(View.VISIBLE);
                            guideBetHand.setVisibility(View.VISIBLE);
                            CommonDataManager.setGuideMode(context, true);
                        }

                        if (v.getId() == 0) {
                            betIcon0.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 3) {
                            betIcon3.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 5) {
                            betIcon5.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 9) {
                            betIcon9.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 12) {
                            betIcon12.setVisibility(View.VISIBLE);
                        } else if (v.getId() == 15) {
                            betIcon15.setVisibility(View.VISIBLE);
                        }

                        betId = Fruit2ImageUtil.getBetFruitId(v.getId());

                        promptImage.setBackgroundResource(R.drawable.ivp_game_fruit_choose_coin);

                    }
                    return false;
                }
            });
        }
    }

    private void initSounds() {
        // Up to five sounds can play at once on the music stream; each load returns the sample id
        // that playSound later receives.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 创建出SoundPool
        countTimerSound = soundPool.load(this, R.raw.count_timer, 1);
        prepareBetSound = soundPool.load(this, R.raw.preare_bet, 1);
        waitPrizeSound = soundPool.load(this, R.raw.wait_prize, 1);
        normalMoveSound = soundPool.load(this, R.raw.normal_move, 1);
        luckyMoveSound = soundPool.load(this, R.raw.lucky_move, 1);
        winPrizeSound = soundPool.load(this, R.raw.win_prize, 1);

        // soundLoaded turns true on the first completion callback, whatever its status; there is
        // no flag per sample.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                soundLoaded = true;

            }
        });
    }

    /**
     * One listener per stake button, all with the same logic: it picks the stake from the button's
     * index id, marks that button pressed, closes the chooser and sends the bet with the betId
     * stored by the last cell touch.
     */
    private void bindBetCoinButtons() {
        for (ImageButton button : coinButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == 0) {
                        coinButtons[0].setBackgroundResource(R.drawable.ivp_game_fruit_bet1_press);
                        betCoin = 1000;
                    } else if (v.getId() == 1) {
                        coinButtons[1].setBackgroundResource(R.drawable.ivp_game_fruit_bet2_press);
                        betCoin = 5000;
                    } else if (v.getId() == 2) {
                        coinButtons[2].setBackgroundResource(R.drawable.ivp_game_fruit_bet3_press);
                        betCoin = 10000;
                    } else if (v.getId() == 3) {
                        coinButtons[3].setBackgroundResource(R.drawable.ivp_game_fruit_bet4_press);
                        betCoin = 100000;
                    }
                    betBgLayout.setVisibility(View.INVISIBLE);
                    betChooseLayout.setVisibility(View.INVISIBLE);
                    promptImage.setBackgroundResource(R.drawable.ivp_game_fruit2_click);
                    placeBet(betId, betCoin);
                }
            });
        }

    }

    /**
     * Exchanges the intent's login data, plus the stored nickname and avatar, for session
     * credentials. Only code 1000 stores them and starts loadInitData and loadNutlet; any other
     * code starts no round, while a transport error opens the retry dialog.
     */
    private void loginWithInfo(String info) {
        HashMap<String, String> infoParams = ServerUrls.loginParams(info,
                CommonDataManager.getUserInfo(this).nickName, CommonDataManager.getUserInfo(this).avatarUrl);
        RtHttpClient.create(this)
                .setObservable(ApiClient.request(infoParams, "", 6))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        int code = obj.optInt("code");
                        if (code == 1000) {
                            sUserSecretKey = obj.optString("userSecretKey");
                            sUserId = obj.optString("userId");
                            sCid = obj.optString("cid");
                            sUid = obj.optInt("uid");
                            loadInitData();
                            loadNutlet();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * Any result other than 1 shows a balance of 0 instead of keeping the old value. The error
     * callback does nothing, so a failed request leaves the shown balance unchanged.
     */
    public void loadNutlet() {
        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "user/userNutlet", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        int result = obj.optInt("result");
                        if (result == 1) {
                            nutletCount = obj.optInt("nutlet");
                        } else {
                            nutletCount = 0;
                        }
                        // The null checks allow a reply before findViews or before either dialog
                        // has been opened.
                        if (nutletText != null) {
                            nutletText.setText(nutletCount + "");
                        }
                        if (giftDialog != null) {
                            giftDialog.refreshNutlet();
                        }
                        if (packDialog != null) {
                            packDialog.refreshNutlet();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * The reply goes to resultHandler as MSG_INIT, so round setup runs in handleMessage. A new
     * Message is built for each request because a Message that has been sent cannot be sent again.
     */
    private void loadInitData() {
        final Message message = new Message();

        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "user/loadInitData", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        message.what = MSG_INIT;
                        message.obj = obj;
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * Sends the chosen fruit and stake, with coinType and serialId fixed to 1. Success updates the
     * per-fruit totals and reloads the balance. Results -7, -8 and -13 clear the stored bet, so
     * the round ends as if no bet had been placed. Every result is then shown through
     * showBetStatus with the fruit that was sent.
     */
    public void placeBet(final int betId, int betCoin) {
        Logger2.info("IvpFruitActivity", "betId: " + betId);
        Logger2.info("IvpFruitActivity", "betCoin: " + betCoin);
        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        params.put("fruitId", String.valueOf(betId));
        params.put("coin", String.valueOf(betCoin));
        params.put("coinType", "1");
        params.put("serialId", "1");

        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "userBet/bet", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        Logger2.info("IvpFruitActivity", "000 fruit bet return: data = " + obj.toString());
                        try {
                            int result = obj.getInt("result");

                            // result is read before this check, so a reply without an int result
                            // throws even while stopped; the exception is caught below and only
                            // logged.
                            if (isStopped) {
                                Logger2.info("TAG", "user bet http return,while now is onstop");
                            } else {
                                if (result == 1) {
                                    JSONObject data = obj.getJSONObject("data");
                                    Fruit2ImageUtil.showBetData(data, optionInfo1, optionInfo2, optionInfo3,
                                            optionInfo4, optionInfo5, optionInfo6);
                                    loadNutlet();
                                } else if (result == -8) {
                                    IvpFruit2Activity.this.betId = 0;
                                    IvpFruit2Activity.this.betCoin = 0;
                                } else if (result == -13) {
                                    IvpFruit2Activity.this.betId = 0;
                                    IvpFruit2Activity.this.betCoin = 0;
                                } else if (result == -7) {
                                    IvpFruit2Activity.this.betId = 0;
                                    IvpFruit2Activity.this.betCoin = 0;
                                }
                                showBetStatus(result, betId, obj.optString("msg"));
                            }
                        } catch (JSONException ex) {
                            Logger2.error("IvpFruitActivity", " FRUIT_BET: json exception!");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("IvpFruitActivity", "000 bet http error, bet fruitId:= " + betId);
                        showBetStatus(BET_HTTP_ERROR, betId, "");
                    }
                });
    }

    /**
     * Requested once the roll has run for waitSeconds, or for the remaining time after a rejoin.
     * Its reply, posted as message 2, sets the stop cells that bring the moving highlight to rest;
     * serialId is fixed to 1 as in placeBet.
     */
    public void getPrize() {
        final Message message = new Message();

        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        params.put("serialId", String.valueOf(1));

        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "user/getPrize", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        message.what = 2;
                        message.obj = obj;
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * Called by endRound after the win display; its reply, message 3, supplies the new round
     * number and the waiting time that starts the next countdown.
     */
    public void syncStatus() {

        final Message message = new Message();

        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "user/syncStatus", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject obj) {
                        message.what = 3;
                        message.obj = obj;
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showHttpErrorDialog();
                    }
                });
    }

    /**
     * Sends one exchange request per gift in giftList, and only while the screen is running; an
     * empty list sends nothing.
     */
    public void exchangeGifts() {
        if (!isStopped) {
            for (int i = 0; i < giftList.size(); i++) {
                boolean isLast = (i == giftList.size() - 1);
                exchangeGift(giftList.get(i), isLast);
            }
        }
    }

    /**
     * The item must hold both giftId and nums, since unboxing a missing key throws
     * NullPointerException. Only a successful reply for the last item reloads the balance and
     * shows the success toast; replies for the other items are just logged.
     */
    private void exchangeGift(HashMap<String, Integer> item, final boolean isLast) {
        int giftId = item.get("giftId");
        int nums = item.get("nums");
        HashMap<String, String> params = ServerUrls.hostParams(sUserSecretKey, sUserId, sUid, sCid);
        params.put("callback", "mobile");
        params.put("giftId", "" + giftId);
        params.put("nums", "" + nums);
        RtHttpClient.create(this)
                .setObservable(ApiClient.request(params, "user/giftExchange", 5))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((JSONObject) t);
                    }

                    public void handleResponse(JSONObject result) {
                        Logger2.info("IvpFruitActivity", "AAA giftAutoExchange result: " + result.toString());
                        if (result.optInt("result") == 1 && isLast) {
                            loadNutlet();
                            showToast(R.string.imi_fruit_change_succ);
                        }
                    }
                });
    }

    /**
     * Shows a status line for a bet reply for one second. Widths are in dp scaled by screenScale,
     * for example 140 dp at density 2.0 becomes 280 px; result -8 keeps the width the line already
     * had. Codes not listed show the server's msg, or a generic system-failure text when msg is
     * empty.
     */
    private void showBetStatus(int code, int betId, String msg) {
        FrameLayout.LayoutParams betTextParams = (FrameLayout.LayoutParams) betStatusText.getLayoutParams();

        if (code == 1) {
            betTextParams.width = (int) (140 * CommonDataManager.screenScale);
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.WHITE);
            betStatusText.setText(Fruit2ImageUtil.getFruitName(betId) + " " + getString(R.string.imi_fruit_bet_success));
        } else if (code == -7) {
            betTextParams.width = (int) (220 * CommonDataManager.screenScale);
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.RED);
            betStatusText.setText(getString(R.string.imi_fruit_not_betting));
        } else if (code == -14) {
            betTextParams.width = (int) (200 * CommonDataManager.screenScale);
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.WHITE);
            betStatusText.setText(getString(R.string.imi_fruit_bet_again));
        } else if (code == -13 || code == BET_HTTP_ERROR) {
            betTextParams.width = (int) (200 * CommonDataManager.screenScale);
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.RED);
            betStatusText.setText(Fruit2ImageUtil.getFruitName(betId) + " " + getString(R.string.imi_fruit_bet_failed));
        } else if (code == -8) {
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.RED);
            betStatusText.setText(getString(R.string.imi_fruit2_bet_nutlet_insufficient));
        } else {
            betTextParams.width = (int) (160 * CommonDataManager.screenScale);
            betStatusText.setLayoutParams(betTextParams);
            betStatusText.setTextColor(Color.RED);
            if (!TextUtils.isEmpty(msg)) {
                betStatusText.setText(msg);
            } else {
                betStatusText.setText(R.string.imi_fruit_bet_failed_system);
            }
        }
        betStatusText.setVisibility(View.VISIBLE);

        // Cancelling the pending hide before posting a new one gives each status line its full
        // second even when replies arrive less than a second apart.
        if (hideBetTipRunnable != null) {
            statusHandler.removeCallbacks(hideBetTipRunnable);
        }
        hideBetTipRunnable = new Runnable() {
            @Override
            public void run() {
                betStatusText.setVisibility(View.INVISIBLE);
                hideBetTipRunnable = null;
            }
        };
        statusHandler.postDelayed(hideBetTipRunnable, 1000);
    }

    /**
     * Drives the roll one step at a time. While rolling and not paused between lucky stops, it
     * calls stepRoll and reposts itself after the stepDelay that stepRoll just set. It stops when
     * finishRound clears isRolling or the first lucky stop sets luckyFinished, and
     * PrizeRevealTimer reposts it to continue.
     */
    public Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRolling && !luckyFinished) {

                stepRoll();

                stepHandler.postDelayed(this, stepDelay);
            } else {
                stepHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Orders the lucky stops for a backward walk from stopPos0. If both lie on the same side, the
     * larger goes first: stopPos0 10 with stops 3 and 7 gives stopPos1 7, stopPos2 3. On opposite
     * sides the smaller goes first, as the walk meets it before wrapping: stops 14 and 3 give
     * stopPos1 3, stopPos2 14. A stop equal to stopPos0 falls to the second rule.
     */
    public void adjustLuckyPos() {
        Logger2.info("IvpFruitActivity", "000 stopPos1: " + stopPos1);
        Logger2.info("IvpFruitActivity", "000 stopPos2: " + stopPos2);

        // 根据与stopPos0的相对位置，调整两个幸运位置的先后顺序
        if (((stopPos1 < stopPos0) && (stopPos2 < stopPos0)) ||
                ((stopPos1 > stopPos0) && (stopPos2 > stopPos0))) {
            if (stopPos1 < stopPos2) {
                swapStopPos();
            }
        } else {
            if (stopPos1 > stopPos2) {
                swapStopPos();
            }
        }

        Logger2.info("IvpFruitActivity", "111 stopPos1: " + stopPos1);
        Logger2.info("IvpFruitActivity", "111 stopPos2: " + stopPos2);

    }

    public void swapStopPos() {
        int temp = stopPos1;
        stopPos1 = stopPos2;
        stopPos2 = temp;
    }

    /**
     * 显示提示窗口，4秒后退出
     */
    public void showResultDialog() {
        // resultDialogHolder must already hold the dialog to show, and every caller assigns it
        // just before. The delayed close runs on a new Handler that stopGame does not clear, so it
        // still ends the screen after a stop; nothing is shown or scheduled while finishing.
        if (!isFinishing()) {
            resultDialogHolder.setContentView(R.layout.ivp_common_fruit_dialog);
            resultDialogHolder.show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resultDialogHolder.dismiss();
                    stopGame();
                    finish();
                }
            }, 4000);
        }
    }

    /**
     * Shows a modal network-error dialog and stops the game. Outside touches are ignored and the
     * key listener swallows back and search, so only a button closes it: a result of 1 reloads the
     * room with a new watcher and login, any other result finishes the activity. Each call builds
     * a new dialog.
     */
    public void showHttpErrorDialog() {
        resultDialogHolder = new FruitPromptDialog(context, R.style.imi_fruitDialog, DIALOG_TYPE_NET_ERROR,
                new FruitPromptDialog.ResultListener() {
                    @Override
                    public void onResult(int ifPress) {
                        if (ifPress == 1) { // 重新加载房间
                            Logger2.info("IvpFruitActivity", "000 httperror,reloadFruitRoom ");
                            reloadRoom();
                        } else {
                            finish();
                        }
                    }
                });
        if (!isFinishing()) {
            resultDialogHolder.setContentView(R.layout.ivp_common_fruit_dialog);
            resultDialogHolder.setCanceledOnTouchOutside(false);
            resultDialogHolder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            resultDialogHolder.show();
            Logger2.info("IvpFruitActivity", "000 httperror,cleanGameStatus ");
            stopGame();
        }
    }

    /**
     * Draws the six newest results, newest first. With a twelve-entry history, i runs from 11 down
     * to 6 and slot 11 - i from 0 to 5, so the newest result fills slot 0. Lucky results show the
     * lucky badge; the newest entry also shows prizeBar0, and prizeBar1 only when it was lucky. A
     * malformed entry ends the loop, keeping slots already drawn.
     */
    public void showHistory(JSONArray history) {
        try {
            for (int i = history.length() - 1; i >= history.length() - 6; i--) {
                JSONObject current = (JSONObject) history.get(i);

                int fruitId = current.getInt("fruitId");
                int isLucky = current.getInt("luck");

                HashMap<String, Integer> fruitMap = new HashMap<String, Integer>();
                fruitMap.put("fruitId", fruitId);
                fruitMap.put("isLucky", isLucky);
                historyMaps[11 - i] = fruitMap;
                Fruit2ImageUtil.setHistoryFruit(prizeFruitIcons[11 - i], fruitId);
                if (isLucky == 1) {
                    prizeLuckyIcons[11 - i].setVisibility(View.VISIBLE);
                } else {
                    prizeLuckyIcons[11 - i].setVisibility(View.INVISIBLE);
                }

                if (i == history.length() - 1) {
                    prizeBar0.setVisibility(View.VISIBLE);
                    if (isLucky == 1) {
                        prizeBar1.setVisibility(View.VISIBLE);
                    } else {
                        prizeBar1.setVisibility(View.INVISIBLE);
                    }

                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins a round the init reply reports as already betting: bets open at once and the counter
     * starts at the server's remaining seconds, which CountdownTask counts in its betting branch.
     * An already running timer is kept and only its counter is reset.
     */
    public void startCountdown(int remainingTime) {
        isBetting_ = true;
        dimCells();
        promptImage.setBackgroundResource(R.drawable.ivp_game_fruit2_click);
        promptImage.setVisibility(View.VISIBLE);
        betTimerLayout.setVisibility(View.VISIBLE);

        countdownSeconds = remainingTime;
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
        }
    }

    @SuppressLint("NewApi")
    public void dimCells() {
        ibtn2.setAlpha(0.4f);
        ibtn3.setAlpha(0.4f);

        ibtn5.setAlpha(0.4f);
        ibtn7.setAlpha(0.4f);

        ibtn8.setAlpha(0.4f);
        ibtn9.setAlpha(0.4f);

        ibtn11.setAlpha(0.4f);
        ibtn12.setAlpha(0.4f);

        ibtn14.setAlpha(0.4f);
        ibtn15.setAlpha(0.4f);
        ibtn17.setAlpha(0.4f);
        ibtn18.setAlpha(0.4f);
    }

    /**
     * Empties the six per-fruit bet totals; runs on reload and each time a betting window opens,
     * so totals from the last round disappear.
     */
    public void clearBetTexts() {
        optionInfo1.setText("");
        optionInfo2.setText("");
        optionInfo3.setText("");
        optionInfo4.setText("");
        optionInfo5.setText("");
        optionInfo6.setText("");
    }

    @SuppressLint("NewApi")
    public void startRolling(boolean hasRemainingTime) {

        if (betBgLayout.getVisibility() == View.VISIBLE) {
            betBgLayout.setVisibility(View.INVISIBLE);
            betChooseLayout.setVisibility(View.INVISIBLE);
        }

        // Undoes dimCells so all eighteen cells are bright while the highlight moves.
        for (int i = 0; i < cellButtons.length; i++) {
            cellButtons[i].setAlpha(1f);
        }

        stepHandler.post(stepRunnable);

        // 如果是刚重连，使用反馈的剩余秒数
        if (hasRemainingTime) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, remainingTime * 1000);
        } else {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrize();
                }
            }, waitSeconds * 1000);
        }
        promptImage.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
        promptImage.setVisibility(View.VISIBLE);
        betTimerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the stops from the prize reply into step counts measured from currentPos when the
     * reply arrives. The forward distance to stopPos0 wraps at 18: cell 4 to 10 is 6, cell 4 to 2
     * is 16. A normal round adds two laps (36), giving 42 or 52. A lucky round keeps the plain
     * distance; stops 10, 5 and 14 give 5 steps to the first lucky stop and 5 + 18 - 14 = 9 to the
     * second.
     */
    public void computeSteps() {

        // leftSteps的计算有两种情况，由currentPos决定
        if (stopPos0 >= currentPos % 18) {
            leftSteps = stopPos0 - currentPos % 18;
        } else {
            leftSteps = 18 - (currentPos % 18 - stopPos0);
        }

        Logger2.info("IvpFruitActivity", "000 leftSteps: " + leftSteps);

        if (luckyFlag == 1) {
            if (stopPos1 <= stopPos0) {
                leftLuckySteps1 = stopPos0 - stopPos1;
            } else {
                leftLuckySteps1 = stopPos0 + 18 - stopPos1;
            }

            if (stopPos2 <= stopPos1) {
                leftLuckySteps2 = stopPos1 - stopPos2;
            } else {
                leftLuckySteps2 = stopPos1 + 18 - stopPos2;
            }

            currentLuckyPos = stopPos0;
            Logger2.info("IvpFruitActivity", "leftLuckySteps1: " + leftLuckySteps1);
            Logger2.info("IvpFruitActivity", "leftLuckySteps2: " + leftLuckySteps2);
        } else {
            leftSteps += 36;
        }

        Logger2.info("IvpFruitActivity", "111 currentPos: " + currentPos % 18);
        Logger2.info("IvpFruitActivity", "111 leftSteps: " + leftSteps);
    }

    /**
     * Advances the animation by one step and picks the delay before the next. Until the prize is
     * known and leftSteps has run out, it moves forward; after that a normal round ends on
     * stopPos0, while a lucky round walks backward from stopPos0 to stopPos1, pauses for its
     * reveal and continues to stopPos2.
     */
    public void stepRoll() {

        // The stop branch needs a known stopPos0 and no steps left; leftSteps stays -1 while the
        // prize is unknown, so the highlight keeps moving forward until computeSteps runs.
        if (stopPos0 != -1 && leftSteps <= 0) {
            if (luckyFlag == 1) { // 出幸运奖
                stepDelay = 250;
                Logger2.info("IvpFruitActivity", "111currentLuckyPos: " + currentLuckyPos);
                // The first lucky step shows stopPos0 with the reverse highlight, steps one cell
                // back and adds 500 ms to the 250 ms delay, so the turn comes after a 750 ms
                // pause; turnedBack keeps this pause from repeating.
                if (currentLuckyPos == stopPos0) {
                    if (!turnedBack) {
                        Logger2.info("IvpFruitActivity", "反转之前，先暂停 ");

                        playSound(normalMoveSound);

                        showCellHighlight(currentLuckyPos, 1);
                        currentLuckyPos--;
                        if (currentLuckyPos <= 0) {
                            currentLuckyPos += 18;
                        }
                        leftLuckySteps1--;

                        turnedBack = true;

                        stepDelay = stepDelay + 500;
                        return;
                    } else {
                        playSound(luckyMoveSound);
                    }

                } else {
                    playSound(luckyMoveSound);
                }

                Logger2.info("IvpFruitActivity", "222, turn back , currentLuckyPos: " + currentLuckyPos);
                showCellHighlight(currentLuckyPos, 1);
                // leftLuckySteps1 counts down to the first lucky stop: with stopPos0 10 and
                // stopPos1 5 the highlight shows 10, 9, 8, 7 and 6 while the count falls from 5 to
                // 0, and the next step stands on 5.
                if (leftLuckySteps1 > 0) {
                    leftLuckySteps1--;
                } else {
                    // 如果是第一幸运位置
                    if ((currentLuckyPos == stopPos1 || (currentLuckyPos - stopPos1) == 18) && !luckyFinished) {
                        Logger2.info("IvpFruitActivity", "firstLuckyPos: " + currentLuckyPos);

                        showCellHighlight(currentLuckyPos, 1);
                        currentLuckyPos--;
                        if (currentLuckyPos == 0) {
                            currentLuckyPos = 18;
                        }
                        leftLuckySteps2--;
                        promptImage.setBackgroundResource(0);
                        showPrizeReveal(1);
                        luckyFinished = true;

                        return;
                    }
                    // Once leftLuckySteps2 is used up the highlight stands on stopPos2 and
                    // finishRound reveals it. Continuing the example with stopPos2 14, the walk
                    // shows 4, 3, 2, 1, 0, 17, 16 and 15 and stops on 14.
                    if (leftLuckySteps2 <= 0) {
                        Logger2.info("IvpFruitActivity", "secondLuckyPos: " + currentLuckyPos);

                        showCellHighlight(currentLuckyPos, 1);
                        // 幸运滚动完成处理
                        finishRound();
                        return;
                    }
                    leftLuckySteps2--;

                }

                // Steps back one cell; the wrap keeps the value in 1..18, and showCellHighlight
                // shows 18 as cell 0 because it takes the position modulo 18.
                currentLuckyPos--;
                if (currentLuckyPos == 0) {
                    currentLuckyPos = 18;
                }

            } else { // 未出幸运奖
                // A normal round stops on the cell it now stands on, starts the prize reveal
                // through finishRound and, one further second later, the blink of stopPos0.
                playSound(normalMoveSound);

                showCellHighlight(currentPos, 0);
                finishRound();
                delayedPlayPrizeBlink(stopPos0);
            }

        } else {
            playSound(normalMoveSound);

            showCellHighlight(currentPos, 0);

            // Before the prize is known the roll speeds up with stepCount: two steps at 800 ms,
            // two at 500, two at 250, then 100 ms per step.
            if (leftSteps == -1) {
                if (stepCount < 2) {
                    stepDelay = 800;
                } else if (2 <= stepCount && stepCount < 4) {
                    stepDelay = 500;
                } else if (4 <= stepCount && stepCount < 6) {
                    stepDelay = 250;
                } else {
                    stepDelay = 100;
                }
            } else {
                // Once the stop is known the roll slows by remaining distance: 100 ms above 6
                // steps, 250 for 5 or 6, 500 for 2 to 4 and 1000 when one step remains.
                if (leftSteps > 6) {
                    stepDelay = 100;
                } else if (4 < leftSteps && leftSteps <= 6) {
                    stepDelay = 250;
                } else if (2 <= leftSteps && leftSteps <= 4) {
                    stepDelay = 500;
                } else if (leftSteps < 2) {
                    stepDelay = 1000;
                }
            }

            currentPos++;

            stepCount++;

            if (leftSteps > 0) {
                leftSteps--;
            }

        }
    }

    /**
     * Removes the lucky-stop highlights after the final reveal; -1 means that stop was never set
     * in this round.
     */
    public void clearStopHighlights() {
        if (stopPos1 != -1) {
            cellIcons[stopPos1].setBackgroundResource(0);
        }
        if (stopPos2 != -1) {
            cellIcons[stopPos2].setBackgroundResource(0);
        }
    }

    public void delayedPlayPrizeBlink(final int stopPos) {

        // 延迟1秒后让停止位置闪烁
        blinkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 1500 ms with 250 ms ticks gives about six on/off changes of the stop cell's
                // highlight before CellBlinkTimer leaves it on.
                luckyBlinkTimer = new CellBlinkTimer(stopPos, 1500, 250);
                luckyBlinkTimer.start();
            }
        }, 1000);
    }

    /**
     * Shows one cell's highlight, taking the position modulo 18, and hides every other cell's. A
     * shouldPlaySound of 0 selects the forward drawable; any other value selects the reverse
     * drawable used in lucky rounds and also keeps stopPos0 lit.
     */
    public void showCellHighlight(int currentPos, int shouldPlaySound) {

        int cellIndex = currentPos % 18;

        if (shouldPlaySound == 0) {
            for (int i = 0; i < cellIcons.length; i++) {
                cellIcons[i].setBackgroundResource(R.drawable.ivp_game_fruit2_positive);

                if (cellIndex == i) {
                    cellIcons[i].setVisibility(View.VISIBLE);
                } else {
                    cellIcons[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < cellIcons.length; i++) {
                cellIcons[i].setBackgroundResource(R.drawable.ivp_game_fruit2_reverse);

                if (cellIndex == i) {
                    cellIcons[i].setVisibility(View.VISIBLE);
                } else {
                    cellIcons[i].setVisibility(View.INVISIBLE);
                }

            }

            // 转到第一幸运位置后，保持高亮
            cellIcons[stopPos0].setBackgroundResource(R.drawable.ivp_game_fruit2_positive);
            cellIcons[stopPos0].setVisibility(View.VISIBLE);

            // leftLuckySteps1 reaches 0 once the walk has reached stopPos1, so from then on that
            // stop stays lit with the reverse drawable as well.
            if (leftLuckySteps1 <= 0) {
                cellIcons[stopPos1].setBackgroundResource(R.drawable.ivp_game_fruit2_reverse);
                cellIcons[stopPos1].setVisibility(View.VISIBLE);
            }
        }
    }

    public void playSound(int sound) {
        // Plays nothing until a sample has loaded or while muted; otherwise plays once at normal
        // rate, with left volume 1 and right volume 0.5.
        if (soundLoaded && !CommonDataManager.isMuteMode(context)) {
            soundPool.play(sound, 1, 0.5f, 1, 0, 1f);
        }
    }

    /**
     * Ends the animation, since resetRoundState clears isRolling and stepRunnable then stops, and,
     * only if the round is still ROLLING, moves it to PRIZE and reveals stopPos0 or, in a lucky
     * round, stopPos2. The state check keeps a second call in the same round from revealing again.
     */
    public void finishRound() {
        resetRoundState();
        promptImage.setBackgroundResource(0);

        // 滚动结束后显示开奖结果
        if (currentStatus == STATE_ROLLING) {
            currentStatus = STATE_PRIZE;
            if (luckyFlag == 0) {
                showPrizeReveal(0);
            } else {
                showPrizeReveal(2);
            }
        }
    }

    /**
     * Returns the step counters to their idle values, where -1 means unknown, and folds currentPos
     * into 0..17 so the next roll continues from the cell it stopped on. The stop cells and
     * luckyFlag are kept for the reveal that follows.
     */
    public void resetRoundState() {
        currentPos = (currentPos % 18);
        Logger2.info("IvpFruitActivity", "this round is over,currentPos: " + currentPos);
        leftSteps = -1;
        leftLuckySteps1 = -1;
        leftLuckySteps2 = -1;
        stepDelay = 800;
        isRolling = false;
        stepCount = 0;
        turnedBack = false;
        luckyFinished = false;
    }

    /**
     * which selects the stop to reveal: 0 for stopPos0, 1 for stopPos1 and 2 for stopPos2; any
     * other value only shows the prize view without a picture.
     */
    public void showPrizeReveal(int which) {

        prizeFruitView.setVisibility(View.VISIBLE);
        betTimerLayout.setVisibility(View.INVISIBLE);

        if (which == 0) {
            playPrizeBlink(stopPos0);
        } else if (which == 1) {
            playPrizeBlink(stopPos1);
        } else if (which == 2) {
            playPrizeBlink(stopPos2);
        }
    }

    /**
     * Animates the large prize picture for one stop cell and decides what follows. On finish, the
     * last stop of the round (stopPos0 in a normal round, stopPos2 in a lucky one) posts the
     * result message, resets the stops and shows the win result; the first lucky stop instead
     * resumes the backward walk.
     */
    public class PrizeRevealTimer extends CountDownTimer {
        public int cellIndex;

        public PrizeRevealTimer(int cellIndex, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.cellIndex = cellIndex;
        }

        @Override
        public void onFinish() {
            prizeFruitView.setBackgroundResource(0);
            prizeFruitView.setVisibility(View.INVISIBLE);

            // The message is built from the stop fields before they are reset to -1 below, so this
            // order must stay.
            if (luckyFlag == 0 || (luckyFlag == 1 && cellIndex == stopPos2)) {

                clearStopHighlights();

                if (luckyFlag == 0) {
                    showResultMessage(Fruit2ImageUtil.getPrizeFruitId(stopPos0));
                } else {
                    appendResultMessage(Fruit2ImageUtil.getPrizeFruitId(stopPos1),
                            Fruit2ImageUtil.getPrizeFruitId(stopPos2));
                }

                stopPos0 = -1;
                stopPos1 = -1;
                stopPos2 = -1;

                showWinResult();
            }

            // 要注意处理若第二次停下的是幸运奖
            if (luckyFlag == 1 && (cellIndex == stopPos1)) {
                luckyFinished = false;
                // Resuming after stepDelay, 250 ms in lucky rounds, continues the walk from the
                // cell just past stopPos1.
                stepHandler.postDelayed(stepRunnable, stepDelay);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The int cast applies to the milliseconds before dividing, so about 1500 ms left
            // gives frame 5 and under 300 ms gives 0; playPrizeBlink has already shown frame 6
            // before the first tick.
            int whichCell = ((int) millisUntilFinished / 300);
            Fruit2ImageUtil.setPrizeFrame(prizeFruitView, cellIndex, whichCell);
        }
    }

    class FlickerTimer extends CountDownTimer {
        int tickCount;

        public FlickerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            tickCount = 0;
        }

        @Override
        public void onFinish() {
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int whichLayout = tickCount % 2;
            tickCount++;
        }

    }

    /**
     * Blinks one cell's highlight and leaves it on. onTick divides the milliseconds left by 250:
     * odd results clear the background and even ones restore it, so 1250 ms gives 5 (off) and 1000
     * ms gives 4 (on).
     */
    class CellBlinkTimer extends CountDownTimer {

        public int cellIndex = -1;

        public CellBlinkTimer(int cellIndex, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            this.cellIndex = cellIndex;
        }

        @Override
        public void onFinish() {
            updateCellBackground();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int currentCell = ((int) millisUntilFinished / 250);
            if (currentCell % 2 == 1) {
                cellIcons[cellIndex].setBackgroundResource(0);
            } else {
                updateCellBackground();
            }
            cellIcons[cellIndex].setVisibility(View.VISIBLE);
        }

        /**
         * stopPos0 keeps the forward drawable; in a lucky round any other cell gets the reverse
         * one, matching what showCellHighlight drew during the walk.
         */
        public void updateCellBackground() {
            if (luckyFlag == 0) {
                cellIcons[cellIndex].setBackgroundResource(R.drawable.ivp_game_fruit2_positive);
            } else {
                if (cellIndex == stopPos0) {
                    cellIcons[cellIndex].setBackgroundResource(R.drawable.ivp_game_fruit2_positive);
                } else {
                    cellIcons[cellIndex].setBackgroundResource(R.drawable.ivp_game_fruit2_reverse);
                }
            }
        }

    }

    /**
     * Waits 500 ms, shows frame 6 and starts the reveal timer for stopPos; a stopPos of -1,
     * meaning the stop was never set or already reset, only logs.
     */
    public void playPrizeBlink(final int stopPos) {
        if (stopPos != -1) {
            prizeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fruit2ImageUtil.setPrizeFrame(prizeFruitView, stopPos, 6);
                    prizeTimer = new PrizeRevealTimer(stopPos, 1500, 300);
                    prizeTimer.start();
                }
            }, 500);
        } else {
            Logger2.info("IvpFruitActivity", "开奖时未获得stoppos值");
        }

    }

    /**
     * Shows the outcome for 3 seconds, then draws the saved history and calls endRound(false),
     * which syncs the next round. With gifts it plays the win sound and lays out one, two or three
     * gifts with their counts plus the coin amount. Without gifts it shows the unlucky prompt only
     * when a bet is still recorded, otherwise a blank prompt.
     */
    public void showWinResult() {

        if (hasGifts) {
            playSound(winPrizeSound);
            winLayout.setVisibility(View.VISIBLE);

            if (giftList.size() == 1) {
                winLayout21.setVisibility(View.VISIBLE);
                winLayout22.setVisibility(View.INVISIBLE);
                winLayout23.setVisibility(View.INVISIBLE);

                // get() is unboxed to int, so each gift map must contain giftId and nums;
                // exchangeGift reads the same keys.
                int giftId = giftList.get(0).get("giftId");
                int nums = giftList.get(0).get("nums");
                winText21.setText("x " + nums);
                winIcon21.setImageResource(LevelIconUtils.getGiftIconRes(giftId));
            } else if (giftList.size() == 2) {
                winLayout21.setVisibility(View.INVISIBLE);
                winLayout22.setVisibility(View.VISIBLE);
                winLayout23.setVisibility(View.INVISIBLE);

                int giftId1 = giftList.get(0).get("giftId");
                int nums1 = giftList.get(0).get("nums");
                int giftId2 = giftList.get(1).get("giftId");
                int nums2 = giftList.get(1).get("nums");
                winText22_1.setText("x " + nums1);
                winIcon22_1.setImageResource(LevelIconUtils.getGiftIconRes(giftId1));
                winText22_2.setText("x " + nums2);
                winIcon22_2.setImageResource(LevelIconUtils.getGiftIconRes(giftId2));
            } else if (giftList.size() == 3) {
                winLayout21.setVisibility(View.INVISIBLE);
                winLayout22.setVisibility(View.INVISIBLE);
                winLayout23.setVisibility(View.VISIBLE);

                int giftId1 = giftList.get(0).get("giftId");
                int nums1 = giftList.get(0).get("nums");
                int giftId2 = giftList.get(1).get("giftId");
                int nums2 = giftList.get(1).get("nums");
                int giftId3 = giftList.get(2).get("giftId");
                int nums3 = giftList.get(2).get("nums");
                winText23_1.setText("x " + nums1);
                winIcon23_1.setImageResource(LevelIconUtils.getGiftIconRes(giftId1));
                winText23_2.setText("x " + nums2);
                winIcon23_2.setImageResource(LevelIconUtils.getGiftIconRes(giftId2));
                winText23_3.setText("x " + nums3);
                winIcon23_3.setImageResource(LevelIconUtils.getGiftIconRes(giftId3));
            }

            showWinCoins();
        } else {
            winLayout.setVisibility(View.INVISIBLE);
            promptImage.setVisibility(View.VISIBLE);
            if (betId != 0 && betCoin != 0) {
                promptImage.setBackgroundResource(R.drawable.ivp_game_fruit_unlucky);
            } else {
                promptImage.setBackgroundResource(0);
            }
        }

        // 延迟3秒再切换下一轮
        winResultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasGifts) {
                    winLayout.setVisibility(View.INVISIBLE);
                }

                if (lastHistory != null) {
                    showHistory(lastHistory);
                }

                endRound(false);

            }
        }, 3000);
    }

    /**
     * Splits winCoins into decimal digits, lowest first: 12345 gives [5, 4, 3, 2, 1], and winCoin1
     * shows the units digit. Amounts below 100 give fewer than three digits and draw nothing. For
     * a three-digit amount such as 500, only the three lowest digit views are shown.
     */
    public void showWinCoins() {

        List<Integer> intList = new ArrayList<Integer>();

        for (int coins = winCoins; coins != 0; coins /= 10) {
            int rightMost = coins % 10;
            intList.add(rightMost);
        }

        if (intList.size() >= 3) {
            Logger2.info("IvpFruitActivity", "00 winCoins: " + winCoins);

            if (intList.size() < 3) {
                Logger2.info("IvpFruitActivity", "intList.size(): " + intList.size());
            } else {
                winCoin3.setVisibility(View.VISIBLE);
                winCoin2.setVisibility(View.VISIBLE);
                winCoin1.setVisibility(View.VISIBLE);

                Fruit2ImageUtil.setDigit(winCoin3, intList.get(2));
                Fruit2ImageUtil.setDigit(winCoin2, intList.get(1));
                Fruit2ImageUtil.setDigit(winCoin1, intList.get(0));

                // 三位数（如500）时，winCoin4到winCoin7不显示
                if (winCoins == 500 || intList.size() == 3) {
                    winCoin7.setVisibility(View.GONE);
                    winCoin6.setVisibility(View.GONE);
                    winCoin5.setVisibility(View.GONE);
                    winCoin4.setVisibility(View.GONE);

                } else {
                    winCoin4.setVisibility(View.VISIBLE);
                    Fruit2ImageUtil.setDigit(winCoin4, intList.get(3));

                    // Each further digit fills the next view up: 123456 gives six digits, so
                    // winCoin6 down to winCoin1 show 1 to 6 and winCoin7 is gone.
                    if (intList.size() == 7) {
                        winCoin7.setVisibility(View.VISIBLE);
                        winCoin6.setVisibility(View.VISIBLE);
                        winCoin5.setVisibility(View.VISIBLE);
                        Fruit2ImageUtil.setDigit(winCoin7, intList.get(6));
                        Fruit2ImageUtil.setDigit(winCoin6, intList.get(5));
                        Fruit2ImageUtil.setDigit(winCoin5, intList.get(4));
                    } else if (intList.size() == 6) {
                        winCoin7.setVisibility(View.GONE);
                        winCoin6.setVisibility(View.VISIBLE);
                        winCoin5.setVisibility(View.VISIBLE);
                        Fruit2ImageUtil.setDigit(winCoin6, intList.get(5));
                        Fruit2ImageUtil.setDigit(winCoin5, intList.get(4));
                    } else if (intList.size() == 5) {
                        winCoin7.setVisibility(View.GONE);
                        winCoin6.setVisibility(View.GONE);
                        winCoin5.setVisibility(View.VISIBLE);
                        Fruit2ImageUtil.setDigit(winCoin5, intList.get(4));
                    } else if (intList.size() == 4) {
                        winCoin7.setVisibility(View.GONE);
                        winCoin6.setVisibility(View.GONE);
                        winCoin5.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showGuide() {
    }

    /**
     * Moves to WAITING and forgets the bet. With hasRemainingTime, used when joining during the
     * prize or waiting phase, the countdown starts from the init reply's remainingTime; otherwise
     * syncStatus asks the server for the waiting time first.
     */
    public void endRound(boolean hasRemainingTime) {
        currentStatus = STATE_WAITING;
        betId = 0;
        betCoin = 0;
        betTimerLayout.setVisibility(View.INVISIBLE);

        promptImage.setVisibility(View.INVISIBLE);

        if (hasRemainingTime) {
            startWaitCountdown(remainingTime);
        } else {
            syncStatus();
        }

    }

    /**
     * A running timer is left alone, including its countdownSeconds. Only a new timer starts at
     * betSeconds + remainingTime_.
     */
    public void startWaitCountdown(int remainingTime_) {
        if (countdownTimer == null) {
            countdownSeconds = betSeconds + remainingTime_;

            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
        }

        // The free-wait prompt and the timer are only made visible when hidden, so a prompt
        // already on screen keeps its picture.
        if (promptImage.getVisibility() == View.INVISIBLE) {
            promptImage.setBackgroundResource(R.drawable.ivp_game_fruit_free);
            promptImage.setVisibility(View.VISIBLE);
        }

        if (betTimerLayout.getVisibility() == View.INVISIBLE) {
            betTimerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs every second on the Timer's own thread and moves all work to the UI thread. One
     * countdownSeconds value covers both the free wait and the betting window. Above 15 it shows
     * countdownSeconds - 15 as waiting time; at 15 it switches to betting; at 0 a betting
     * countdown starts the roll and cancels the timer. E.g. startWaitCountdown with betSeconds
     * 15 and 10 seconds remaining sets 25: the display counts 10 down to 1, then betting shows 15
     * down to 1.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Running on the UI thread keeps countdownSeconds, currentStatus and the views in step
            // with resultHandler, which also runs there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tick sound plays on every tick in every phase, including the final tick
                    // that starts the roll.
                    playSound(countTimerSound);
                    if (countdownSeconds > 0) {
                        if (currentStatus == STATE_BETTING) {

                            if (countdownSeconds == 15) {
                                dimCells();
                            }

                            Fruit2ImageUtil.setTimer(timerDigit1, timerDigit2, countdownSeconds);

                            Logger2.info("IvpFruitActivity", "stage1: countTime= " + countdownSeconds);

                            // The fruit guide shows while 14 or more betting seconds remain, until
                            // the stored guide flag is set, which only the first bet touch does.
                            if (countdownSeconds >= 14) {
                                if (!CommonDataManager.isGuideMode(context)) {
                                    guideBg.setVisibility(View.VISIBLE);
                                    guideFruit.setVisibility(View.VISIBLE);
                                    guideFruitHand.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            if (countdownSeconds > 15) {
                                Logger2.info("IvpFruitActivity", "stage4: countTime= " + (countdownSeconds - 15));
                                Fruit2ImageUtil.setTimer(timerDigit1, timerDigit2, countdownSeconds - 15);
                            } else {
                                // The first tick at or below 15 outside betting opens betting: it
                                // clears last round's totals, dims the cells that take no bets and
                                // shows the round number from the latest sync.
                                currentStatus = STATE_BETTING;
                                // 准备开始投注
                                playSound(prepareBetSound);
                                isBetting_ = true;
                                clearBetTexts();
                                dimCells();
                                promptImage.setBackgroundResource(R.drawable.ivp_game_fruit2_click);

                                Fruit2ImageUtil.setTimer(timerDigit1, timerDigit2, countdownSeconds);

                                Logger2.info("IvpFruitActivity", "stage 4->1: countTime= " + countdownSeconds);
                                roundText.setText(getString(R.string.imi_fruit_roundnum, roundNum));
                            }
                        }

                        countdownSeconds--;

                        // Gifts are handled once, a few seconds before betting opens: a count of
                        // 19 shows 4 seconds of waiting, drops to 18 and triggers the exchange in
                        // exchange mode, or showGuide otherwise. A count already at or below 18
                        // triggers on the first tick.
                        if (hasGifts && countdownSeconds <= 18) {
                            hasGifts = false;
                            if (CommonDataManager.isExchangeMode(context)) {
                                exchangeGifts();
                            } else {
                                showGuide();
                            }
                        }
                    } else {
                        // At zero a betting countdown becomes ROLLING, starts the animation with
                        // waitSeconds before getPrize and cancels itself, so the next round needs
                        // a new timer from startWaitCountdown.
                        if (currentStatus == STATE_BETTING) {
                            currentStatus = STATE_ROLLING;
                            isRolling = true;
                            playSound(waitPrizeSound);
                            startRolling(false);
                            betTimerLayout.setVisibility(View.INVISIBLE);
                            timerDigit1.setBackgroundResource(0);
                            timerDigit2.setBackgroundResource(0);
                            promptImage.setBackgroundResource(R.drawable.ivp_game_fruit_wait_prize);
                            isBetting_ = false;

                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }

                    }
                }
            });

        }
    }

    /**
     * The no-argument Handler takes the looper of the thread building the activity, so these cases
     * run on the main thread. It applies replies of loadInitData (MSG_INIT), getPrize (2) and
     * syncStatus (3), and each case drops the reply while isStopped.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    JSONObject json = (JSONObject) msg.obj;

                    Logger2.info(TAG, "==>fruit init return: data = " + json.toString());

                    try {
                        if (isStopped) {
                            Logger2.info("TAG", "init return,while is onstop");
                        } else {
                            // Clears any highlight left from an earlier session before the round
                            // is rebuilt.
                            for (int i = 0; i < cellIcons.length; i++) {
                                cellIcons[i].setBackgroundResource(0);
                            }

                            int result = json.getInt("result");

                            // Results -11 and -12 open the session-expired dialog, which closes
                            // the screen after 4 seconds.
                            if (result == -11 || result == -12) {
                                resultDialogHolder = new FruitPromptDialog(context, R.style.imi_fruitDialog,
                                        DIALOG_TYPE_SESSION_EXPIRED);
                                showResultDialog();
                            } else {
                                String msg_ = json.getString("msg");

                                Logger2.info(TAG, "AAA init json: " + json);

                                if (msg_.equals("OK")) {
                                    JSONObject data;

                                    data = json.getJSONObject("data");

                                    JSONArray history = data.getJSONArray("historyLotteryInfo");
                                    JSONArray config = data.getJSONArray("config");

                                    String serialId = data.optString("serialId");
                                    // A nine-character serialId keeps its last three characters;
                                    // exactly six characters leaves an empty round number.
                                    if (serialId.length() >= 6) {
                                        roundNum = serialId.substring(6);
                                    } else {
                                        roundNum = "0";
                                    }
                                    Logger2.info(TAG, "AAA init,mCurRoundNum: " + roundNum);
                                    roundText.setText(getString(R.string.imi_fruit_roundnum, roundNum));

                                    // betSeconds and waitSeconds must be set before any countdown
                                    // or roll below starts, since both feed their timing.
                                    betSeconds = (Integer) config.get(0);
                                    waitSeconds = (Integer) config.get(1);

                                    if (data.has("bet")) {
                                        JSONArray infos = data.getJSONArray("bet");

                                        Fruit2ImageUtil.showBetList(infos, optionInfo1, optionInfo2, optionInfo3,
                                                optionInfo4, optionInfo5, optionInfo6);
                                    }

                                    currentStatus = data.getInt("currentStatus");

                                    remainingTime = data.getInt("remainingTime");

                                    isFirst = data.getInt("isFirst");

                                    showHistory(history);
                                    // The reported phase decides where to join: betting resumes
                                    // the betting countdown, rolling starts the animation with
                                    // getPrize due after remainingTime, and prize or waiting both
                                    // start the wait countdown from remainingTime, so a round
                                    // joined during its prize phase shows no reveal.
                                    if (currentStatus == STATE_BETTING) {
                                        startCountdown(remainingTime);
                                    } else if (currentStatus == STATE_ROLLING) {
                                        isRolling = true;
                                        startRolling(true);
                                    } else if (currentStatus == STATE_PRIZE) {
                                        endRound(true);
                                    } else if (currentStatus == STATE_WAITING) {
                                        endRound(true);
                                    }
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        Logger2.error(TAG, "init json exception!");
                        ex.printStackTrace();
                    }
                    break;

                case MSG_NET_FAILED:
                    showToast(getString(R.string.imi_fruit_net_failed));
                    break;

                case 2:
                    json = (JSONObject) msg.obj;

                    Logger2.info(TAG, "==>fruit getPrize data:= " + json.toString());

                    try {
                        if (isStopped) {
                            Logger2.info("TAG", "getPrize return,while is onstop");
                        } else {
                            String msg_ = json.getString("msg");
                            if (msg_.equals("OK")) {
                                JSONObject data;

                                data = json.getJSONObject("data");

                                lastHistory = data.getJSONArray("historyLotteryInfo");

                                JSONObject prize = data.getJSONObject("prize");

                                // cell holds one-based stop cells; subtracting 1 gives indexes
                                // into cellIcons. One entry is a normal stop; otherwise entries 1
                                // and 2 are the lucky stops, so [11, 6, 15] gives stopPos0 10,
                                // stopPos1 5 and stopPos2 14.
                                if (prize.has("cell")) {
                                    JSONArray cells = prize.getJSONArray("cell");

                                    stopPos0 = ((Integer) cells.get(0)) - 1;
                                    if (cells.length() == 1) {
                                        luckyFlag = 0;
                                    } else {
                                        luckyFlag = 1;
                                        stopPos1 = ((Integer) cells.get(1)) - 1;
                                        stopPos2 = ((Integer) cells.get(2)) - 1;
                                        adjustLuckyPos();
                                    }

                                    Logger2.info(TAG, "111 luckyFlag: " + luckyFlag);
                                    Logger2.info(TAG, "111 stopPos0: " + stopPos0);
                                    Logger2.info(TAG, "111 stopPos1: " + stopPos1);
                                    Logger2.info(TAG, "111 stopPos2: " + stopPos2);

                                    // computeSteps must follow the stop assignments above; the
                                    // rolling highlight starts slowing toward the stop on its next
                                    // step.
                                    computeSteps();

                                    if (data.has("gifts")) {
                                        hasGifts = true;

                                        JSONObject giftsObject = data.getJSONObject("gifts");

                                        JSONArray giftsArray = giftsObject.getJSONArray("items");
                                        // giftList is rebuilt from this reply. A reply without
                                        // gifts keeps the old list but clears hasGifts, so the
                                        // list is then neither shown nor exchanged.
                                        if (!giftList.isEmpty()) {
                                            giftList.clear();
                                        }
                                        for (int i = 0; i < giftsArray.length(); i++) {
                                            JSONObject fruit = (JSONObject) giftsArray.get(i);

                                            Logger2.info(TAG, "prizeFruitId: " + fruit.getInt("giftId"));
                                            Logger2.info(TAG, "prizeFruitNums: " + fruit.getInt("nums"));

                                            HashMap<String, Integer> item = new HashMap<String, Integer>();
                                            item.put("giftId", fruit.getInt("giftId"));
                                            item.put("nums", fruit.getInt("nums"));
                                            giftList.add(item);
                                        }

                                        // cost becomes the coin amount that showWinCoins draws in
                                        // the win banner.
                                        winCoins = giftsObject.getInt("cost");

                                    } else {
                                        hasGifts = false;
                                        winCoins = 0;
                                    }

                                } else {
                                    // Without cells the roll has no stop, so the prize-error
                                    // dialog is shown and the screen closes after 4 seconds.
                                    Logger2.info(TAG, "QUIT BCZ NO CELL FIELD ");

                                    resultDialogHolder = new FruitPromptDialog(context, R.style.imi_fruitDialog,
                                            DIALOG_TYPE_PRIZE_ERROR);
                                    showResultDialog();
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        // A malformed prize reply closes the screen the same way, through the
                        // prize-error dialog.
                        Logger2.error(TAG, "QUIT BCZ:GET PRIZE, json exception!");
                        ex.printStackTrace();

                        resultDialogHolder = new FruitPromptDialog(context, R.style.imi_fruitDialog,
                                DIALOG_TYPE_PRIZE_ERROR);
                        showResultDialog();
                    }
                    break;

                case 3:
                    json = (JSONObject) msg.obj;
                    try {
                        if (isStopped) {
                            Logger2.info("TAG", "asnyData return,while is onstop");
                        } else {
                            int result = json.getInt("result");

                            if (result == -11 || result == -12) {

                                resultDialogHolder = new FruitPromptDialog(context, R.style.imi_fruitDialog,
                                        DIALOG_TYPE_SESSION_EXPIRED);
                                showResultDialog();
                            } else {

                                String msg_ = json.getString("msg");

                                if (msg_.equals("OK")) {
                                    JSONObject data = json.getJSONObject("data");

                                    // This local waitingTime hides the remainingTime field, which
                                    // keeps the value from the init reply.
                                    int remainingTime = data.getInt("waitingTime");

                                    String roundNum_ = data.optString("serialId");
                                    if (roundNum_.length() >= 6) {
                                        roundNum = roundNum_.substring(6);
                                    } else {
                                        roundNum = "0";
                                    }
                                    Logger2.info(TAG, "AAA asnyData,mCurRoundNum: " + roundNum);

                                    // Blanks the timer digits until the first tick of the new
                                    // countdown draws them.
                                    timerDigit1.setBackgroundResource(0);
                                    timerDigit2.setBackgroundResource(0);

                                    startWaitCountdown(remainingTime);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        Logger2.error(TAG, " FRUIT_ASNY: json exception!");
                        ex.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Cancels the round on this screen: step state and stops, betting, cell alpha, the countdown
     * timer, the step animation, a pending getPrize, the delayed win task and the screen watcher.
     * A later reloadRoom rebuilds what it removes through a new watcher, a new login and, from the
     * replies, a new timer.
     */
    @SuppressLint("NewApi")
    public void stopGame() {
        resetRoundState();
        stopPos0 = -1;
        stopPos1 = -1;
        stopPos2 = -1;
        isBetting_ = false;

        for (int i = 0; i < cellButtons.length; i++) {
            cellButtons[i].setAlpha(1f);
        }

        // The timer is nulled so startCountdown and startWaitCountdown create and schedule a fresh
        // one next time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (stepHandler != null) {
            stepHandler.removeCallbacks(stepRunnable);
        }
        delayHandler.removeCallbacksAndMessages(null);
        winResultHandler.removeCallbacksAndMessages(null);
        // The removed win task was what hid the win banner.
        if (winLayout != null) {
            winLayout.setVisibility(View.INVISIBLE);
        }

        if (screenReceiver != null) {
            screenReceiver.unregister();
            screenReceiver = null;
        }
    }

}
