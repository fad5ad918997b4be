/*
 * Robolectric tests that run the main screen against one ApiServer for the whole class and check
 * which lists, points, popups and screens come from the state seeded into it. Each test first
 * seeds MainPageHandlers or account state inside a block synchronized on server.state(). It then
 * starts the screens through helpers from MainPageJobsTest and waits with AppRun.idle for the
 * replies. Last, it asserts on the views, on the intents the app started and on what the server
 * recorded. The server is never reset between tests, so rooms and accounts from one test stay for
 * the next. For that reason most checks look for named hosts rather than exact lists, and the one
 * exact count is taken from mainPage.rooms().
 */
package com.welvidor.natives.ivp;

import static com.welvidor.natives.ivp.MainPageJobsTest.account;
import static com.welvidor.natives.ivp.MainPageJobsTest.clickUp;
import static com.welvidor.natives.ivp.MainPageJobsTest.fragment;
import static com.welvidor.natives.ivp.MainPageJobsTest.redPoint;
import static com.welvidor.natives.ivp.MainPageJobsTest.scrollTo;
import static com.welvidor.natives.ivp.MainPageJobsTest.start;
import static com.welvidor.natives.ivp.MainPageJobsTest.startMain;
import static com.welvidor.natives.ivp.MainPageJobsTest.startMainFromSplash;
import static com.welvidor.natives.ivp.MainPageJobsTest.textOf;
import static com.welvidor.natives.ivp.MainPageJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.util.FocusListUtils;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.found.child.IvpCertificationActivity;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.AccountHandlers;
import standin.MainPageHandlers;
import standin.State;

/**
 * The rules the main page's jobs rest on: which list each live tab asks for, the feed's mapping and
 * paging, push extras, the red points, the followed/watched popup and the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MainPageRulesTest {
    /**
     * Shared by every test; started once in startServer and stopped once in stopServer.
     */
    private static ApiServer server;
    private static MainPageHandlers mainPage;
    /**
     * Collects the controllers of the activities a test starts, so that destroyActivities can tear
     * them down; JUnit builds a new instance, and so a new list, for each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
        // The main-page handlers are kept apart so tests can seed rooms, banners and rewards and
        // read back what requests recorded.
        mainPage = server.mainPage;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void destroyActivities() {
        // Tears down each screen the test started, so the next test's screens do not run beside
        // them.
        MainPageJobsTest.destroy(started);
    }

    private static MainPageHandlers.Room host(String nickName, int roomType, boolean live, int people) {
        synchronized (server.state()) {
            MainPageHandlers.Room room = mainPage.addRoom(account(server, nickName), roomType, live, people);
            room.mediaUrl = "rtmp://localhost/live/" + room.roomId;
            return room;
        }
    }

    /** The live page at the position, its list. */
    private static RecyclerView livePage(IvpMainActivity main, int position) throws InterruptedException {
        // Turns the live pager to the page with no smooth scroll, then waits 1.5 s so the page's
        // list request can come back before its rows are read.
        Fragment live = fragment(main, "liveFragment");
        ((ViewPager) live.getView().findViewById(R.id.live_view_pager)).setCurrentItem(position, false);
        AppRun.idle(1500);
        // FragmentStatePagerAdapter keeps its pages in its own list; it hands back the shown one.
        ViewPager pager = (ViewPager) live.getView().findViewById(R.id.live_view_pager);
        // For a page it already holds, the adapter's instantiateItem hands back that fragment
        // rather than making a new one; finishUpdate commits any transaction the call opened.
        Object page = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return (RecyclerView) ((Fragment) page).getView().findViewById(R.id.recyclerview);
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View list) throws InterruptedException {
        // Every event shares the down time. The finger goes down at y=20, moves from 40 to 400 in
        // 20-pixel steps (19 moves, each timed y ms after the down), and lifts at 400, a 380-pixel
        // drag.
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 420, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void eachLiveTabAsksForItsOwnList() throws Exception {
        // The web host has roomType 1 and the others 9; by the assertions below, only type 9 rooms
        // reach the featured cards.
        MainPageHandlers.Room web = host("Web Wan", 1, true, 90);
        MainPageHandlers.Room phone = host("Phone Pia", 9, true, 80);
        // Tagged Tom is resting, with no viewers, yet must still show on hot and on the second
        // tab.
        MainPageHandlers.Room tagged = host("Tagged Tom", 9, false, 0);
        synchronized (server.state()) {
            // Tab 1 holds only this room, so the second tab's list is expected to have Tagged Tom
            // and not Web Wan.
            tagged.tabs.add(1);
        }
        IvpMainActivity main = startMain(started, account(server, "Viewer"));

        // Hot (2339, tab -1) holds every host; the second tab (2340) only tab 1's.
        RecyclerView hot = livePage(main, 1);
        assertNotNull(scrollTo(hot, "Web Wan"));
        assertNotNull(scrollTo(hot, "Tagged Tom"));
        RecyclerView tab1 = livePage(main, 2);
        assertNotNull(scrollTo(tab1, "Tagged Tom"));
        // A null from scrollTo is read as the host never appearing anywhere in the list.
        assertNull(scrollTo(tab1, "Web Wan"));
        // Featured (2338) shows the phone rooms as cards.
        RecyclerView featured = livePage(main, 3);
        assertNotNull(scrollTo(featured, "Phone Pia"));
        assertNull(scrollTo(featured, "Web Wan"));

        // The tab picker switches the pager to the tab tapped.
        View live = fragment(main, "liveFragment").getView();
        live.findViewById(R.id.iv_live_tabs).performClick();
        AppRun.idle(300);
        // Robolectric's shadow application records the last popup shown; the tab picker is
        // expected to be it.
        PopupWindow picker = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // Takes the row for entry 1 of the live tab names. The click goes to the text's parent,
        // the row itself, and it should move the pager to item 1 and close the picker.
        View item = withText(picker.getContentView(), main.getResources().getStringArray(R.array.imi_main_page_live)[1]);
        ((View) item.getParent()).performClick();
        assertEquals(1, ((ViewPager) live.findViewById(R.id.live_view_pager)).getCurrentItem());
        assertFalse(picker.isShowing());
    }

    @Test
    public void feedPagesTwentyAtATimeRefreshesAndCountsRecommendedTaps() throws Exception {
        List<MainPageHandlers.Room> hosts = new ArrayList<>();
        // The test adds 21 hosts, with viewer counts 500 down to 480. At twenty a page, the
        // assertions below rely on Feed 00 to Feed 19 filling the first page and Feed 20 falling
        // on the second.
        for (int i = 0; i < 21; i++) {
            hosts.add(host(String.format("Feed %02d", i), 9, true, 500 - i));
        }
        synchronized (server.state()) {
            // A type 1 banner gives the feed its banner row, which is clicked at the end.
            MainPageHandlers.Banner ad = new MainPageHandlers.Banner();
            ad.type = 1;
            ad.name = "Spring show";
            ad.url = "http://localhost/spring";
            mainPage.banners.add(ad);
        }
        IvpMainActivity main = startMain(started, account(server, "Viewer"));
        RecyclerView feed = livePage(main, 0);

        // Page by page every host comes once: the banner, the first three hosts on one row, the
        // others as tiles; at the end the load-more row goes (the list also holds the pull header).
        View last = scrollTo(feed, "Feed 20");
        assertNotNull(last);
        // Scrolling for a name that no row holds runs the list to its end, so every page loads and
        // the load-more row is dropped.
        scrollTo(feed, "no such host");
        // The expected count is one banner row, one row for the first three hosts, one tile for
        // each other room and the pull header. With only these 21 rooms on the server that is 1 +
        // 1 + 18 + 1 = 21; rooms left by earlier tests raise it one for one.
        assertEquals(1 + 1 + (mainPage.rooms().size() - 3) + 1, feed.getAdapter().getItemCount());

        // The first page's tiles are marked recommended, so a tap on one also reports it (2359);
        // later pages' tiles are not.
        clickUp(last, R.id.parent);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), AppRun.awaitStartedActivity(2000).getComponent().getClassName());
        clickUp(scrollTo(feed, "Feed 10"), R.id.parent);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), AppRun.awaitStartedActivity(2000).getComponent().getClassName());
        // Waits so the recommended-tap report has reached the server before the counts are read.
        AppRun.idle(500);
        assertEquals(0, hosts.get(20).dgRecommendClicks);
        assertEquals(1, hosts.get(10).dgRecommendClicks);

        // Pulling down at the top reloads the first page: a host who went live meanwhile leads it.
        synchronized (server.state()) {
            // host() takes the same lock again, which Java's reentrant monitors allow. A count of
            // 100000 puts the new host above every other.
            host("Fresh Fay", 9, true, 100000);
        }
        // The pull only reloads from the top, so the list is scrolled back first and given time to
        // settle.
        feed.scrollToPosition(0);
        AppRun.idle(500);
        pullDown(feed);
        AppRun.idle(1500);
        // withText searches only the rows laid out, so the new host must be among those shown at
        // the top.
        assertNotNull(withText(feed, "Fresh Fay"));

        // The ad banner opens its page.
        View banner = feed.findViewById(R.id.convenientBanner);
        List<android.widget.ImageView> images = new ArrayList<>();
        // Gathers every ImageView under the banner widget; the first stands for the ad.
        AppRun.collect(banner, android.widget.ImageView.class, images);
        images.get(0).performClick();
        Intent page = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpWebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void aFeedOfFewerThanThreeHostsShowsThemAsTiles() throws Exception {
        java.util.Map<String, standin.RoomHandlers.Room> earlier;
        synchronized (server.state()) {
            // Keeps a copy of the rooms in their order, then empties the map so the feed holds
            // only the two hosts added next.
            earlier = new java.util.LinkedHashMap<>(server.rooms.rooms);
            server.rooms.rooms.clear();
        }
        try {
            // host() takes the lock itself, so it runs outside the synchronized block.
            host("Solo Sam", 9, true, 50);
            host("Duo Dee", 9, true, 40);
            IvpMainActivity main = startMain(started, account(server, "Viewer"));
            RecyclerView feed = livePage(main, 0);
            assertNotNull(scrollTo(feed, "Solo Sam"));
            assertNotNull(scrollTo(feed, "Duo Dee"));
        } finally {
            synchronized (server.state()) {
                // putAll brings the saved rooms back beside the two added here, even when an
                // assertion failed.
                server.rooms.rooms.putAll(earlier);
            }
        }
    }

    @Test
    public void pushedRoomOpensThePhoneRoomAndPushedPageOpensThePage() throws Exception {
        MainPageHandlers.Room room = host("Pushed Pat", 9, true, 10);
        // A saved account lets the splash go on to the main screen, which then acts on the extras.
        AppRun.saveAccount(account(server, "Viewer"));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IvpSplashActivity.class);
        // The splash gets the push's extras (room id, host uid and media URL), and the room screen
        // must receive the same room id and host uid.
        push.putExtra("roomId", room.roomId);
        push.putExtra("hostId", room.host.uid);
        push.putExtra("mediaUrl", room.mediaUrl);
        startMainFromSplash(started, push);
        Intent opened = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(room.roomId, opened.getStringExtra("roomId"));
        assertEquals(room.host.uid, opened.getIntExtra("hostId", 0));
        // Closes the first run's screens before the second push starts a new one.
        MainPageJobsTest.destroy(started);

        Intent act = new Intent(RuntimeEnvironment.getApplication(), IvpSplashActivity.class);
        // With actUrl and title in place of room extras, the web page opens, and it must get the
        // same actUrl.
        act.putExtra("actUrl", "http://localhost/act");
        act.putExtra("title", "Act");
        startMainFromSplash(started, act);
        Intent page = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/act", page.getStringExtra("actUrl"));
    }

    @Test
    public void mineRedPointShowsAWaitingRewardOnlyForSmsAccounts() throws Exception {
        State.Account sms = account(server, "Sms user");
        State.Account plain = account(server, "Plain user");
        synchronized (server.state()) {
            // Both accounts have a reward waiting, so only the way each logged in decides whether
            // the point shows.
            mainPage.achievementRewardWaiting.add(sms.uid);
            mainPage.achievementRewardWaiting.add(plain.uid);
        }
        // An SMS login leaves account type 3 and no password; the achievement status (2358) drives
        // the point.
        CommonDataManager.saveUserInfo(RuntimeEnvironment.getApplication(),
                new org.json.JSONObject(AccountHandlers.userReply(sms).toString()), sms.email, "", "", 3);
        // Started through the splash so the app reads the user info saved just above.
        IvpMainActivity main = startMainFromSplash(started, new Intent(RuntimeEnvironment.getApplication(), IvpSplashActivity.class));
        assertTrue(redPoint(main, R.id.tab_mine));
        MainPageJobsTest.destroy(started);

        // A password login (type 1) never asks for it.
        IvpMainActivity other = startMain(started, plain);
        assertFalse(redPoint(other, R.id.tab_mine));
    }

    @Test
    public void followedAndWatchedHostsShowUnderTheFollowIcon() throws Exception {
        State.Account viewer = account(server, "Viewer");
        MainPageHandlers.Room followedLive = host("Followed Fia", 9, true, 30);
        // Two followed hosts, one live and one resting, plus a third host that is only watched on
        // this device through FocusListUtils and not followed on the server.
        MainPageHandlers.Room followedResting = host("Followed Fox", 9, false, 0);
        MainPageHandlers.Room watched = host("Watched Wes", 9, true, 20);
        synchronized (server.state()) {
            viewer.follows.add(followedLive.host.uid);
            viewer.follows.add(followedResting.host.uid);
        }
        FocusListUtils.addFocusId(RuntimeEnvironment.getApplication(), watched.host.uid);
        IvpMainActivity main = startMain(started, viewer);
        View live = fragment(main, "liveFragment").getView();
        assertEquals("1", textOf(live.findViewById(R.id.title_focus_point)).trim());

        live.findViewById(R.id.rl_focus).performClick();
        AppRun.idle(1000);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String shown = textOf(popup.getContentView());
        assertTrue(shown, shown.contains("Followed Fia") && shown.contains("Followed Fox") && shown.contains("Watched Wes"));
        // The title must read as imi_follow_title filled with 1 and 2.
        assertTrue(shown, shown.contains(main.getString(R.string.imi_follow_title, 1, 2)));

        // The tap goes to the row's ll_item ancestor; the popup must close and the watched host's
        // room open.
        clickUp(withText(popup.getContentView(), "Watched Wes"), R.id.ll_item);
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(watched.roomId, room.getStringExtra("roomId"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void signInTakenOnceADay() throws Exception {
        State.Account viewer = account(server, "Viewer");
        synchronized (server.state()) {
            // A mobile number is set before the main screen starts; the sign-in dialog is then
            // found by its fragment tag.
            viewer.mobileNo = "13800000789";
        }
        IvpMainActivity main = startMain(started, viewer);
        Fragment signIn = main.getSupportFragmentManager().findFragmentByTag("SignInDialogFragment");
        signIn.getView().findViewById(R.id.tv_sign_in_take).performClick();
        AppRun.idle(1000);
        // The second tap comes after the first reply; it must be refused with a toast, and the
        // server must count one signed day.
        signIn.getView().findViewById(R.id.tv_sign_in_take).performClick();
        AppRun.idle(1000);
        assertEquals("You have already signed in today", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mainPage.tasksOf(viewer.uid).signedDays);
    }

    @Test
    public void certificationResumesFromTheServersState() throws Exception {
        State.Account refused = account(server, "Refused");
        State.Account reviewed = account(server, "Reviewed");
        synchronized (server.state()) {
            MainPageHandlers.Certification certification = mainPage.certificationOf(refused.uid);
            // Status 2 with a message and saved step 1 fields marks the refused case; the other
            // account gets status 0, the case the comment below calls under review.
            certification.auditStatus = 2;
            certification.message = "The ID photo is not clear";
            com.google.gson.JsonObject step1 = new com.google.gson.JsonObject();
            step1.addProperty("realName", "李四");
            step1.addProperty("qqNum", "87654321");
            step1.addProperty("idcardNum", "110101199001014321");
            certification.steps.put(1, step1);
            mainPage.certificationOf(reviewed.uid).auditStatus = 0;
        }
        // The same intent opens the certification screen for both accounts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpCertificationActivity.class);

        // Refused: the server's reason shows over step 1, which holds what was saved (2330).
        startMain(started, refused);
        // The main screen is started first for each account, and the certification screen over it.
        android.support.v4.app.FragmentActivity first = start(started, intent);
        AppRun.idle(1000);
        assertEquals("The ID photo is not clear", textOf(first.findViewById(R.id.ivp_certification_tip)).trim());
        View step1 = fragment(first, "step1Fragment").getView();
        // The name row is a container whose imi_et_detail EditText holds the text.
        assertEquals("李四", ((android.widget.EditText) step1.findViewById(R.id.step1_name).findViewById(R.id.imi_et_detail)).getText().toString());
        MainPageJobsTest.destroy(started);

        // Under review: straight to the last step.
        startMain(started, reviewed);
        android.support.v4.app.FragmentActivity second = start(started, intent);
        AppRun.idle(1000);
        assertTrue(fragment(second, "step4Fragment").getView().isShown());
    }
}
