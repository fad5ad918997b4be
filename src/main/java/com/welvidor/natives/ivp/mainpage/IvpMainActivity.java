/*
 * Runs the app's bottom-tab main screen: MainBaseActivity's onCreate calls the overridden hooks in
 * a fixed order, so the layout is set, the Handler built, tab views found and the first tab shown
 * before intents are handled and listeners bound. switchTab hides every fragment created so far,
 * lazily adds the chosen one under a fixed tag that restoreFragments looks up after recreation,
 * and updateTabUi restyles the old and new tab buttons. onResume compares zone and user with
 * stored snapshots, refreshes fragments when either changed, and fetches gift and task status; the
 * HTTP callbacks pass the JSON string to messageHandler, which parses it, sets red points and
 * reposts the parsed response on EventBus. Intent extras open a web page at once, or a room or
 * media player after a short delay unless a sticky different-zone event has just shown its tip.
 */
package com.welvidor.natives.ivp.mainpage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callback.ResponseCallback;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.IvpApplication;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.bean.mainpage.AchieveTaskStatusResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.AristocratAuthBean;
import com.welvidor.natives.ivp.common.bean.mainpage.DifferentZoneBean;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.AppFlags;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.mainpage.mine.MineFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankMainFragment;
import com.welvidor.natives.ivp.mainpage.widget.TabItem;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.push.Push;
import com.tencent.qcloud.timchat.ImLoginHelper;

import app.found.FoundFragment;
import com.bumptech.glide.Glide;
import live.home.LiveFragment;
import params.ApiRequestFactory;
import request.ChannelApi;
import app.image.ImSdk;
import app.image.ImiSdkClient;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class IvpMainActivity extends MainBaseActivity {
    /**
     * Sent with the user id in the gift request built by loadGiftFromNet.
     */
    public static final String VERSION = "1.0.0";
    public static final String KEY_UID = "key_uid";
    /**
     * Log tag used by every Logger2 call in this activity.
     */
    private String TAG4 = "IvpMainActivity";
    IdleReceiver receiver;
    // 底部Tab --------------------------------
    private final int TAB_LIVE = 0;
    /**
     * Tab indices shared by switchTab, updateTabUi and onClick; TAB_HOST has no fragment, and
     * onClick never passes it to switchTab.
     */
    private final int TAB_RANK = 1;
    private final int TAB_HOST = 2;
    private final int TAB_FOUND = 3;
    private final int TAB_MINE = 4;
    /**
     * initialTab is the tab setupActionBar shows first; currentTab is the tab updateTabUi must
     * restyle as unselected on the next switch, and starting at 0 means the first call unstyles
     * and then restyles the live tab.
     */
    private int initialTab = 0;
    private int currentTab = 0;
    private TabItem liveTab;
    private TabItem rankTab;
    private TabItem hostTab;
    /**
     * Plain view shown and hidden together with hostTab, in setupActionBar and again in onResume.
     */
    private View emptyTab;
    private TabItem foundTab;
    private TabItem mineTab;
    // Main content-----------------------------
    private FragmentManager fragmentManager;
    /**
     * Replaced by a new transaction on each switchTab call and committed at the end of it.
     */
    private FragmentTransaction fragmentTransaction;
    private LiveFragment liveFragment;
    private RankMainFragment rankFragment;
    private FoundFragment foundFragment;
    private MineFragment mineFragment;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    private long lastBackPressTime = 0L;
    private Gson gson;
    private Handler messageHandler;
    /**
     * Snapshots taken in initApp and updated in refreshFragmentsIfChanged; a difference from the
     * current values triggers fragment refreshes.
     */
    private int zoneId;
    private int userId;
    /**
     * Set when a different-zone tip is shown; the delayed room-opening runnable in handleIntent
     * reads it, skips one launch and clears it.
     */
    private boolean zoneAlertShown;
    /**
     * Result of the last gift fetch; updateFoundRedPoint combines it with the aristocrat auth
     * flag.
     */
    private boolean hasGiftNotice = false;

    /**
     * 启动Activity
     */
    public static void start(Intent intent, Context context) {
        // Sets the target class on the caller's intent, so its extras reach handleIntent through
        // initIntent or onNewIntent.
        intent.setClass(context, IvpMainActivity.class);
        context.startActivity(intent);
    }

    public static void empty() {

    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // Must run before setupActionBar, whose findViewById calls look up the tab views in this
        // layout.
        setContentView(R.layout.ivp_activity_main);
    }

    @Override
    protected void initHandler() {
        super.initHandler();
        // Built during onCreate on the main thread, so handleMessage may touch the tab views; what
        // 6 carries the gift JSON from loadGiftFromNet and what 8 the task status JSON from
        // loadAchieveStatus.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 6:
                        String responseStr = (String) msg.obj;
                        Logger2.debug(TAG4, " responseStr--------:" + responseStr);
                        if (!TextUtils.isEmpty(responseStr)) {
                            try {
                                // A parse failure is caught and logged, and hasGiftNotice keeps
                                // its previous value.
                                FoundGiftResponse foundGiftResponse = new Gson().fromJson(responseStr, FoundGiftResponse.class);
                                handleFoundGift(foundGiftResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.debug(TAG4, "found gift parse error");
                            }
                        }

                        break;
                    case 8:
                        responseStr = (String) msg.obj;
                        if (!TextUtils.isEmpty(responseStr)) {
                            try {
                                AchieveTaskStatusResponse response = new Gson().fromJson(responseStr, AchieveTaskStatusResponse.class);
                                Logger2.debug(TAG4, response.toString());
                                // Only a base status of 1 shows the mine tab's red point; 0 or any
                                // other value hides it.
                                if (response.getBaseStatus() == 1) {
                                    mineTab.setRedPointVisible(View.VISIBLE);
                                } else {
                                    mineTab.setRedPointVisible(View.GONE);
                                }
                                // Reposted after the red point is set, so subscribers get the
                                // parsed object rather than the raw string.
                                EventBus.getDefault().post(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.debug(TAG4, "found gift parse error");
                            }
                        }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A non-null, non-empty result list sets hasGiftNotice; null or an empty list clears it, e.g.
     * a response with two results shows the found red point unless recomputed otherwise.
     */
    private void handleFoundGift(FoundGiftResponse foundGiftResponse) {
        Logger2.debug(TAG4, foundGiftResponse.toString());
        if (foundGiftResponse.getResult() != null && foundGiftResponse.getResult().size() > 0) {
            hasGiftNotice = true;
        } else {
            hasGiftNotice = false;
        }
        // foundTab is assigned in setupActionBar; the red point update and the event post both
        // wait for it.
        if (foundTab != null) {
            updateFoundRedPoint();
            EventBus.getDefault().post(foundGiftResponse);
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        gson = new Gson();
        // The manager must be set before restoreFragments looks up fragments by tag.
        fragmentManager = getSupportFragmentManager();
        // Restoring before switchTab lets switchTab reuse recreated fragments instead of adding
        // second copies under the same tags.
        restoreFragments();
        liveTab = (TabItem) findViewById(R.id.tab_live);
        rankTab = (TabItem) findViewById(R.id.tab_rank);
        hostTab = (TabItem) findViewById(R.id.tab_host);
        emptyTab = findViewById(R.id.tab_empty);
        // The host tab and its spacer show only when ImSdk is initialized and the channel check
        // passes; either failing hides both.
        if (!ImSdk.getInstance().isInitialized() || !SystemUtils.isChannelGroupTwo()) {
            hostTab.setVisibility(View.GONE);
            emptyTab.setVisibility(View.GONE);
        } else {
            hostTab.setVisibility(View.VISIBLE);
            emptyTab.setVisibility(View.VISIBLE);
        }
        foundTab = (TabItem) findViewById(R.id.tab_found);
        mineTab = (TabItem) findViewById(R.id.tab_mine);
        // Runs only after all tab views are found, because updateTabUi dereferences them.
        switchTab(initialTab);
    }

    private void restoreFragments() {
        // savedState is non-null only when the activity is recreated; the tags match those used by
        // switchTab when adding fragments.
        if (savedState != null) {
            // Find restored fragments
            liveFragment = (LiveFragment) fragmentManager.findFragmentByTag("liveFragment");
            if (liveFragment != null) {
            }
            rankFragment = (RankMainFragment) fragmentManager.findFragmentByTag("rankFragment");
            if (rankFragment != null) {

            }
            foundFragment = (FoundFragment) fragmentManager.findFragmentByTag("foundFragment");
            if (foundFragment != null) {

            }
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mineFragment");
            if (mineFragment != null) {

            }
        }
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // handleIntent also registers for EventBus, so sticky events are delivered from this point
        // of onCreate on.
        handleIntent(getIntent());
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        liveTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);
        // The host tab gets the listener even while it is hidden.
        hostTab.setOnClickListener(this);
        foundTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
    }

    @Override
    protected void initApp() {
        super.initApp();
        Push.getInstance().setZone();
        // Snapshot for refreshFragmentsIfChanged; the IM login runs only for a positive user id
        // whose IM status is offline.
        userId = CommonDataManager.getUserId();
        if (userId > 0) {
            if (ImLoginHelper.getInstance().getStatus() == ImLoginHelper.STATUS.OFFLINE) {
                ImLoginHelper.getInstance().Login(this);
            }
        }
        // Zone snapshot compared against ProtocolUtils.getDivide on each resume.
        zoneId = ProtocolUtils.getDivide(this);
        AppFlags.setEnabled(true);
        IvpApplication.loadStartupData();

        IvpApplication.fetchActivityInfo();

        ProtocolUtils.fetchProtocolConfig(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With fromType 1145 and no logged-in user the activity finishes and none of the resume
        // work runs.
        if (ProtocolUtils.fromType == 1145 && CommonDataManager.getUserId() <= 0) {
            finish();
        } else {
            // Runs before the fetches below, so refreshed fragments and the stored snapshots are
            // current first.
            refreshFragmentsIfChanged();
            if (!ImSdk.getInstance().isInitialized() || !SystemUtils.isChannelGroupTwo()) {
                hostTab.setVisibility(View.GONE);
                emptyTab.setVisibility(View.GONE);
            } else {
                hostTab.setVisibility(View.VISIBLE);
                emptyTab.setVisibility(View.VISIBLE);
            }
            // A logged-out user gets no fetch; the flag is cleared and an empty FoundGiftResponse
            // is posted so subscribers reset too.
            if (getUserInfo().userId > 0) {
                loadGiftFromNet();
            } else {
                if (foundTab != null) {
                    hasGiftNotice = false;
                    updateFoundRedPoint();
                }
                EventBus.getDefault().post(new FoundGiftResponse());
            }
            // Task status is fetched only for a logged-in user whose accountType is not 1;
            // otherwise the mine red point is hidden and an empty response is posted.
            if (getUserInfo().userId > 0 && getUserInfo().accountType != 1) {
                loadAchieveStatus();
            } else {
                mineTab.setRedPointVisible(View.GONE);
                EventBus.getDefault().post(new AchieveTaskStatusResponse());
            }
        }
    }

    /**
     * Sends request 2315 with the user id and VERSION; only onNext is handled, and it forwards the
     * JSON as a string message with what 6, so a failed request changes nothing here.
     */
    private void loadGiftFromNet() {
        Logger2.debug(TAG4, "getGiftByNet()");
        RtHttpClient.create(this).setObservable(ChannelApi.requestFourth(ApiRequestFactory.uidVersionParams(getUserInfo().userId, VERSION), 2315))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        JSONObject response = (JSONObject) object;
                        String responseStr = response.toString();
                        Logger2.debug(TAG4, " responseStr--------:" + responseStr);
                        Message message = new Message();
                        message.what = 6;
                        message.obj = responseStr;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    private void loadAchieveStatus() {
        // The parameters carry the user id; the wait dialog is turned off and the result arrives
        // as message what 8.
        HashMap<String, Object> params = ApiRequestFactory.paramsWithUserId();
        RtHttpClient.create(this).setShowWaitDialog(false)
                .setObservable(ChannelApi.requestFourth(params, 2358))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object object) {
                        JSONObject json = (JSONObject) object;
                        Logger2.debug(json.toString());
                        Message message = new Message();
                        message.what = 8;
                        message.obj = json.toString();
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * When zone or user changed, each MainBaseFragment is refreshed, except that RankMainFragment
     * refreshes only on a zone change; e.g. a new user with the same zone refreshes live, found
     * and mine but not rank.
     */
    private void refreshFragmentsIfChanged() {
        if (zoneId != ProtocolUtils.getDivide(this)
                || userId != CommonDataManager.getUserId()) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof MainBaseFragment
                            && (zoneId != ProtocolUtils.getDivide(this) || !(fragment instanceof RankMainFragment))) {
                        // 非排行的其他页面刷新，排行的分省刷新
                        ((MainBaseFragment) fragment).refresh();
                    }
                }
            }
            // Snapshots are updated only after the loop, because the loop's per-fragment zone
            // check needs the old zoneId to include the rank fragment.
            zoneId = ProtocolUtils.getDivide(this);
            userId = CommonDataManager.getUserId();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration done in handleIntent.
        EventBus.getDefault().unregister(this);
        // Pairs with AppFlags.setEnabled(true) in initApp.
        AppFlags.setEnabled(false);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(TAG4, "==> onNewIntent");
        // Reuses handleIntent, so a new intent opens its web page or room as the first one did.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handleIntent runs for each intent, and EventBus rejects a second registration of the
        // same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // actUrl takes precedence: an intent carrying both actUrl and roomId only opens the
            // web page.
            if (extras.containsKey("actUrl")) {
                startWeb(extras.getString("actUrl"), extras.getString("title"));
            } else if (extras.containsKey("roomId")) {
                Logger2.info(TAG4, "IvpApplication bundle:" + extras.toString());

                // Runs 200 ms later on the main thread, after register above has delivered any
                // sticky DifferentZoneBean, so zoneAlertShown is already set when it is checked.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The flag suppresses exactly one room launch and is cleared.
                        if (zoneAlertShown) {
                            zoneAlertShown = false;
                        } else {
                            String roomId = extras.getString("roomId");
                            if (!TextUtils.isEmpty(roomId)) {
                                // A roomId containing "-9-" opens the media player with hostId (0
                                // when the extra is absent) and mediaUrl; any other non-empty
                                // roomId goes to enterChatroom.
                                if (roomId.contains("-9-")) {
                                    int hostId = extras.getInt("hostId");
                                    String mediaUrl = extras.getString("mediaUrl");
                                    Logger2.info(TAG4, "IvpApplication args:" + roomId + "\n" + hostId + "\n" + mediaUrl + "\n");
                                    startMediaPlay(roomId, hostId, mediaUrl);
                                } else {
                                    enterChatroom(roomId);
                                }
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    private void startMediaPlay(String roomId, int hostId, String mediaUrl) {
        Intent intent = new Intent(IvpMainActivity.this, IvpUserMediaPlayActivity.class);
        intent.putExtra("hostId", hostId);
        intent.putExtra("roomId", roomId);
        intent.putExtra("mediaUrl", mediaUrl);
        startActivity(intent);
    }

    private void startWeb(String url, String title) {
        Logger2.debug(TAG4, "==> startWeb: " + url);

        // Passes url and title under the same actUrl and title keys this activity reads from its
        // own intents.
        Intent intent = new Intent(IvpMainActivity.this, IvpWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("actUrl", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // MainBaseActivity's onClick does nothing.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_live:
                switchTab(TAB_LIVE);
                break;
            case R.id.tab_rank:
                switchTab(TAB_RANK);
                break;
            case R.id.tab_found:
                switchTab(TAB_FOUND);
                break;
            case R.id.tab_mine:
                switchTab(TAB_MINE);
                break;
            // The host tab only initializes ImSdk; the selected tab and visible fragment stay as
            // they were.
            case R.id.tab_host:
                ImSdk.getInstance().initContext(this);
                break;
        }
    }

    /**
     * Restyles the buttons, hides every created fragment, then adds the chosen fragment if needed
     * and shows it, all in one transaction.
     */
    public void switchTab(int position) {
        updateTabUi(position);
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        switch (position) {
            case TAB_LIVE:
                if (liveFragment == null) {
                    liveFragment = new LiveFragment();
                    fragmentTransaction.add(R.id.main_content, liveFragment,
                            "liveFragment");
                }
                fragmentTransaction.show(liveFragment);
                // The live fragment's task animation runs only while it is shown; the other cases
                // turn it off, relying on liveFragment having been created by the initial
                // switchTab(TAB_LIVE) from setupActionBar.
                liveFragment.setTaskAnimating(true);

                break;
            case TAB_RANK:
                if (rankFragment == null) {
                    rankFragment = new RankMainFragment();
                    fragmentTransaction.add(R.id.main_content, rankFragment,
                            "rankFragment");
                }
                fragmentTransaction.show(rankFragment);
                liveFragment.setTaskAnimating(false);

                break;
            case TAB_HOST:
                liveFragment.setTaskAnimating(false);
                break;
            case TAB_FOUND:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    fragmentTransaction.add(R.id.main_content, foundFragment, "foundFragment");
                } else {
                    // An existing found fragment is refreshed on each reselection; a new one loads
                    // its content on creation.
                    foundFragment.refresh();
                }

                fragmentTransaction.show(foundFragment);
                liveFragment.setTaskAnimating(false);

                break;
            case TAB_MINE:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.main_content, mineFragment, "mineFragment");
                }
                fragmentTransaction.show(mineFragment);
                liveFragment.setTaskAnimating(false);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Unstyles currentTab first, then styles and animates the new position; the same index for
     * both just restyles that tab.
     */
    public void updateTabUi(int position) {
        // 取消选中
        switch (currentTab) {
            case TAB_LIVE:
                liveTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_default));
                liveTab.setIv(R.drawable.ivp_iv_live_off);
                break;
            case TAB_RANK:
                rankTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_default));
                rankTab.setIv(R.drawable.ivp_iv_rank_off);
                break;
            case TAB_HOST:
                hostTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_default));
                hostTab.setIv(R.drawable.ivp_iv_host_on);
                break;
            case TAB_FOUND:
                foundTab.setNameTvColor(getResources().getColor(R.color.imi_tab_tv_default));
                foundTab.setIv(R.drawable.ivp_iv_found_off);
                break;
            case TAB_MINE:
                mineTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_default));
                mineTab.setIv(R.drawable.ivp_iv_mine_off);
                break;
        }
        // Updated between the two switches so the next call unstyles this tab.
        currentTab = position;
        switch (position) {
            case TAB_LIVE:
                liveTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_select));
                animateTab(liveTab);
                liveTab.setIv(R.drawable.ivp_iv_live_on);

                break;
            case TAB_RANK:
                rankTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_select));
                animateTab(rankTab);
                rankTab.setIv(R.drawable.ivp_iv_rank_on);

                break;

            case TAB_HOST:
                hostTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_select));
                hostTab.setIv(R.drawable.ivp_iv_host_on);
                break;
            case TAB_FOUND:
                foundTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_select));
                // Selecting the found tab recomputes its red point from the current flags.
                updateFoundRedPoint();
                animateTab(foundTab);
                foundTab.setIv(R.drawable.ivp_iv_found_on);
                break;

            case TAB_MINE:
                mineTab.setNameTvColor(getResources().getColor(
                        R.color.imi_tab_tv_select));
                animateTab(mineTab);
                mineTab.setIv(R.drawable.ivp_iv_mine_on);
                break;
        }
    }

    /**
     * Scales the tab to 1.2 and back to 1 on both axes over 350 ms after a 50 ms delay.
     */
    private void animateTab(TabItem tab) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(tab, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(tab, "scaleY", 1f, 1.2f, 1f));
        set.setDuration(350);
        set.setStartDelay(50);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Fragments are created lazily, so only those already made are hidden.
     */
    private void hideAllFragments(FragmentTransaction ft) {
        if (liveFragment != null) {
            ft.hide(liveFragment);
        }
        if (rankFragment != null) {
            ft.hide(rankFragment);
        }
        if (foundFragment != null) {
            ft.hide(foundFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consume;
        // A back key-down more than 2000 ms after the last counted press shows the exit toast and
        // is consumed; e.g. presses at 0 s and 1.5 s let the second reach super, while one at 2.5
        // s shows the toast again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.imi_toast_exit_app);
            lastBackPressTime = System.currentTimeMillis();
            consume = true;
        } else {
            consume = super.dispatchKeyEvent(event);
        }
        return consume;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void doLogin() {
        ImiSdkClient.getInstance().openLoginDivide(this, true);
    }

    @Override
    public void doLogin(int requestCode) {
        // Stored user info is cleared before the login screen is opened for a result.
        CommonDataManager.clearUserInfo(this);
        ImiSdkClient.getInstance().openLoginForResultDivide(this, requestCode, true);
    }

    class IdleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Delivered on the main thread, including a sticky event already posted before registration;
     * only a different-zone event sets the flag, is removed from the sticky store and shows the
     * tip.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showDifferentZoneDialog(DifferentZoneBean differentZoneBean) {
        if (differentZoneBean.isDifferentZone()) {
            zoneAlertShown = true;
            EventBus.getDefault().removeStickyEvent(differentZoneBean);
            Push.getInstance().showTipsForLiveVideo(IvpMainActivity.this, differentZoneBean.getHostName());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showAristocratAuthRedPointTip(AristocratAuthBean aristocratAuthBean) {
        // Removed so it is not delivered again on a later registration; the found red point is
        // then recomputed.
        EventBus.getDefault().removeStickyEvent(aristocratAuthBean);
        updateFoundRedPoint();
    }

    private void updateFoundRedPoint() {
        // The red point shows when a gift notice exists or the stored aristocrat auth value is 1.
        if (hasGiftNotice || CommonDataManager.getAristocratAuth(this) == 1) {
            foundTab.setRedPointVisible(View.VISIBLE);
        } else {
            foundTab.setRedPointVisible(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses Glide requests tied to this activity once it is stopped.
        Glide.with(this).onStop();
    }
}
