/*
 * Runs the shared screen of a live-streaming room, which the viewer screen
 * (IvpUserMediaPlayActivity) and the host screen (IvpHostMediaPushActivity) extend, and chooses
 * behavior with instanceof checks on them. Setup goes through setContentLayout, getViewReference
 * and doEvent; onGetEnterRoomData then uses the loaded room data to build the MobLiveMsgDecoder,
 * the heart loop, the gift manager, the more menu and the guard panels. Chat traffic arrives
 * through the ChatRtmpClient callbacks and is fed to decodeMessage, and overrides such as
 * showMessage, appendMessage, showBanner and updateTrack render what arrives. RtmpHandler handles
 * chat thread starts, connect retries and sends on the main thread, while timers, HTTP callbacks
 * and chat callbacks share audienceList, userCount and the talk history.
 */
package com.welvidor.natives.ivp.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.chatroom.entity.HonorResponseInfo;
import com.welvidor.natives.ivp.chatroom.ui.ReportDialog;
import com.welvidor.natives.ivp.common.BaseRoomActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.ActivitiesInfo;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity;
import com.welvidor.natives.ivp.common.pay.IvpNewNobleActivity;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.FlyMessageSender;
import com.welvidor.natives.ivp.common.util.GiftNameResolver;
import com.welvidor.natives.ivp.common.util.HtmlImageGetter;
import com.welvidor.natives.ivp.common.util.IdListParser;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.NetworkUtils;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ResponseParser;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.UnicodeUtils;
import com.welvidor.natives.ivp.common.widget.GiftTrackView;
import com.welvidor.natives.ivp.common.widget.MarqueeTextView;
import com.welvidor.natives.ivp.common.widget.PrivateChatDialog;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog2;
import com.welvidor.natives.ivp.mobile.bean.AudienceUserBean;
import com.welvidor.natives.ivp.mobile.bean.HostImageBean;
import com.welvidor.natives.ivp.mobile.bean.HostInfoViewBean;
import com.welvidor.natives.ivp.mobile.bean.KeyBoardBean;
import com.welvidor.natives.ivp.mobile.bean.MobHostBean;
import com.welvidor.natives.ivp.mobile.bean.MobUserBean;
import com.welvidor.natives.ivp.mobile.bean.TalkToBean;
import com.welvidor.natives.ivp.mobile.ui.HostInfoView;
import com.welvidor.natives.ivp.mobile.ui.MobBeGuardPanel;
import com.welvidor.natives.ivp.mobile.ui.MobGuardPanel;
import com.welvidor.natives.ivp.mobile.ui.MorePanel;
import com.welvidor.natives.ivp.mobile.ui.NormalGiftView;
import com.welvidor.natives.ivp.mobile.ui.SharePopupMenu;
import com.welvidor.natives.ivp.sdk.R;

import app.adapter.AudienceListAdapter;
import app.adapter.TalkAdapter;
import android.animation.AnimatorSet;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import callback.FlyTextListener;
import callback.ItemSource;
import callback.RoomActionCallback;
import callback.StateCallback;
import app.download.ChatMessageUtil;
import chat.ChatConnection2;
import com.TelleVia.rtmp.io.ChatRtmpClient;
import app.gift.callback.GiftEventListener;
import app.gift.callback.GiftNameProvider;
import app.gift.callback.GiftTrackCallback;
import app.gift2.HonorFragment;
import interpolator.SlideDownInterpolator;
import interpolator.SlideUpInterpolator;
import listener.AudienceListListener;
import listener.GiftSender;
import listener.Refreshable;
import app.gift3.CleanSenseManager;
import app.gift3.ClearableEditHelper;
import app.gift3.GiftQueueManager;
import app.gift3.LiveRoomGiftManager;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiClient;
import request.ChannelApi;
import callback.ResponseCallback;
import app.image.ImageLoader;
import app.image.ImiSdkClient;
import app.image.ImiSdkDelegate;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.yifeiyuan.library.PeriscopeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.GiftThread;
import org.libsdl.app.SDLActivity;

/**
 * The activity implements the chat, refresh, audience, barrage, item-source, room-action, gift and
 * clear callbacks itself, so the helpers, dialogs and panels it builds are handed this activity as
 * their listener.
 */
public abstract class IvpBaseLiveRoomActivity extends BaseRoomActivity implements ChatConnection2.ChatCallbacks, Refreshable,
        AudienceListListener, FlyTextListener, ItemSource, RoomActionCallback, GiftNameProvider, GiftTrackCallback,
        GiftEventListener, ClearableEditHelper.ClearListener {
    static {
        // The native libraries load when the class is first initialized, before any instance
        // exists; if one cannot be found, System.loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails.
        System.loadLibrary("ivpmedia");
        System.loadLibrary("SDL");
        System.loadLibrary("ivpplayer");
        System.loadLibrary("C2dxEngine");
    }

    public static final String TAG = "IvpBaseLiveRoomActivity";
    public static final String TOUCH_TIP_KEY = "isShowedTouchTip";

    /**
     * Period of the audience-list refresh: refreshRunnable reposts itself with this delay, so the
     * list is fetched again every 60000 ms until onDestroy removes the callbacks.
     */
    private static int heartIntervalMs = 60000;
    /**
     * showMessage removes the oldest entry only when the list already holds more than this, and
     * then adds one, so talkHistoryItems settles at 101 entries: at 100 nothing is removed and the
     * add makes 101; at 101 one is removed and the add restores 101.
     */
    public static final int MAX_TALK_HISTORY = 100;

    public static final String FROM_KEY = "from";
    public static final String NOTIFICATION_KEY = "notification";

    public static final String CHAT_FMS_THREAD_NAME = "ChatFms_Thread";
    /**
     * Set to this activity in doEvent and cleared in onDestroy; sendTalkToServer passes it to
     * ChatMessageUtil.sendRequest.
     */
    public static IvpBaseLiveRoomActivity instance;

    private Context appContext = this;
    /**
     * Maps a uid string to the time in ms at which onUserKicked recorded it; reset drops entries
     * older than ten minutes, and onAudienceListLoaded strips uids still in the map from a freshly
     * loaded audience list.
     */
    private Map<String, Long> silencedUsers = new HashMap<>();
    protected int userCount = 0;
    protected boolean isFirstLoad = false;
    private NormalGiftView normalGiftView1;
    private NormalGiftView normalGiftView2;
    /**
     * Holds the two NormalGiftView slots offered in doEvent; onGetEnterRoomData hands this queue
     * to the decoder through setGiftQueue.
     */
    private LinkedBlockingQueue<NormalGiftView> normalGiftQueue;
    private FrameLayout layoutContainer;
    private UserInfoDialog2 giftStarDialog;
    private BroadcastReceiver connectivityReceiver;
    private AnimationDrawable loadingAnimation;

    /**
     * Incremented on each audience response of a fetch cycle; handleAudienceResponse allows one
     * follow-up page while it is below 2 and resets it to zero when it publishes the list.
     */
    private int audienceResponseCount;
    /**
     * Collects users across the pages of one fetch cycle until handleAudienceResponse publishes
     * them through updateAudienceList and clears it.
     */
    private List<AudienceUserBean> pendingAudienceList = new ArrayList<>();
    private String hostImageUrl;
    private HostInfoView hostInfoView;
    private MorePanel moreMenuPanel;
    private MobGuardPanel guardPanel;
    /**
     * Reused list that the guard-list response clears and refills before passing it to
     * showGuardPanel; on a request error the panel is built from whatever it holds.
     */
    private List<GuardUserInfo> guardUsers2 = new ArrayList<>();
    private MobBeGuardPanel beGuardPanel;
    private HonorFragment honorDialog;
    private TextView winPrizeText;
    private ImageView privatePointDot;
    private ObjectAnimator privatePointAnimator;
    /**
     * Last isShowNewUserWelfare value from checkNewUserWelfare; 1 shows newNobleButton and
     * registers the date receiver, and DateChangedReceiver hides the button and unregisters when
     * it reads a value other than 1.
     */
    private int newUserWelfareFlag;
    private DateChangedReceiver dateChangedReceiver;
    private List<ActivitiesInfo> activitiesList = new ArrayList<>();
    private ImageView morePointDot;
    /**
     * Set from the MorePanel action listener and from the activity check in setupMoreMenu;
     * onResume hides morePointDot when both this and the shakeVipPkg preference are false.
     */
    private boolean hasShakeVipPkg;
    private EnterRoomData.UserMsgBean enterUserMsg;
    /**
     * Text sent as a plain room message when the tv_honor_show view is clicked, provided it is
     * non-null and ChatMessageUtil.canSendMessage accepts it.
     */
    private String pendingMessage;
    private FlyMessageSender barrageSender;
    private MarqueeTextView flyTextView;
    /**
     * Public chat target set by onTabUpdated and reset to uid 0 with an empty name by onClear;
     * sendTalkMessage uses it when audienceChat is true.
     */
    private TalkToBean audienceTalkTarget = new TalkToBean();
    /**
     * Private chat target set by refresh, onTabAdded and setPrivateTarget; sendTalkMessage uses it
     * when audienceChat is false.
     */
    private TalkToBean privateTalkTarget = new TalkToBean();
    private ClearableEditHelper inputManager;
    private ImageView inputClearButton;
    private View winPrizeLayout;
    private TextView winNickText;
    /**
     * Captured in fetchHonorAndShow before its request; it reaches HonorFragment.newInstance when
     * the fragment is first created, and is not passed again while the fragment is reused.
     */
    private boolean isUserMediaPlay;
    /**
     * Set by onTabClicked so that the next onResume2 leaves liveRoomContainer hidden while the car
     * dialog is up; onResume2 clears it again.
     */
    private boolean skipNextShow;
    /**
     * Number of failed connects retried by RtmpHandler; after three retries the handler stops the
     * chat and sets this back to zero.
     */
    private int reconnectCount;
    /**
     * Non-null once a chat thread has been started; startChatThread creates a thread only when
     * this is null, so the reconnect paths and stopChatFms null it first.
     */
    private Thread chatFmsThread;

    /**
     * refreshRunnable fetches page 0 of the audience and reposts itself; doEvent schedules its
     * first run one interval after the initial fetch, and onDestroy removes its callbacks before
     * nulling the handler so a later run cannot reach a null field.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchAudienceList(0);
            refreshHandler.postDelayed(this, heartIntervalMs);
        }
    };
    View actionControlView;
    View roomHeadView;
    TextView unusedTextView;
    Button finishReturnButton;
    ImageView shareWechatButton;
    ImageView shareCircleButton;
    ImageView shareQqButton;
    ImageView shareQzoneButton;
    View prepareUserView;
    ViewStub prepareUserStub;
    View keyboardPanelView;
    ViewStub unusedStub;
    PeriscopeLayout heartBreakLayout;
    /**
     * Set by the input open and close paths; touches on the chat list and clicks on the media
     * views hide the soft keyboard while this is true.
     */
    boolean isKeyboardShown;
    /**
     * Holds the popup's target uid and a state of 1, 2 or 3 set in showUserDialog;
     * handleDialogAction 8006 removes the stored target uid from the audience list.
     */
    UserPopupState roleManager;
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    ArrayList<AudienceUserBean> audienceList;
    ArrayList<AudienceUserBean> newEnterList;
    ArrayList<SpannableStringBuilder> talkHistoryItems;
    protected TalkAdapter talkHistoryAdapter;
    protected AudienceListAdapter audienceAdapter;
    MobLiveMsgDecoder chatManager;
    protected FrameLayout playMediaFrame;
    /**
     * Keyboard height and visibility inferred by the global layout listener; keyBoardHigh grows
     * during calibration and then stays fixed as the reference height.
     */
    protected KeyBoardBean keyBoardState;
    protected FrameLayout parentLayout;
    protected int unusedInt;
    /**
     * When true, the next keyboard change that happens while the prepare keyboard panel is hidden
     * is consumed without animating the talk input, and the flag goes back to false.
     */
    protected boolean skipKeyboardFlag;
    protected UserInfoDialog userDialog;
    protected UserInfoDialog hostDialog;
    protected UserInfoDialog carDialog;
    protected ObjectAnimator unusedAnimator;
    protected ObjectAnimator followAlphaAnimator;
    protected ObjectAnimator inputSlideUpAnimator;
    protected ObjectAnimator inputFadeAnimator;
    protected ObjectAnimator inputSlideDownAnimator;
    protected ObjectAnimator inputRestoreAnimator;
    protected ObjectAnimator introHideAnimator;
    protected AnimatorSet keyboardAnimSet;
    protected AnimatorSet followAnimSet;
    protected ImageView loadingImage;

    /**
     * Drawable ids of hearts waiting to play; updateTrack adds twenty copies for a heart from
     * another user, and PlayHeartThread polls one per pass.
     */
    public BlockingQueue<Integer> heartQueue = new LinkedBlockingQueue<>();
    HeartHandler heartHandler;
    /**
     * The chat client is constructed with this activity as its callback target, so connect results
     * and incoming messages arrive through the ChatConnection2.ChatCallbacks overrides.
     */
    protected ChatRtmpClient chatFmsClient = new ChatRtmpClient(this);
    protected boolean isChatStopped = false;
    protected boolean isServerConnected = false;
    /**
     * sendTalkToServer checks isChatStopped and sends while holding this lock.
     */
    private final Object chatLock = new Object();
    /**
     * Created on the thread that constructs the activity, the main thread, so connect results,
     * sends and retries posted here run on the UI thread.
     */
    protected Handler rtmpHandler = new RtmpHandler();

    protected View roomHeadPrepareView;
    /**
     * Set by message 32775 in RtmpHandler just before the intro view is scheduled to slide away.
     */
    protected boolean isImageShowPending = false;
    protected LiveRoomGiftManager giftManager;
    protected ViewStub touchTipStub;
    protected View touchTipView;
    protected GiftTrackView giftTrackView;
    protected boolean isFollowing;
    protected ImageView userPrepareImage;
    protected TextView followTextView;
    protected View bottomBarView;
    protected ImageView moreButton;
    protected ImageView rankButton;
    protected ImageView privateChatButton;
    protected ImageView firstChargeButton;
    protected ImageView newNobleButton;
    protected boolean isPrivateChat;
    TextView audienceCountText;
    TextView remainsCoinsText;
    RecyclerView audienceRecycler;
    RecyclerView talkHistoryRecycler;
    SurfaceView mediaSurfaceView;
    ViewSwitcher userInputSwitcher;
    View liveRoomContainer;
    RelativeLayout prepareKeyboardLayout;
    EditText inputEdit;
    Button sendTalkButton;
    CheckBox barrageCheckBox;
    PrivateChatDialog privateChatDialog;
    ImageView publicChatButton;
    ImageView unusedButton;
    ImageView cameraButton;
    ImageView giftButton;
    ImageView exitButton;
    View unusedView;
    View finishBroadcastLayout;

    /**
     * Keeps the screen on, inflates the room layout and registers with EventBus; the isRegistered
     * check matters because EventBus throws if the same subscriber registers twice.
     * SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the keyboard opens, which is the
     * height change the global layout listener measures.
     */
    @Override
    public void setContentLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_live_room);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Finds the views, binds the host header's avatar and follow label, and attaches click
     * listeners; doEvent and later callbacks dereference these fields without null checks, so they
     * depend on this having run.
     */
    @Override
    public void getViewReference() {
        finishReturnButton = (Button) findViewById(R.id.ivp_live_finish_return);
        touchTipStub = (ViewStub) findViewById(R.id.ivp_live_touch_tip_stub);
        liveRoomContainer = findViewById(R.id.live_room_rl_container);
        prepareKeyboardLayout = (RelativeLayout) findViewById(R.id.ivp_live_prepare_keybord);
        roomHeadPrepareView = findViewById(R.id.live_room_head);
        normalGiftView1 = (NormalGiftView) findViewById(R.id.live_room_normal_gift_1);
        normalGiftView2 = (NormalGiftView) findViewById(R.id.live_room_normal_gift_2);
        publicChatButton = (ImageView) findViewById(R.id.public_btn);
        exitButton = (ImageView) findViewById(R.id.iv_mob_exit);
        cameraButton = (ImageView) findViewById(R.id.camera_btn);
        giftButton = (ImageView) findViewById(R.id.gift_btn);
        privateChatButton = (ImageView) findViewById(R.id.private_btn);
        rankButton = (ImageView) findViewById(R.id.rank_btn);
        moreButton = (ImageView) findViewById(R.id.more_btn);
        bottomBarView = findViewById(R.id.ll_bottom_bar);
        shareWechatButton = (ImageView) findViewById(R.id.share_wechat);
        layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);

        shareCircleButton = (ImageView) findViewById(R.id.share_circle);
        shareQqButton = (ImageView) findViewById(R.id.share_qq);
        shareQzoneButton = (ImageView) findViewById(R.id.share_qzone);
        parentLayout = (FrameLayout) findViewById(R.id.parent);
        remainsCoinsText = (TextView) findViewById(R.id.remains_coins);
        sendTalkButton = (Button) findViewById(R.id.send_talk_btn);
        barrageCheckBox = (CheckBox) findViewById(R.id.ivp_live_input_cb);
        audienceRecycler = (RecyclerView) findViewById(R.id.audience_list);
        talkHistoryRecycler = (RecyclerView) findViewById(R.id.talk_history_list);
        mediaSurfaceView = (SurfaceView) findViewById(R.id.media_surface_view);
        playMediaFrame = (FrameLayout) findViewById(R.id.play_media_frame_layout);
        finishBroadcastLayout = findViewById(R.id.finish_broadcast_layout);
        userInputSwitcher = (ViewSwitcher) findViewById(R.id.user_input_switcher);
        inputEdit = (EditText) findViewById(R.id.input_talk_edt);
        roomHeadView = findViewById(R.id.live_room_head);
        heartBreakLayout = (PeriscopeLayout) findViewById(R.id.heart_break_anim_rl);
        actionControlView = findViewById(R.id.ivp_live_action_control);
        finishBroadcastLayout.setVisibility(View.GONE);
        hostInfoView = (HostInfoView) findViewById(R.id.view_host_info);
        hostInfoView.getIvAvatar().setOnClickListener(this);
        audienceCountText = hostInfoView.getTvAndienceNum();
        followTextView = hostInfoView.getTvFocus();
        followTextView.setOnClickListener(this);
        firstChargeButton = (ImageView) findViewById(R.id.iv_first_charge);
        newNobleButton = (ImageView) findViewById(R.id.iv_new_noble);
        firstChargeButton.setOnClickListener(this);
        newNobleButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        winPrizeText = (TextView) findViewById(R.id.tv_win_prize);
        privatePointDot = (ImageView) findViewById(R.id.iv_private_point);
        morePointDot = (ImageView) findViewById(R.id.iv_more_point);

        // Alpha runs from 1 to 0 and back without end (REVERSE with INFINITE repeats); showMessage
        // starts it when a private message arrives while the private dialog is hidden, and
        // showPrivateChatDialog pauses it.
        privatePointAnimator = ObjectAnimator.ofFloat(privatePointDot, "alpha", 1.0f,
                0.0f);
        privatePointAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        privatePointAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // The dot starts blinking at once for every user except the host, as isEnabled is true
        // when the user id equals mHostId.
        if (!isEnabled()) {
            privatePointAnimator.start();
        }

        winPrizeLayout = findViewById(R.id.ll_win_prize);
        winNickText = (TextView) findViewById(R.id.tv_win_nick);
    }

    /**
     * Requests the enter-room data, registers the connectivity receiver, creates the lists, popup
     * state and gift view queue, and wires recyclers, listeners, the gift-star dialog, keyboard
     * tracking, gift track, barrage and input helper. The audience list is fetched once here, and
     * refreshRunnable then repeats that fetch every heartIntervalMs. The closing onClear resets
     * the public talk target and the input hint.
     */
    @Override
    public void doEvent() {
        getBundleAndReqEnterRoomData();
        instance = new WeakReference<>(this).get();
        ScreenUtil.setMargins(userInputSwitcher, 0, 0, 0, 0);
        registerConnectivityReceiver();
        keyBoardState = new KeyBoardBean();
        audienceList = new ArrayList<>();
        newEnterList = new ArrayList<>();
        talkHistoryItems = new ArrayList<>();
        roleManager = new UserPopupState();
        normalGiftQueue = new LinkedBlockingQueue<>();

        normalGiftView1.setFindHeadUrlByIdAction(this);
        normalGiftView1.setShowUserDialogAction(this);
        normalGiftView2.setFindHeadUrlByIdAction(this);
        normalGiftView2.setShowUserDialogAction(this);
        // The queue is first-in first-out, so normalGiftView1 is the first slot taken.
        normalGiftQueue.offer(normalGiftView1);
        normalGiftQueue.offer(normalGiftView2);

        // 商城
        ImageView view = (ImageView) findViewById(R.id.iv_shopping_trolley);
        // The shopping button stays hidden unless the launching intent carries isFromLiveShopping
        // set to true.
        if (getIntent().getBooleanExtra("isFromLiveShopping", false)) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityFromIvp("com.welvidor.natives.ivp.RecommendGoodsActivity");
                }
            });
        }

        audienceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        talkHistoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        audienceAdapter = new AudienceListAdapter(this, audienceList, mRoomId, roleManager.getState());
        audienceAdapter.setClickListener(this);
        audienceRecycler.setAdapter(audienceAdapter);
        talkHistoryAdapter = new TalkAdapter();
        talkHistoryRecycler.setAdapter(talkHistoryAdapter);

        exitButton.setOnClickListener(this);
        publicChatButton.setOnClickListener(this);
        sendTalkButton.setOnClickListener(this);

        finishReturnButton.setOnClickListener(this);
        talkHistoryRecycler.setOnClickListener(this);
        // Returning false leaves the touch to the RecyclerView so scrolling still works; the
        // listener only hides the keyboard on the way.
        talkHistoryRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Logger2.debug(TAG, "mTalkHistoryListView ontouch");
                if (isKeyboardShown) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        mediaSurfaceView.setOnClickListener(this);
        playMediaFrame.setOnClickListener(this);
        finishBroadcastLayout.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        initGiftStarDialog();
        setupGlobalLayoutListener();
        // First audience fetch now; refreshRunnable takes over one interval later.
        fetchAudienceList(0);
        refreshHandler.postDelayed(refreshRunnable, heartIntervalMs);
        initPrepareState();
        initGiftTrack();
        initFlyText();
        // A down touch on the action area while an overlay is open closes the overlays and
        // consumes the touch; otherwise false lets the touch reach the views below.
        actionControlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isNoOverlayShown()) {
                    hideAllOverlays();
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        });
        setupBarrageCheckListener();
        initInputManager();
        onClear();
    }

    /**
     * Runs with mEnterRoomData filled: it takes the room id, builds the MobLiveMsgDecoder and
     * gives it the gift view queue, parses the entering user's message, binds the host header and
     * starts the heart loop and gift manager through initHeartHandler. It then calls the subclass
     * refreshUi, builds the more menu, requests the guard list, whose success also requests host
     * info, and posts the welcome private message.
     */
    @Override
    protected void onGetEnterRoomData() {
        boolean result = false;
        mRoomId = mEnterRoomData.getRoomId();
        chatManager = new MobLiveMsgDecoder(this, getUid(), mHostId, mEnterRoomData.getZLevel(), mRoomId, this);
        chatManager.setGiftQueue(normalGiftQueue);
        // Recreated if null so this path works even when doEvent has not created the popup state
        // yet.
        if (roleManager == null) {
            roleManager = new UserPopupState();
        }
        enterUserMsg = ResponseParser.fromJson(mEnterUserMsg, EnterRoomData.UserMsgBean.class);
        // Only an isFollow value of exactly 1 counts as following.
        isFollowing = mEnterRoomData.getIsFollow() == 1;

        HostInfoViewBean hostInfoViewBean = new HostInfoViewBean(mEnterRoomData.getHostAvatar(), mEnterRoomData.getZLevel(),
                mEnterRoomData.getZNickName(), mEnterRoomData.getAmount(), isFollowing);
        // The host header is bound with false on the host push screen and true on the other
        // screens.
        if (this instanceof IvpHostMediaPushActivity) {
            result = false;
        } else {
            result = true;
        }
        hostInfoView.bind(hostInfoViewBean, result);
        updateCoinAmount(mEnterRoomData.getAmount());
        initHeartHandler();

        refreshUi();
        setupMoreMenu();
        fetchGuardList(mRoomId, CommonDataManager.getUid(this));
        showWelcomeMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the viewer screen the first-charge button and the welfare check are refreshed on each
        // resume. morePointDot shows when the shakeVipPkg preference is set, hides when neither
        // the preference nor hasShakeVipPkg is set, and otherwise keeps its visibility.
        if (this instanceof IvpUserMediaPlayActivity) {
            // hasRecharged 1 hides the button and 0 shows it. Any other value leaves it as it
            // is.
            if (CommonDataManager.getUserInfo(this).hasRecharged == 1) {
                firstChargeButton.setVisibility(View.GONE);
            } else if (CommonDataManager.getUserInfo(this).hasRecharged == 0) {
                firstChargeButton.setVisibility(View.VISIBLE);

            }
            checkNewUserWelfare();
        }
        if (PreferenceHelper.getBoolean2("shakeVipPkg", this)) {
            morePointDot.setVisibility(View.VISIBLE);
        } else if (!hasShakeVipPkg) {
            morePointDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the welfare flag with protocol 1004 for the user and room; a value of 1 shows
     * newNobleButton and registers the date receiver again, other values hide the button.
     * onNeedLogin does nothing, and other failures go to ResponseCallback's own handling.
     */
    private void checkNewUserWelfare() {
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.roomPubParams(CommonDataManager.getUid(this), mRoomId, "0"), 1004))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void onNeedLogin() {

                    }

                    public void handleResponse(JSONObject response) {

                        newUserWelfareFlag = response.optInt("isShowNewUserWelfare");
                        if (newUserWelfareFlag == 1) {
                            newNobleButton.setVisibility(View.VISIBLE);
                            registerDateReceiver();
                        } else {
                            newNobleButton.setVisibility(View.GONE);
                        }
                    }

                });

    }

    /**
     * Unregisters the previous receiver first, so repeated welfare checks do not stack receivers;
     * the new receiver reruns the check when the date changes.
     */
    private void registerDateReceiver() {
        unregisterDateReceiver();
        dateChangedReceiver = new DateChangedReceiver();
        IntentFilter dateFilter = new IntentFilter();
        dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangedReceiver, dateFilter);
    }

    public void setPendingMessage(String pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    private void unregisterDateReceiver() {
        if (dateChangedReceiver != null) {
            unregisterReceiver(dateChangedReceiver);
            dateChangedReceiver = null;
        }
    }

    /**
     * The date receiver is dropped while paused; on the viewer screen, onResume runs the welfare
     * check again, which registers it anew when the flag is 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterDateReceiver();
    }

    /**
     * Installs a layout listener on parentLayout that infers keyboard state from the window size,
     * because the activity gets no direct keyboard events. Calibration locks keyBoardHigh after
     * the second growth of the height gap; after that a smaller gap reports the keyboard closed
     * and the locked gap again reports it open.
     */
    protected void setupGlobalLayoutListener() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                View rootView = getWindow().getDecorView();
                rootView.getWindowVisibleDisplayFrame(r);

                // heightDiff is the root view height minus the visible frame height; for example a
                // 1920 px root with a visible frame from 75 to 1175 gives 1920 - 1100 = 820.
                int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                // Calibration: each gap larger than keyBoardHigh raises it and counts in twoTime;
                // the second growth locks the height through isTwoTime and reports the keyboard
                // shown, while a single growth reports nothing.
                if (keyBoardState.keyBoardHigh < heightDiff && !keyBoardState.isTwoTime) {
                    keyBoardState.keyBoardHigh = heightDiff;
                    keyBoardState.twoTime++;
                    if (keyBoardState.twoTime == 2) {
                        keyBoardState.isTwoTime = true;
                        keyBoardState.isShowKeyBoard = true;
                        onKeyboardVisibilityChanged(true);
                        Logger2.debug(TAG, "isTwoTime =true;" + "显示键盘");
                        Logger2.debug(TAG, "isTwoTime =true;" + "--------keyBoardHigh:" + keyBoardState.keyBoardHigh + "--------heightDifference:"
                                + heightDiff);
                    }
                } else if (keyBoardState.keyBoardHigh > heightDiff && keyBoardState.isShowKeyBoard) {
                    // A gap below the locked height while shown means the keyboard closed;
                    // animateInputClose then brings the header and coin text back. Before
                    // calibration ends isShowKeyBoard is false, so this branch does not fire.
                    Logger2.debug(TAG, "keyBoardHigh>heightDifference" + "关闭键盘");
                    Logger2.debug(TAG, "keyBoardHigh>heightDifference" + "--------keyBoardHigh:" + keyBoardState.keyBoardHigh + "--------heightDifference:"
                            + heightDiff);
                    keyBoardState.isShowKeyBoard = false;
                    onKeyboardVisibilityChanged(false);
                    animateInputClose();
                } else if (keyBoardState.keyBoardHigh == heightDiff && keyBoardState.isTwoTime && !keyBoardState.isShowKeyBoard) {
                    keyBoardState.isShowKeyBoard = true;
                    Logger2.debug(TAG, "keyBoardHigh==heightDifference" + "显示键盘");
                    Logger2.debug(TAG, "keyBoardHigh==heightDifference" + "--------keyBoardHigh:" + keyBoardState.keyBoardHigh + "--------heightDifference:"
                            + heightDiff);
                    onKeyboardVisibilityChanged(true);
                }
            }

        };
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 键盘显隐状态变化回调
     *
     * @param isVisible 键盘是否显示
     */
    private void onKeyboardVisibilityChanged(boolean isVisible) {
        // With the prepare keyboard panel visible the prepare layout moves; otherwise a pending
        // skipKeyboardFlag swallows this one change; otherwise the talk input switches and the
        // room container slides.
        if (keyboardPanelView != null && keyboardPanelView.getVisibility() == View.VISIBLE) {
            animateKeyboardPrepareLayout(isVisible);
        } else if (skipKeyboardFlag) {
            skipKeyboardFlag = false;
        } else {
            animateTalkInput(isVisible);
        }
    }

    /**
     * Sets the prepare layout's bottom margin to the locked keyboard gap minus the status bar
     * height, and back to 0 when hidden; for example keyBoardHigh 820 with a 75 px status bar
     * gives a 745 px margin.
     */
    private void animateKeyboardPrepareLayout(boolean isShowKeyBoard) {
        RelativeLayout heightDiffView = prepareKeyboardLayout;
        int rootViewHeight = ScreenUtil.getStatusBarHeight(this);
        int keyBoardHeight = keyBoardState.keyBoardHigh - rootViewHeight;
        Logger2.debug(TAG, "animationPrePareUpAndDown keyBoardHeight:" + keyBoardHeight);
        Logger2.debug(TAG, "animationPrePareUpAndDown show:" + isShowKeyBoard);
        if (isShowKeyBoard) {
            ScreenUtil.setMargins(heightDiffView, 0, 0, 0, keyBoardHeight);
        } else {
            ScreenUtil.setMargins(heightDiffView, 0, 0, 0, 0);
        }
    }

    /**
     * On show, flips the ViewSwitcher to its next child, gives liveRoomContainer a negative bottom
     * margin and slides it up by the same amount in 10 ms; on hide, clears margin and translation
     * and flips back. showNext and showPrevious need to alternate, since two shows in a row would
     * step the switcher twice.
     */
    private void animateTalkInput(boolean isShowKeyBoard) {
        int rootViewHeight = ScreenUtil.getStatusBarHeight(this);
        int keyBoardHeight = keyBoardState.keyBoardHigh - rootViewHeight;
        Logger2.debug(TAG, "keyBoardHeight:" + keyBoardHeight);
        if (isShowKeyBoard) {
            userInputSwitcher.showNext();
            ScreenUtil.setMargins(liveRoomContainer, 0, 0, 0, -keyBoardHeight);
            keyboardAnimSet = new AnimatorSet();
            keyboardAnimSet.playTogether(ObjectAnimator.ofFloat(liveRoomContainer, "translationY", 0.0F, -keyBoardHeight));
            keyboardAnimSet.setDuration(10).start();
        } else {
            ScreenUtil.setMargins(liveRoomContainer, 0, 0, 0, 0);
            liveRoomContainer.setTranslationY(0F);
            userInputSwitcher.showPrevious();
        }
        // Setting the item view cache size to the message count makes the RecyclerView keep one
        // offscreen view per message, so it is refreshed after the layout change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                talkHistoryRecycler.setItemViewCacheSize(talkHistoryAdapter.getItemCount());
            }
        });
    }

    /**
     * Starts the heart loop once: the first empty message makes HeartHandler start a
     * PlayHeartThread, which posts the next message when it finishes, so passes run one after
     * another. A later call, such as from onActivityResult after login, keeps the running loop but
     * still runs initGiftManager.
     */
    private void initHeartHandler() {
        if (heartHandler == null) {
            heartHandler = new HeartHandler(this);
            heartHandler.sendEmptyMessage(0);
        }
        initGiftManager();
    }

    /**
     * Tears down the event bus registration, the static instance, the connectivity receiver, the
     * three handlers, the gift players and views, the native gift and SDL parts, the chat client,
     * the animations and the date receiver. isChatStopped is set early so a concurrent
     * sendTalkToServer stops sending, and rtmpHandler is nulled after its messages are removed,
     * which onConnectResult checks before posting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        instance = null;
        isChatStopped = true;
        unregisterConnectivityReceiver();

        if (heartHandler != null) {
            heartHandler.removeCallbacksAndMessages(null);
        }
        heartHandler = null;

        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;

        rtmpHandler.removeCallbacksAndMessages(null);
        rtmpHandler = null;

        if (chatManager != null && chatManager.getGiftPlayer() != null) {
            chatManager.getGiftPlayer().reset();
        }
        normalGiftView2.resetAnimations();
        normalGiftView1.resetAnimations();

        GiftThread.onRelease();
        if (giftTrackView != null) {
            giftTrackView.clearTracks();
        }
        chatFmsClient.shutdown2();
        SDLActivity.onRelease();
        stopChatFms();
        releaseAnimations();
        CleanSenseManager.getInstance().reset();
        unregisterDateReceiver();
    }

    /**
     * The dialog's action codes are routed to handleDialogAction.
     */
    private void initGiftStarDialog() {
        giftStarDialog = new UserInfoDialog2(this, R.style.imi_GiftStarDialog, new UserInfoDialog2.ActionListener() {
            @Override
            public void onAction(int action) {
                handleDialogAction(action);
            }
        });
    }

    /**
     * 8008 marks the host as followed and plays the heart animation, 8002 opens the gift flow by
     * clicking giftButton, and 8006 removes the popup's target uid from the audience list; other
     * codes are ignored.
     */
    private void handleDialogAction(int action) {
        switch (action) {
            case 8008:
                isFollowing = true;
                playFollowAnimation();
                break;
            case 8002:
                giftButton.performClick();
                break;
            case 8006:
                removeAudience(roleManager.getTargetUid());
                break;
        }
    }

    /**
     * Uses the non-dialog path, where the protocol is the opposite of the current isFollowing, so
     * repeated calls alternate follow and unfollow as the responses flip the state.
     */
    protected void toggleFollow(int uid) {
        sendFollowRequest(uid, false, false);
    }

    /**
     * Sends a follow or unfollow for uid. Outside a dialog the choice comes from isFollowing; from
     * a dialog it comes from isToFollow. Example: isFromDialog true and isToFollow false send
     * 1026, and the response then updates the dialog and, when uid is the host, flips isFollowing.
     */
    protected void sendFollowRequest(final int uid, final Boolean isFromDialog, final Boolean isToFollow) {
        HashMap<String, Object> params = ApiRequestFactory.followParams(getUid(), uid);
        // 1025 follows, 1026 cancels the follow
        int protocol;
        if (!isFromDialog) {
            protocol = isFollowing ? 1026 : 1025;
        } else {
            protocol = isToFollow ? 1025 : 1026;
        }

        RtHttpClient.create(this).setObservable(ChannelApi.requestSecond(params, protocol)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object response) {
                // Success flips the local host state, whichever protocol was chosen. The follow
                // label is hidden while following.
                if (uid == mHostId) {
                    isFollowing = !isFollowing;
                    if (isFollowing) {
                        followTextView.setVisibility(View.GONE);
                    } else {
                        followTextView.setVisibility(View.VISIBLE);
                    }
                }
                // Outside a dialog, ImiSdkDelegate.startWith or stopWith gets the uid according to
                // the new state; from a dialog, userDialog gets the requested state if set,
                // otherwise hostDialog does.
                if (!isFromDialog) {
                    if (isFollowing) {
                        ImiSdkDelegate.startWith(String.valueOf(uid));
                    } else {
                        ImiSdkDelegate.stopWith(String.valueOf(uid));
                    }
                } else {
                    if (userDialog != null) {
                        if (isToFollow) {
                            userDialog.updateFollowState(true);
                        } else {
                            userDialog.updateFollowState(false);
                        }
                    } else if (hostDialog != null) {
                        if (isToFollow) {
                            hostDialog.updateFollowState(true);
                        } else {
                            hostDialog.updateFollowState(false);
                        }
                    }
                }
                // The heart animation plays for a non-dialog call that leaves isFollowing true.
                if (!isFromDialog && isFollowing) {
                    playFollowAnimation();
                }
            }

            // Code 10253 sets isFollowing to true, shows the server message and, for a dialog
            // call, syncs the open dialog to the requested state. Other codes are swallowed here
            // without calling the default handler. In both cases a non-dialog call with
            // isFollowing true still plays the heart animation.
            @Override
            protected void onResultError(ApiException e) {
                switch (e.getCode()) {
                    case 10253:
                        isFollowing = true;
                        showToast(e.getMessage());
                        if (isFromDialog) {
                            if (userDialog != null) {
                                if (isToFollow) {
                                    userDialog.updateFollowState(true);
                                } else {
                                    userDialog.updateFollowState(false);
                                }
                            } else if (hostDialog != null) {
                                if (isToFollow) {
                                    hostDialog.updateFollowState(true);
                                } else {
                                    hostDialog.updateFollowState(false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (!isFromDialog && isFollowing) {
                    playFollowAnimation();
                }
            }
        });
    }

    /**
     * Scales the heart from 0 to 1 on both axes over 1000 ms with a bounce, making it visible when
     * the set starts; the set's end starts the 500 ms fade and shows a toast, and the fade's end
     * hides the heart. Both animators are kept in fields so releaseAnimations can cancel them.
     */
    private void playFollowAnimation() {
        final ImageView heartView = (ImageView) findViewById(R.id.follow_heart_animation_iv);
        ObjectAnimator animX = ObjectAnimator.ofFloat(heartView, "scaleX", 0f, 1.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(heartView, "scaleY", 0f, 1.0f);
        // With a single value ObjectAnimator animates from the view's current alpha down to 0.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(heartView, "alpha", 0f);
        followAlphaAnimator = anim2;
        animX.setDuration(1000).setInterpolator(new BounceInterpolator());
        animY.setDuration(1000).setInterpolator(new BounceInterpolator());
        anim2.setDuration(500).setInterpolator(new AccelerateInterpolator());

        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                heartView.setVisibility(View.GONE);
            }
        });
        followAnimSet = new AnimatorSet();
        followAnimSet.playTogether(animX, animY);
        followAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                heartView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                followAlphaAnimator.start();
                showToast(R.string.imi_string_attention_on_toast);
            }
        });
        followAnimSet.start();
    }

    /**
     * Requests one page of the room's audience; responses go to handleAudienceResponse, and errors
     * are ignored, so a failed fetch leaves the shown list as it was until the next refresh.
     */
    private void fetchAudienceList(final int page) {
        RtHttpClient.create(this).setObservable(ApiClient.requestPage(ServerUrls.timeParams(page), mRoomId, 1)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onError(Throwable e) {
            }

            public void handleResponse(JSONObject response) {
                Logger2.debug(response.toString());
                handleAudienceResponse(response);
            }
        });
    }

    /**
     * Merges up to two pages into pendingAudienceList and publishes them together. A code other
     * than 0, or a missing code read as -1, leaves the lists untouched apart from the counter.
     */
    private void handleAudienceResponse(JSONObject response) {
        audienceResponseCount++;
        if (response.optInt("code", -1) == 0) {
            userCount = response.optInt("totalnum");
            Logger2.debug("mUserCounts: " + userCount);
            JSONArray jsonArray = response.optJSONArray("data");
            Logger2.debug("audience length:" + audienceResponseCount + "," + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                AudienceUserBean user = new AudienceUserBean();
                JSONObject obj = jsonArray.optJSONObject(i);
                int userId = obj.optInt("userId", -1);
                // The host and rows with hide 1 are skipped, so userCount taken from totalnum can
                // differ from the number of rows shown.
                if (userId == mHostId || obj.optInt("hide") == 1) {
                    continue;
                }
                user.setUid(userId);
                String avatarUrl = obj.optString("avatar");
                // Non-empty avatar values that do not start with "http:" or "https:" get the static
                // server prefix.
                if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http:") && !avatarUrl.startsWith("https:")) {
                    avatarUrl = ServerUrls.getStaticUrl() + avatarUrl;
                }
                user.setAvatarUrl(avatarUrl);
                String nickname = obj.optString("nickName");
                int sort = obj.optInt("sort");
                user.setSort(sort);
                pendingAudienceList.add(user);
            }
            // a full first page means there is a second one to load before publishing the list
            boolean isPending = false;
            if (jsonArray.length() == 40 && audienceResponseCount < 2) {
                fetchAudienceList(1);
                isPending = true;
            }
            // Example: a first response with 40 rows has the counter at 1, so page 1 is requested;
            // when that arrives the counter is 2 and the merged list is published whatever its
            // length. A first page of 39 rows is published at once.
            if (!isPending) {
                updateAudienceList(pendingAudienceList);
                pendingAudienceList.clear();
                audienceResponseCount = 0;
            }
        }
    }

    /**
     * Replaces the list while keeping users who entered since the last fetch: rows whose
     * isNewEnter is true are saved, the list is swapped for the fetched one, a non-host viewer is
     * inserted from the enter message, kicked uids are filtered by onAudienceListLoaded, and the
     * saved rows go back in by sort order without duplicates. The count text then shows totalnum.
     */
    private void updateAudienceList(List<AudienceUserBean> audienceUserBeanList) {
        Logger2.debug("" + audienceUserBeanList.size());
        for (int i = 0; i < audienceList.size(); i++) {
            if (audienceList.get(i).isNewEnter()) {
                newEnterList.add(audienceList.get(i));
            }
        }
        audienceList.clear();
        audienceList.addAll(audienceUserBeanList);
        if (getUid() != mHostId) {
            if (enterUserMsg != null && !TextUtils.isEmpty(enterUserMsg.toString())) {
                insertAudienceSilently(AudienceUserBean.parseFromEnterMsg(enterUserMsg));
            }
        }
        onAudienceListLoaded(audienceList);
        for (int i = 0; i < newEnterList.size(); i++) {
            insertAudienceSilently(newEnterList.get(i));
        }
        newEnterList.clear();
        audienceCountText.setText(String.valueOf(userCount));
        audienceAdapter.updateAudiences(audienceList);
    }

    /**
     * Removes the first row with the uid on the calling thread, then on the UI thread notifies the
     * adapter of that position and lowers userCount, clamped at zero. An absent uid changes
     * nothing.
     */
    private void removeAudience(int uid) {
        int index = -1;
        for (int i = 0; i < audienceList.size(); i++) {
            if (uid == audienceList.get(i).getUid()) {
                audienceList.remove(i);
                index = i;
                break;
            }
        }
        if (index != -1) {
            final int position = index;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audienceAdapter.notifyItemRemoved(position);
                    userCount--;
                    if (userCount < 0) {
                        userCount = 0;
                    }
                    audienceCountText.setText(String.valueOf(userCount));
                }
            });
        }
    }

    /**
     * Sets the enter time of the first matching row to 0; the row stays in the list.
     */
    private void resetEnterTime(int uid) {
        for (int i = 0; i < audienceList.size(); i++) {
            if (uid == audienceList.get(i).getUid()) {
                audienceList.get(i).setEnterTime(0L);
                break;
            }
        }
    }

    /**
     * Inserts a user before the first row with a lower sort value, or at the end, which keeps
     * descending sort order with equal sorts in arrival order. A uid already listed only gets its
     * enter time refreshed, with no count change. Example: sorts [9, 5, 2] and a new sort of 5
     * give index 2 and the list [9, 5, 5, 2].
     */
    public void addAudience(AudienceUserBean user) {
        if (user == null || user.getUid() == mHostId) {
            return;
        }
        int index = -1;
        for (int i = 0; i < audienceList.size(); i++) {
            if (user.getUid() == audienceList.get(i).getUid()) {
                audienceList.get(i).setEnterTime(System.currentTimeMillis());
                return;
            }
            // The scan continues past the insertion point so a duplicate uid further down is still
            // found before anything is inserted.
            if (index < 0 && user.getSort() > audienceList.get(i).getSort()) {
                index = i;
            }
        }
        if (index < 0) {
            index = audienceList.size();
        }
        final int position = index;
        audienceList.add(position, user);
        // The adapter refresh and the userCount increment run on the UI thread, while the insert
        // itself has already happened on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audienceAdapter.updateAudiences(audienceList);
                userCount++;
                if (userCount < 0) {
                    userCount = 0;
                }
                audienceCountText.setText(String.valueOf(userCount));

            }
        });
    }

    /**
     * Same ordered insert as addAudience, but a duplicate is ignored and neither userCount nor the
     * adapter is touched; both callers shown here refresh the adapter afterwards.
     */
    private void insertAudienceSilently(AudienceUserBean user) {
        if (user == null || user.getUid() == mHostId) {
            return;
        }
        int index = -1;
        for (int i = 0; i < audienceList.size(); i++) {
            if (user.getUid() == audienceList.get(i).getUid()) {
                return;
            }
            if (index < 0 && user.getSort() > audienceList.get(i).getSort()) {
                index = i;
            }
        }
        if (index < 0) {
            index = audienceList.size();
        }
        final int position = index;
        audienceList.add(position, user);
    }

    /**
     * Loads the room's guard list with protocol 2110 and builds a new guard panel from it; the
     * viewer screen also gets a new be-guard panel. Success then requests host info, which fills
     * the panels, while an error builds them from guardUsers2 as it stands without requesting host
     * info.
     */
    private void fetchGuardList(String roomId, int uid) {
        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestFourth(
                                ApiRequestFactory
                                        .roomUidParams(roomId, uid), 2110))
                .execute(
                        new ResponseCallback() {
                            @Override
                            public void onNext(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                showGuardPanel(guardUsers2);
                                if (IvpBaseLiveRoomActivity.this instanceof IvpUserMediaPlayActivity) {
                                    showBeGuardPanel();
                                }
                                super.onError(e);
                            }

                            public void handleResponse(JSONObject response) {
                                JSONArray jsonArray = response.optJSONArray("list");
                                guardUsers2.clear();
                                // A row whose fields fail to parse is still added, with only the
                                // fields read before the failure set.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        GuardUserInfo user = new GuardUserInfo();
                                        try {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            user.setUid(obj.getInt("uid"));
                                            user.setNickname(obj.getString("nickname"));
                                            user.setAvatar(obj.getString("avatar"));
                                            user.setType(obj.getInt("type"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        guardUsers2.add(user);
                                    }
                                }
                                showGuardPanel(guardUsers2);
                                if (IvpBaseLiveRoomActivity.this instanceof IvpUserMediaPlayActivity) {
                                    showBeGuardPanel();
                                }
                                fetchHostInfo(mHostId);
                            }
                        });
    }

    /**
     * Adds a new 260 dp be-guard panel at the bottom of the content, hidden until slideIn; setup
     * receives this activity, and onClick handles the btn_be_guard_month and btn_be_guard_year
     * ids.
     */
    private void showBeGuardPanel() {
        beGuardPanel = new MobBeGuardPanel(this);
        int mHeight = DensityUtil.dip2px(this, 260.0F);
        beGuardPanel.setup(mHeight, this);
        FrameLayout.LayoutParams layoutParams = buildPanelLayoutParams(mHeight);
        addContentView(beGuardPanel, layoutParams);
        beGuardPanel.setVisibility(View.GONE);
    }

    /**
     * Builds a new 260 dp guard panel; on the host screen its guard entry is hidden. Clicking a
     * guard opens that user's dialog, and the add action closes overlays, hides chat and input,
     * and slides in beGuardPanel.
     */
    private void showGuardPanel(List<GuardUserInfo> guardUserInfos) {
        guardPanel = new MobGuardPanel(this);
        int mHeight = DensityUtil.dip2px(this, 260.0F);
        boolean canBeGuard = false;
        if (this instanceof IvpUserMediaPlayActivity) {
            canBeGuard = true;
        } else {
            guardPanel.getTvGuard().setVisibility(View.GONE);
            canBeGuard = false;
        }
        guardPanel.setGuards(mHeight, getUid(), guardUserInfos, canBeGuard, new MobGuardPanel.OnGuardActionListener() {
            @Override
            public void onGuardItemClicked(int uid) {
                onItemSelected(uid);
            }

            @Override
            public void onAddGuardClicked() {
                hideAllOverlays();
                setPanelsHidden(true);
                beGuardPanel.slideIn();
            }
        });
        FrameLayout.LayoutParams layoutParams = buildPanelLayoutParams(mHeight);
        addContentView(guardPanel, layoutParams);
        guardPanel.setVisibility(View.GONE);
        guardPanel.getTvGuard().setOnClickListener(this);
    }

    /**
     * Full-width params of a fixed height for the panels added with addContentView.
     */
    private FrameLayout.LayoutParams buildPanelLayoutParams(int panelHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = panelHeight;
        // The panel is anchored at the bottom. For example, screenHeight 1920 and a 780 px panel
        // (260 dp at density 3) give a top margin of 1140.
        layoutParams.topMargin = CommonDataManager.screenHeight - panelHeight;
        // 0x51 is Gravity.BOTTOM (0x50) combined with Gravity.CENTER_HORIZONTAL (0x01).
        layoutParams.gravity = 0x51;
        return layoutParams;
    }

    /**
     * Dispatches clicks by view id, covering the buttons of this layout as well as the panels,
     * dialogs and popups that were given this activity as their listener.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int id = view.getId();
        if (id == R.id.host_avatar) {
            onItemSelected(mHostId);
        } else if (id == R.id.public_btn) {
            // Public chat: clears the private flag and the text, shows the barrage checkbox,
            // slides the header away and asks for the soft keyboard.
            isPrivateChat = false;
            barrageCheckBox.setVisibility(View.VISIBLE);
            inputEdit.setText("");
            animateInputOpen();
            isKeyboardShown = true;
            inputMethodManager.showSoftInput(inputEdit, 0);
        } else if (id == R.id.send_talk_btn) {
            // Trimmed text that passes canSendMessage goes to the barrage sender when the checkbox
            // is on, otherwise to rtmpHandler as MSG_SEND_TALK (2), which sends it to the public
            // target; the input is then cleared and the keyboard hidden.
            String content = inputEdit.getText().toString().trim();
            if (ChatMessageUtil.canSendMessage(appContext, content, 0, 0)) {
                boolean isBarrage = barrageCheckBox.isChecked();
                if (isBarrage) {
                    barrageSender.sendFlyMessage(this, inputEdit, mRoomId);
                } else {
                    Message msg = rtmpHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = content;
                    rtmpHandler.sendMessage(msg);
                }
                inputEdit.setText("");
                inputEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        } else if (id == R.id.menu_live_share_wxsession) {
            // The four share ids differ only in the last argument of forwardToCallback: 2, 3, 0
            // and 1 in the order they appear.
            ImiSdkClient.getInstance().forwardToCallback(
                    this,
                    ServerUrls.getWebUrl(mHostId, true),
                    getString(R.string.imi_live_room_share_title, mEnterRoomData.getZNickName()),
                    getString(R.string.imi_live_room_share_des),
                    mEnterRoomData.getHostAvatar(),
                    2);
        } else if (id == R.id.menu_live_share_wxtimeline) {
            ImiSdkClient.getInstance().forwardToCallback(
                    this,
                    ServerUrls.getWebUrl(mHostId, true),
                    getString(R.string.imi_live_room_share_title, mEnterRoomData.getZNickName()),
                    getString(R.string.imi_live_room_share_des),
                    mEnterRoomData.getHostAvatar(),
                    3);
        } else if (id == R.id.menu_live_share_qq) {
            ImiSdkClient.getInstance().forwardToCallback(
                    this,
                    ServerUrls.getWebUrl(mHostId, true),
                    getString(R.string.imi_live_room_share_title, mEnterRoomData.getZNickName()),
                    getString(R.string.imi_live_room_share_des),
                    mEnterRoomData.getHostAvatar(),
                    0);
        } else if (id == R.id.menu_live_share_qzone) {
            ImiSdkClient.getInstance().forwardToCallback(
                    this,
                    ServerUrls.getWebUrl(mHostId, true),
                    getString(R.string.imi_live_room_share_title, mEnterRoomData.getZNickName()),
                    getString(R.string.imi_live_room_share_des),
                    mEnterRoomData.getHostAvatar(),
                    1);
        } else if (id == R.id.media_surface_view || id == R.id.play_media_frame_layout || id == R.id.talk_history_list) {
            Logger2.debug(TAG, "id = media_surface_view?=" + (id == R.id.media_surface_view));
            Logger2.debug(TAG, "id = play_media_frame_layout?=" + (id == R.id.play_media_frame_layout));
            Logger2.debug(TAG, "id = talk_history_list?=" + (id == R.id.talk_history_list));
            // Taps on the video or the chat list hide the keyboard when it is marked shown.
            if (isKeyboardShown) {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        } else if (id == R.id.ivp_live_finish_return) {
            finish();
        } else if (id == R.id.tv_guard) {
            // Closes overlays, hides chat and input, and slides in the be-guard panel if it was
            // built.
            hideAllOverlays();
            setPanelsHidden(true);
            if (beGuardPanel != null) {
                beGuardPanel.slideIn();
            }
        } else if (id == R.id.more_btn) {
            // Hides chat and input, then shows the activity entries with true on the viewer screen
            // and false on the host screen.
            setPanelsHidden(true);
            if (this instanceof IvpUserMediaPlayActivity && moreMenuPanel != null) {
                moreMenuPanel.showActivities(activitiesList, true);
            }
            if (this instanceof IvpHostMediaPushActivity && moreMenuPanel != null) {
                moreMenuPanel.showActivities(activitiesList, false);
            }
        } else if (id == R.id.btn_be_guard_month) {
            // Guard type 1 comes from btn_be_guard_month and type 2 from btn_be_guard_year.
            requestGuardPurchase(1);
        } else if (id == R.id.btn_be_guard_year) {
            requestGuardPurchase(2);
        } else if (id == R.id.rank_btn) {
            setPanelsHidden(true);
            fetchHonorAndShow();
        } else if (id == R.id.iv_first_charge) {
            doPay();
        } else if (id == R.id.private_btn) {
            isPrivateChat = true;
            showPrivateChatDialog();
        } else if (id == R.id.iv_new_noble) {
            Intent intent = new Intent(this, IvpNewNobleActivity.class);
            this.startActivity(intent);
        } else if (id == R.id.tv_honor_show) {
            hideAllOverlays();
            // Sends pendingMessage to an empty target (uid 0, no name, level 0) after closing
            // overlays.
            if (pendingMessage != null && ChatMessageUtil.canSendMessage(this, pendingMessage, 0, 0)) {
                sendTalkToServer(pendingMessage, new TalkToBean(0, "", 0));
            }
        } else if (id == R.id.ivp_live_touch_tip) {
            // Storing the flag makes showTouchTip skip the tip next time; the clean state moves to
            // LIVING as it does when the tip is skipped.
            PreferenceHelper.putBoolean(TOUCH_TIP_KEY, true, this);
            touchTipView.setVisibility(View.GONE);
            CleanSenseManager.getInstance().setState(CleanSenseManager.CleanState.LIVING);
        }
    }

    /**
     * Requests data for the user and host with protocol 2182 and shows HonorFragment with the
     * parsed result. The fragment is reused until hideAllOverlays nulls it, its dismissal shows
     * chat and input again, and a JsonSyntaxException is only printed.
     */
    private void fetchHonorAndShow() {
        isUserMediaPlay = this instanceof IvpUserMediaPlayActivity;
        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestFourth(
                                ApiRequestFactory.userEmceeParams(getUid(), mHostId), 2182))
                .execute(
                        new ResponseCallback() {
                            @Override
                            public void onNext(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {
                                try {
                                    HonorResponseInfo o = new Gson().fromJson(response.toString(),
                                            HonorResponseInfo.class);

                                    if(honorDialog == null) {
                                        honorDialog = HonorFragment.newInstance(true, isUserMediaPlay);
                                    }
                                    honorDialog.setHonorInfo(o);
                                    honorDialog.show(getSupportFragmentManager(), "tag");
                                    honorDialog.setDismissCallback(new HonorFragment.DismissCallback() {
                                        @Override
                                        public void onDismissed() {
                                            setPanelsHidden(false);
                                        }
                                    });
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
    }

    /**
     * Requests guard type 1 or 2 with protocol 2109. Success closes overlays, reloads the guard
     * list, and reinserts the current user from the enter message with watch set to the type so
     * the row reflects it. Error 501 shows the balance prompt, 502 the guard balance dialog, and
     * other codes the default handling.
     */
    private void requestGuardPurchase(final int guardType) {
        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestFourth(
                                ApiRequestFactory
                                        .roomUidTypeParams(
                                                mRoomId,
                                                getUid(),
                                                guardType), 2109))
                .execute(
                        new ResponseCallback() {
                            @Override
                            public void onNext(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {
                                if (response != null) {
                                    String expireDate = response.optString("expireDate");
                                    hideAllOverlays();
                                    fetchGuardList(mRoomId, getUid());
                                    // removeAudience lowers userCount when it removes the user's
                                    // row, so a shrink in list size means the count is raised
                                    // again here after the reinsert.
                                    int sizeBefore = audienceList.size();
                                    removeAudience(getUid());
                                    final boolean wasListed = audienceList.size() < sizeBefore;
                                    enterUserMsg.setWatch(guardType);
                                    insertAudienceSilently(AudienceUserBean.parseFromEnterMsg(enterUserMsg));
                                    if (wasListed) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                userCount++;
                                                audienceCountText.setText(String.valueOf(userCount));
                                            }
                                        });
                                    }
                                    audienceAdapter.updateAudiences(audienceList);

                                    showToast(getString(R.string.imi_guard_succ, expireDate));
                                }

                            }

                            @Override
                            protected void onResultError(ApiException e) {
                                switch (e.getCode()) {
                                    case 501:
                                        showBalancePromtDlg(mRoomId);
                                        break;
                                    case 502:
                                        showBalanceDialog(mRoomId,
                                                R.string.imi_guard_vip_prompt);
                                        break;
                                    default:
                                        super.onResultError(e);
                                }
                            }
                        });
    }

    /**
     * Stores the room id and shows a confirm dialog whose positive button calls onBanlanceClick.
     */
    public void showBalanceDialog(String roomId, int resId) {
        mRoomId = roomId;
        DialogUtils.showConfirmDialog(this, resId, R.string.imi_const_tip_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBanlanceClick();
            }
        });
    }

    /**
     * Builds the more panel, sizes it to 215 times screenScale, adds it hidden, then loads
     * activity entries with protocol 2181. The listener closes the panel, shows chat and input,
     * and acts on actionId: 0 pays or asks to log in, 3 opens the user's own dialog, 4 opens first
     * charge, 9 and 10 open activity URLs, 11 toggles the guard panel, 12 opens sharing.
     */
    private void setupMoreMenu() {
        int mHeight;
        moreMenuPanel = new MorePanel(appContext,
                new MorePanel.OnShakeActionListener() {
                    @Override
                    public void onAction(int actionId, boolean isAnimating) {
                        hasShakeVipPkg = isAnimating;
                        boolean flag = PreferenceHelper.getBoolean2("shakeVipPkg", appContext);
                        if (!hasShakeVipPkg) {
                            if (!flag) {
                                morePointDot.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (moreMenuPanel != null && moreMenuPanel.isShown()) {
                            moreMenuPanel.hide();
                        }
                        setPanelsHidden(false);
                        switch (actionId) {
                            case 0:
                                // A negative uid gets a login prompt with request code 2333, whose
                                // result restarts the heart loop and requests room data again in
                                // onActivityResult.
                                if (mEnterRoomData.getUid() < 0) {
                                    showLoginPromptDlg(2333);
                                    break;
                                }
                                doPay(mRoomId, 2336);
                                break;
                            case 3:
                                onItemSelected(CommonDataManager.getUserInfo(IvpBaseLiveRoomActivity.this).userId);
                                break;
                            case 4: {
                                Intent intent = new Intent(IvpBaseLiveRoomActivity.this, IvpFirstChargeActivity.class);
                                intent.putExtra("roomId", mRoomId);
                                intent.putExtra("tap", 1);
                                startActivityForResult(intent, 2336);
                                break;
                            }
                            case 9:
                                if (getUid() < 0) {
                                    showLoginPromptDlg(2333);
                                } else {
                                    // Actions 9 and 10 read entries 0 and 1 of activitiesList, so
                                    // they need at least one and two loaded entries; List.get
                                    // throws IndexOutOfBoundsException otherwise.
                                    Intent firstActivityIntent = new Intent(appContext, IvpWebViewActivity.class);
                                    firstActivityIntent.putExtra("actUrl", activitiesList.get(0).getActivityUrl());
                                    firstActivityIntent.putExtra("roomId", mRoomId);
                                    startActivity(firstActivityIntent);
                                }
                                break;
                            case 10:
                                if (getUid() < 0) {
                                    showLoginPromptDlg(2333);
                                } else {
                                    Intent secondActivityIntent = new Intent(appContext, IvpWebViewActivity.class);
                                    secondActivityIntent.putExtra("actUrl", activitiesList.get(1).getActivityUrl());
                                    secondActivityIntent.putExtra("roomId", mRoomId);
                                    startActivity(secondActivityIntent);
                                }
                                break;
                            case 11:
                                // Toggles the guard panel; chat and input stay hidden after either
                                // branch.
                                if (!guardPanel.isShown()) {
                                    guardPanel.showPanel();
                                } else {
                                    guardPanel.hidePanel();
                                }
                                setPanelsHidden(true);
                                break;
                            case 12: {
                                final SharePopupMenu sharePopupMenu = new SharePopupMenu(IvpBaseLiveRoomActivity.this,
                                        IvpBaseLiveRoomActivity.this);
                                sharePopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setPanelsHidden(false);
                                    }
                                });
                                sharePopupMenu.setAnimationStyle(R.style.imi_anim_live_share);
                                sharePopupMenu.showAtLocation(publicChatButton, Gravity.BOTTOM, 0, 0);
                                setPanelsHidden(true);
                                break;
                            }
                            default:
                                break;
                        }
                    }

                });
        // Example: a screenScale of 3.0 gives a 645 px panel and slide offset.
        mHeight = (int) (215.0F * CommonDataManager.screenScale);
        Logger2.debug(TAG, "height =" + mHeight);
        moreMenuPanel.setSlideOffset(mHeight);
        FrameLayout.LayoutParams layoutParams = buildPanelLayoutParams(mHeight);
        addContentView(moreMenuPanel, layoutParams);
        moreMenuPanel.setVisibility(View.GONE);
        RtHttpClient
                .create(appContext)
                .setObservable(
                        ChannelApi.requestFourth(
                                ApiRequestFactory.uidParams(getUid()), 2181))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(
                            JSONObject response) {
                        Logger2.debug(response.toString());
                        boolean isChanged = false;
                        try {
                            // Names, URLs and icons come from the cached JSON in
                            // CommonDataManager.cachedVersion, while ids and update times come
                            // from the response; rows pair by index and stop at the shorter array,
                            // so 3 cached and 2 returned entries give 2 activities. With a null or
                            // empty cache nothing is merged and activitiesList keeps its old
                            // content.
                            if (CommonDataManager.cachedVersion != null
                                    && !CommonDataManager.cachedVersion.equals("")) {
                                JSONArray jsonActivities = response
                                        .optJSONArray("activities");
                                JSONArray jsonArray = new JSONArray(
                                        CommonDataManager.cachedVersion);
                                Logger2.debug(jsonArray.toString());
                                activitiesList.clear();
                                if (jsonActivities != null) {
                                    int size = jsonArray.length() > jsonActivities
                                            .length() ? jsonActivities
                                            .length() : jsonArray.length();
                                    for (int i = 0; i < size; i++) {
                                        ActivitiesInfo activitiesInfo = new ActivitiesInfo();
                                        activitiesInfo.setId(jsonActivities.getJSONObject(i).optInt("id"));
                                        activitiesInfo.setUpdateTime(jsonActivities.getJSONObject(i).optString("updateTime"));
                                        activitiesInfo.setActivityName(jsonArray.getJSONObject(i).optString("activityName"));
                                        activitiesInfo.setActivityUrl(jsonArray.getJSONObject(i).optString("activityUrl"));
                                        activitiesInfo.setIcon(jsonArray.getJSONObject(i).optString("icon"));
                                        activitiesList.add(activitiesInfo);
                                    }
                                }
                                // only the first two activities are checked for updates
                                int l = activitiesList.size();
                                for (int i = 0; i < l; i++) {
                                    ActivitiesInfo activitiesInfo = activitiesList
                                            .get(i);
                                    // The stored time is read under activeRed plus the id, so id 7
                                    // reads activeRed7; a different update time, ignoring case,
                                    // marks a change and ends the scan.
                                    String redDotKey = "activeRed"
                                            + activitiesInfo.getId();
                                    String oldTime = PreferenceHelper.getString3(redDotKey,
                                            appContext);
                                    if (!activitiesInfo.getUpdateTime()
                                            .equalsIgnoreCase(oldTime)) {
                                        isChanged = true;
                                        break;
                                    }
                                    if (i == 1) {
                                        break;
                                    }
                                }
                            }

                            // The dot hides when nothing changed and the preference is unset; a
                            // change with the preference unset also sets hasShakeVipPkg, which
                            // keeps onResume from hiding the dot.
                            boolean flag = PreferenceHelper.getBoolean2("shakeVipPkg",
                                    appContext);
                            if (!isChanged && !flag) {
                                morePointDot.setVisibility(View.INVISIBLE);
                            } else {
                                if (!flag) {
                                    hasShakeVipPkg = true;
                                }
                                morePointDot.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Request 2336 refreshes the coin balance without calling the base handler; other codes go to
     * the base handler. Request 2333 also restarts the heart loop if needed and requests the room
     * data again with 9.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2336) {
            refreshCoinBalance();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 2333:
                initHeartHandler();
                reqEnterRoomData(mRoomId, 9);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the balance with protocol 1033 and stores jdnumber; optLong returns 0 when the field
     * is missing.
     */
    protected void refreshCoinBalance() {
        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestSecond(
                                ApiRequestFactory.typeParams(getUid()), 1033))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject response) {
                        mEnterRoomData
                                .setAmount(response.optLong("jdnumber"));
                        updateCoinAmount(mEnterRoomData.getAmount());
                    }
                });
    }

    private void setGiftDialogSize(UserInfoDialog2 giftDialog) {
        WindowManager.LayoutParams lp = giftDialog.getWindow().getAttributes();
        lp.width = (int) (CommonDataManager.screenScale * 340.0F);
        lp.height = (int) (CommonDataManager.screenScale * 420.0F);
        giftDialog.getWindow().setAttributes(lp);
    }

    /**
     * Closes open overlays before loading the dialog data.
     */
    @Override
    public void onItemSelected(int uid) {
        Logger2.debug(TAG, "showUserInfoDialog()");
        hideAllOverlays();
        showUserDialog(uid);
    }

    /**
     * Sets the popup state for uid, then loads dialog data unless the gift-star dialog is showing:
     * state 1 uses fetchUserPopData, states 2 and 3 use fetchHostData with a popup. A uid of 0 or
     * below for the current user shows a login toast after the state is set. Example: viewer 5
     * tapping host 9 gets state 2.
     */
    public void showUserDialog(int uid) {
        roleManager.setTargetUid(uid);
        Logger2.debug(TAG, "getUid()" + getUid());
        Logger2.debug(TAG, "mHostId" + mHostId);
        Logger2.debug(TAG, "uId:" + uid);
        // popup states: 1 another user, 2 the host, 3 oneself
        if (getUid() == mHostId) {
            if (uid == getUid()) {
                roleManager.setState(3);
            } else {
                roleManager.setState(1);
            }
        } else {
            if (uid == mHostId) {
                roleManager.setState(2);
            } else {
                if (uid == getUid()) {
                    roleManager.setState(3);
                } else {
                    roleManager.setState(1);
                }
            }
        }

        if (!giftStarDialog.isShowing()) {
            if (getUid() <= 0) {
                showToast(R.string.imi_chatroom_not_login_prompt);
                return;
            }
            switch (roleManager.getState()) {
                case 1:
                    fetchUserPopData(uid);
                    break;
                case 2:
                case 3:
                    fetchHostData(uid, true);
                    break;
            }
        }
    }

    /**
     * Loads the user's popup data with protocol 2185 behind a wait dialog, parses it into
     * MobUserBean with Gson and opens the user dialog.
     */
    private void fetchUserPopData(int uid) {
        Logger2.debug(TAG, "requestUserDataForPop()");
        RtHttpClient
                .create(this)
                .setObservable(
                        ChannelApi.requestFourth(
                                ApiRequestFactory.userIdOnlyParams2(uid),
                                2185))
                .setShowWaitDialog(true)
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject response) {
                        MobUserBean userDataForPopWindow = new Gson()
                                .fromJson(response.toString(), MobUserBean.class);
                        showUserOrHostDialog(true, userDataForPopWindow, null);
                    }
                });
    }

    private void fetchHostInfo(int hostId) {
        fetchHostData(hostId, false);
    }

    /**
     * Loads host details with protocol 1005, swaps in the room's host avatar, and pushes the data
     * into guardPanel and, if built, beGuardPanel; guardPanel is dereferenced without a check, so
     * it needs to exist. With isPop the wait dialog shows and the host dialog opens.
     */
    private void fetchHostData(int hostId, final boolean isPop) {
        RtHttpClient requestClient = RtHttpClient.create(this);
        requestClient.setShowWaitDialog(isPop).setObservable(
                ChannelApi.requestFourth(
                        ApiRequestFactory
                                .zUserParams(CommonDataManager.getUserInfo(this).userId, hostId),
                        1005)).execute(new ResponseCallback() {

            @Override
            public void onNext(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                MobHostBean dataForPopWindow = new Gson().fromJson(response.toString(),
                        MobHostBean.class);
                dataForPopWindow.setUserAvatarUrl(mEnterRoomData.getHostAvatar());
                Logger2.debug(TAG, dataForPopWindow.toString());
                guardPanel.setData(dataForPopWindow);
                if (beGuardPanel != null) {
                    beGuardPanel.setData(dataForPopWindow);
                }
                if (isPop) {
                    showUserOrHostDialog(false, null, dataForPopWindow);
                }
            }
        });
    }

    /**
     * Replaces whichever dialog is current and nulls the other field, so sendFollowRequest updates
     * the dialog that is open. User badges parse with -1 and the user's vip and rich levels, host
     * badges with zeros. The room container hides while a dialog shows, and onResume2 makes it
     * visible again.
     */
    private void showUserOrHostDialog(boolean isUserDialog,
                                      MobUserBean userData, MobHostBean hostData) {
        if (isUserDialog) {
            hostDialog = null;

            userData.setBadgeIdsArray(IdListParser.parseIdsFull(
                    userData.getBadgeIds(), ",", -1, userData.getVipLevel(),
                    userData.getRichLevel()));
            userDialog = UserInfoDialog.newInstance(userData, hostData, 1);
            userDialog.show(getSupportFragmentManager(), "userDialog");
            liveRoomContainer.setVisibility(View.INVISIBLE);
        } else {
            userDialog = null;
            hostData.setBadgeIdsArray(IdListParser.parseIdsFull(
                    hostData.getBadgeIds(), ",", 0, 0, 0));
            hostDialog = UserInfoDialog.newInstance(userData, hostData, 0);
            hostDialog.show(getSupportFragmentManager(), "hostDialog");
            liveRoomContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the barrage checkbox, clears the text, pauses and hides the unread dot, hides chat and
     * input, creates the dialog on first use with the host as private target through refresh, and
     * shows it.
     */
    private void showPrivateChatDialog() {
        barrageCheckBox.setVisibility(View.GONE);
        inputEdit.setText("");
        if (privatePointAnimator != null) {
            privatePointAnimator.pause();
        }
        privatePointDot.setVisibility(View.GONE);
        setPanelsHidden(true);
        if (privateChatDialog == null) {
            privateChatDialog = new PrivateChatDialog();
            refresh();
        }
        privateChatDialog.show(getSupportFragmentManager(), "privaceChatDialog");
    }

    /**
     * Points the private target at the host from the room data; getPrivateTargetName returns null
     * for this target because its name equals the host nickname.
     */
    @Override
    public void refresh() {
        privateTalkTarget.setmCurTn(mEnterRoomData.getZNickName());
        privateTalkTarget.setmCurLevel(mEnterRoomData.getRichLevel());
        privateTalkTarget.setmCurTi(mEnterRoomData.getHostId());
    }

    /**
     * Focuses the input, slides roomHeadView up by its height plus the imi_margin_m margin over
     * 200 ms, and moves the coin text 600 px to the left.
     */
    protected void animateInputOpen() {
        isKeyboardShown = true;
        inputEdit.requestFocus();
        inputEdit.performClick();
        Resources r = getResources();
        int margin = r.getDimensionPixelOffset(R.dimen.imi_margin_m);
        int height = ScreenUtil.getViewHeight(roomHeadView);
        // Example: a 120 px header with a 16 px margin ends at translationY -136.
        inputSlideUpAnimator = ObjectAnimator.ofFloat(roomHeadView, "translationY",
                0.0F, -height - margin);
        inputSlideUpAnimator.setDuration(200).setInterpolator(
                new SlideUpInterpolator());
        inputSlideUpAnimator.start();
        inputFadeAnimator = ObjectAnimator.ofFloat(remainsCoinsText, "translationX", 0.0F,
                -600.0F);
        inputFadeAnimator.setDuration(200).setInterpolator(
                new AccelerateInterpolator());
        inputFadeAnimator.start();

    }

    /**
     * Posts the reverse to roomHeadView's queue so it runs after the current layout pass;
     * single-value animators run from wherever the views are back to 0.
     */
    protected void animateInputClose() {
        isKeyboardShown = false;
        roomHeadView.post(new Runnable() {

            @Override
            public void run() {
                inputSlideDownAnimator = ObjectAnimator.ofFloat(roomHeadView,
                        "translationY", 0.0F);
                inputSlideDownAnimator.setDuration(200).setInterpolator(
                        new SlideDownInterpolator());
                inputSlideDownAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                inputSlideDownAnimator.start();

                inputRestoreAnimator = ObjectAnimator.ofFloat(remainsCoinsText,
                        "translationX", 0.0F);
                inputRestoreAnimator.setDuration(200).setInterpolator(
                        new AccelerateDecelerateInterpolator());
                inputRestoreAnimator.start();
                Logger2.info(TAG, "restoreActionButton");
            }

        });
        inputEdit.clearFocus();
    }

    /**
     * Adds a private message under the 101-entry cap on the calling thread; an open private dialog
     * gets the updated list, otherwise the unread dot shows and blinks.
     */
    @Override
    public void showMessage(final SpannableStringBuilder builder) {
        if (talkHistoryItems.size() > MAX_TALK_HISTORY) {
            talkHistoryItems.remove(0);
        }
        talkHistoryItems.add(builder);
        if (privateChatDialog != null && privateChatDialog.isVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privateChatDialog.setMessageList(talkHistoryItems);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privatePointDot.setVisibility(View.VISIBLE);
                    privatePointAnimator.start();
                }
            });
        }
    }

    /**
     * TextUtils.isEmpty covers both null and zero length, so neither reaches the chat list.
     */
    @Override
    public void appendMessage(SpannableStringBuilder builder) {
        if (!TextUtils.isEmpty(builder)) {
            postTalkMessage(builder);
        }
    }

    /**
     * Adapter changes run on the UI thread, and the cache size follows the message count as in
     * animateTalkInput.
     */
    private void postTalkMessage(final SpannableStringBuilder message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                talkHistoryAdapter.addMessage(message);
                talkHistoryRecycler.setItemViewCacheSize(talkHistoryAdapter.getItemCount());
            }
        });
    }

    /**
     * Shows the win banner with HTML text whose images load through HtmlImageGetter. It rises 80
     * scaled px while fading in over 500 ms, and 3000 ms after the start it fades out while rising
     * another 80 px over 1000 ms, then hides.
     */
    @Override
    public void showBanner(String imgUrl, String text, final String nickname, final String htmlStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Spanned winText = Html.fromHtml(htmlStr, new HtmlImageGetter(appContext), null);
                winPrizeText.setText(winText);
                winNickText.setText(nickname);

                // Example: a screenScale of 2.0 gives a 160 px distance.
                final int distance = (int) (80.0F * CommonDataManager.screenScale);
                winPrizeLayout.setTranslationY(distance);
                winPrizeLayout.setAlpha(0f);
                winPrizeLayout.animate().translationY(0).alpha(1f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new
                        AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        winPrizeLayout.setVisibility(View.VISIBLE);
                    }
                }).start();
                // The 3000 ms delay counts from the start of the 500 ms entry, so the banner sits
                // fully visible for about 2.5 s.
                winPrizeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        winPrizeLayout.animate().alpha(0f).translationY(-distance).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        winPrizeLayout.setVisibility(View.GONE);
                                    }
                                }).start();
                    }
                }, 3000);

            }
        });
    }

    /**
     * Adds the entry message through postTalkMessage, the same path as appendMessage but without
     * the empty check.
     */
    @Override
    public void prependMessage(SpannableStringBuilder spForAudience) {
        Logger2.info(TAG, "onUserEnterMobLiveRoom");
        postTalkMessage(spForAudience);

    }

    /**
     * Type 1016 adds the Integer data to the stored amount. Type 8888 decodes unicode escapes and,
     * when the text contains the heart split marker and clean mode is off, reads a drawable id and
     * a sender uid from the split parts; other types are ignored.
     */
    @Override
    public void updateTrack(int type, Object data) {
        switch (type) {
            case 1016:
                updateCoinAmount((Integer) data + mEnterRoomData.getAmount());
                break;
            case 8888:
                String desc = UnicodeUtils.decodeUnicodeEscapes((String) data);
                if (desc.contains(getString(R.string.imi_live_room_light_heart_split)) && !CleanSenseManager.getInstance().isLivingClean()) {
                    String[] descs = desc.split("/\\*");
                    final int drawableId = Integer.parseInt(descs[2]);
                    // Ids of 7 or more are dropped, as are devices below API 14.
                    if (drawableId < 7 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        heartBreakLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                heartBreakLayout.showHeart(drawableId);
                            }
                        });

                        int uId = Integer.parseInt(descs[3]);
                        Logger2.debug("light heart uid:" + uId);

                        // A heart from another user also queues twenty copies for PlayHeartThread;
                        // the user's own heart plays once.
                        if (uId != getUid()) {
                            for (int i = 0; i < 20; i++) {
                                heartQueue.add(drawableId);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Connects to the message URL joined with the room id, for example U and room 88 give U/88, in
     * view mode, or mod mode on the host screen. It runs on chatFmsThread, and an IOException
     * reports result 0, which RtmpHandler retries.
     */
    public void startChatFms() {
        String chatUrl = String.format("%s/%s", mEnterRoomData.getMessageFmsUrl(), mRoomId);
        String chatMode = "view";
        if (this instanceof IvpHostMediaPushActivity) {
            chatMode = "mod";
            Logger2.debug("chatfms", "role mod!!");
        }
        try {
            chatFmsClient.connect2(chatUrl, getUid(), CommonDataManager.getUserInfo(this).nickName, mHostId,
                    chatMode, mRoomId, 1, "1", "1", mEnterUserMsg,
                    mEnterRoomData.getVerifyCode());
        } catch (IOException e) {
            e.printStackTrace();
            onConnectResult(0);
        }
    }

    /**
     * Dropping the thread reference lets startChatThread create a new thread later; isChatStopped
     * blocks sends until ChatFmsRunnable clears it.
     */
    protected void stopChatFms() {
        isChatStopped = true;
        chatFmsThread = null;
        chatFmsClient.shutdown2();
    }

    /**
     * Slides the prepare view one screen width to the left in 100 ms, then hides it, stops the
     * loading animation and shows the touch tip. prepareUserView is set by getHostImage, so that
     * event needs to have arrived first.
     */
    protected void hideIntroAnimation() {
        introHideAnimator = ObjectAnimator.ofFloat(prepareUserView, "translationX",
                0.0F, -getResources().getDisplayMetrics().widthPixels);
        introHideAnimator.setDuration(100).setInterpolator(
                new AccelerateInterpolator());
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

    /**
     * A new thread starts only when no reference is held, which keeps one chat connect in flight
     * per reset of chatFmsThread.
     */
    private void startChatThread() {
        if (chatFmsThread == null) {
            chatFmsThread = new Thread(new ChatFmsRunnable(this),
                    CHAT_FMS_THREAD_NAME);
            chatFmsThread.start();
        }
    }

    /**
     * Refuses to send while the silence record under the host id is fresh; otherwise sends to the
     * public target when audienceChat is true and to the private target when false.
     */
    protected void sendTalkMessage(String message, boolean audienceChat) {
        if (isSilenced()) {
            showToast(getString(R.string.imi_const_tip_nottalk_five_minute));
        } else if (audienceChat) {
            sendTalkToServer(message, audienceTalkTarget);
        } else {
            sendTalkToServer(message, privateTalkTarget);
        }
    }

    /**
     * Reads the time stored under the host id in ML_SHUT_UP; within DEFAULT_TIMEOUT ms of it the
     * user counts as silenced. A missing key reads 0, long past, so the user is not silenced and
     * the remove is a no-op.
     */
    private boolean isSilenced() {
        boolean result = false;
        SharedPreferences sharedPreferences = getSharedPreferences("ML_SHUT_UP", 0);
        Long time = sharedPreferences.getLong("" + mHostId, 0L);
        if (System.currentTimeMillis() - time < MobLiveMsgDecoder.DEFAULT_TIMEOUT) {
            result = true;
        } else {
            sharedPreferences.edit().remove("" + mHostId).commit();
            result = false;
        }

        return result;
    }

    /**
     * Checks in order that the server is connected, the user id is 0 or above, the text is
     * non-empty and the target is not the user. The filtered text goes out while the activity is
     * not finishing and the chat is not stopped.
     */
    protected void sendTalkToServer(String data, TalkToBean talkTo) {
        CommonDataManager.getUserInfo(this);
        int uId = CommonDataManager.getUserInfo(this).userId;
        String token = CommonDataManager.getUserInfo(this).authToken;
        int userType = CommonDataManager.getUserInfo(this).userType;
        int vipLevel = CommonDataManager.getUserInfo(this).vipLevel;
        int senderLevel = userType == 1 ? CommonDataManager.getUserInfo(this).hostLevel : CommonDataManager
                .getUserInfo(this).richLevel;
        Logger2.debug(TAG, "==> doSendMsgToServer");

        if (!isServerConnected) {
            showToast(getString(R.string.imi_toast_common_connecting_server));
        } else if (uId < 0) {
            showToast(getString(R.string.imi_const_tip_traveler_nottalk));
        } else if ("".equals(data)) {
            showToast(getString(R.string.imi_const_tip_talk_msg_notempty));
        } else {
            if (talkTo.getmCurTi() == uId) {
                showToast(getString(R.string.imi_const_tip_nottakl_to_yourself));
                return;
            }

            boolean hasTarget;
            int chatType;
            // Public chat uses type 2 and flags a target when its uid is positive; private chat
            // uses type 3 with the flag off.
            if (!isPrivateChat) {
                chatType = 2;
                if (talkTo.getmCurTi() > 0) {
                    hasTarget = true;
                } else {
                    hasTarget = false;
                }
            } else {
                chatType = 3;
                hasTarget = false;
            }

            // Sensitive words are removed from the text before sending.
            data = GiftNameResolver.resolve(appContext, data, "");
            // isFinishing is checked first, then isChatStopped under chatLock, and the send
            // happens inside that lock.
            if (!isFinishing()) {
                synchronized (chatLock) {
                    if (!isChatStopped) {
                        ChatMessageUtil.sendRequest(instance, mRoomId, data, uId,
                                talkTo.getmCurTi(), chatType, hasTarget ? 1 : 0, "");
                    }
                }
            }
        }
    }

    @Override
    public void onConnectResult(int result) {
        // Any positive result counts as connected.
        isServerConnected = result > 0;
        Message msg = new Message();
        msg.what = RtmpHandler.MSG_CONNECT_RESULT;
        msg.arg1 = result;
        // The handler is copied to a local because onDestroy nulls the field and this callback can
        // arrive from the chat thread; the null check and the send then use the same reference.
        Handler handler = rtmpHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onGetStreamInfo(String info) {
    }

    /**
     * Messages are decoded in arrival order; chatManager is built in onGetEnterRoomData and is
     * used here without a null check.
     */
    @Override
    public void onGetChatMessages(List<String> chatMessages) {
        for (String info : chatMessages) {
            chatManager.decodeMessage(info);
        }
    }

    @Override
    public void onSendMsg(String info) {
        chatManager.decodeMessage(info);
    }

    /**
     * On the host screen a forced close clicks the exit button on the UI thread; the viewer screen
     * ignores it.
     */
    @Override
    public void onForceClose() {
        if (this instanceof IvpHostMediaPushActivity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitButton.performClick();
                }
            });
        }
    }

    /**
     * Reconnects unless finishing by dropping the thread reference and starting a new chat thread;
     * this path does not touch reconnectCount.
     */
    @Override
    public void onSocketExpetion() {
        if (!isFinishing()) {
            // reconnect
            Logger2.debug("socket reconnect");
            chatFmsThread = null;
            startChatThread();
        }
    }

    /**
     * Finishes the activity when the reported uid is the current user's.
     */
    @Override
    public void onUserExist(int anotherId) {
        if (getUid() == anotherId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onParticipantJoined(int peerId, String info) {
        chatManager.decodeMessage(info);
    }

    /**
     * The state argument is used as a uid and its row's enter time is reset.
     */
    @Override
    public void onParticipantLeft(int state, String info) {
        resetEnterTime(state);
    }

    /**
     * The viewer screen handles the end of the live show through onFinish2; the host screen
     * ignores it.
     */
    @Override
    public void onLiveEnd() {
        if (this instanceof IvpUserMediaPlayActivity) {
            ((IvpUserMediaPlayActivity) this).onFinish2();
        }
    }

    @Override
    public void onSetShowBox(int isShowBox) {
    }

    /**
     * Any loss of connectivity reported to this receiver finishes the activity; onDestroy
     * unregisters it.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Starts mRoomC2dxUtils in layoutContainer with a state callback; onStart and onStop both act
     * on the gift play stack when it is not empty. If the decoder's gift player exists, the next
     * play is then scheduled.
     */
    protected void setupGiftPlayback() {
        mRoomC2dxUtils.startWithListener(layoutContainer, 0, new StateCallback() {
            @Override
            public void onStart() {
                if (chatManager != null) {
                    // An animation's end drops the finished gift, the head of the stack, and
                    // plays over, which advances the queue; Stop does the same.
                    GiftQueueManager giftPlayer = chatManager.getGiftPlayer();
                    if (giftPlayer != null
                            && !giftPlayer.getGiftPlayStack().isEmpty()) {
                        giftPlayer.getGiftPlayStack().remove(0);
                        giftPlayer.onGiftPlayOver();
                    }
                }
            }

            @Override
            public void onStop() {
                if (chatManager != null) {
                    GiftQueueManager giftPlayer = chatManager.getGiftPlayer();
                    if (giftPlayer != null
                            && !giftPlayer.getGiftPlayStack().isEmpty()) {
                        giftPlayer.getGiftPlayStack().remove(0);
                        giftPlayer.onGiftPlayOver();
                    }
                }

            }

            @Override
            public void onReset() {
            }
        });

        if (chatManager != null && chatManager.getGiftPlayer() != null) {
            chatManager.getGiftPlayer().scheduleNextPlay();
        }

    }

    /**
     * Returns the avatar URL of the first audience row with this uid, or an empty string when none
     * matches.
     */
    @Override
    public String getGiftName(int uid) {
        String avatarUrl = "";
        for (int i = 0; i < audienceList.size(); i++) {
            if (audienceList.get(i).getUid() == uid) {
                avatarUrl = audienceList.get(i).getAvatarUrl();
                break;
            }
        }
        return avatarUrl;
    }

    /**
     * Stores the amount in mEnterRoomData; updateTrack 1016, refreshCoinBalance and the barrage
     * sender route through it.
     */
    protected void updateCoinAmount(long amount) {
        mEnterRoomData.setAmount(amount);
    }

    /**
     * Creates the gift manager once, routing its messages to handleChatMessage, and checks the
     * gift version on each call; the viewer screen also loads the gift list and limit state.
     * appContext holds this activity, so the instanceof check tests the screen type.
     */
    private void initGiftManager() {
        if (giftManager == null) {
            giftManager = new LiveRoomGiftManager(this, mEnterRoomData, new GiftSender() {

                @Override
                public void onSendMsg(Message message) {
                    handleChatMessage(message);
                }

                @Override
                public void onSetFastGift(int giftId, int groupCount, int comboCount) {

                }

                @Override
                public void sendGiftTrack(GiftTrackBean giftTrackBean) {

                }
            });
        }
        giftManager.checkGiftVersion();

        if (appContext instanceof IvpUserMediaPlayActivity) {
            giftManager.loadGiftList();
            giftManager.fetchLimitState();
        }
    }

    /**
     * Hook for gift manager messages; empty here.
     */
    protected void handleChatMessage(Message message) {
    }

    public LiveRoomGiftManager getGiftManager() {
        return giftManager;
    }

    public EnterRoomData getEnterRoomData() {
        return mEnterRoomData;
    }

    /**
     * true hides the talk history and input switcher, false shows them.
     */
    public void setPanelsHidden(boolean flag) {
        setAudienceListVisible(flag);
        setInputVisible(flag);
    }

    /**
     * Toggles the talk history list, not the audience recycler.
     */
    private void setAudienceListVisible(boolean invisible) {
        if (invisible) {
            talkHistoryRecycler.setVisibility(View.INVISIBLE);
        } else {
            talkHistoryRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A layout pass is requested when the switcher is shown again.
     */
    public void setInputVisible(boolean invisible) {
        if (invisible) {
            userInputSwitcher.setVisibility(View.INVISIBLE);
        } else {
            userInputSwitcher.setVisibility(View.VISIBLE);
            userInputSwitcher.requestLayout();
        }
    }

    /**
     * The host gets a toast instead; others dismiss hostDialog and open the gift flow. hostDialog
     * needs to be set on that path.
     */
    @Override
    public void hidePanel() {

        if(isEnabled()) {
            ToastUtils.showToast(this, "无法对自己使用送礼功能");
        }else {
            hostDialog.dismiss();
            giftButton.performClick();
        }
    }

    /**
     * Opens the fans screen for this room and dismisses hostDialog, which needs to be set.
     */
    @Override
    public void showPanel() {
        IvpLiveRoomFansActivity.start(this, mRoomId);
        hostDialog.dismiss();
    }

    /**
     * Follow toggle from a dialog where position is a uid: flag true sends unfollow (isToFollow
     * false, protocol 1026) and false sends follow (1025). Acting on oneself shows a toast; for
     * the host uid this uses isEnabled, for others isSelfUid.
     */
    @Override
    public void setTabEnabled(int position, boolean flag) {
        if (position == mHostId) {
            if(isEnabled()) {
                ToastUtils.showToast(this, "无法对自己使用关注功能");
            }else {
                if (flag) {
                    sendFollowRequest(position, true, false);
                } else {
                    sendFollowRequest(position, true, true);
                }
            }
        } else {
            if(isSelfUid(position)) {
                ToastUtils.showToast(this, "无法对自己使用关注功能");
            }else {
                if (flag) {
                    sendFollowRequest(position, true, false);
                } else {
                    sendFollowRequest(position, true, true);
                }
            }
        }

    }

    /**
     * Silences uid with protocol 2186 unless it is the user or the user is a guest with a negative
     * id; success shows a toast and dismisses userDialog.
     */
    @Override
    public void onTabRemoved(int uid) {
        if(isSelfUid(uid)) {
            ToastUtils.showToast(this, "无法对自己使用禁言功能");
        }else {
            if (CommonDataManager.getUserInfo(this).userId < 0) {
                ToastUtils.showToast(this, R.string.imi_chatroom_not_login_prompt);
            } else {
                RtHttpClient
                        .create(this)
                        .setObservable(
                                ChannelApi.requestFourth(
                                        ApiRequestFactory.toUserRoomParams(CommonDataManager.getUserInfo(this).userId, uid, mRoomId), 2186))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {
                                ToastUtils.showToast(IvpBaseLiveRoomActivity.this, R.string.imi_chatroom_shut_success);
                                userDialog.dismiss();
                            }

                        });
            }

        }
    }

    /**
     * Kicks the uid in position with protocol 2187 under the same self and guest checks; success
     * shows a toast and dismisses userDialog.
     */
    @Override
    public void onAction(int position) {
        if(isSelfUid(position)) {
            ToastUtils.showToast(this, "无法对自己使用踢人功能");
        }else {
            if (CommonDataManager.getUserInfo(this).userId < 0) {
                ToastUtils.showToast(this, R.string.imi_chatroom_not_login_prompt);
            } else {
                RtHttpClient
                        .create(this)
                        .setObservable(
                                ChannelApi.requestFourth(
                                        ApiRequestFactory.toUserRoomParams2(CommonDataManager.getUserInfo(this).userId, position, mRoomId), 2187))
                        .execute(new ResponseCallback() {
                            @Override
                            public void onNext(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {
                                ToastUtils.showToast(IvpBaseLiveRoomActivity.this, R.string.imi_chatroom_kick_success);
                                userDialog.dismiss();
                            }

                        });
            }

        }

    }

    /**
     * Aims public chat at a user: sets the clear helper text and the public target, shows the
     * clear button, dismisses open dialogs, opens the input with barrage unchecked, and requests
     * the keyboard after 400 ms, with a hint that names the user.
     */
    @Override
    public void onTabUpdated(int uid, String text, int red) {
        isPrivateChat = false;
        inputManager.setClearText(text);
        audienceTalkTarget.setmCurTi(uid);
        audienceTalkTarget.setmCurTn(text);
        audienceTalkTarget.setmCurLevel(red);
        inputClearButton.setVisibility(View.VISIBLE);
        onDestroy2();
        animateInputOpen();
        barrageCheckBox.setVisibility(View.VISIBLE);
        barrageCheckBox.setChecked(false);
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                isKeyboardShown = true;
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputEdit, 0);
            }
        }, 400);
        inputEdit.setHint(getString(R.string.imi_chatroom_chat_to, text));
    }

    /**
     * The target is set after showPrivateChatDialog, so it overrides the host target that refresh
     * sets when the dialog is created.
     */
    @Override
    public void onTabAdded(int uid, String text, int red) {
        isPrivateChat = true;
        showPrivateChatDialog();
        privateTalkTarget.setmCurTi(uid);
        privateTalkTarget.setmCurTn(text);
        privateTalkTarget.setmCurLevel(red);
        onDestroy2();

    }

    /**
     * Opens the host's profile and dismisses hostDialog, which needs to be set.
     */
    @Override
    public void onPause2() {
        ImiSdkClient.getInstance().openProfile(this, mHostId, mEnterRoomData.getZNickName());
        hostDialog.dismiss();
    }

    /**
     * Dismisses whichever of the three dialogs exist.
     */
    @Override
    public void onDestroy2() {
        if (userDialog != null) {
            userDialog.dismiss();
        }
        if (hostDialog != null) {
            hostDialog.dismiss();
        }
        if (carDialog != null) {
            carDialog.dismiss();
        }
    }

    /**
     * Non-hosts get a report dialog sized after show to 340 by 400 scaled px, which is 1020 by
     * 1200 px at a screenScale of 3.0; the host gets a toast.
     */
    @Override
    public void onRoomInfo(String zNickName, int zId, int userId, boolean isReported, final int roomId) {

        if(isEnabled()) {
            ToastUtils.showToast(this, "无法对自己使用举报功能");
        } else {
            ReportDialog reportDialog = new ReportDialog(this,
                    R.style.imi_GiftStarDialog, mRoomId, roomId, zNickName,
                    mEnterRoomData.getHostAvatar(), userId, zId, !isReported);
            reportDialog.show();
            WindowManager.LayoutParams lp = reportDialog.getWindow()
                    .getAttributes();
            lp.width = (int) (CommonDataManager.screenScale * 340.0F);
            lp.height = (int) (CommonDataManager.screenScale * 400.0F);
            reportDialog.getWindow().setAttributes(lp);
        }

    }

    public abstract void refreshUi();

    /**
     * True when the current user is the room's host; the self-action checks use it to block acting
     * on oneself.
     */
    @Override
    public boolean isEnabled() {
        return CommonDataManager.getUserInfo(this).userId == mHostId;
    }

    /**
     * True when position equals the current user's id.
     */
    public boolean isSelfUid(int position){
        return CommonDataManager.getUserInfo(this).userId == position;
    }

    /**
     * Shows the room container again unless onTabClicked asked to skip one call.
     */
    @Override
    public void onResume2() {
        if (!skipNextShow) {
            liveRoomContainer.setVisibility(View.VISIBLE);
        } else {
            skipNextShow = false;
        }
    }

    /**
     * Records the kick time and removes the user's row; parseInt throws NumberFormatException on a
     * non-numeric uid.
     */
    @Override
    public void onUserKicked(String uid) {
        silencedUsers.put(uid, System.currentTimeMillis());
        removeAudience(Integer.parseInt(uid));
    }

    @Override
    public void onAudienceRemoved(String uid) {
        silencedUsers.remove(uid);
    }

    @Override
    public void reset() {
        // iterate over a copy: onAudienceRemoved removes entries from the map
        for (Map.Entry<String, Long> entry : new ArrayList<>(silencedUsers.entrySet())) {
            // 10 * 60 * 1000 is 600000 ms, so an entry from 11 minutes ago is dropped and one from
            // 9 minutes ago stays.
            if (System.currentTimeMillis() - entry.getValue() > 10 * 60 * 1000) {
                onAudienceRemoved(entry.getKey());
            }
        }
    }

    /**
     * After pruning old entries, removes the first row of each still-silenced uid from the loaded
     * list and notifies the adapter of its position.
     */
    @Override
    public void onAudienceListLoaded(List<AudienceUserBean> list) {
        reset();
        for (Map.Entry<String, Long> entry : silencedUsers.entrySet()) {
            for (AudienceUserBean audienceUserBean : list) {
                if (entry.getKey().equals("" + audienceUserBean.getUid())) {
                    int position = list.indexOf(audienceUserBean);
                    list.remove(audienceUserBean);
                    audienceAdapter.notifyItemRemoved(position);
                    break;
                }
            }
        }
    }

    /**
     * skipNextShow keeps the next onResume2 from showing the room while the car dialog opens;
     * userDialog needs to be set.
     */
    @Override
    public void onTabClicked(int position) {
        skipNextShow = true;
        userDialog.dismiss();
        liveRoomContainer.setVisibility(View.INVISIBLE);
        carDialog = UserInfoDialog.newCarInstance(position, 2);
        carDialog.show(getSupportFragmentManager(), "carDialog");
    }

    /**
     * Needs loadingImage, which getHostImage sets when it inflates the prepare view.
     */
    protected void showLoadingAnimation() {
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ivp_loading_refresh);
        loadingImage.setBackgroundDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    protected void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * Stops the loading drawable and cancels the stored animators so none run against views of a
     * destroyed activity.
     */
    private void releaseAnimations() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        if (keyboardAnimSet != null) {
            keyboardAnimSet.cancel();
        }
        if (unusedAnimator != null) {
            unusedAnimator.cancel();
        }
        if (followAlphaAnimator != null) {
            followAlphaAnimator.cancel();
        }
        if (followAnimSet != null) {
            followAnimSet.cancel();
        }
        if (inputFadeAnimator != null) {
            inputFadeAnimator.cancel();
        }
        if (inputSlideUpAnimator != null) {
            inputSlideUpAnimator.cancel();
        }
        if (inputSlideDownAnimator != null) {
            inputSlideDownAnimator.cancel();
        }
        if (inputRestoreAnimator != null) {
            inputRestoreAnimator.cancel();
        }
        if (introHideAnimator != null) {
            introHideAnimator.cancel();
        }
        if (privatePointAnimator != null) {
            privatePointAnimator.cancel();
        }
    }

    /**
     * Loads the host image into the prepare view at 100 by 100 with rounded corners, a cross fade
     * and a placeholder; nothing happens without a URL or the view.
     */
    private void loadPrepareImage() {
        if (!TextUtils.isEmpty(hostImageUrl) && userPrepareImage != null) {
            new ImageLoader.Builder(this).setUrl(hostImageUrl).enableCrossFade().setPlaceholder(R.drawable.ivp_live_room_bg).setCacheType(DiskCacheStrategy.RESULT)
                    .setOverrideSize(100, 100).setRoundedCorners().build().display(userPrepareImage);
        }
    }

    /**
     * Sticky main-thread subscriber, so an event posted before registration still arrives; it is
     * removed after handling so it is not delivered again. For userType 0 it inflates the prepare
     * stub and loads the host image.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getHostImage(HostImageBean hostImage) {
        EventBus.getDefault().removeStickyEvent(hostImage);

        if (CommonDataManager.getUserInfo(this).userType == 0) {
            hostImageUrl = hostImage.getHostImageStr();
            // After inflation the stub leaves the hierarchy and findViewById returns null, so a
            // repeated event skips the inflate.
            prepareUserStub = (ViewStub) findViewById(R.id.ivp_live_prepare_user_stub);
            if (prepareUserStub != null) {
                prepareUserView = prepareUserStub.inflate();
                userPrepareImage = (ImageView) prepareUserView.findViewById(R.id.live_room_user_prepare_iv);
                loadingImage = (ImageView) prepareUserView.findViewById(R.id.iv_loading);
            }

            loadPrepareImage();
        }
    }

    /**
     * A back press while an overlay is open closes the overlays and shows the input, consuming the
     * key; otherwise the default dispatch runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !isNoOverlayShown()) {
            hideAllOverlays();
            setInputVisible(false);
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * True when none of the more, guard, be-guard and honor overlays is showing; unbuilt ones
     * count as hidden.
     */
    private boolean isNoOverlayShown() {
        return (moreMenuPanel == null || !moreMenuPanel.isShown())
                && (guardPanel == null || !guardPanel.isShown())
                && (beGuardPanel == null || !beGuardPanel.isShown())
                && (honorDialog == null || !honorDialog.isVisible());
    }

    /**
     * Closes the overlays that are showing; the honor fragment is also dropped so the next rank
     * click builds a new one. Chat and input are then shown.
     */
    protected void hideAllOverlays() {
        if (moreMenuPanel != null && moreMenuPanel.isShown()) {
            moreMenuPanel.show();
        }
        if (guardPanel != null && guardPanel.isShown()) {
             guardPanel.hidePanel();
        }
        if (beGuardPanel != null && beGuardPanel.isShown()) {
             beGuardPanel.slideOut();
        }

        if (honorDialog != null && honorDialog.isVisible()) {
            honorDialog.dismiss();
            honorDialog = null;
        }
        setInputVisible(false);
        setAudienceListVisible(false);
    }

    /**
     * Sets the clean state to PREPARE and passes the header view and status bar height to
     * CleanSenseManager.
     */
    private void initPrepareState() {
        CleanSenseManager.getInstance().setState(CleanSenseManager.CleanState.PREPARE);
        CleanSenseManager.getInstance().updateHeaderHeight(roomHeadPrepareView, ScreenUtil.getStatusBarHeight(this));
    }

    /**
     * The first time, inflates the touch tip and listens for its click; once dismissed, goes
     * straight to the LIVING clean state.
     */
    protected void showTouchTip() {
        if (!PreferenceHelper.getBoolean2(TOUCH_TIP_KEY, this)) {
            touchTipStub.inflate();
            touchTipView = findViewById(R.id.ivp_live_touch_tip);
            touchTipView.setOnClickListener(this);
        } else {
            CleanSenseManager.getInstance().setState(CleanSenseManager.CleanState.LIVING);
        }
    }

    /**
     * The gift track starts hidden; showGiftTrack makes it visible when a gift arrives.
     */
    private void initGiftTrack() {
        giftTrackView = (GiftTrackView) findViewById(R.id.ivp_gift_track);
        giftTrackView.setVisibility(View.INVISIBLE);
        giftTrackView.setGiftTrackViewAciton(this);
    }

    @Override
    public void hideTrackView() {
        giftTrackView.setVisibility(View.INVISIBLE);
    }

    /**
     * Null beans are ignored; the view work runs on the UI thread.
     */
    @Override
    public void showGiftTrack(final GiftTrackBean bean) {
        if (bean != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (giftTrackView.getVisibility() != View.VISIBLE) {
                        giftTrackView.setVisibility(View.VISIBLE);
                    }
                    giftTrackView.addGift(bean);
                }
            });
        }
    }

    /**
     * Binds the marquee view and creates the barrage sender used by onClick.
     */
    private void initFlyText() {
        flyTextView = (MarqueeTextView) findViewById(R.id.fly_tv);
        barrageSender = new FlyMessageSender(this, false);
    }

    @Override
    public void flyTextupdateGiftGoldBean(Long roseCost) {
        updateCoinAmount(roseCost);
    }

    @Override
    public void flyTextshowCharge(String errStr) {
        showBalancePromtDlg(errStr);
    }

    @Override
    public void showTip(SpannableString tips) {
        flyTextView.setMarqueeText(tips);
    }

    /**
     * Switches the input hint between the barrage and normal texts as the checkbox changes.
     */
    private void setupBarrageCheckListener() {
        barrageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger2.debug(TAG, "onCheckedChanged() isChecked:" + isChecked);
                if (isChecked) {
                    inputEdit.setHint(getResources().getString(R.string.imi_mob_live_barrage_on));
                } else {
                    inputEdit.setHint(getResources().getString(R.string.live_room_input_hint));
                }
            }
        });
    }

    /**
     * Shows chat and input again.
     */
    @Override
    public void clearItems() {
        setPanelsHidden(false);
    }

    /**
     * Text from the private chat UI goes to the private target, as audienceChat is false.
     */
    @Override
    public void addItem(String text) {
        sendTalkMessage(text, false);
    }

    /**
     * Returns the live talk history list, not a copy.
     */
    @Override
    public List getItems() {
        return talkHistoryItems;
    }

    /**
     * Returns the private target name, or null when it is empty or equals the host nickname, so a
     * target of the host itself reads as no name.
     */
    @Override
    public String getPrivateTargetName() {
        String str = null;
        if (!TextUtils.isEmpty(privateTalkTarget.getmCurTn())
                && !privateTalkTarget.getmCurTn().equals(mEnterRoomData.getZNickName())) {
            str = privateTalkTarget.getmCurTn();
        }
        return str;
    }

    /**
     * Sets the private target and refreshes the dialog hint; privateChatDialog needs to have been
     * created.
     */
    public void setPrivateTarget(int tid, String tname, int tlevel) {
        privateTalkTarget.setmCurTi(tid);
        privateTalkTarget.setmCurTn(tname);
        privateTalkTarget.setmCurLevel(tlevel);
        privateChatDialog.updateHint();
    }

    /**
     * Resets the public target to uid 0 with no name and level 0, and restores the default hint.
     */
    @Override
    public void onClear() {
        audienceTalkTarget.setmCurLevel(0);
        audienceTalkTarget.setmCurTn("");
        audienceTalkTarget.setmCurTi(0);
        inputEdit.setHint(getResources().getString(R.string.live_room_input_hint));
    }

    /**
     * The helper receives the private target name as it is at setup time.
     */
    public void initInputManager() {
        inputClearButton = (ImageView) findViewById(R.id.input_btn_clear);
        inputManager = new ClearableEditHelper(inputEdit, this, this, inputClearButton, getPrivateTargetName());
    }

    /**
     * With an empty history and a non-host user, shows privNotice, or the default welcome when it
     * is empty, as a private message from the host to the user.
     */
    private void showWelcomeMessage() {
        if (talkHistoryItems.size() == 0) {
            String privateMessage = mEnterRoomData.getPrivNotice();
            if(TextUtils.isEmpty(privateMessage)) {
                 privateMessage = getResources().getString(R.string.imi_room_default_welcome);
            }
            if(!isEnabled()) {
                chatManager.showPrivateChat(privateMessage, mEnterRoomData.getHostId(), mEnterRoomData.getZNickName(),
                        CommonDataManager.getUserId(), CommonDataManager.getUserInfo(this).nickName, mEnterRoomData.getZLevel(),
                        CommonDataManager.getUserInfo(this).richLevel, mEnterRoomData.getZLevel());
            }
        }
    }

    /**
     * Finishes the activity when a connectivity change leaves no network.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(IvpBaseLiveRoomActivity.this);
                if (!isConnected) {
                    Logger2.error(TAG, "==> disconnected");
                    showToast("网络连接已断开");
                    finish();
                }
            }
        }
    }

    class TalkHistoryHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TalkHistoryHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.talk_history_list_item_iv);
        }
    }

    /**
     * Runs on the main looper. MSG_START_CHAT starts the chat thread, MSG_CONNECT_RESULT stops the
     * chat if the activity is finishing or retries a failure, MSG_SEND_TALK sends public chat, and
     * 32775 schedules the intro slide.
     */
    class RtmpHandler extends Handler {
        public static final int MSG_START_CHAT = 0;
        public static final int MSG_CONNECT_RESULT = 1;
        public static final int MSG_SEND_TALK = 2;

        @Override
        public void handleMessage(Message msg) {
            // Message handling is skipped if the looper thread has been interrupted.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Logger2.debug(TAG, "mRTMPHandler receive msg : " + msg.what);
            switch (msg.what) {
                case MSG_START_CHAT:
                    startChatThread();
                    break;
                case MSG_CONNECT_RESULT:
                    if (msg.arg1 > 0) {
                        if (isFinishing()) {
                            stopChatFms();
                        }
                    } else {
                        // retry the chat connection up to three times
                        if (reconnectCount < 3) {
                            reconnectCount++;
                            chatFmsThread = null;
                            startChatThread();
                        } else {
                            stopChatFms();
                            reconnectCount = 0;
                        }
                    }
                    break;
                case MSG_SEND_TALK:
                    String content = (String) msg.obj;
                    sendTalkMessage(content, true);
                    break;
                // Sets isImageShowPending and hides the intro view after 500 ms.
                case 32775:
                    Logger2.debug(TAG, "==> [Notify]: IVP_IMAGE_SHOW_NOTIFY");
                    isImageShowPending = true;
                    rtmpHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideIntroAnimation();
                        }
                    }, 500);
                    break;
                default:
                    Logger2.error(TAG, "==> not supported type what=" + Integer.toString(msg.what));
                    break;
            }
        }
    }

    /**
     * Holds the activity weakly so the thread does not keep it alive.
     */
    static class ChatFmsRunnable implements Runnable {
        private WeakReference<IvpBaseLiveRoomActivity> activityRef;

        ChatFmsRunnable(IvpBaseLiveRoomActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            IvpBaseLiveRoomActivity activity = activityRef.get();
            if (activity != null) {
                // Clearing isChatStopped before connecting lets sends work again after stopChatFms
                // or a reconnect.
                activity.isChatStopped = false;
                activity.startChatFms();
            }
        }
    }

    /**
     * One pass of the heart loop: polls a drawable id and, when one was waiting, sleeps 200 ms and
     * posts showHeart. If the activity is not finishing, it then posts message 0 so HeartHandler
     * starts the next pass. Twenty queued ids therefore take at least 4000 ms to play.
     */
    static class PlayHeartThread extends Thread {
        private WeakReference<IvpBaseLiveRoomActivity> activityRef;
        private WeakReference<HeartHandler> heartHandlerRef;

        public PlayHeartThread(IvpBaseLiveRoomActivity activity) {
            activityRef = new WeakReference(activity);
        }
        public PlayHeartThread(IvpBaseLiveRoomActivity activity,HeartHandler handler) {
            activityRef = new WeakReference(activity);
            heartHandlerRef = new WeakReference(handler);
        }

        @Override
        public void run() {
            final IvpBaseLiveRoomActivity activity = activityRef.get();
            final HeartHandler handler = heartHandlerRef.get();
            // poll returns null on an empty queue instead of blocking.
            final Integer drawableId = activity.heartQueue.poll();

            if (drawableId != null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final int finalDrawableId = drawableId;
                activity.heartBreakLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.heartBreakLayout.showHeart(finalDrawableId);
                    }
                });

                Logger2.info("PlayHeartHandler", "drawableId " + drawableId);
            }
            // Posting the next message from this thread keeps passes sequential.
            if (!activity.isFinishing()) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Message 0 starts a new PlayHeartThread with this handler as the one that schedules the next
     * pass.
     */
    static class HeartHandler extends Handler {
        private WeakReference<IvpBaseLiveRoomActivity> activityRef;

        public HeartHandler(IvpBaseLiveRoomActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IvpBaseLiveRoomActivity activity = activityRef.get();
            if (msg.what == 0) {
                new PlayHeartThread(activity,this).start();
            }
        }
    }

    /**
     * Reruns the welfare check on a date change; the response updates newUserWelfareFlag in its
     * callback, so the flag read here can still hold the previous value.
     */
    private class DateChangedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the flag is not 1, the button hides and this receiver unregisters itself.
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                checkNewUserWelfare();
                if(newUserWelfareFlag != 1){
                    newNobleButton.setVisibility(View.GONE);
                    unregisterDateReceiver();
                }
            }
        }

    }
}
