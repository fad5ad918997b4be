/*
 * Runs a live chat room screen. onCreate records the screen metrics and the user's uid, then asks
 * for room entry; the answer arrives in onGetEnterRoomData, which fills the shared ChatRoomState,
 * shows the host, starts the cocos gift stage, loads gifts and guards and starts the chat
 * connection on its own thread. Chat strings from the ChatRtmpClient callbacks go to
 * ChatRoomMsgHandler, and callbacks that touch views are reposted to the main thread through
 * mHandler. Panels report back through onRoomMsgSwitch by message code. mRoomData is the state
 * shared by the handler, the panels and this activity; reEnterRoom and onDestroy release the chat
 * and reset it, and a negative startCount marks a guest, whom most actions send to the login
 * prompt.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelleVia.rtmp.io.ChatRtmpClient;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatFragmentDialog;
import com.welvidor.natives.ivp.chatroom.entity.AudienceInfo;
import com.welvidor.natives.ivp.chatroom.entity.FestivalMission;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.chatroom.ui.AudiencePanel;
import com.welvidor.natives.ivp.chatroom.ui.EggNumPopup;
import com.welvidor.natives.ivp.chatroom.ui.FestivalMissionDialog;
import com.welvidor.natives.ivp.chatroom.ui.GiftNumDialog;
import com.welvidor.natives.ivp.chatroom.ui.GiftPanel;
import com.welvidor.natives.ivp.chatroom.ui.GuardDialog;
import com.welvidor.natives.ivp.chatroom.ui.GuardPanel;
import com.welvidor.natives.ivp.chatroom.ui.HostOfflineView;
import com.welvidor.natives.ivp.chatroom.ui.RoomEnterAnimation;
import com.welvidor.natives.ivp.chatroom.ui.RoomGuardPayDialog;
import com.welvidor.natives.ivp.chatroom.ui.ShakeDrawer;
import com.welvidor.natives.ivp.chatroom.ui.WebViewPanel;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.GiftTrackBean;
import com.welvidor.natives.ivp.common.bean.GuardUserInfo;
import com.welvidor.natives.ivp.common.bean.RedEnvelopeBean;
import com.welvidor.natives.ivp.common.bean.RoomAudienceInfo;
import com.welvidor.natives.ivp.common.bean.RoomUserInfo;
import com.welvidor.natives.ivp.common.bean.response.GuardInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.EggRequester;
import com.welvidor.natives.ivp.common.mobilegame.EggView;
import com.welvidor.natives.ivp.common.util.DialogUtils;
import com.welvidor.natives.ivp.common.util.FlyMessageSender;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.common.widget.GiftTrackView;
import com.welvidor.natives.ivp.common.widget.KickShutView;
import com.welvidor.natives.ivp.common.widget.MarqueeTextView;
import com.welvidor.natives.ivp.common.widget.UserInfoDialog2;
import com.welvidor.natives.ivp.sdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.RoomTabPagerAdapter;
import app.download.ChatMessageUtil;
import app.download.GiftUtil;
import app.download.RedEnvelopeUtil;
import app.gift.callback.GiftInputListener;
import callback.FlyTextListener;
import callback.JsonCallback;
import callback.ResponseCallback;
import callback.StateCallback;
import cn.quavevo.shawn.C2dxManager;
import chat.ChatConnection2;
import listener.AudiencePanelBinder;
import listener.PrivateMessageListener;
import listener.RedEnvelopeSender;
import listener.WebJsBridge;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiService;
import request.ChannelApi;

/**
 * The show (chat) room. It enters the room with request 1004 (type 1, through
 * {@link #getBundleAndReqEnterRoomData()}), connects the room chat with the same 11-argument
 * connect as the fruit room, hands every chat message to {@link ChatRoomMsgHandler}, and hosts the
 * room's panels: the chat, audience and honor tabs, the gift panel, the guard panel, the shake
 * drawer, the mission dialog, the web panel, the eggs and the cocos stage for gift animations and the loot
 * and niuniu games.
 */
public class RoomLayoutInitActivity extends BaseChatroomActivity implements
        ChatConnection2.ChatCallbacks, WebJsBridge, AudiencePanelBinder, PrivateMessageListener,
        GiftInputListener, FlyTextListener, RedEnvelopeSender {

    private static final String TAG = "RoomLayoutInitActivity";

    /** The room on screen, or null; a new room finishes the old one through it. */
    public static RoomLayoutInitActivity mActivity;

    /** Screen on/off and unlock, as a room's screen-state receiver reports them to its player. */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * Request code for the login prompt; onActivityResult re-enters the room when the uid differs
     * from startCount after it returns.
     */
    private static final int REQUEST_LOGIN = 2333;
    /**
     * Request code whose result makes this room start its chat connection again, but only when no
     * connect thread is held and the entry answer exists.
     */
    private static final int REQUEST_FRUIT = 1260;
    /**
     * Automatic reconnects after a failed connect before the user is asked. With 3, the count goes
     * 0→1→2→3 over three retries, so the fourth failure in a row shows the disconnect dialog.
     */
    private static final int MAX_CONNECT_RETRY = 3;
    /**
     * Upper bound for the count typed in the custom gift count dialog; onEditDown clamps to it, so
     * 5000 becomes 3344 and 20 stays 20.
     */
    private static final int MAX_GIFT_NUM = 3344;
    /**
     * Delay before stopLootGame puts the gift stage back after a critical hit, so the drop can
     * finish playing.
     */
    private static final long SECKILL_SHOW_MS = 3500;
    /**
     * Period of the audience refresh in mAudienceRunnable: 30 s between requests for the first
     * page.
     */
    private static final long AUDIENCE_REFRESH_MS = 30000;
    /** As long as a smashed egg shows its prize (EggView restores it after 2 s). */
    private static final long EGG_PRIZE_SHOW_MS = 2000;

    /** The whole screen below the drawer; overlays (gift shows, gift and web panels) go here. */
    public FrameLayout mRlFullScreenContent;

    /**
     * Room state shared with the message handler, the panels and the dialogs; reEnterRoom and
     * onDestroy reset it, so panels must read it again rather than keep old values.
     */
    private ChatRoomState mRoomData;
    private ChatRoomMsgHandler mRoomRecvMsg;
    /**
     * Connection client that reports back to this activity through ChatConnection2.ChatCallbacks.
     * onConnectResult can be called from the connect thread, so the callbacks that touch views
     * post their work to mHandler.
     */
    protected ChatRtmpClient mChatConn = new ChatRtmpClient(this);
    /**
     * Null means no connect is running or pending; onGetEnterRoomData, the disconnect dialog and
     * onActivityResult start a connect only then, and dochatFmsRel clears it without stopping the
     * thread.
     */
    private Thread mChatConnThread;
    /**
     * Set from onConnectResult when the result is above 0 and cleared by each release;
     * sendChatText refuses to send while it is false and setAudiencePanelAndView only requests the
     * audience when it is true.
     */
    private boolean bChatConnected;
    /**
     * Set under lock by dochatFmsRel and cleared when a new connect thread starts. sendChatText
     * reads it under the same lock, and onSocketExpetion does not reconnect while it is set.
     */
    private boolean bChatReleasing;
    private int mConnectRetryCount;
    /**
     * Guards bChatReleasing so that a send already inside its lock finishes before a release marks
     * the connection as going away.
     */
    private final Object lock = new Object();

    private DrawerLayout mDrawerLayout;
    private ShakeDrawer mShakeDrawer;
    private View mShakeRedDot;
    private FrameLayout mGiftContainer;
    private ImageView mHostAvatar;
    private TextView mHostNick;
    private TextView mAudienceCountText;
    private TextView mFollowText;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private RoomTabPagerAdapter mTabAdapter;
    private View mToolbar;
    private EditText mInputEdit;
    private CheckBox mFlyCheck;
    private RelativeLayout mEnvelopeLayout;
    private KickShutView mKickShutView;
    private EggView mEggView;
    private EggNumPopup mEggNumPopup;

    private GiftPanel mGiftPanel;
    private GiftUtil mGiftUtil;
    private GuardPanel mGuardPanel;
    private WebViewPanel mWebPanel;
    private FestivalMissionDialog mRoomMissionDialog;
    private GiftNumDialog mGiftNumDialog;
    /**
     * Count typed in the custom count dialog: 1035 resets it to 0, onEditDown stores it clamped to
     * MAX_GIFT_NUM, and onGiftNumDialogDismiss hands it to the gift panel.
     */
    private int mGiftNum;
    private AudiencePanel mAudiencePanel;
    private AudiencePanel.AudienceListView mAudienceView;
    private AutoLoadListView mHonorListView;
    private GiftTrackView mGiftTrackView;
    private UserInfoDialog2 mUserInfoDialog;
    private RoomEnterAnimation mEnterAnimation;
    private FlyMessageSender mFlySender;
    /**
     * Text the honor tab's show button posts to the public chat; empty or null sends nothing.
     */
    private String mCurShowText;

    /**
     * Created on the main thread with the activity, so everything posted here runs there;
     * onDestroy drops every pending post at once.
     */
    private final Handler mHandler = new Handler();
    /**
     * Requests the first audience page and schedules itself again 30 s later, so it runs until
     * removed; onConnectResult removes it before posting it, which keeps a single chain running,
     * and reEnterRoom and onDestroy stop it.
     */
    private final Runnable mAudienceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudiencePanel != null) {
                mAudiencePanel.requestAudience(0, 1, 0);
            }
            mHandler.postDelayed(this, AUDIENCE_REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Points the static room reference at this instance first; onDestroy clears it only while
        // it still points here, so an older room's destroy leaves a newer room's reference in
        // place.
        mActivity = this;
        // Screen size and density go to CommonDataManager before any view is built; the web panel
        // height and the user card size are computed from them.
        initScreenData();
        // getViewReference and doEvent write into mRoomData, so it must exist before
        // super.onCreate.
        mRoomData = new ChatRoomState();
        // The uid is the start count; a negative value is a guest.
        mRoomData.startCount = CommonDataManager.getUserInfo(this).userId;
        super.onCreate(savedInstanceState);
        // Entry is requested last, once the views and the room state exist; its answer is handled
        // in onGetEnterRoomData.
        getBundleAndReqEnterRoomData();
    }

    @Override
    public void setContentLayout() {
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ivp_chatroom_room);
    }

    @Override
    public void getViewReference() {
        // Looks up views only; listeners and helpers are attached later in doEvent, which relies
        // on these fields being set.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.chatroom_drawer_layout);
        mShakeDrawer = (ShakeDrawer) findViewById(R.id.chatroom_shake_drawer);
        mShakeRedDot = findViewById(R.id.chatroom_shake_red_dot);
        mRlFullScreenContent = (FrameLayout) findViewById(R.id.chatroom_full_screen_content);
        mGiftContainer = (FrameLayout) findViewById(R.id.layoutcontainer);
        mHostAvatar = (ImageView) findViewById(R.id.chatroom_host_avatar);
        mHostNick = (TextView) findViewById(R.id.chatroom_host_nick);
        mAudienceCountText = (TextView) findViewById(R.id.chatroom_audience_count);
        mFollowText = (TextView) findViewById(R.id.chatroom_follow_btn);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mToolbar = findViewById(R.id.chatroom_toolbar);
        mInputEdit = (EditText) findViewById(R.id.chatroom_input_edit);
        mFlyCheck = (CheckBox) findViewById(R.id.chatroom_fly_cb);
        mGuardPanel = (GuardPanel) findViewById(R.id.chatroom_guard_panel);
        mEnvelopeLayout = (RelativeLayout) findViewById(R.id.chatroom_envelope_layout);
        mKickShutView = (KickShutView) findViewById(R.id.chatroom_kick_shut_view);
        // The marquee lives in the room state so that code holding mRoomData can set the scrolling
        // notice; showHostInfo puts the public notice there.
        mRoomData.scrollNoticeView = (MarqueeTextView) findViewById(R.id.chatroom_scroll_notice);
        mEggView = (EggView) findViewById(R.id.chatroom_egg_view);
    }

    @Override
    public void doEvent() {
        // The handler gets the full-screen layer for its overlays, so it must be built after
        // getViewReference has found that layer.
        mRoomRecvMsg = new ChatRoomMsgHandler(this, mRlFullScreenContent, mRoomData, this);
        // Room state points its session handler at this activity; reEnterRoom sets it again after
        // reset.
        mRoomData.sessionHandler = this;
        mFlySender = new FlyMessageSender(this, false);
        // One user card dialog is reused for every card; its actions come back through
        // onUserInfoAction.
        mUserInfoDialog = new UserInfoDialog2(this, R.style.imi_GiftStarDialog,
                new UserInfoDialog2.ActionListener() {
                    @Override
                    public void onAction(int actionType) {
                        onUserInfoAction(actionType);
                    }
                });
        // Chat target and card target are set to "all people" before the tabs exist, so the first
        // message goes to everyone.
        initChatUser();
        initTabs();
        initEggView();

        // The drawer opens only from the shake button; ShakeDrawer unlocks it while it is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Red packets queued by sendEnvelope are shown in this layout; onDestroy releases the
        // helper.
        RedEnvelopeUtil.getInstance().init(this, mEnvelopeLayout);

        findViewById(R.id.chatroom_close_btn).setOnClickListener(this);
        findViewById(R.id.chatroom_send_btn).setOnClickListener(this);
        findViewById(R.id.chatroom_gift_btn).setOnClickListener(this);
        findViewById(R.id.chatroom_guard_btn).setOnClickListener(this);
        findViewById(R.id.chatroom_mission_btn).setOnClickListener(this);
        findViewById(R.id.chatroom_shake_btn).setOnClickListener(this);
        mFollowText.setOnClickListener(this);
        mHostAvatar.setOnClickListener(this);
        // Checking the fly box shows the barrage hint; unchecking clears the hint, including a
        // "chat to" hint set by talkWithUser.
        mFlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mInputEdit.setHint(isChecked ? getString(R.string.imi_mob_live_barrage_on) : "");
            }
        });
    }

    /**
     * Stores pixel width, height and density; with density 3.0 the user card becomes 1020 × 1260
     * px.
     */
    private void initScreenData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CommonDataManager.screenHeight = dm.heightPixels;
        CommonDataManager.screenWidth = dm.widthPixels;
        CommonDataManager.screenScale = dm.density;
    }

    /**
     * Four tabs: public chat, private chat, audience and honor. Each tab gets the adapter's own
     * tab view, built in position order as the adapter requires.
     */
    private void initTabs() {
        mTabAdapter = new RoomTabPagerAdapter(getSupportFragmentManager(), this);
        // Keeping as many pages alive as there are tabs means no tab page is destroyed on swipe,
        // so the web views and lists the pages hand to this activity stay valid.
        mViewPager.setOffscreenPageLimit(mTabAdapter.getCount());
        mViewPager.setAdapter(mTabAdapter);
        // setupWithViewPager builds the tabs from the adapter, so the custom views can only be set
        // after it.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTabAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(mTabAdapter.createTabView(i));
            }
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabAdapter.selectTab(position);
                // Chat input is shown on the two chat tabs only.
                mToolbar.setVisibility(position <= 1 ? View.VISIBLE : View.GONE);
                // Opening the private chat tab clears the unread dot set by
                // onNewPrivateMessageReceived; opening the honor tab scrolls its list back to the
                // top.
                if (position == 1) {
                    mTabAdapter.setPointVisible(false);
                } else if (position == 3 && mHonorListView != null) {
                    mHonorListView.setSelection(0);
                }
            }
        });
    }

    private void initChatUser() {
        // userInfo is the chat target, where id 0 means everyone; audienceInfo is the target
        // onUserInfoAction reads for card actions.
        mRoomData.userInfo = new RoomUserInfo();
        resetChatUser();
        mRoomData.audienceInfo = new RoomAudienceInfo();
        mRoomData.audienceInfo.setId(0);
        mRoomData.audienceInfo.setName(getString(R.string.imi_const_allpeople));
    }

    /**
     * Puts the chat target back to everyone; isBannerShowing false means sendChatText uses public
     * chat (type 2).
     */
    private void resetChatUser() {
        mRoomData.userInfo.setId(0);
        mRoomData.userInfo.setNickname(getString(R.string.imi_const_allpeople));
        mRoomData.userInfo.setLevel(0);
        mRoomData.userInfo.setRichLevel(0);
        mRoomData.userInfo.setVip(0);
        mRoomData.isBannerShowing = false;
    }

    // ================= room entry =================

    /**
     * The 1004 answer: fills the room state, shows the host, starts the gift stage, loads the
     * gifts and the guards, and connects the chat.
     */
    @Override
    protected void onGetEnterRoomData() {
        // The answer can arrive after the screen started finishing, or without data; both cases
        // leave the room untouched.
        if (isFinishing() || mEnterRoomData == null) {
            return;
        }
        // uid is read again because a login followed by reEnterRoom also ends here, and the new
        // user must be used.
        mRoomData.startCount = CommonDataManager.getUserInfo(this).userId;
        mRoomData.hostId = mEnterRoomData.getHostId();
        mRoomData.hostNick = mEnterRoomData.getZNickName();
        // The loot and fruit games send the user secret key from guideText.
        mRoomData.guideText = mEnterRoomData.getUserSecretKey();
        // These answer values are stored in the room state under its own field names as they
        // stand; the games, the red packets and the guard dialogs read them from there.
        mRoomData.roomImageDir = mEnterRoomData.getNickName();
        mRoomData.lastRoomId = mEnterRoomData.getDefaultRedPackageCommand();
        mRoomData.noticeLines = mEnterRoomData.getSpecialGifts();
        mRoomData.selfType = mEnterRoomData.getDeamonType();
        // Entry userMsg is parsed once here; unparsable JSON leaves roomInfoJson null, and
        // showOwnEntry then shows no banner.
        try {
            mRoomData.roomInfoJson = new JSONObject(mEnterUserMsg);
        } catch (JSONException e) {
            mRoomData.roomInfoJson = null;
        }
        // Only a signed-in user (uid above 0) stores the rich level and vip from the answer;
        // guests and uid 0 skip it.
        if (mRoomData.startCount > 0) {
            CommonDataManager.setRichLevel(this, mEnterRoomData.getRichLevel());
            CommonDataManager.setVip(this, mEnterRoomData.getVip());
        }
        // Car asset directories are replaced only when the answer carries them; empty values keep
        // the previous ones.
        if (!TextUtils.isEmpty(mEnterRoomData.getCarPngFilePath())) {
            CommonDataManager.carPngUrlDir = mEnterRoomData.getCarPngFilePath();
        }
        if (!TextUtils.isEmpty(mEnterRoomData.getCarSwfFilePath())) {
            CommonDataManager.carSwfUrlDir = mEnterRoomData.getCarSwfFilePath();
        }

        Bundle bundle = new Bundle();
        bundle.putLong("amount", mEnterRoomData.getAmount());
        bundle.putString("privNotice", mEnterRoomData.getPrivNotice());
        bundle.putString("roomId", mEnterRoomData.getRoomId());
        bundle.putInt("hostId", mEnterRoomData.getHostId());
        bundle.putString("hostNick", mEnterRoomData.getZNickName());
        // mRoomData.init sets up the state from these five values; mRoomId then takes the room id
        // the state holds.
        mRoomData.init(this, bundle, this);
        mRoomId = mRoomData.roomId;

        showHostInfo();
        showOwnEntry();
        // Gift stage starts in live-room mode; the games switch it to their own modes and
        // initLuxuryGiftView restores this one.
        initLuxuryGiftView(C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM);

        // Gift lists load in the background; their sorted result comes back as 1007 or 1008, which
        // is when the gift panel is built.
        mGiftUtil = new GiftUtil(this, mRoomData, this);
        mGiftUtil.checkGiftVersion();
        // Guards are loaded with a panel refresh but without taking the user's own guard type from
        // the list.
        reqGuardList(true, false);

        // Connection starts only when no connect thread is held; reEnterRoom clears it first, so a
        // new room always connects.
        if (mChatConnThread == null) {
            startChatConnect();
        }
    }

    private void showHostInfo() {
        mHostNick.setText(mRoomData.hostNick);
        loadImageFromUrl(mHostAvatar, mEnterRoomData.getHostAvatar(), true);
        // isFollow 1 means the host is already followed.
        updateFollowState(mEnterRoomData.getIsFollow() == 1);
        if (mRoomData.scrollNoticeView != null && !TextUtils.isEmpty(mEnterRoomData.getPubNotice())) {
            mRoomData.scrollNoticeView.setMarqueeText(
                    EmotionUtil.buildSpannableText(this, mEnterRoomData.getPubNotice()));
        }
    }

    /** The user's own entry banner, from the userMsg of the 1004 answer. */
    private void showOwnEntry() {
        if (mRoomData.roomInfoJson == null) {
            return;
        }
        JSONObject userMsg = mRoomData.roomInfoJson;
        if (mEnterAnimation == null) {
            mEnterAnimation = new RoomEnterAnimation(this, mRlFullScreenContent, mRoomData);
        }
        // Guests (negative uid) get no badges on their entry banner.
        String badgeIds = mRoomData.startCount > 0 ? userMsg.optString("userBadgeIds") : "";
        mEnterAnimation.showEnterAnimation(userMsg.optString("msg"), badgeIds,
                mEnterRoomData.getNickName(), mRoomData.startCount, 0);
    }

    private void updateFollowState(boolean followed) {
        // Follow button is hidden when the host is followed or the viewer is the host; with
        // startCount 100 and hostId 100 it is hidden.
        mFollowText.setVisibility(followed || mRoomData.startCount == mRoomData.hostId
                ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onExitChatRoom() {
        // Chat is released before finishing, so no further callbacks reach a closed room.
        dochatFmsRel();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Leaves the current room and enters roomId: the chat is released, the room state and the
     * panels built from it are reset, and 1004 is requested again.
     */
    public void reEnterRoom(String roomId) {
        // Old room's connection is shut down before its state is reset.
        dochatFmsRel();
        // Retry count starts from 0 so the new room gets all its automatic reconnects.
        mConnectRetryCount = 0;
        // Audience timer stops here; the next successful connect starts it again for the new room.
        mHandler.removeCallbacks(mAudienceRunnable);
        if (mRoomRecvMsg != null) {
            mRoomRecvMsg.clearPendingMessages();
        }
        // Gift panel is removed rather than hidden: initGiftPanel returns early while it exists,
        // and it must be rebuilt from the new room's gift lists.
        if (mGiftPanel != null) {
            mRlFullScreenContent.removeView(mGiftPanel);
            mGiftPanel = null;
        }
        if (mWebPanel != null) {
            mWebPanel.hideImmediately();
        }
        if (mGuardPanel.getShow()) {
            mGuardPanel.hidePanel();
        }
        // The two web views are kept before reset and restored after it, since addJs stores them
        // only when the tab pages are created.
        WebView giftWebView = mRoomData.giftWebView;
        WebView pageWebView = mRoomData.pageWebView;
        mRoomData.reset();
        // The chat tabs keep their web views across rooms.
        mRoomData.giftWebView = giftWebView;
        mRoomData.pageWebView = pageWebView;
        mRoomData.sessionHandler = this;
        resetChatUser();
        mRoomId = roomId;
        // Intent is updated so getIntent reports the room now shown.
        getIntent().putExtra("roomId", roomId);
        // Type 1 entry request for the new room; when it cannot be made the room is left.
        if (!reqEnterRoomData(roomId, 1)) {
            onExitChatRoom();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String roomId = intent.getStringExtra("roomId");
        // Intent is replaced before reEnterRoom so getIntent already carries the new room. A
        // missing room id, or the id of the room on screen, does nothing and keeps the connection.
        setIntent(intent);
        if (roomId != null && !roomId.equals(mRoomData.roomId)) {
            reEnterRoom(roomId);
        }
    }

    // ================= chat connection =================

    private void startChatConnect() {
        mChatConnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Flag is cleared on the connect thread itself, after which sends are allowed
                // again.
                bChatReleasing = false;
                // URL is the message server URL, a slash and the room id, e.g.
                // "<messageFmsUrl>/1234".
                String url = String.format("%s/%s", mEnterRoomData.getMessageFmsUrl(), mRoomData.roomId);
                try {
                    mChatConn.connect2(url,
                            CommonDataManager.getUserInfo(RoomLayoutInitActivity.this).userId,
                            CommonDataManager.getUserInfo(RoomLayoutInitActivity.this).nickName,
                            mRoomData.hostId, "view", mRoomData.roomId, 1, "1", "1",
                            mEnterUserMsg, mEnterRoomData.getVerifyCode());
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException is reported as result 0, so it takes the same retry path as a
                    // failed connect.
                    onConnectResult(0);
                }
            }
        }, "ChatFms_Thread");
        mChatConnThread.start();
    }

    /** Releases the chat connection; sends stop until the next connect. */
    public void dochatFmsRel() {
        // Flag is set under lock so a send already inside sendChatText's lock completes first, and
        // no later send starts.
        synchronized (lock) {
            bChatReleasing = true;
        }
        bChatConnected = false;
        // Drops the thread reference only; the thread is not interrupted, and the shutdown that
        // follows closes the connection.
        mChatConnThread = null;
        mChatConn.shutdown2();
    }

    @Override
    public void onConnectResult(final int result) {
        // Set on the calling thread before posting, so sends see the new state at once.
        bChatConnected = result > 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result that arrives while finishing releases the connection instead of acting
                // on it.
                if (isFinishing()) {
                    dochatFmsRel();
                    return;
                }
                if (result > 0) {
                    // Success resets the retry count, asks for the chat messages, shows the host's
                    // private notice and restarts the audience timer.
                    mConnectRetryCount = 0;
                    mChatConn.requestChatMessages();
                    showPrivNotice();
                    mHandler.removeCallbacks(mAudienceRunnable);
                    mHandler.post(mAudienceRunnable);
                } else {
                    Logger2.error(TAG, "chat connect failed: " + result);
                    // Failure releases first, then retries while fewer than MAX_CONNECT_RETRY
                    // retries were made; after that the count is reset and the user confirms a new
                    // connect, which runs only if no thread is held and the room is not finishing.
                    dochatFmsRel();
                    if (mConnectRetryCount < MAX_CONNECT_RETRY) {
                        mConnectRetryCount++;
                        startChatConnect();
                    } else {
                        mConnectRetryCount = 0;
                        DialogUtils.showConfirmDialog(RoomLayoutInitActivity.this,
                                R.string.imi_room_tip_disconnected, R.string.imi_const_tip_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mChatConnThread == null && !isFinishing()) {
                                            startChatConnect();
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    private void showPrivNotice() {
        // Host's private notice is shown as a whisper from the host to this user; an empty notice
        // shows nothing.
        if (!TextUtils.isEmpty(mRoomData.privNotice)) {
            mRoomRecvMsg.onWhisperMsg(mRoomData.privNotice, 0, mRoomData.hostId, mRoomData.hostNick,
                    mRoomData.startCount, CommonDataManager.getUserInfo(this).nickName);
        }
    }

    @Override
    public void onGetStreamInfo(String info) {
    }

    @Override
    public void onGetChatMessages(List<String> chatMessages) {
        // Messages are handled one at a time in the order received.
        for (String msg : chatMessages) {
            mRoomRecvMsg.handleRoomMessage(msg);
        }
    }

    @Override
    public void onSendMsg(String msg) {
        // The user's own sent messages go through the same handler as received ones.
        mRoomRecvMsg.handleRoomMessage(msg);
    }

    @Override
    public void onForceClose() {
    }

    @Override
    public void onSocketExpetion() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A socket error reconnects only when no release happened since the last connect
                // started, so a deliberate shutdown does not trigger a reconnect.
                if (!isFinishing() && !bChatReleasing) {
                    dochatFmsRel();
                    startChatConnect();
                }
            }
        });
    }

    /** The server reports this uid entered elsewhere; for the user's own uid the room is left. */
    @Override
    public void onUserExist(final int uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the current user's uid closes the room; other uids are ignored.
                if (CommonDataManager.getUserInfo(RoomLayoutInitActivity.this).userId == uid) {
                    onExitChatRoom();
                }
            }
        });
    }

    @Override
    public void onParticipantJoined(int uid, String info) {
        changeAudienceCount(1);
    }

    @Override
    public void onParticipantLeft(int uid, String info) {
        changeAudienceCount(-1);
    }

    private void changeAudienceCount(final int delta) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAudienceView != null) {
                    // Count never goes below 0: at 0, a leave keeps 0, and a join from 5 gives 6.
                    mAudienceView.setAudCnt(Math.max(0, mAudienceView.getAudCnt() + delta));
                    mAudienceView.updateCount();
                }
            }
        });
    }

    /** Shown once the show ends: rooms to go on to (2345); one tap enters it. */
    private HostOfflineView mHostOfflineView;

    @Override
    public void onLiveEnd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // View is built and added once; later ends only show it again, and a tap on a room
                // hides it and re-enters.
                if (mHostOfflineView == null) {
                    mHostOfflineView = new HostOfflineView(RoomLayoutInitActivity.this, mRoomData,
                            new HostOfflineView.RecommendClickListener() {
                                @Override
                                public void onRoomClick(String roomId) {
                                    mHostOfflineView.hideView();
                                    reEnterRoom(roomId);
                                }
                            });
                    mRlFullScreenContent.addView(mHostOfflineView);
                }
                mHostOfflineView.showView();
            }
        });
    }

    @Override
    public void onSetShowBox(int showBoxStatus) {
    }

    // ================= chat =================

    /**
     * Public chat (type 2, act 1 with a target) or, in whisper mode, private chat (type 3),
     * through 2362; with the fly box checked, a server-wide message through 1098.
     */
    private void sendChatText() {
        // In fly mode the message goes through FlyMessageSender, which gets the input field
        // itself; this method does not clear it then.
        if (mFlyCheck.isChecked()) {
            if (mRoomData.startCount < 0) {
                showLoginPromptDlg(REQUEST_LOGIN);
            } else {
                mFlySender.sendFlyMessage(this, mInputEdit, mRoomData.roomId);
            }
            return;
        }
        // Input is cleared only when the message was accepted.
        if (sendChatText(mInputEdit.getText().toString().trim())) {
            mInputEdit.setText("");
        }
    }

    private boolean sendChatText(String text) {
        int fromId = mRoomData.startCount;
        int toId = mRoomData.userInfo.getId();
        // Checks run in this order and the first one that fails shows its toast and returns false.
        if (!bChatConnected) {
            showToast(R.string.imi_toast_common_connecting_server);
        } else if (fromId < 0) {
            showToast(R.string.imi_const_tip_traveler_nottalk);
        } else if (TextUtils.isEmpty(text)) {
            showToast(R.string.imi_const_tip_talk_msg_notempty);
        } else if (mRoomData.isShutUp && isShutUp()) {
            showToast(R.string.imi_const_tip_nottalk_five_minute);
        } else if (toId == fromId) {
            showToast(R.string.imi_const_tip_nottakl_to_yourself);
        } else if (ChatMessageUtil.canSendMessage(this, text, mRoomData.unitCount, mRoomData.viewerCount)) {
            // Type 3 is a whisper, type 2 public chat; act 1 marks a public message to a chosen
            // user. A public message to uid 55 is type 2, act 1; to everyone (id 0) type 2, act 0;
            // a whisper type 3, act 0.
            int msgType = mRoomData.isBannerShowing ? 3 : 2;
            int act = (msgType == 2 && toId > 0) ? 1 : 0;
            // Lock pairs with dochatFmsRel so no request starts once a release has begun.
            synchronized (lock) {
                if (!bChatReleasing) {
                    ChatMessageUtil.sendRequest(this, mRoomData.roomId, text, fromId, toId,
                            msgType, act, "");
                }
            }
            return true;
        }
        return false;
    }

    /** True while the host's mute on this user is younger than five minutes. */
    private boolean isShutUp() {
        // A mute 2 minutes old is still active; once the limit has passed, the stored entry under
        // the host key is removed and the flag cleared, so later sends skip this check.
        if (System.currentTimeMillis() - mRoomData.shutUpTime < ChatRoomState.SHUTUP_EXPIRE_MS) {
            return true;
        }
        getSharedPreferences(ChatRoomState.SHUTUP_PROFILE_PREFS, Context.MODE_PRIVATE)
                .edit().remove(mRoomData.hostKey).commit();
        mRoomData.isShutUp = false;
        return false;
    }

    private void talkWithUser(RoomAudienceInfo info, boolean whisper) {
        // Target, mode and tab change together: whisper picks the private tab (1), chat the public
        // tab (0).
        mRoomData.userInfo.setId(info.getId());
        mRoomData.userInfo.setNickname(info.getName());
        mRoomData.userInfo.setLevel(info.getLevel());
        mRoomData.userInfo.setRichLevel(info.getRichLevel());
        mRoomData.userInfo.setVip(info.getVip());
        mRoomData.isBannerShowing = whisper;
        mViewPager.setCurrentItem(whisper ? 1 : 0);
        mInputEdit.setHint(getString(whisper ? R.string.ivp_chatroom_whisper_to
                : R.string.imi_chatroom_chat_to, info.getName()));
        mInputEdit.requestFocus();
    }

    /** Switches the input to the server-wide (fly) message. */
    public void onClickGlobalSpeaker() {
        // Fly messages need a signed-in user.
        if (mRoomData.startCount < 0) {
            showLoginPromptDlg(REQUEST_LOGIN);
            return;
        }
        mViewPager.setCurrentItem(0);
        mFlyCheck.setChecked(true);
        mInputEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .showSoftInput(mInputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void flyTextshowCharge(String roomId) {
        // Balance prompt uses the room id from the room state, not the argument.
        showBalancePromtDlg(mRoomData.roomId);
    }

    @Override
    public void flyTextupdateGiftGoldBean(Long num) {
        // Balance after a fly message is stored, then shown in the gift panel.
        mRoomData.coinAmount = num;
        updateCoinViews();
    }

    /** The private conversation with the host. */
    public void showConversation() {
        // C2C conversation keyed by the host id as a string.
        ChatFragmentDialog.newInstance(String.valueOf(mRoomData.hostId), TIMConversationType.C2C)
                .show(getSupportFragmentManager(), "chatFragmentDialog");
    }

    @Override
    public void onNewPrivateMessageReceived() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unread dot is set only when the private chat tab is not already shown.
                if (mViewPager.getCurrentItem() != 1) {
                    mTabAdapter.setPointVisible(true);
                }
            }
        });
    }

    // ================= eggs =================

    /** The egg panel: a prize pops up with its count, the charge button pays, the close button hides it. */
    private void initEggView() {
        mEggView.bind(this, mRoomData);
        mEggView.setListener(new EggView.EggListener() {
            @Override
            public void onLotteryResult(int result, int lotteryPos) {
                // Smashing changes the balance, so the coin views are refreshed first.
                updateCoinViews();
                // One popup is built and reused; each result schedules its own dismissal 2 s
                // later.
                if (mEggNumPopup == null) {
                    mEggNumPopup = new EggNumPopup(RoomLayoutInitActivity.this,
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                mEggNumPopup.show(RoomLayoutInitActivity.this, result, lotteryPos);
                // The prize shows while its egg does.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEggNumPopup.scaleAnim.cancel();
                        mEggNumPopup.popup.dismiss();
                    }
                }, EGG_PRIZE_SHOW_MS);
            }

            @Override
            public void onChargeClicked() {
                // Payment request with code 2336, the same as the chat's charge link.
                doPay(mRoomData.roomId, 2336);
            }

            @Override
            public void onDismissClicked() {
                mEggView.setVisibility(View.GONE);
            }
        });
    }

    /** The chat's "smash eggs" link: the hammers left (1093), then the eggs. */
    private void showEggView() {
        // Eggs need a signed-in user; the answer arrives in mEggHandler.
        if (mRoomData.startCount < 0) {
            showLoginPromptDlg(REQUEST_LOGIN);
            return;
        }
        EggRequester.getInstance().requestEggStatus(this, 0, mEggHandler);
    }

    /** 1093's answer: 3 the status (the hammers in totalTimes, the balance in amount), 2 a failure. */
    private final Handler mEggHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Answer is dropped when the room is finishing; any what other than 3 shows a network
            // error.
            if (isFinishing()) {
                return;
            }
            if (msg.what != 3) {
                showToast(R.string.imi_toast_common_net_error);
                return;
            }
            JSONObject status = (JSONObject) msg.obj;
            // Hammer count goes to CommonDataManager; a missing amount keeps the current balance.
            CommonDataManager.guajiCount = status.optInt("totalTimes");
            mRoomData.coinAmount = status.optLong("amount", mRoomData.coinAmount);
            // All eggs are reset before the panel shows, so a previous round's broken eggs do not
            // remain.
            mEggView.resetAllEggs();
            mEggView.setVisibility(View.VISIBLE);
        }
    };

    // ================= web views =================

    /**
     * The chat tabs' pages: 0 is the public chat, 1 the private chat. The page calls back through
     * the "android" object.
     */
    @Override
    public void addJs(WebView webView, int pos) {
        // Same object is registered on every page; a position other than 0 or 1 gets the interface
        // but is not stored.
        webView.addJavascriptInterface(this, "android");
        switch (pos) {
            case 0:
                mRoomData.giftWebView = webView;
                break;
            case 1:
                mRoomData.pageWebView = webView;
                break;
            default:
                break;
        }
    }

    /** Taps in the chat pages: a user name ("quavevo_seed:name|uid"), the eggs, niuniu or charge link. */
    @JavascriptInterface
    public void onWebViewClick(final String message) {
        // JavascriptInterface methods run on a WebView thread, so the work is posted to the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (message.startsWith("quavevo_seed:")) {
                    // Text after the prefix is split at "|" and the second part read as the uid:
                    // "quavevo_seed:Ann|42" opens the card of 42. Non-positive uids and the user's
                    // own uid are ignored; a non-number is logged.
                    String[] split = message.substring("quavevo_seed:".length()).split("\\|");
                    if (split.length > 1) {
                        try {
                            int uid = Integer.parseInt(split[1]);
                            if (uid > 0 && uid != mRoomData.startCount) {
                                getAudienceInfo(uid, 0);
                            }
                        } catch (NumberFormatException e) {
                            Logger2.error(TAG, "bad seed " + message);
                        }
                    }
                } else if (message.startsWith("quavevo_hitegg:")) {
                    showEggView();
                } else if (message.startsWith("quavevo_niuniu:")) {
                    playNiuNiuGame();
                } else if (message.startsWith("quavevo_charge:")) {
                    // Charging needs a signed-in user; signed-in users go to payment with 2336.
                    if (mRoomData.startCount < 0) {
                        showLoginPromptDlg(REQUEST_LOGIN);
                    } else {
                        doPay(mRoomData.roomId, 2336);
                    }
                }
            }
        });
    }

    /** Opens url in the room's web panel, which slides up over the lower part of the screen. */
    public void showWebPanelByUrl(String url) {
        if (mWebPanel == null) {
            // Panel is built once; hiding it brings the chat toolbar back.
            mWebPanel = new WebViewPanel(this, new WebViewPanel.PanelHideListener() {
                @Override
                public void onPanelHidden() {
                    mToolbar.setVisibility(View.VISIBLE);
                }
            });
            // Panel height is the screen height minus three quarters of the width: 1920 − 810 =
            // 1110 px on a 1080 × 1920 screen.
            int height = CommonDataManager.screenHeight - (3 * CommonDataManager.screenWidth / 4);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
            mWebPanel.setVisibility(View.GONE);
            mRlFullScreenContent.addView(mWebPanel, params);
            mWebPanel.initWebView(height, mRoomData.roomId);
        }
        mWebPanel.showUrl(url);
    }

    // ================= user cards, follow =================

    /**
     * The user card of uid (2185). dialogType is UserInfoDialog2's: 0 the full action page,
     * UserInfoDialog2.TYPE_USER, TYPE_SEND_GIFT, ...
     */
    public void getAudienceInfo(final int uid, final int dialogType) {
        // A non-positive uid opens no card; guests see the login prompt, signed-in users nothing.
        if (uid <= 0) {
            if (mRoomData.startCount < 0) {
                showLoginPromptDlg(REQUEST_LOGIN);
            }
            return;
        }
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdOnlyParams2(uid), 2185))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        showUserInfo((JSONObject) o);
                    }

                    public void showUserInfo(JSONObject response) {
                        // Only one card at a time: an answer that arrives while a card is shown,
                        // or after finishing, is dropped.
                        if (isFinishing() || mUserInfoDialog.isShowing()) {
                            return;
                        }
                        RoomAudienceInfo info = new RoomAudienceInfo();
                        info.setId(response.optInt("userId"));
                        info.setGoodNum(response.optInt("goodnum"));
                        info.setName(response.optString("nickName"));
                        info.setAvatarUrl(response.optString("avatar"));
                        info.setLevel(response.optInt("level"));
                        info.setRichLevel(response.optInt("richLevel"));
                        info.setVip(response.optInt("vipLevel"));
                        info.setBadgeIds(response.optString("badgeIds"));
                        info.setCar(response.optInt("car"));
                        mUserInfoDialog.showWithType(info, mRoomData, dialogType);
                        mUserInfoDialog.show();
                        // Size is applied after show() so it sets the shown window.
                        setInfoDialogDimens();
                    }
                });
    }

    private void setInfoDialogDimens() {
        WindowManager.LayoutParams params = mUserInfoDialog.getWindow().getAttributes();
        // 340 × 420 dp through the density; at density 2.0 that is 680 × 840 px.
        params.width = (int) (CommonDataManager.screenScale * 340);
        params.height = (int) (CommonDataManager.screenScale * 420);
        mUserInfoDialog.getWindow().setAttributes(params);
    }

    /**
     * Actions from the user cards: 8002 gift, 8003 chat, 8004 whisper, 8007 private message, 8008
     * host followed.
     */
    private void onUserInfoAction(int act) {
        // Every action applies to the target held in the room state's audienceInfo.
        RoomAudienceInfo target = mRoomData.audienceInfo;
        switch (act) {
            case 8002:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(REQUEST_LOGIN);
                } else if (mGiftPanel != null) {
                    mGiftPanel.selectUser(target.getId(), target.getName());
                    showGiftPanel();
                } else {
                    showToast(R.string.imi_toast_gift_loading_tip);
                }
                break;
            case 8003:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(REQUEST_LOGIN);
                } else {
                    talkWithUser(target, false);
                }
                break;
            case 8004:
                if (mRoomData.startCount < 0) {
                    showLoginPromptDlg(REQUEST_LOGIN);
                } else if (CommonDataManager.getUserInfo(this).richLevel < 8
                        && CommonDataManager.getUserInfo(this).vipLevel < 2) {
                    // Whispering needs richLevel 8 or vipLevel 2, as in the fruit room.
                    showToast(R.string.imi_const_tip_whisper_limited);
                } else {
                    talkWithUser(target, true);
                }
                break;
            case 8008:
                // A follow from the card hides the follow button.
                updateFollowState(true);
                break;
            default:
                break;
        }
        // Expanded audience row is collapsed after every action, handled or not.
        if (mAudienceView != null) {
            mAudienceView.collapseExpandedItem();
        }
    }

    /** Follows the host (1025). */
    public void requestAttention(final Context context) {
        if (mRoomData.startCount < 0) {
            showLoginPromptDlg(REQUEST_LOGIN);
            return;
        }
        // Viewer who is the host cannot follow themselves.
        if (mRoomData.startCount == mRoomData.hostId) {
            ToastUtils.showToast(context, R.string.imi_follow_self_tip);
            return;
        }
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(
                        ApiRequestFactory.followParams(mRoomData.startCount, mRoomData.hostId), 1025))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        ToastUtils.showToast(context.getApplicationContext(),
                                R.string.imi_toast_attention_following_seccess);
                        // Successful follow hides the follow button.
                        updateFollowState(true);
                    }
                });
    }

    @Override
    protected void onKickShut(int type, String operator, String target) {
        // Shows the kick or mute notice with its operator and target.
        mKickShutView.show(type, operator, target);
    }

    // ================= gift panel =================

    public GiftPanel getmGiftPanel() {
        // Null until the gift lists were sorted, and again after reEnterRoom.
        return mGiftPanel;
    }

    /** Built once the gift lists are sorted (1007/1008); until then gifts are still loading. */
    private void initGiftPanel() {
        // Built once per room; reEnterRoom removes it so the next room builds its own.
        if (mGiftPanel != null) {
            return;
        }
        mGiftPanel = new GiftPanel(this);
        // Panel is added hidden at the bottom of the full-screen layer and slides in on
        // showGiftPanel.
        mGiftPanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        mRlFullScreenContent.addView(mGiftPanel, params);
        mGiftPanel.init(mRoomData, getSupportFragmentManager(), this, false);
    }

    private void showGiftPanel() {
        if (mGiftPanel == null) {
            showToast(R.string.imi_toast_gift_loading_tip);
            return;
        }
        // Keyboard is hidden first, and an open panel is not opened again.
        hideKeyboard();
        if (!mGiftPanel.getShow()) {
            mGiftPanel.onPanelOpen();
            mGiftPanel.slideIn();
        }
    }

    private void updateCoinViews() {
        if (mGiftPanel != null) {
            // Gold count comes from coinAmount and the conch count from lastTime, as the room
            // state holds them.
            mGiftPanel.getTvMyGoldBeanNum().setText(String.valueOf(mRoomData.coinAmount));
            mGiftPanel.getTvMyConchBeanNum().setText(String.valueOf(mRoomData.lastTime));
        }
    }

    /** A gift chosen in the gift pages: the old choice is cleared and this one is marked. */
    private void selectGift(Message msg) {
        if (mGiftPanel == null) {
            return;
        }
        // Message data carries the gift under "giftInfo" and msg.obj its selection marker; the old
        // marker is hidden unless it is the same view.
        GiftInfo gift = (GiftInfo) msg.getData().getSerializable("giftInfo");
        View selectView = (View) msg.obj;
        View old = mGiftPanel.getSendGiftInfo().getCurrentSelectedView();
        if (old != null && old != selectView) {
            old.setVisibility(View.GONE);
        }
        if (selectView != null) {
            selectView.setVisibility(View.VISIBLE);
        }
        mGiftPanel.getSendGiftInfo().setCurrentGift(gift);
        mGiftPanel.getSendGiftInfo().setCurrentSelectedView(selectView);
        // A null gift leaves the panel with nothing selected.
        mGiftPanel.getSendGiftInfo().setGiftSelected(gift != null);
    }

    @Override
    public void onEditDown(int num) {
        mGiftNum = num > MAX_GIFT_NUM ? MAX_GIFT_NUM : num;
    }

    @Override
    public void onGiftNumDialogDismiss() {
        // Count is handed over on dismiss; it is 0 if nothing was typed, since 1035 resets it.
        mGiftNumDialog = null;
        if (mGiftPanel != null) {
            mGiftPanel.setGiftNum(mGiftNum);
        }
    }

    @Override
    public void sendGiftTrack(final GiftTrackBean giftTrackBean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Tracks arrive before the track view is set are dropped.
                if (mGiftTrackView != null) {
                    mGiftTrackView.setVisibility(View.VISIBLE);
                    mGiftTrackView.addGift(giftTrackBean);
                }
            }
        });
    }

    public void setGiftTrackView(GiftTrackView giftTrackView) {
        mGiftTrackView = giftTrackView;
    }

    /** Plays a gift sent in a private conversation on the room's private-gift stage. */
    public void playPrivateGiftInRoom(String giftSn) {
        // Stage argument 1 selects the private-gift stage, as initLuxuryGiftView's mode 1.
        mRoomRecvMsg.playGiftAnimation(giftSn, 1);
    }

    /**
     * Room messages from the panels. 1002 a forwarded click, 1003 a seal, 1007/1008 gifts sorted,
     * 1009 backpack loaded, 1010 balance, 1011/1025 gift chosen, 1012 quick send, 1013 send button
     * text, 1014 gift sent, 1015 backpack wanted, 1021 one-at-a-time gift, 1026 user card action,
     * 1029/1030 gift panel in/out, 1031 gift package stored, 1035 custom count, 1036 red packet
     * command; 1 and 2 the seal and fly-screen items.
     */
    @Override
    protected void onRoomMsgSwitch(Message msg) {
        switch (msg.what) {
            case 1:
                // The seal is used from a user's card, so the audience list is shown.
                mViewPager.setCurrentItem(2);
                break;
            case 2:
                onClickGlobalSpeaker();
                break;
            case 1002:
                // Forwarded views run through the same click handling as this activity's buttons.
                onClick((View) msg.obj);
                break;
            case 1003:
                // obj is the user who sealed, arg1 the audience id, arg2 the new seal state.
                onAudienceSeal((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            case 1007:
            case 1008:
                // First sorted list builds the panel; signed-in users then load their gift list.
                initGiftPanel();
                if (mRoomData.startCount > 0) {
                    mGiftUtil.loadGiftList();
                }
                break;
            case 1009:
                if (mGiftPanel != null) {
                    mGiftPanel.getGiftView().init(mRoomData, getSupportFragmentManager(), this);
                }
                break;
            case 1010:
                updateCoinViews();
                break;
            case 1011:
            case 1025:
                selectGift(msg);
                break;
            case 1012:
                // Quick send selects the gift and sends it at once.
                selectGift(msg);
                if (mGiftPanel != null) {
                    mGiftPanel.sendGift();
                }
                break;
            case 1013:
                if (mGiftPanel != null) {
                    mGiftPanel.setBtnSendText((String) msg.obj);
                }
                break;
            case 1014:
                if (mGiftPanel != null) {
                    mGiftPanel.getGiftView().updateStoreCount(msg);
                }
                break;
            case 1015:
                if (mGiftUtil != null && mRoomData.startCount > 0) {
                    mGiftUtil.loadGiftList();
                }
                break;
            case 1021:
                if (mGiftPanel != null) {
                    mGiftPanel.setCurrentSelectedNum("1");
                }
                break;
            case 1026:
                onUserInfoAction(msg.arg1);
                break;
            case 1029:
                // Toolbar hides while the gift panel is in and returns on its way out only if a
                // chat tab is shown.
                mToolbar.setVisibility(View.GONE);
                break;
            case 1030:
                if (mViewPager.getCurrentItem() <= 1) {
                    mToolbar.setVisibility(View.VISIBLE);
                }
                break;
            case 1031:
                if (mGiftUtil != null) {
                    mGiftUtil.putGiftPackage(msg.arg1);
                }
                break;
            case 1035:
                // Count is reset before the dialog opens so a dismissed dialog passes 0.
                mGiftNum = 0;
                mGiftNumDialog = new GiftNumDialog();
                mGiftNumDialog.show(getSupportFragmentManager(), "giftNum");
                break;
            case 1036:
                // A command red packet is claimed by saying its command in the public chat.
                mRoomData.isBannerShowing = false;
                sendChatText((String) msg.obj);
                break;
            default:
                break;
        }
    }

    private void onAudienceSeal(int fromUserId, int audienceId, int sealState) {
        if (mAudiencePanel == null) {
            return;
        }
        // Only the first audience entry with that id is updated, together with the card target.
        for (AudienceInfo info : mAudiencePanel.getAudiences()) {
            if (info.getId() == audienceId) {
                info.setSeal(sealState);
                mRoomData.audienceInfo.setSeal(sealState);
                mAudienceView.getAudienceAdapter().notifyDataSetChanged();
                break;
            }
        }
        // When the user sealed someone, the public chat tab is shown.
        if (fromUserId == mRoomData.startCount) {
            mViewPager.setCurrentItem(0);
        }
    }

    // ================= red envelopes =================

    @Override
    public void sendEnvelope(final RedEnvelopeBean info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Packet is queued and the next one shown; none is shown once finishing.
                    RedEnvelopeUtil.getInstance().enqueue(info).showNext();
                }
            }
        });
    }

    // ================= guards =================

    /**
     * Reloads the room's guards (2110) into the room state. refreshPanel also refreshes the guard
     * panel; updateSelf also takes the user's own guard type from the list.
     */
    public void reqGuardList(final boolean refreshPanel, final boolean updateSelf) {
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(
                        ApiRequestFactory.roomUidParams(mRoomData.roomId, mRoomData.startCount), 2110))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        ArrayList<GuardUserInfo> guards = new ArrayList<GuardUserInfo>();
                        JSONArray list = response.optJSONArray("list");
                        // A missing list gives an empty list, which clears the room's guards.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject obj = list.optJSONObject(i);
                            if (obj == null) {
                                continue;
                            }
                            GuardUserInfo user = new GuardUserInfo();
                            user.setUid(obj.optInt("uid"));
                            user.setNickname(obj.optString("nickname"));
                            user.setAvatar(obj.optString("avatar"));
                            user.setType(obj.optInt("type"));
                            guards.add(user);
                            // With updateSelf, the user's own entry sets selfType.
                            if (updateSelf && user.getUid() == mRoomData.startCount) {
                                mRoomData.selfType = user.getType();
                            }
                        }
                        // List in the room state is filled in place, so holders of that list see
                        // the new guards.
                        mRoomData.guardUsers.clear();
                        mRoomData.guardUsers.addAll(guards);
                        if (refreshPanel) {
                            updateGuardPanel(guards);
                        }
                    }
                });
    }

    /**
     * False until the first guard refresh gives the panel its data; the guard button does nothing
     * until then.
     */
    private boolean guardPanelReady;

    private void updateGuardPanel(ArrayList<GuardUserInfo> guards) {
        // First refresh sets the data and listeners; later ones only update the guards.
        if (!guardPanelReady) {
            guardPanelReady = true;
            mGuardPanel.setData(mEnterRoomData, CommonDataManager.screenHeight, guards);
            mGuardPanel.setOnGuardListener(new GuardPanel.GuardListener() {
                @Override
                public void onBuyGuard() {
                    // Buying a guard needs a signed-in user.
                    if (mRoomData.startCount < 0) {
                        showLoginPromptDlg(REQUEST_LOGIN);
                        return;
                    }
                    RoomGuardPayDialog.newInstance(mRoomData.roomId, mRoomData.startCount,
                            mRoomData.selfType).show(getSupportFragmentManager(),
                            RoomGuardPayDialog.class.getSimpleName());
                }

                @Override
                public void onRechargeGuard() {
                    mGuardPanel.loadGuardInfo(new ResponseCallback<GuardInfo>() {
                        @Override
                        public void onResult(GuardInfo info) {
                            GuardDialog.newInstance(info, mRoomData.startCount, mRoomData.roomId)
                                    .show(getSupportFragmentManager(), GuardDialog.class.getSimpleName());
                        }
                    });
                }
            });
        } else {
            // Higher of the two guard types is shown: selfType 0 with entry type 2 gives 2.
            mGuardPanel.updateGuards(guards, Math.max(mRoomData.selfType, mEnterRoomData.getDeamonType()));
        }
    }

    // ================= missions, honor, audience =================

    /** The mission dialog; the mission pages close it before they act. */
    public FestivalMissionDialog getRoomMissionDialog() {
        return mRoomMissionDialog;
    }

    /** Reads the festival state (2163), then opens the daily/sprite/festival mission dialog. */
    private void showMissionDialog() {
        // Festival state is read before the dialog is built.
        RtHttpClient.create(this)
                .setObservable(ApiService.requestEndpoint38(ApiRequestFactory.paramsWithUserId(), 2163))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // Answer is dropped once finishing; the dialog is kept for
                        // getRoomMissionDialog.
                        if (isFinishing()) {
                            return;
                        }
                        mRoomMissionDialog = FestivalMissionDialog.newInstance(mRoomData.roomId,
                                (FestivalMission) o);
                        mRoomMissionDialog.show(getSupportFragmentManager(), "FestivalMissionDialog");
                    }
                });
    }

    public void setHonerListView(AutoLoadListView listView) {
        mHonorListView = listView;
    }

    /** The honor text on show; the honor tab's "show" button posts it to the public chat. */
    public void setmCurShowText(String text) {
        mCurShowText = text;
    }

    /**
     * Shared room state, which reEnterRoom resets.
     */
    public ChatRoomState getRoomData() {
        return mRoomData;
    }

    @Override
    public void setAudiencePanelAndView(AudiencePanel panel, AudiencePanel.AudienceListView view) {
        mAudiencePanel = panel;
        mAudienceView = view;
        if (mAudienceView.getLlExchange() != null) { // only the exchange mode (2) has it
            mAudienceView.getLlExchange().setOnClickListener(this);
        }
        // While the chat is not connected, the first audience request comes from the timer that
        // starts on connect.
        if (bChatConnected) {
            mAudiencePanel.setRoomInfo(mRoomData); // the fragment sets it only after this call
            mAudiencePanel.requestAudience(0, 1, 0);
        }
    }

    public void setHostInfoAudienceCount(int count) {
        mAudienceCountText.setText(String.valueOf(count));
    }

    // ================= shake drawer =================

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /** The red dot on the shake button follows the drawer's unread items. */
    public void setShakeRedState() {
        // Dot shows while the drawer has unread items and hides otherwise.
        mShakeRedDot.setVisibility(mShakeDrawer.hasNewItems() ? View.VISIBLE : View.GONE);
    }

    /** Clears the keyboard and the input before a bottom dialog takes the screen's height. */
    public void setDialogHeight() {
        hideKeyboard();
        mInputEdit.clearFocus();
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
    }

    // ================= cocos stage: gifts and games =================

    /**
     * Starts the gift stage in mode 0 (room gifts) or 1 (private gifts). An animation's end plays
     * the next queued gift; the stage's first reset starts the queue.
     */
    public void initLuxuryGiftView(final int mode) {
        // Runs on the UI thread so callers on other threads can restart the stage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mRoomC2dxUtils.startWithListener(mGiftContainer, mode, new StateCallback() {
                    @Override
                    public void onStart() {
                        // Finished animation leaves the play stack, then the next queued gift
                        // plays.
                        if (!mRoomRecvMsg.getGiftPlayStack().isEmpty()) {
                            mRoomRecvMsg.getGiftPlayStack().remove(0);
                        }
                        mRoomRecvMsg.onGiftPlayOver();
                    }

                    @Override
                    public void onStop() {
                        // A game that closed itself leaves no stage; gifts go back on mode 0.
                        if (!isFinishing()) {
                            // When the stage stops outside finishing, it restarts in live-room
                            // mode so gifts play again.
                            initLuxuryGiftView(C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM);
                        }
                    }

                    @Override
                    public void onReset() {
                        // Reset plays the next queued gift.
                        mRoomRecvMsg.onGiftPlayOver();
                    }
                });
            }
        });
    }

    /** Starts the loot game (mode 240) with the round's settings. */
    public void playLootGame(String json) {
        // Loot game does not start while niuniu is playing.
        if (isNiuNiuGamePlaying()) {
            return;
        }
        mRoomC2dxUtils.start(mGiftContainer, json);
    }

    public void sendJsonMsgToLootGame(String json) {
        mRoomC2dxUtils.sendJsonMsg(json);
    }

    /** Ends the loot game; after a critical hit its drop plays out first. */
    public void stopLootGame(boolean seckill) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stage is restored only when it is still in loot mode; with seckill the check
                // waits 3.5 s, otherwise it is posted at once.
                if (mRoomC2dxUtils.getEngine().getCurrentMode() == C2dxManager.ENGINE_MODE_GAME_RE) {
                    initLuxuryGiftView(C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM);
                }
            }
        }, seckill ? SECKILL_SHOW_MS : 0);
    }

    /** Starts the niuniu game (mode 241) for this room. */
    public void playNiuNiuGame() {
        // Niuniu needs a signed-in user, and does not start twice.
        if (mRoomData.startCount < 0) {
            showLoginPromptDlg(REQUEST_LOGIN);
            return;
        }
        if (isNiuNiuGamePlaying()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Game gets the niuniu server, the room, the user id and the user secret key held in
            // guideText; a JSONException only logs and sends what was put so far.
            json.put("domain", ServerUrls.getNnUrl());
            json.put("roomId", mRoomData.roomId);
            json.put("userId", mRoomData.startCount);
            json.put("userSecretKey", mRoomData.guideText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRoomC2dxUtils.startWithMsgListener(mGiftContainer, json.toString(), new JsonCallback() {
            @Override
            public void onJsonResult(int what, JSONObject jsonObject) {
                // Game messages are only logged.
                Logger2.debug(TAG, "niuniu msg " + what + ": " + jsonObject);
            }
        });
    }

    public boolean isNiuNiuGamePlaying() {
        return mRoomC2dxUtils.getEngine().getCurrentMode() == C2dxManager.ENGINE_MODE_GAME_NN;
    }

    // ================= clicks, keys, lifecycle =================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chatroom_close_btn) {
            onExitChatRoom();
        } else if (id == R.id.chatroom_send_btn) {
            sendChatText();
        } else if (id == R.id.chatroom_gift_btn) {
            if (mRoomData.startCount < 0) {
                showLoginPromptDlg(REQUEST_LOGIN);
            } else {
                showGiftPanel();
            }
        } else if (id == R.id.chatroom_guard_btn) {
            // Guard panel opens only after its first refresh, and not while already shown.
            if (guardPanelReady && !mGuardPanel.getShow()) {
                mGuardPanel.showPanel();
            }
        } else if (id == R.id.chatroom_mission_btn) {
            if (mRoomData.startCount < 0) {
                showLoginPromptDlg(REQUEST_LOGIN);
            } else {
                showMissionDialog();
            }
        } else if (id == R.id.chatroom_shake_btn) {
            hideKeyboard();
            // Keyboard hides before the drawer opens from the end side.
            mDrawerLayout.openDrawer(GravityCompat.END);
        } else if (id == R.id.chatroom_follow_btn) {
            requestAttention(this);
        } else if (id == R.id.chatroom_host_avatar) {
            // Host avatar opens the host's full card page.
            getAudienceInfo(mRoomData.hostId, 0);
        } else if (id == R.id.tv_honor_show) {
            if (!TextUtils.isEmpty(mCurShowText)) {
                // Honor text always goes out as public chat.
                mRoomData.isBannerShowing = false;
                sendChatText(mCurShowText);
            }
        } else if (mAudienceView != null && v == mAudienceView.getLlExchange()) {
            // The audience exchange row opens the gift panel.
            showGiftPanel();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each back release closes one layer, in this order: drawer, gift panel, guard panel, web
        // panel; with none open, the default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout.closeDrawer(GravityCompat.END);
                return true;
            } else if (mGiftPanel != null && mGiftPanel.getShow()) {
                mGiftPanel.slideOut();
                return true;
            } else if (mGuardPanel.getShow()) {
                mGuardPanel.hidePanel();
                return true;
            } else if (mWebPanel != null && mWebPanel.getShow()) {
                mWebPanel.hide();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login prompt result with a different uid means the user signed in; any other result
        // leaves the room as it is.
        if (requestCode == REQUEST_LOGIN
                && CommonDataManager.getUserInfo(this).userId != mRoomData.startCount) {
            // Signed in: the room is entered again as that user.
            mRoomData.startCount = CommonDataManager.getUserInfo(this).userId;
            reEnterRoom(mRoomData.roomId);
        } else if (requestCode == REQUEST_FRUIT && mChatConnThread == null && mEnterRoomData != null) {
            // The fruit room had the chat connection; this room connects again.
            startChatConnect();
        }
    }

    @Override
    protected void onDestroy() {
        // All posts are dropped, including the audience timer and pending egg popups, before the
        // chat is released.
        mHandler.removeCallbacksAndMessages(null);
        dochatFmsRel();
        if (mRoomRecvMsg != null) {
            mRoomRecvMsg.clearPendingMessages();
        }
        RedEnvelopeUtil.getInstance().release();
        if (mEnterAnimation != null) {
            // Entry animation's car layout reference is cleared.
            mEnterAnimation.carLayout = null;
        }
        if (mTabAdapter != null) {
            mTabAdapter.release();
        }
        // Room state is reset last, after the helpers that read it were released.
        mRoomData.reset();
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }
}
