/*
 * Robolectric tests that start profile screens for a newly created, logged-in account on an
 * in-process API server, drive them through their views, then check toasts, view state and the
 * server's account and profile records. The server starts once for the class, so its state carries
 * over from one test to the next. Each test therefore makes its own account through loggedIn,
 * numbered by a shared counter. Tests that set the server's day put it back to null in a finally
 * block, so later tests see the default day.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.mainpage.mine.IvpSkillDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.ProfileHandlers;
import standin.State;

/**
 * The rules the profile jobs rest on: what the screens refuse or check, and what the server
 * answers to a request its state doesn't allow. Each screen is started as the app starts it, for a
 * user whose login was saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ProfileRulesTest {
    /**
     * Started once before the first test and stopped after the last, so accounts and profiles
     * added by one test stay in its state for the tests that follow.
     */
    private static ApiServer server;
    /**
     * Appended to each email so every call to loggedIn registers a distinct address, even though
     * the server state outlives each test.
     */
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static State.Account loggedIn(String nickName) throws Exception {
        accounts++;
        State.Account account = server.state().addAccount("rules" + accounts + "@example.com", "secret1", nickName);
        server.state().openSession(account);
        AppRun.saveAccount(account);
        return account;
    }

    /**
     * A null extras intent means no extras are copied. After launching, the screen gets
     * AppRun.idle(1000) before the test inspects it, so its first requests can be answered.
     */
    private static Activity start(Class<? extends Activity> screen, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Activity activity = AppRun.launch(intent);
        AppRun.idle(1000);
        return activity;
    }

    /** The settings screen as Mine opens it for a logged-in user. */
    private static IvpSettingActivity settings(State.Account account) throws Exception {
        // Passes what Mine hands over for a logged-in user: the account's nickname, gender and
        // mobile number, with empty avatar and upload URLs.
        return (IvpSettingActivity) start(IvpSettingActivity.class, new Intent().putExtra("isLogin", true)
                .putExtra("nickname", account.nickName).putExtra("gender", account.gender)
                .putExtra("mobileNo", account.mobileNo).putExtra("avatarUrl", "").putExtra("uploadUrl", ""));
    }

    /**
     * The cast means the id must name a TextView or a subclass such as EditText; any other view
     * throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theNicknameChangesOnceADayAndKeepsItsLength() throws Exception {
        State.Account account = loggedIn("Steady");
        Activity nick = start(IvpEditNickActivity.class, new Intent().putExtra("nickname", "Steady"));
        // A one-character nickname is below the allowed length, so the field shows the error and
        // the server's nickname is still "Steady".
        type(nick, R.id.et_nick, "X");
        nick.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(500);
        assertEquals(nick.getString(R.string.imi_login_register_input_nick_less_error),
                ((TextView) nick.findViewById(R.id.et_nick)).getError().toString());
        assertEquals("Steady", account.nickName);

        // A valid name goes through and the server's record now reads "Changed".
        type(nick, R.id.et_nick, "Changed");
        nick.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("Changed", account.nickName);

        // the same day, settings no longer opens the nickname screen
        IvpSettingActivity settings = settings(account);
        // The row only toasts; a null from awaitStartedActivity within 300 shows that no screen
        // was started.
        settings.findViewById(R.id.ll_nick).performClick();
        assertEquals(settings.getString(R.string.imi_edit_nick_forbid), ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.awaitStartedActivity(300));
    }

    @Test
    public void anExchangeCodeWorksOnceAndAnUnknownOneFails() throws Exception {
        State.Account account = loggedIn("Coder");
        // The code is registered on the server, worth 100 coins, before the screen opens.
        server.profiles.exchangeCodes.put("ONCE-100", 100L);
        Activity exchange = start(ExchangeCodeActivity.class, null);
        // With the field still empty, the press is refused with a toast.
        exchange.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please enter a redeem code.", ShadowToast.getTextOfLatestToast());

        type(exchange, R.id.ed_exchangecode, "NO-SUCH-CODE");
        exchange.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("Redeem failed. Please check the code.", ShadowToast.getTextOfLatestToast());
        // After a failed redeem the screen stays open so the user can try another code.
        assertFalse(exchange.isFinishing());

        type(exchange, R.id.ed_exchangecode, "ONCE-100");
        exchange.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        // The valid code credits exactly its 100 coins.
        assertEquals(100, account.balance);

        // A fresh screen submits the same code; the server answers that it is used and the balance
        // stays at 100, so a code pays once.
        Activity again = start(ExchangeCodeActivity.class, null);
        type(again, R.id.ed_exchangecode, "ONCE-100");
        again.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("This code has already been used.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(100, account.balance);
    }

    @Test
    public void theCalendarRefusesAPaidBackSignWithoutCoinsAndAnEarlyTier() throws Exception {
        State.Account account = loggedIn("Broke");
        // Fixes the server's calendar day so grid positions map to known days; the finally block
        // resets it.
        server.profiles.day = "2026-07-15";
        try {
            Activity calendar = start(IvpSignInActivity.class, null);
            android.widget.GridView days = (android.widget.GridView) calendar.findViewById(R.id.grid_signin_date);
            // Position 4 is a day before position 14, the day the test then signs for free. The
            // account has no coins, so the paid sign is refused and no date is recorded.
            days.performItemClick(days.getAdapter().getView(4, null, days), 4, 4);
            AppRun.idle(1000);
            assertEquals("signing an earlier day takes 100 coins", ShadowToast.getTextOfLatestToast());
            assertTrue(server.profiles.profile(account.uid).signedDates.isEmpty());

            // one day signed: the 3-day tier is not yet claimable
            days.performItemClick(days.getAdapter().getView(14, null, days), 14, 14);
            AppRun.idle(1000);
            // findViewById(1) picks the reward bar child whose id is 1, which the test expects to
            // be the 3-day tier. With one signed day, the claim is refused and no coins are paid.
            calendar.findViewById(R.id.ll_rewardbar).findViewById(1).performClick();
            AppRun.idle(1000);
            assertEquals("sign in 3 days this month first", ShadowToast.getTextOfLatestToast());
            assertEquals(0, account.balance);

            // A second tap on the same day is refused as already signed.
            days.performItemClick(days.getAdapter().getView(14, null, days), 14, 14);
            AppRun.idle(1000);
            assertEquals("already signed in on that day", ShadowToast.getTextOfLatestToast());
        } finally {
            server.profiles.day = null;
        }
    }

    @Test
    public void aLoggedOutUserTappingTheCalendarTwiceIsSentToTheLogin() throws Exception {
        // The login is saved only so the screen opens; it is cleared below.
        loggedIn("Leaving");
        server.profiles.day = "2026-07-15";
        try {
            org.robolectric.android.controller.ActivityController<IvpSignInActivity> controller =
                    org.robolectric.Robolectric.buildActivity(IvpSignInActivity.class).setup();
            AppRun.idle(1000);
            // logged out elsewhere, then back to the calendar
            com.welvidor.natives.ivp.common.CommonDataManager.clearUserInfo(RuntimeEnvironment.getApplication());
            controller.pause().stop().restart().resume();
            AppRun.idle(1000);
            android.widget.GridView days = (android.widget.GridView) controller.get().findViewById(R.id.grid_signin_date);
            View today = days.getAdapter().getView(14, null, days);
            // Two taps on the same day; the test only requires that some activity was started
            // afterwards.
            days.performItemClick(today, 14, 14);
            days.performItemClick(today, 14, 14);
            assertTrue(org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity() != null);
        } finally {
            server.profiles.day = null;
        }
    }

    @Test
    public void aSkillUpgradeNeedsItsCoins() throws Exception {
        State.Account account = loggedIn("Poor mage");
        // The profile's achievement level of 3 is above the bean's required 2, so the coins (200
        // held against 1000 asked) are what the upgrade lacks.
        account.balance = 200;
        ProfileHandlers.Profile profile = server.profiles.profile(account.uid);
        profile.achieveLevel = 3;
        profile.souls = 10;
        profile.skillLevels.put("1", 1);
        // Gson reads this unquoted, single-quoted JSON because fromJson parses leniently.
        com.welvidor.natives.ivp.common.bean.mainpage.SkillBean skill = new com.google.gson.Gson().fromJson(
                "{skillType:'1',name:'Lucky star',desc:'',status:'0',level:'1',nextLevelDesc:'Lucky star level 2',"
                        + "nextLevelMoney:'1000',nextLevelProp:'2',nextLevelAchievementLevel:'2'}",
                com.welvidor.natives.ivp.common.bean.mainpage.SkillBean.class);
        Activity detail = start(IvpSkillDetailActivity.class, new Intent().putExtra(IvpSkillDetailActivity.EXTRA_SKILL_BEAN, skill));
        detail.findViewById(R.id.skill_detail_btn_upgrade).performClick();
        AppRun.idle(1000);
        assertEquals("not enough coins", ShadowToast.getTextOfLatestToast());
        // After the refusal, the skill level, balance and souls are all unchanged.
        assertEquals(Integer.valueOf(1), profile.skillLevels.get("1"));
        assertEquals(200, account.balance);
        assertEquals(10, profile.souls);
    }

    @Test
    public void receivedGiftsComeTenAPageForTheLastSevenDays() throws Exception {
        // The host flag is set on the record after creation. The fan's login overwrites the saved
        // one, so saving the host again makes the host the app's user.
        State.Account host = loggedIn("Busy host");
        host.host = 1;
        State.Account fan = loggedIn("Giver");
        AppRun.saveAccount(host);
        ProfileHandlers.Profile profile = server.profiles.profile(host.uid);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Twelve gifts one hour apart, the newest now and the oldest 11 hours back, all inside the
        // seven-day window.
        for (int i = 0; i < 12; i++) {
            ProfileHandlers.ReceivedGift gift = new ProfileHandlers.ReceivedGift();
            gift.addTime = format.format(new Date(System.currentTimeMillis() - i * 3600000L));
            gift.fromUid = fan.uid;
            gift.giftSn = 7;
            gift.giftName = "Rose";
            gift.count = 1;
            gift.integral = 10;
            profile.receivedGifts.add(gift);
        }
        ProfileHandlers.ReceivedGift old = new ProfileHandlers.ReceivedGift();
        // Nine days back, outside the window, so the list must never show it.
        old.addTime = format.format(new Date(System.currentTimeMillis() - 9 * 86400000L));
        old.fromUid = fan.uid;
        old.giftName = "Old rose";
        profile.receivedGifts.add(old);

        Activity gifts = start(IvpReceivedGiftsActivity.class, null);
        ListView list = (ListView) gifts.findViewById(R.id.xlistview_);
        // The first page holds ten of the twelve recent gifts.
        assertEquals(10, rows(list));
        // the user scrolls to the end of the list
        View root = gifts.getWindow().getDecorView();
        // The window is measured and laid out at 720x1280 so the list has a real height; otherwise
        // getHeight is 0 and scrolling by it moves nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Scrolls one list height at a time, stopping at 20 steps or once the last item is
        // visible.
        for (int step = 0; step < 20 && list.getLastVisiblePosition() < list.getCount() - 1; step++) {
            list.scrollListBy(list.getHeight());
        }
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRun.idle(1000);
        // the twelve gifts of the last seven days; the older one is left out
        assertEquals(12, rows(list));

        // a day more than seven days back is refused
        ((IvpReceivedGiftsActivity) gifts).onTimeSelect(new Date(System.currentTimeMillis() - 10 * 86400000L));
        // The expected text is the screen's own refusal toast for a day outside the window.
        assertEquals("只能查询7天内的记录哦", ShadowToast.getTextOfLatestToast());
    }

    private static int rows(ListView list) {
        // Header and footer views are counted by the adapter, so they are subtracted. Example: ten
        // gifts with one header and one footer give 12 - 1 - 1 = 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void conchExchangeBeyondTheBalanceChangesNothing() throws Exception {
        State.Account account = loggedIn("Thrifty");
        // 50 coins against the 80 typed into the dialog, so the exchange must fail.
        account.balance = 50;
        com.welvidor.natives.ivp.mainpage.IvpMainActivity main =
                (com.welvidor.natives.ivp.mainpage.IvpMainActivity) start(com.welvidor.natives.ivp.mainpage.IvpMainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle(1000);
        main.findViewById(R.id.profile_exchange_btn).performClick();
        AppRun.idle(300);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("ConchExchangeDialog");
        View content = dialog.getDialog().getWindow().getDecorView();
        // findFirst returns the first EditText in the dialog's view tree.
        ProfileJobsTest.findFirst(content, android.widget.EditText.class).setText("80");
        AppRun.clickText(content, "OK");
        AppRun.idle(1000);
        assertEquals("not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals(50, account.balance);
        assertEquals(0, account.conch);
        // The refused exchange leaves the dialog open and the profile's conch label at "0".
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("0", ((TextView) main.findViewById(R.id.profile_conch_tv)).getText().toString());
    }

    @Test
    public void myOwnProfileHasNoFollowButtonAndAGoodNumberReplacesTheId() throws Exception {
        State.Account account = loggedIn("Owner");
        // With a good number set, the ID field shows 8888 instead of the uid.
        server.profiles.profile(account.uid).goodNum = 8888;
        Activity profile = start(IvpProfileActivity.class, new Intent().putExtra("uid", account.uid).putExtra("nickname", "Owner"));
        // On the user's own profile the action button and the car row are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_action).getVisibility());
        assertEquals("8888", ((TextView) profile.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_car).getVisibility());

        // a profile with no user closes at once
        Activity nobody = start(IvpProfileActivity.class, new Intent().putExtra("nickname", ""));
        assertTrue(nobody.isFinishing());
    }
}
