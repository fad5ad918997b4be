/*
 * Tests the pay, web page, shopping and family screens. Each test builds its activity straight
 * from an intent with Robolectric, against one ApiServer the class starts once. Each test first
 * logs in a new account through loggedIn, which opens a server session, saves it for the app and
 * points the ImiSdkClient singleton at this test's Application. After clicks, AppRun.idle lets
 * replies arrive, and the tests then read toasts, started intents, view state and the records kept
 * by the server's PayHandlers and FamilyHandlers. Started intents queue up in the shadow
 * application, so clearStarted empties the queue before a click whose target is checked. Web pages
 * are fetched from the server over HTTP, and the android.* calls in them are replayed on the
 * WebView's JavaScript bridge.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.IvpTaoBaoWebViewActivity;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity;
import com.welvidor.natives.ivp.common.pay.IvpNewNobleActivity;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.family.IvpFamilyDetailInfoActivity;
import com.welvidor.natives.ivp.family.IvpFamilyDonateActivity;
import com.welvidor.natives.ivp.family.IvpFamilyHomeActivity;
import com.welvidor.natives.ivp.family.IvpFamilyMallActivity;
import com.welvidor.natives.ivp.family.IvpFamilyRankListActivity;
import com.welvidor.natives.ivp.family.IvpFamilySearchActivity;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.pay.IvpChooseAmountActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.image.ImiSdkClient;

import standin.ApiServer;
import standin.FamilyHandlers;
import standin.PayHandlers;
import standin.RoomHandlers;
import standin.State;

/**
 * Pay pages, web pages, shopping and family, each from a logged-in start against the stand-in server.
 * The room and game activities are instrumented so that their System.loadLibrary calls for the
 * player libraries, which aren't here, do nothing when a room is entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PayWebFamilyJobsTest {
    private static ApiServer server;
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An account that logged in before this start: its session is open and saved by the app. */
    private static State.Account loggedIn(String name) throws Exception {
        accounts++;
        State.Account account = server.state().addAccount(name.toLowerCase() + accounts + "@example.com", "secret1", name);
        // The session is opened before the account is saved, so the app starts with a live one.
        // Opening another later, as the expired-session and stale-mall tests do, leaves the saved
        // one refused.
        server.state().openSession(account);
        AppRun.saveAccount(account);
        sdkOnThisApplication();
        return account;
    }

    /**
     * ImiSdkClient keeps the Application it was first set up with, as in a process's one
     * Application; each test here runs a new one, which the client is pointed at.
     */
    private static void sdkOnThisApplication() throws Exception {
        // The private context field of the singleton is replaced by reflection, as the client
        // offers no setter.
        Field context = ImiSdkClient.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(ImiSdkClient.getInstance(), RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the screen out as a phone's window would, so lists create their rows. */
    private static void layout(Activity activity) {
        // Measures the window at exactly 720 by 1280 and lays it out there, which a RecyclerView
        // needs before it has any child rows.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The row the list's adapter shows at the position. */
    private static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a new row on each call, so a row read again
        // after a click shows the adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    /** The first row of a laid-out RecyclerView that holds the view id. */
    private static View item(RecyclerView list, int id) {
        // Searches only the children laid out, so layout must run first; null when no row holds
        // the id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the intent the app started last, as the system would. */
    private static Activity next() throws Exception {
        // Waits up to 5 s for the next started intent and fails when there is none; AppRun.launch
        // then starts that screen.
        Intent intent = AppRun.awaitStartedActivity(5000);
        assertNotNull("no screen was started", intent);
        return AppRun.launch(intent);
    }

    private static String nextStarted() throws Exception {
        Intent intent = AppRun.awaitStartedActivity(5000);
        // Null when nothing was started within 5 s, so callers can compare the class name
        // directly.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void clearStarted() {
        // Each getNextStartedActivity call takes one intent off the queue, so the empty loop runs
        // until the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The page the WebView loaded, fetched from the server as the WebView would. */
    static String loadedPage(WebView webView) throws Exception {
        // Robolectric's WebView records the URL but loads nothing, so the page is fetched again
        // here. It must answer 200, and it is read in 4 KB chunks and decoded as UTF-8.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull("the WebView loaded nothing", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Makes the call "android.method(args)" the page holds on the object the page reaches as "android". */
    private static void callFromPage(WebView webView, String page, String method) throws Exception {
        // Finds the first "android.method(...)" in the page and captures the text up to the first
        // closing parenthesis. "android.onRecharge()" calls the method with no argument, and
        // "android.x(3)" calls it with the int 3. Only an empty argument or one integer is
        // handled.
        Matcher call = Pattern.compile("android\\." + method + "\\(([^)]*)\\)").matcher(page);
        assertTrue("the page makes no call to " + method, call.find());
        // The shadow WebView keeps each JavaScript interface by the name it was added under, here
        // "android".
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        for (Method each : bridge.getClass().getMethods()) {
            // The first public method with the name is called, whatever its parameters.
            if (each.getName().equals(method)) {
                String args = call.group(1).trim();
                if (args.isEmpty()) {
                    each.invoke(bridge);
                } else {
                    each.invoke(bridge, Integer.parseInt(args));
                }
                return;
            }
        }
        throw new AssertionError("the bridge has no " + method);
    }

    // ---- recharge by amount ----

    /** The amount chooser as ImiSdkClient.openChooseAmount starts it. */
    private static Intent chooseAmountIntent(String roomId) {
        Intent intent = new Intent();
        // Built with an explicit component in the app's package rather than the class, as the SDK
        // call builds it.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(),
                IvpChooseAmountActivity.class.getName()));
        intent.putExtra("roomId", roomId);
        return intent;
    }

    private static PayHandlers.Order lastOrder() {
        // Returns whatever order the map's iteration yields last, which the tests read as the
        // newest; null when there are none.
        PayHandlers.Order last = null;
        for (PayHandlers.Order order : server.pay.orders.values()) {
            last = order;
        }
        return last;
    }

    private static int ordersOf(State.Account account) {
        // Counts only this account's orders, so orders left by other tests do not change the
        // result.
        int count = 0;
        for (PayHandlers.Order order : server.pay.orders.values()) {
            if (order.uid == account.uid) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void rechargeByAmountCreatesOrderAndOnlyAPaidAnswerIsRecorded() throws Exception {
        State.Account account = loggedIn("Payer");
        // An empty room id opens the chooser outside any room.
        Activity chooser = Robolectric.buildActivity(IvpChooseAmountActivity.class, chooseAmountIntent("")).setup().get();
        AppRun.idle(1500);
        // A new account with no recharge must show the 10 it still lacks for VIP 1.
        assertEquals("Recharge 10 more to reach VIP 1", text(chooser, R.id.tv_pay_for_vip));

        // 100 yuan is preselected; the stand-in pay answers unpaid.
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        AppRun.idle(1500);
        assertEquals(1, ordersOf(account));
        // The preselected 100 yuan must be sent as 100 × 100 = 10000 fen.
        assertEquals(10000, lastOrder().amountFen);
        assertEquals("Recharge failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // An unpaid answer must leave the screen open, the local recharge flag at 0 and the
        // balance on the server untouched.
        assertEquals(0, CommonDataManager.getUserInfo(chooser).hasRecharged);
        assertEquals(0, account.balance);

        // Paid only for this second attempt; finally puts back the unpaid answer, so a failed
        // assertion can't make later tests pay.
        HuaweiPay.setTestReturnCode(PayResultInfo.PAID);
        try {
            // The 50 tile is chosen before paying, so the second order must be 5000 fen.
            chooser.findViewById(R.id.rl_pay_50).performClick();
            chooser.findViewById(R.id.btn_charge_immediate).performClick();
            AppRun.idle(1500);
        } finally {
            HuaweiPay.setTestReturnCode(PayResultInfo.UNPAID);
        }
        assertEquals(2, ordersOf(account));
        assertEquals(5000, lastOrder().amountFen);
        assertEquals("Recharge successful.", ShadowToast.getTextOfLatestToast());
        // A paid answer must close the chooser with RESULT_OK and set the local hasRecharged flag
        // to 1.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(1, CommonDataManager.getUserInfo(chooser).hasRecharged);
        // The server is never told of the payment: nothing is credited there.
        assertEquals(0, account.balance);
        for (PayHandlers.Order order : server.pay.orders.values()) {
            assertFalse(order.paid);
        }
    }

    @Test
    public void amountRulesKeepTheMinimumAndSendFen() throws Exception {
        State.Account account = loggedIn("Chooser");
        Activity chooser = Robolectric.buildActivity(IvpChooseAmountActivity.class, chooseAmountIntent("")).setup().get();
        AppRun.idle(500);
        EditText money = (EditText) chooser.findViewById(R.id.et_money);

        // Picking the typed-amount row with the field empty must give the choose-or-enter toast.
        chooser.findViewById(R.id.rl_pay_edit).performClick();
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        assertEquals("Please choose or enter an amount.", ShadowToast.getTextOfLatestToast());
        // 9 is below the minimum, so it must be refused on the device; the idle that follows lets
        // any request land before the order count of 0 is checked.
        money.setText("9");
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        assertEquals("The amount is too small.", ShadowToast.getTextOfLatestToast());
        AppRun.idle(500);
        assertEquals(0, ordersOf(account));

        // A typed 25 and then the 10 tile must reach the server as 2500 and 1000 fen, in that
        // order.
        money.setText("25");
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        AppRun.idle(1000);
        chooser.findViewById(R.id.rl_pay_10).performClick();
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        AppRun.idle(1000);
        StringBuilder amounts = new StringBuilder();
        for (PayHandlers.Order order : server.pay.orders.values()) {
            if (order.uid == account.uid) {
                amounts.append(order.amountFen).append(' ');
            }
        }
        // One amount per order, in the map's order, each followed by a space.
        assertEquals("2500 1000 ", amounts.toString());
    }

    @Test
    public void anExpiredSessionSendsTheRechargeToLogin() throws Exception {
        State.Account account = loggedIn("Stale");
        Activity chooser = Robolectric.buildActivity(IvpChooseAmountActivity.class, chooseAmountIntent("")).setup().get();
        AppRun.idle(500);
        clearStarted();
        // The new session makes the one the app saved stale. The click must create no order, start
        // the login screen and finish the chooser with result code 101.
        server.state().openSession(account); // logged in elsewhere since
        chooser.findViewById(R.id.btn_charge_immediate).performClick();
        AppRun.idle(1000);
        assertEquals(0, ordersOf(account));
        assertEquals(IvpLoginActivity.class.getName(), nextStarted());
        assertTrue(chooser.isFinishing());
        assertEquals(101, shadowOf(chooser).getResultCode());
    }

    // ---- first charge, VIP packages and new-noble tasks ----

    /** The first-charge screen as ImiPayHelper starts it for a user who never recharged on this device. */
    private static Activity firstCharge() throws Exception {
        Intent intent = new Intent();
        // An empty room id, as for the chooser; the screen then gets 1.5 s to load its packs.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), IvpFirstChargeActivity.class.getName()));
        intent.putExtra("roomId", "");
        Activity activity = Robolectric.buildActivity(IvpFirstChargeActivity.class, intent).setup().get();
        AppRun.idle(1500);
        return activity;
    }

    private static ListView packList(Activity activity, int page, int listId) throws Exception {
        ((ViewPager) activity.findViewById(R.id.first_charge_viewpager)).setCurrentItem(page);
        AppRun.idle(300);
        return (ListView) activity.findViewById(listId);
    }

    @Test
    public void firstChargeAndVipPackagesAreClaimedAndBought() throws Exception {
        State.Account account = loggedIn("Vip");
        // VIP 3 with 1000 gold, and 60 yuan of past recharge on the server, which reaches the
        // first-charge tier claimed below.
        account.vip = 3;
        account.balance = 1000; // gold the account already holds
        server.pay.pastRecharge(account.uid, 60);
        Activity activity = firstCharge();

        // First-charge pack (1102): the 60-yuan tier is claimable once.
        TextView gain = (TextView) activity.findViewById(R.id.gain_gift_pkg_btn);
        assertTrue(gain.isEnabled());
        gain.performClick();
        AppRun.idle(1000);
        assertTrue(server.pay.payer(account.uid).firstPackClaimed);
        assertFalse(gain.isEnabled());

        // VIP upgrade packs (2201): row 1 is VIP 3.
        ListView upgrades = packList(activity, 1, R.id.first_charge_tab_two_list_view);
        // In the upgrade list, row 0 is VIP 2 and row 1 is VIP 3.
        View vip3 = row(upgrades, 1);
        assertEquals("VIP3", text(vip3, R.id.item_title_tv));
        vip3.findViewById(R.id.gain_gift_pkg_item_btn).performClick();
        AppRun.idle(1000);
        assertTrue(server.pay.payer(account.uid).upgradeClaimed.contains(3));
        // The row is built again from the adapter, so the button shows the state after the claim.
        assertFalse(row(upgrades, 1).findViewById(R.id.gain_gift_pkg_item_btn).isEnabled());

        // VIP packs (2202): the VIP 2 pack costs 30 yuan in gold.
        ListView packs = packList(activity, 2, R.id.first_charge_tab_three_list_view);
        row(packs, 1).findViewById(R.id.gain_gift_pkg_item_btn).performClick();
        AppRun.idle(1000);
        // The price is taken in gold, at PayHandlers.GOLD_PER_YUAN gold for each of the 30 yuan.
        assertEquals(1000 - 30 * PayHandlers.GOLD_PER_YUAN, account.balance);
        assertFalse(row(packs, 1).findViewById(R.id.gain_gift_pkg_item_btn).isEnabled());
    }

    @Test
    public void packGatesFollowTheVipLevelAndTheRecharge() throws Exception {
        State.Account account = loggedIn("Lapsed");
        // VIP 2 with gold but no past recharge.
        account.vip = 2;
        account.balance = 1000;
        Activity activity = firstCharge();

        // No recharge yet: the first-charge pack can't be claimed.
        TextView gain = (TextView) activity.findViewById(R.id.gain_gift_pkg_btn);
        assertFalse(gain.isEnabled());
        // With no recharge, the first-charge button must be disabled and read "Not reached".
        assertEquals("Not reached", gain.getText().toString());

        ListView upgrades = packList(activity, 1, R.id.first_charge_tab_two_list_view);
        assertTrue(row(upgrades, 0).findViewById(R.id.gain_gift_pkg_item_btn).isEnabled()); // VIP 2
        assertFalse(row(upgrades, 1).findViewById(R.id.gain_gift_pkg_item_btn).isEnabled()); // VIP 3

        // VIP 2 not kept this month: its pack shows the keep-your-level hint and sends nothing.
        ListView packs = packList(activity, 2, R.id.first_charge_tab_three_list_view);
        View vip2 = row(packs, 1);
        // The button is enabled, yet the click must be refused on the device with the
        // keep-your-level toast and leave the balance at 1000.
        assertTrue(vip2.findViewById(R.id.gain_gift_pkg_item_btn).isEnabled());
        vip2.findViewById(R.id.gain_gift_pkg_item_btn).performClick();
        AppRun.idle(500);
        assertEquals("Keep your VIP level to claim this pack.", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, account.balance);
        assertFalse(row(packs, 2).findViewById(R.id.gain_gift_pkg_item_btn).isEnabled()); // VIP 3
        activity.finish();
        // Once the screen is finished, the shakeVipPkg preference must read true; the false passed
        // in is only the default for an unwritten key.
        assertTrue(PreferenceHelper.getBoolean3("shakeVipPkg", false, activity));
    }

    /** As the live room opens it. */
    private static Activity newNoble() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpNewNobleActivity.class);
        Activity activity = Robolectric.buildActivity(IvpNewNobleActivity.class, intent).setup().get();
        AppRun.idle(1500);
        return activity;
    }

    @Test
    public void newNobleTasksAreClaimed() throws Exception {
        State.Account account = loggedIn("Noble");
        account.mobileNo = "13800000000";
        // A bound number and 10 yuan of past recharge. The bind button must then be disabled and
        // task 3 disabled while the account is below VIP 1.
        server.pay.pastRecharge(account.uid, 10);
        Activity activity = newNoble();
        assertEquals("First recharge", text(activity, R.id.tv_task1_taskName));
        assertFalse(activity.findViewById(R.id.btn_bind).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_task3).isEnabled()); // not VIP 1

        activity.findViewById(R.id.btn_task1).performClick();
        AppRun.idle(1000);
        activity.findViewById(R.id.btn_task2).performClick();
        AppRun.idle(1000);
        assertTrue(server.pay.payer(account.uid).nobleClaimed.contains(1));
        assertTrue(server.pay.payer(account.uid).nobleClaimed.contains(2));
        assertFalse(activity.findViewById(R.id.btn_task1).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_task2).isEnabled());
        // Once both tasks are claimed, their buttons must be disabled and carry the same text.
        assertEquals(text(activity, R.id.btn_task1), text(activity, R.id.btn_task2));
    }

    @Test
    public void newNobleTasksLinkToRechargeAndBinding() throws Exception {
        // A new account with no recharge and no number. Task 1 must lead to the chooser, the bind
        // button to the bind screen (checked by class name), and task 2 must stay disabled.
        loggedIn("Newcomer");
        Activity activity = newNoble();
        clearStarted();
        activity.findViewById(R.id.btn_task1).performClick();
        assertEquals(IvpChooseAmountActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.btn_bind).performClick();
        assertEquals("com.welvidor.natives.ivp.IvpBindMobileActivity", nextStarted());
        assertFalse(activity.findViewById(R.id.btn_task2).isEnabled());
    }

    // ---- web pages ----

    @Test
    public void mallPageLoadsFromTheServerAndItsCallsReachTheApp() throws Exception {
        State.Account account = loggedIn("Shopper");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpMallActivity.class);
        // Classify "2" must come out as the URL's tab=2, and an empty room id marks a visit from
        // outside any room.
        intent.putExtra(IvpMallActivity.CLASSIFY, "2");
        intent.putExtra(IvpMallActivity.ROOM_ID, "");
        Activity mall = Robolectric.buildActivity(IvpMallActivity.class, intent).setup().get();
        WebView webView = (WebView) mall.findViewById(R.id.pbWebView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL must carry the user id and the session id.
        assertTrue(url, url.startsWith(StandInApplication.baseUrl + "mall/index?userId=" + account.uid
                + "&sessionId=" + account.sessionId));
        assertTrue(url, url.endsWith("&tab=2"));
        String page = loadedPage(webView);
        // The server's page shows the account's name and its gold of 0.
        assertTrue(page, page.contains("Shopper: 0 gold"));
        clearStarted();

        callFromPage(webView, page, "onRecharge");
        // This account never recharged, so recharging must open the first-charge screen.
        assertEquals(IvpFirstChargeActivity.class.getName(), nextStarted()); // never recharged
        callFromPage(webView, page, "onEnterUserInfo");
        Intent profile = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(account.uid, profile.getIntExtra("uid", 0));
    }

    @Test
    public void mallPageFromARoomLeadsBackAndAStaleSessionAsksForLogin() throws Exception {
        State.Account account = loggedIn("Visitor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpMallActivity.class);
        intent.putExtra(IvpMallActivity.CLASSIFY, "1");
        // With a room id, the page must offer no recharge call, and its enter-room call must open
        // that room.
        intent.putExtra(IvpMallActivity.ROOM_ID, "8801");
        Activity mall = Robolectric.buildActivity(IvpMallActivity.class, intent).setup().get();
        WebView webView = (WebView) mall.findViewById(R.id.pbWebView);
        // The session is replaced after the URL is built and before the page is fetched, so the
        // server answers the old session and the page's login call must open the login screen.
        server.state().openSession(account); // logged in elsewhere since
        String page = loadedPage(webView);
        assertFalse(page.contains("onRecharge"));
        clearStarted();
        callFromPage(webView, page, "onEnterRoom");
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(RoomLayoutInitActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("8801", room.getStringExtra("roomId"));
        callFromPage(webView, page, "onLogin");
        assertEquals(IvpLoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void foundOffersTheNobleAuthenticationWhosePageCompletesIt() throws Exception {
        State.Account account = loggedIn("Noble");
        // The noble entry on the found tab must show for an account with bigCustomerReg set to 1.
        account.bigCustomerReg = 1;
        // This class has no per-test teardown, so the main screen's controllers are kept here and
        // destroyed at the end.
        List<ActivityController<?>> started = new ArrayList<>();
        Activity main = MainPageJobsTest.startMain(started, account);
        main.findViewById(R.id.tab_found).performClick();
        AppRun.idle(500);
        View entry = main.findViewById(R.id.find_module_item_aristocrat_auth);
        assertTrue(entry.isShown());
        clearStarted();
        entry.performClick();
        Activity web = next();
        assertTrue(web instanceof IvpWebViewActivity);
        WebView webView = (WebView) web.findViewById(R.id.pbWebView);
        String page = loadedPage(webView);
        // The page's completion call must set the local aristocrat flag to 0 and close the web
        // screen.
        callFromPage(webView, page, "onCompleteAuth");
        assertEquals(0, CommonDataManager.getAristocratAuth(web));
        assertTrue(web.isFinishing());
        MainPageJobsTest.destroy(started);
    }

    // ---- live shopping and recommended goods ----

    @Test
    public void liveShoppingListsHostsAndOpensARoom() throws Exception {
        loggedIn("Buyer");
        State.Account host = server.state().addAccount("seller@example.com", "secret1", "Seller");
        RoomHandlers.Room phoneRoom = server.rooms.openRoom(host);
        // Lists the seller's room in live shopping with 12 watching; the list must show that
        // number.
        server.pay.addShoppingHost(phoneRoom, true, 12);
        Activity activity = Robolectric.buildActivity(IvpLiveShoppingActivity.class).setup().get();
        AppRun.idle(1500);
        // The RecyclerView creates rows only once the window is laid out.
        layout(activity);
        View item = item((RecyclerView) activity.findViewById(R.id.recycler), R.id.tv_host_name);
        assertNotNull("no host is listed", item);
        assertEquals("Seller", text(item, R.id.tv_host_name));
        assertEquals("12", text(item, R.id.tv_num_watching));
        clearStarted();
        item.performClick();
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(phoneRoom.roomId, room.getStringExtra("roomId"));
        // Come from the shop, the room shows the trolley to the recommended goods.
        Activity shown = AppRun.launch(room);
        assertTrue(shown.findViewById(R.id.iv_shopping_trolley).isShown());
        shown.finish();
    }

    @Test
    public void recommendedGoodsOpenTheirShopPage() throws Exception {
        loggedIn("Browser");
        // The price is passed as the string "12.5".
        PayHandlers.Goods goods = server.pay.addGoods("Tea set", "12.5");
        // As the live room starts it, by class name.
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.welvidor.natives.ivp.RecommendGoodsActivity");
        Activity activity = Robolectric.buildActivity(RecommendGoodsActivity.class, intent).setup().get();
        AppRun.idle(1500);
        layout(activity);
        View item = item((RecyclerView) activity.findViewById(R.id.goods_list), R.id.tv_goods_name);
        assertNotNull("no goods are listed", item);
        assertEquals("Tea set", text(item, R.id.tv_goods_name));
        assertEquals("\uffe512.5", text(item, R.id.tv_goods_price));
        clearStarted();
        item.findViewById(R.id.btn_goods_buy).performClick();
        Activity shop = next();
        assertTrue(shop instanceof IvpTaoBaoWebViewActivity);
        WebView webView = (WebView) shop.findViewById(R.id.pbWebView);
        // The buy button must open the shop screen at the server's sale URL for the goods, and the
        // click must be counted once the reply has landed.
        assertEquals(server.pay.saleUrl(goods), shadowOf(webView).getLastLoadedUrl());
        assertTrue(loadedPage(webView).contains("<h1>Tea set</h1>"));
        AppRun.idle(1000);
        assertEquals(1, goods.clicks);
    }

    @Test
    public void shopPagesFollowOnlyWebLinks() throws Exception {
        loggedIn("Browser");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpTaoBaoWebViewActivity.class);
        intent.putExtra("actUrl", StandInApplication.baseUrl + "shop/goods?id=1");
        Activity shop = Robolectric.buildActivity(IvpTaoBaoWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) shop.findViewById(R.id.pbWebView);
        // The shop's WebView client must let the https link load in the page (false) and take over
        // the link with the other scheme (true).
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/item?id=1"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "taobao://item?id=1"));
    }

    // ---- family ----

    /** A family whose owner is not the test's user. */
    private static FamilyHandlers.Family family(String name) {
        accounts++;
        // A new owner account, with an address made unique by the shared counter. The tag is the
        // first three letters of the name, so "Night Owls" gives "Nig"; a name shorter than three
        // characters would throw.
        State.Account owner = server.state().addAccount("owner" + accounts + "@example.com", "secret1", name + " Owner");
        return server.family.addFamily(name, name.substring(0, 3), owner);
    }

    /** The family home as IvpFamilyHomeActivity.start opens it. */
    private static Activity familyHome(FamilyHandlers.Family family) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFamilyHomeActivity.class);
        // The family id goes in through a Bundle, as the family home's own start puts it.
        Bundle extras = new Bundle();
        extras.putInt("familyId", family.id);
        intent.putExtras(extras);
        Activity home = Robolectric.buildActivity(IvpFamilyHomeActivity.class, intent).setup().get();
        AppRun.idle(1500);
        return home;
    }

    @Test
    public void familyHomeAppliesAnswersAnInviteAndChecksIn() throws Exception {
        FamilyHandlers.Family family = family("Night Owls");
        State.Account user = loggedIn("Joiner");
        // A pending invite as "emcee", plus VIP status in a second family so the my-families
        // dialog has two rows.
        family.invites.put(user.uid, new LinkedHashSet<>(Arrays.asList("emcee")));
        family("Late Larks").vips.add(user.uid);
        Activity home = familyHome(family);
        assertEquals("Night Owls", text(home, R.id.family_home_name));
        assertEquals("Apply to join", text(home, R.id.family_home_action_button));

        // On a non-member, the action button first applies. The invite banner must then offer to
        // join as a host, and accepting must make the user a member and an emcee.
        home.findViewById(R.id.family_home_action_button).performClick();
        AppRun.idle(1000);
        assertEquals("Application sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(family.applicants.contains(user.uid));

        assertEquals(View.VISIBLE, home.findViewById(R.id.invite_layout).getVisibility());
        assertEquals("The family Night Owls invites you to join as a host.", text(home, R.id.invite_msg_tv));
        home.findViewById(R.id.accept).performClick();
        AppRun.idle(1500);
        assertEquals("Accepted", ShadowToast.getTextOfLatestToast());
        assertTrue(family.members.contains(user.uid));
        assertTrue(family.emcees.contains(user.uid));
        assertEquals("Check in", text(home, R.id.family_home_action_button));

        // For a member, the same button checks in, and the server must record today's date.
        home.findViewById(R.id.family_home_action_button).performClick();
        AppRun.idle(1000);
        assertEquals(LocalDate.now(), family.lastCheckIn.get(user.uid));
        assertEquals("Checked in", text(home, R.id.family_home_action_button));

        // My families (2142): the user's own family heads the list, then those the user is a VIP of.
        shadowOf(home).clickMenuItem(R.id.family_home_my_family);
        // The menu item must open a dialog that lists the own family first, then the VIP family,
        // by their three-letter tags.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView mine = (ListView) dialog.findViewById(R.id.dlg_my_family_listview);
        assertEquals(2, mine.getAdapter().getCount());
        assertEquals("Nig", text(row(mine, 0), R.id.family_badge_name_tv));
        assertEquals("Lat", text(row(mine, 1), R.id.family_badge_name_tv));
    }

    @Test
    public void checkInAndApplyingAreRefusedWhereTheRulesSaySo() throws Exception {
        FamilyHandlers.Family mine = family("Early Birds");
        FamilyHandlers.Family other = family("Late Larks");
        State.Account user = loggedIn("Member");
        mine.members.add(user.uid);
        // A check-in dated today makes the user's next press be refused.
        mine.lastCheckIn.put(user.uid, LocalDate.now());
        Activity home = familyHome(mine);
        home.findViewById(R.id.family_home_action_button).performClick();
        // Asserted without idling: the refusal must come from the state the home screen already
        // loaded.
        assertEquals("You have already checked in today.", ShadowToast.getTextOfLatestToast());

        // A member of one family can't apply to another.
        Activity otherHome = familyHome(other);
        otherHome.findViewById(R.id.family_home_action_button).performClick();
        // Here the refusal comes back from the server after idling, and the user must not be added
        // as an applicant.
        AppRun.idle(1000);
        assertEquals("You are already in a family.", ShadowToast.getTextOfLatestToast());
        assertFalse(other.applicants.contains(user.uid));
    }

    @Test
    public void familyDetailShowsTheMembersAndAMemberLeaves() throws Exception {
        FamilyHandlers.Family family = family("Quiet Foxes");
        State.Account user = loggedIn("Leaver");
        family.members.add(user.uid);
        Activity home = familyHome(family);
        clearStarted();
        home.findViewById(R.id.family_header_layout).performClick();
        Intent intent = AppRun.awaitStartedActivity(2000);
        // The header click must start the detail screen marked as a member's, and that intent is
        // used to build it.
        assertTrue(intent.getBooleanExtra("isMember", false));
        Activity detail = Robolectric.buildActivity(IvpFamilyDetailInfoActivity.class, intent).setup().get();
        AppRun.idle(1500);
        assertEquals("Quiet Foxes", text(detail, R.id.family_home_name));
        assertEquals("Badge members (1)", text(detail, R.id.family_badge_members_title_tv));

        // The exit menu item shows a popup. Its content view is clicked, then the confirm dialog's
        // OK. The detail screen must then return RESULT_OK with exit_family_result set.
        shadowOf(detail).clickMenuItem(R.id.exit_family);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.family_ok_btn).performClick();
        AppRun.idle(1000);
        assertEquals("You left the family.", ShadowToast.getTextOfLatestToast());
        assertFalse(family.members.contains(user.uid));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("exit_family_result", false));
    }

    @Test
    public void familyMallSellsForGoldAndDonationsComeFromTheBag() throws Exception {
        FamilyHandlers.Family family = family("Gold Diggers");
        State.Account user = loggedIn("Donor");
        family.members.add(user.uid);
        // Starts with 300 gold, so after one 50-gold deed the balance is 250.
        user.balance = 300; // gold the account already holds
        Activity home = familyHome(family);

        // Mall (2149, 2150): one land deed for 50 gold, after the confirm dialog.
        clearStarted();
        shadowOf(home).clickMenuItem(R.id.family_home_mall);
        Activity mall = next();
        assertTrue(mall instanceof IvpFamilyMallActivity);
        AppRun.idle(1500);
        ListView goods = (ListView) mall.findViewById(R.id.donate_goods_listView);
        // Row 1 of the mall is the land deed; it is bought only after the confirm dialog's OK.
        View landDeed = row(goods, 1);
        assertEquals("Land deed", text(landDeed, R.id.goods_title_tv));
        landDeed.findViewById(R.id.goods_buy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.family_mall_ok_btn).performClick();
        AppRun.idle(1500);
        assertEquals(250, user.balance);
        assertEquals(1, server.family.bagCount(user.uid, FamilyHandlers.LAND_DEED));
        // The text must show 5 points and 50 family gold after the single purchase.
        assertEquals("My points: 5 Family gold: 50", text(mall, R.id.remained_gold_tv));

        // Donate (2147, 2148): five land deeds at a time.
        server.family.putInBag(user.uid, FamilyHandlers.LAND_DEED, 4);
        clearStarted();
        home.findViewById(R.id.donate_log_layout).performClick();
        Activity donate = next();
        assertTrue(donate instanceof IvpFamilyDonateActivity);
        AppRun.idle(1500);
        donate.findViewById(R.id.donate_land_deed_btn).performClick();
        AppRun.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.donate_ok_btn).performClick();
        AppRun.idle(1500);
        assertEquals(0, server.family.bagCount(user.uid, FamilyHandlers.LAND_DEED));
        Adapter rows = ((ListView) donate.findViewById(R.id.donate_hostory_lv)).getAdapter();
        boolean shown = false;
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            // History rows are matched by their toString, which must carry the donor, the count
            // and the 25 points.
            if (item != null && item.toString().contains("Donor donated 5 land deed, +25 points")) {
                shown = true;
            }
        }
        assertTrue("the donation is not in the history", shown);
    }

    @Test
    public void donatingWithoutGoodsAndBuyingWithoutGoldAreRefused() throws Exception {
        FamilyHandlers.Family family = family("Empty Pockets");
        State.Account user = loggedIn("Broke");
        family.members.add(user.uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFamilyDonateActivity.class);
        intent.putExtra("familyId", family.id);
        Activity donate = Robolectric.buildActivity(IvpFamilyDonateActivity.class, intent).setup().get();
        AppRun.idle(1000);
        // Donating gold with none in the bag must give a toast, leave the dialog open and add no
        // points to the family.
        donate.findViewById(R.id.donate_gold_btn).performClick();
        AppRun.idle(1000);
        assertEquals("You have none of this item.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.donate_ok_btn));
        assertTrue(family.points.isEmpty());

        Intent mallIntent = new Intent(RuntimeEnvironment.getApplication(), IvpFamilyMallActivity.class);
        mallIntent.putExtra("familyId", family.id);
        Activity mall = Robolectric.buildActivity(IvpFamilyMallActivity.class, mallIntent).setup().get();
        AppRun.idle(1000);
        ListView goods = (ListView) mall.findViewById(R.id.donate_goods_listView);
        // Row 0 is the gold bar; with no gold, the buy must be refused and add nothing to the bag.
        row(goods, 0).findViewById(R.id.goods_buy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.family_mall_ok_btn).performClick();
        AppRun.idle(1000);
        assertEquals("Not enough gold.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.family.bagCount(user.uid, FamilyHandlers.GOLD_BAR));
    }

    @Test
    public void familyRankListsActiveFamiliesAndOpensTheirHome() throws Exception {
        // Clears every family on the server, so the board holds only this test's two.
        server.family.families.clear(); // only this test's families
        FamilyHandlers.Family active = family("Busy Bees");
        family("Sleepy Sloths");
        State.Account user = loggedIn("Ranker");
        active.members.add(user.uid);
        Activity home = familyHome(active);
        // Only this family checks in, so only it must appear on the day's board.
        home.findViewById(R.id.family_home_action_button).performClick(); // check-in: popularity
        AppRun.idle(1000);
        clearStarted();

        home.findViewById(R.id.popular_rank_layout).performClick();
        Activity rank = next();
        assertTrue(rank instanceof IvpFamilyRankListActivity);
        AppRun.idle(1500);
        ViewPager pager = (ViewPager) rank.findViewById(R.id.family_rank_pager);
        // Three pages, the first titled "Today"; child 0 of the pager is that page's list.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Today", pager.getAdapter().getPageTitle(0));
        ListView day = (ListView) pager.getChildAt(0);
        assertEquals(1, day.getAdapter().getCount());
        View first = row(day, 0);
        assertEquals("Busy Bees", text(first, R.id.name_tv));
        clearStarted();
        // An item click at position 0 must open the family's home with its id.
        day.performItemClick(first, 0, 0);
        Intent opened = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpFamilyHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(active.id, opened.getIntExtra("familyId", 0));

        // No donations yet: the battle board's pages show the empty hint.
        home.findViewById(R.id.fight_rank_layout).performClick();
        Activity fight = next();
        AppRun.idle(1500);
        ViewPager fightPager = (ViewPager) fight.findViewById(R.id.family_rank_pager);
        // With no donations, the battle board's first page must be a TextView holding the empty
        // hint.
        assertEquals("Nothing here yet.", ((TextView) fightPager.getChildAt(0)).getText().toString());
    }

    @Test
    public void familySearchFindsByNameAndShowsTheEmptyResult() throws Exception {
        FamilyHandlers.Family family = family("Silver Wolves");
        loggedIn("Seeker");
        Activity search = Robolectric.buildActivity(IvpFamilySearchActivity.class).setup().get();
        AppRun.idle(500);
        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        keyword.requestFocus();
        // Robolectric's activity keeps its own record of the focused view, which is set here as
        // well as on the view.
        shadowOf(search).setCurrentFocus(keyword); // Robolectric's activity keeps its own focus record
        keyword.setText("wolves");
        // The Enter key down runs the search, and the lower-case "wolves" must find "Silver
        // Wolves".
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(1000);
        ListView results = (ListView) search.findViewById(R.id.search_result_listView);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Silver Wolves", text(row(results, 0), R.id.family_name_tv));
        clearStarted();
        // Clicking the result must start a screen with the family's id.
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals(family.id, AppRun.awaitStartedActivity(2000).getIntExtra("familyId", 0));

        keyword.setText("no such family");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(1000);
        assertEquals(0, results.getAdapter().getCount());
        View logo = search.findViewById(R.id.iv_empty_view_logo);
        // An empty search must leave no rows and give the empty logo the drawable resource it was
        // created from.
        assertEquals(R.drawable.iv_logo_framily_false, shadowOf(logo.getBackground()).getCreatedFromResId());
    }
}
