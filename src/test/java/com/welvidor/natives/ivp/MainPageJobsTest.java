/*
 * Drives the main page's jobs end to end under Robolectric. Each test puts accounts, rooms, packs
 * or gifts into the shared ApiServer state under its lock and logs in through the splash with
 * startMain. It then clicks through views and checks the intents started, the toasts and dialogs
 * shown and the server's state afterwards. Robolectric records started activities rather than
 * opening them, so helpers take the intent from AppRun.awaitStartedActivity and start it
 * themselves, keeping each controller in a list torn down after every test. AppRun.idle between
 * steps gives queued work and server answers time to land.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.follow.IvpFollowActivity;
import com.welvidor.natives.ivp.family.IvpFamilyRankListActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.found.child.FoundGiftActivity;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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

import standin.ApiServer;
import standin.MainPageHandlers;
import standin.State;

/**
 * The main page's jobs from a logged-in start, against the stand-in server's hosts, rooms and ranks.
 * Entering a room checks the room and game screens' instances, so those classes are instrumented:
 * their System.loadLibrary calls for the player libraries, which aren't here, do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MainPageJobsTest {
    /**
     * Started once for the whole class, so its state carries over from test to test; each test
     * makes fresh accounts instead of resetting it.
     */
    private static ApiServer server;
    private static MainPageHandlers mainPage;
    /**
     * A static counter, shared by every caller of account, that gives each account a distinct
     * login; it changes only while the state's lock is held.
     */
    private static int accounts;
    /**
     * The controllers of the activities the current test started, torn down in destroyActivities.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's main-page handlers are kept for the tests' setup and checks.
        server = AppRun.startServer();
        mainPage = server.mainPage;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void destroyActivities() {
        destroy(started);
    }

    static State.Account account(ApiServer server, String nickName) {
        // Holding the state's lock makes the counter step and the add one unit; the third call,
        // for example, builds 3 into both the login and the password.
        synchronized (server.state()) {
            accounts++;
            return server.state().addAccount("main" + accounts + "@example.com", "secret" + accounts, nickName);
        }
    }

    private static State.Account account(String nickName) {
        return account(server, nickName);
    }

    private static MainPageHandlers.Room liveHost(String nickName, int people) {
        synchronized (server.state()) {
            // Java monitors are reentrant, so the nested account call can take the same lock
            // again. The tests pass falling people values to fix an order. The media URL is built
            // from the room id so it can be compared with the room intent's extra.
            MainPageHandlers.Room room = mainPage.addRoom(account(nickName), 9, true, people);
            room.mediaUrl = "rtmp://localhost/live/" + room.roomId;
            return room;
        }
    }

    private <T extends Activity> T start(Intent intent) throws Exception {
        return start(started, intent);
    }

    private IvpMainActivity startMain(State.Account account) throws Exception {
        return startMain(started, account);
    }

    /** Starts the activity the intent names, as the host does, and keeps its controller for the end. */
    static <T extends Activity> T start(List<ActivityController<?>> started, Intent intent) throws Exception {
        // The component's class name is loaded and checked with asSubclass, which throws
        // ClassCastException for a non-Activity; setup() runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept before the activity is returned, so it is torn down even if the test fails right
        // after.
        started.add(controller);
        // The caller picks T; a wrong choice fails with ClassCastException where the result is
        // assigned.
        @SuppressWarnings("unchecked")
        T activity = (T) controller.get();
        return activity;
    }

    /** Logs in from the launcher with the saved account and opens the main page the splash starts. */
    static IvpMainActivity startMain(List<ActivityController<?>> started, State.Account account) throws Exception {
        // The saved account is what the splash logs in with.
        AppRun.saveAccount(account);
        return startMainFromSplash(started, new Intent(RuntimeEnvironment.getApplication(), IvpSplashActivity.class));
    }

    /** Starts the launcher with the intent and opens the main page the splash starts after the login. */
    static IvpMainActivity startMainFromSplash(List<ActivityController<?>> started, Intent splash) throws Exception {
        // The splash joins the list too, so it is torn down with the rest.
        started.add(Robolectric.buildActivity(IvpSplashActivity.class, splash).setup());
        // The splash's next screen is only recorded, not opened; its intent is awaited here and
        // started by hand below.
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        IvpMainActivity main = start(started, next);
        // Gives the main page's start requests time to be answered before the test reads its
        // views.
        AppRun.idle(1500);
        return main;
    }

    /** Ends the activities a test started, so the next test starts from a closed app. */
    static void destroy(List<ActivityController<?>> started) {
        for (ActivityController<?> controller : started) {
            try {
                // Pause, stop and destroy go in lifecycle order; each controller has its own try,
                // so one already-finished activity doesn't keep the others alive.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    /**
     * Null if no fragment with that tag has been added.
     */
    static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static boolean redPoint(Activity activity, int tabId) {
        // The tab's count view being visible is what shows as the red point.
        return activity.findViewById(tabId).findViewById(R.id.tab_tv_count).getVisibility() == View.VISIBLE;
    }

    /** The shown view whose text is the given text, or null. */
    static View withText(View root, String text) {
        // Depth first, first match in child order. The whole text must match, so "Host1" never
        // finds "Host19". isShown skips views that are gone or under a hidden ancestor.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text a view shows. */
    static String textOf(View root) {
        StringBuilder text = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            // Each shown text ends in a newline, so a lone row reads as "Gifts\n"; texts under
            // hidden ancestors are left out.
            text.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) root).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Clicks the list row the view is in. */
    static void clickRow(View view) {
        View row = view;
        // The row is the ancestor whose parent is the RecyclerView; the view must sit inside one,
        // or the walk runs off the top.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Shows the rank page at the position (its tab) and returns its list. */
    static RecyclerView rankPage(FragmentActivity main, int position) throws InterruptedException {
        View ranks = fragment(main, "rankFragment").getView();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ranks.findViewById(R.id.viewpager_rank_tab);
        ((android.support.design.widget.TabLayout) ranks.findViewById(R.id.tab)).getTabAt(position).select();
        // The wait lets the pager settle on the tab and create its page before that page's
        // fragment is looked up by tag.
        AppRun.idle(1500);
        assertEquals(position, pager.getCurrentItem());
        // The pager's pages are fragments the activity's manager holds under the pager's tags.
        return (RecyclerView) fragment(main, "android:switcher:" + R.id.viewpager_rank_tab + ":" + position)
                .getView().findViewById(R.id.recycler);
    }

    /**
     * Scrolls the list down, as a user does, until a row shows the text; at the end it waits for a
     * next page the list may be loading.
     */
    static View scrollTo(RecyclerView list, String text) throws InterruptedException {
        // Waits up to 3 s, in 100 ms steps, for the list to hold more than one item, so a list
        // still loading isn't scrolled as if it were complete.
        for (int waited = 0; waited < 3000 && list.getAdapter().getItemCount() <= 1; waited += 100) {
            AppRun.idle(100);
        }
        int position = 0;
        // One position per step, at most 500 steps, each followed by a short idle so new rows are
        // laid out.
        for (int step = 0; step < 500; step++) {
            View found = withText(list, text);
            if (found != null) {
                return found;
            }
            int count = list.getAdapter().getItemCount();
            // At the last item the list may be fetching a next page. It waits up to 1 s for the
            // count to change. If the count doesn't change, the list is done and a final lookup
            // returns the row or null.
            if (position >= count - 1) {
                for (int waited = 0; waited < 1000 && list.getAdapter().getItemCount() == count; waited += 100) {
                    AppRun.idle(100);
                }
                if (list.getAdapter().getItemCount() == count) {
                    return withText(list, text);
                }
            }
            // The min keeps the position inside the list even if the count has shrunk.
            position = Math.min(position + 1, list.getAdapter().getItemCount() - 1);
            list.scrollToPosition(position);
            AppRun.idle(200);
        }
        // Reached only when 500 steps pass without a match or an end.
        return null;
    }

    static void clickUp(View view, int parentId) {
        clickUp(view, parentId, false);
    }

    /** Clicks the view's ancestor with the id, or with sibling the ancestor's descendant with the id. */
    static void clickUp(View view, int id, boolean sibling) {
        // Walks from the view itself up through its ancestors. Without sibling it clicks the first
        // one whose own id matches. With sibling each ancestor's subtree is searched, so the
        // nearest ancestor holding a view with that id wins, such as the claim button in the same
        // row as a pack's name.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View target = sibling ? v.findViewById(id) : (v.getId() == id ? v : null);
            if (target != null) {
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no view " + id + " around " + view);
    }

    /** Clicks the view with the id and returns the activity the app starts. */
    static Intent opened(View root, int id) throws InterruptedException {
        // Clicks, then waits up to 3000 for the intent; the id's resource name makes a failed wait
        // readable.
        root.findViewById(id).performClick();
        Intent next = AppRun.awaitStartedActivity(3000);
        assertNotNull("nothing opened for " + root.getResources().getResourceEntryName(id), next);
        return next;
    }

    @Test
    public void mainShellSwitchesTabsShowsRedPointsAndExitsOnSecondBack() throws Exception {
        State.Account viewer = account("Viewer");
        synchronized (server.state()) {
            // The pack and the badge are in the state before the start, so the main page's first
            // requests already see them.
            mainPage.addPack("Newcomer pack", 1).add(1, "coins", 100);
            mainPage.badges.add(new String[]{"7", "Star", "A star badge", "Send gifts"});
        }
        IvpMainActivity main = startMain(viewer);

        assertTrue(fragment(main, "liveFragment").isVisible());
        // The found tab starts with its red point shown, yet without a "0" count text.
        assertTrue(redPoint(main, R.id.tab_found));
        assertNull(withText(main.findViewById(R.id.tab_found), "0"));
        // Loading the badges stores badge 7 under badgeId_7 in the preferences.
        assertNotNull(PreferenceHelper.getString3("badgeId_7", main));

        // Each tab swaps which tagged fragment is visible; the waits let the switch finish.
        main.findViewById(R.id.tab_rank).performClick();
        AppRun.idle(500);
        assertTrue(fragment(main, "rankFragment").isVisible());
        assertFalse(fragment(main, "liveFragment").isVisible());
        main.findViewById(R.id.tab_found).performClick();
        AppRun.idle(500);
        assertTrue(fragment(main, "foundFragment").isVisible());
        main.findViewById(R.id.tab_live).performClick();
        AppRun.idle(200);
        assertTrue(fragment(main, "liveFragment").isVisible());

        // The first back press only shows the exit toast; the second, after the first's key-up,
        // finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.imi_toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The key-up completes the first press, so the next key-down counts as a new one.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveHostsShowAsTilesPageOnAndOpenTheirRoom() throws Exception {
        State.Account viewer = account("Viewer");
        List<MainPageHandlers.Room> hosts = new ArrayList<>();
        // Audiences fall from 1000 to 976, so Host0 is the most watched and Host24 the least.
        for (int i = 0; i < 25; i++) {
            hosts.add(liveHost("Host" + i, 1000 - i));
        }
        IvpMainActivity main = startMain(viewer);
        // The start's requests (the servers' addresses, 2344, among them) are all answered: no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The feed lives in the first child fragment of the live tab's fragment.
        RecyclerView feed = (RecyclerView) fragment(main, "liveFragment").getChildFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.recyclerview);

        // The three most watched hosts head the feed; the rest follow as tiles, 20 to a page.
        assertNotNull(withText(feed, "Host0"));
        // Going on to Host24 makes scrollTo reach the end of what is loaded and wait for more
        // rows.
        assertNotNull(scrollTo(feed, "Host19"));
        View last = scrollTo(feed, "Host24");
        assertNotNull(last);

        // The tile's root, id parent, is what takes the click.
        clickUp(last, R.id.parent);
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), room.getComponent().getClassName());
        MainPageHandlers.Room host = hosts.get(24);
        // The room intent carries the host's uid, the room id and the media URL the test gave the
        // room.
        assertEquals(host.host.uid, room.getIntExtra("hostId", 0));
        assertEquals(host.roomId, room.getStringExtra("roomId"));
        assertEquals(host.mediaUrl, room.getStringExtra("mediaUrl"));
    }

    @Test
    public void foundRowsOpenTheirPages() throws Exception {
        State.Account viewer = account("Viewer");
        synchronized (server.state()) {
            // Set so the fishing game row shows and its download points at a known URL.
            mainPage.fishingGameUrl = "http://localhost/fishing.apk";
        }
        IvpMainActivity main = startMain(viewer);
        main.findViewById(R.id.tab_found).performClick();
        AppRun.idle(1000);
        View found = fragment(main, "foundFragment").getView();
        // The gift row shows its label and nothing else.
        assertEquals("Gifts\n", textOf(found.findViewById(R.id.find_module_item_gift)));
        // Every row shown reads alike: its name, then its arrow.
        ViewGroup rows = (ViewGroup) found.findViewById(R.id.find_module_item_mall).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Hidden rows and the section title are skipped; every other row needs a non-empty
            // label and a visible arrow.
            if (row.isShown() && row.getId() != R.id.title) {
                assertTrue(textOf(row), ((TextView) row.findViewById(R.id.item_text)).length() > 0
                        && row.findViewById(R.id.imi_found_iv_arrow).isShown());
            }
        }

        // Each opened call clicks a row and takes the intent it starts, so the next call waits for
        // a new one.
        assertEquals(IvpMallActivity.class.getName(), opened(found, R.id.find_module_item_mall).getComponent().getClassName());
        Intent oneYuan = opened(found, R.id.find_module_item_one_yuan_mall);
        assertEquals(IvpWebViewActivity.class.getName(), oneYuan.getComponent().getClassName());
        assertTrue(oneYuan.getStringExtra("actUrl").endsWith("/oneBuyAct/index"));
        // The page is launched, and its loaded HTML must contain the viewer's nickname followed by
        // a colon.
        android.webkit.WebView oneYuanPage = (android.webkit.WebView) AppRun.launch(oneYuan).findViewById(R.id.pbWebView);
        String oneYuanHtml = PayWebFamilyJobsTest.loadedPage(oneYuanPage);
        assertTrue(oneYuanHtml, oneYuanHtml.contains(viewer.nickName + ": "));
        assertEquals(FoundGiftActivity.class.getName(), opened(found, R.id.find_module_item_gift).getComponent().getClassName());
        assertEquals(IvpFamilyRankListActivity.class.getName(), opened(found, R.id.find_module_item_family).getComponent().getClassName());
        Intent fruit = opened(found, R.id.find_module_item_game);
        assertEquals(IvpFruitActivity.class.getName(), fruit.getComponent().getClassName());
        // The game gets the viewer's uid as an extra.
        assertEquals(viewer.uid, fruit.getIntExtra("uid", 0));
        assertEquals(IvpHallPageShareActivity.class.getName(), opened(found, R.id.find_module_item_sharing).getComponent().getClassName());
        assertEquals(IvpSearchActivity.class.getName(), opened(found, R.id.title_search).getComponent().getClassName());

        // The fishing game (2363) shows with the server's token; not installed, it offers the download.
        assertTrue(found.findViewById(R.id.find_module_item_game_buyu).isShown());
        found.findViewById(R.id.find_module_item_game_buyu).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Confirming the offer enqueues exactly one DownloadManager request, for the server's URL.
        withText(offer.getWindow().getDecorView(), main.getString(R.string.imi_common_button_ok)).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://localhost/fishing.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void giftPacksAreClaimedOnceWithTheirRewardShown() throws Exception {
        State.Account viewer = account("Viewer");
        MainPageHandlers.GiftPack pack;
        MainPageHandlers.GiftPack other;
        synchronized (server.state()) {
            // The starter pack holds 100 coins and five roses; the weekend pack holds one car.
            pack = mainPage.addPack("Starter pack", 1).add(1, "coins", 100).add(2, "Rose", 5);
            other = mainPage.addPack("Weekend pack", 1).add(2, "Car", 1);
        }
        IvpMainActivity main = startMain(viewer);
        main.findViewById(R.id.tab_found).performClick();
        AppRun.idle(500);
        Activity list = start(opened(fragment(main, "foundFragment").getView(), R.id.find_module_item_gift));
        AppRun.idle(1000);

        // The claim button is found from the pack's name as the nearest such button around it.
        clickUp(withText(list.getWindow().getDecorView(), "Starter pack"), R.id.imi_found_gift_tv_get, true);
        AppRun.idle(1000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        String shown = textOf(result.getWindow().getDecorView());
        // The result dialog joins each reward's name to its amount, giving "100coins" and
        // "Rosex5".
        assertTrue(shown, shown.contains("100coins") && shown.contains("Rosex5"));
        assertTrue(pack.claimedBy.contains(viewer.uid));
        // Claiming credits the 100 coins to the viewer's balance on the server, and the pack
        // leaves the list.
        assertEquals(100, viewer.balance);
        assertNull(withText(list.getWindow().getDecorView(), "Starter pack"));

        // Claimed meanwhile from another device: the server's answer is shown.
        synchronized (server.state()) {
            // Only the server learns of this claim, so the app still lists the pack and must show
            // the server's refusal as a toast.
            other.claimedBy.add(viewer.uid);
        }
        clickUp(withText(list.getWindow().getDecorView(), "Weekend pack"), R.id.imi_found_gift_tv_get, true);
        AppRun.idle(1000);
        assertEquals("You have already claimed this gift pack", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsTheMatchingHostsAndOpensTheRoom() throws Exception {
        // Three rooms with audiences 30, 20 and 10; two names share the word searched for.
        MainPageHandlers.Room ann = liveHost("Singer Ann", 30);
        liveHost("Singer Bo", 20);
        liveHost("Dancer Cy", 10);
        IvpMainActivity main = startMain(account("Viewer"));
        main.findViewById(R.id.tab_rank).performClick();
        AppRun.idle(500);
        Activity search = start(opened(fragment(main, "rankFragment").getView(), R.id.title_search));

        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        keyword.requestFocus();
        // The shadow's current focus is set to the field, so getCurrentFocus returns it when the
        // Enter key is handled.
        shadowOf(search).setCurrentFocus(keyword);
        // The lower-case keyword matches both capitalised "Singer" names and not "Dancer Cy".
        keyword.setText("singer");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(1000);
        View results = search.findViewById(R.id.list_view);
        assertNotNull(withText(results, "Singer Ann"));
        assertNotNull(withText(results, "Singer Bo"));
        assertNull(withText(results, "Dancer Cy"));

        // rl_host_left is the ancestor of the name that opens the room.
        clickUp(withText(results, "Singer Ann"), R.id.rl_host_left);
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(ann.roomId, room.getStringExtra("roomId"));
        assertEquals(ann.host.uid, room.getIntExtra("hostId", 0));

        // A keyword no host matches empties the list and shows the no-result picture.
        keyword.setText("nobody");
        // The same search screen is reused; a new keyword and Enter replace the results.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(1000);
        assertNull(withText(results, "Singer Ann"));
        assertTrue(search.findViewById(R.id.empty).isShown());
        assertTrue(search.findViewById(R.id.iv_empty_view_logo).isShown());
    }

    @Test
    public void taskAssistantSignsInAndOpensRollerAndFestival() throws Exception {
        State.Account viewer = account("Viewer");
        synchronized (server.state()) {
            viewer.mobileNo = "13800000123";
            // The festival name is what the task view's festival row shows.
            mainPage.festivalName = "Lantern festival";
        }
        IvpMainActivity main = startMain(viewer);

        // The first start of the day asks for the sign-in (2373); taking it signs day 1 in (2374).
        Fragment signIn = main.getSupportFragmentManager().findFragmentByTag("SignInDialogFragment");
        assertNotNull(signIn);
        // Taking the sign-in signs day 1, shows it in a toast, and leaves the server counting one
        // signed day.
        signIn.getView().findViewById(R.id.tv_sign_in_take).performClick();
        AppRun.idle(1000);
        assertEquals("Signed in: day 1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mainPage.tasksOf(viewer.uid).signedDays);
        signIn.getView().findViewById(R.id.btn_sign_in_close).performClick();
        AppRun.idle(500);

        View tasks = main.findViewById(R.id.task_view);
        // The roller row stays hidden until the assistant is tapped and the task panel opens.
        assertFalse(tasks.findViewById(R.id.ll_roller).isShown());
        tasks.findViewById(R.id.iv_assistant).performClick();
        AppRun.idle(500);
        assertEquals("Lantern festival", ((TextView) tasks.findViewById(R.id.tv_festival_task)).getText().toString());
        tasks.findViewById(R.id.ll_festival_task).performClick();
        AppRun.idle(500);
        // The festival dialog is found by the tag kept in the string resources.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.imi_festival_dialog_tag)));
        tasks.findViewById(R.id.ll_roller).performClick();
        AppRun.idle(500);
        // The roller dialog is checked by its simple class name.
        assertEquals("RollerGiftDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rankingsShowTheServersRanksAndOpenProfilesAndRooms() throws Exception {
        State.Account viewer = account("Viewer");
        String[] stars = {"Star Dee", "Star Eve", "Star Fay", "Star Gus"};
        String[] senders = {"Rich Ada", "Rich Ben", "Rich Cal", "Rich Dan"};
        List<MainPageHandlers.Room> hosts = new ArrayList<>();
        // One timestamp for all of today's gifts.
        long now = System.currentTimeMillis();
        synchronized (server.state()) {
            for (int i = 0; i < stars.length; i++) {
                hosts.add(liveHost(stars[i], 50 - i));
                // Each star gets sports cars from its own sender. The last two numbers fall with
                // i, so Rich Ada and Star Dee lead, and Rich Dan and Star Gus come last.
                mainPage.addGift(account(senders[i]), hosts.get(i).host, 1500, "Sports car", 4 - i, (4 - i) * 1000, now);
            }
            // Last week's weekly star received the rose.
            mainPage.addGift(viewer, hosts.get(1).host, 1600, "Rose", 99, 99, now - 7 * 24 * 3600 * 1000L);
        }
        IvpMainActivity main = startMain(viewer);
        main.findViewById(R.id.tab_rank).performClick();
        AppRun.idle(1500);

        // Wealth, today: the three biggest senders on the cards, the fourth in the rows; a row
        // opens the sender's profile.
        RecyclerView wealth = rankPage(main, 0);
        assertNotNull(withText(wealth, "Rich Ada"));
        assertNotNull(withText(wealth, "Rich Cal"));
        View fourth = scrollTo(wealth, "Rich Dan");
        assertNotNull(fourth);
        // A wealth row opens the sender's profile.
        clickRow(fourth);
        Intent profile = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Stars, today: the hosts by coins received; a row opens the host's room.
        RecyclerView starPage = rankPage(main, 1);
        assertNotNull(withText(starPage, "Star Dee"));
        View row = scrollTo(starPage, "Star Gus");
        assertNotNull(row);
        clickRow(row);
        Intent room = AppRun.awaitStartedActivity(2000);
        // The fourth star's row opens Star Gus's room.
        assertEquals(hosts.get(3).roomId, room.getStringExtra("roomId"));

        // Weekly star: last week's rose on the left, this week's cars on the right.
        RecyclerView weekly = rankPage(main, 2);
        View lastWeek = scrollTo(weekly, "Star Eve");
        assertNotNull(lastWeek);
        // Last week's board shows Star Eve's rose with its count, read together as "Rose99".
        assertTrue(textOf(weekly), textOf(weekly).contains("Rose99"));
        ((android.widget.RadioButton) weekly.findViewById(R.id.ivp_rank_tab_rb_right)).setChecked(true);
        // The right-hand button switches the weekly board to this week, where the cars show and
        // the rose doesn't.
        AppRun.idle(500);
        assertTrue(textOf(weekly), textOf(weekly).contains("Sports car"));
        assertFalse(textOf(weekly), textOf(weekly).contains("Rose99"));

        // The gift board's rows and cards, bound again as the wealth board (type 1), show no gift.
        RecyclerView giftBoard = rankPage(main, 3);
        assertNotNull(scrollTo(giftBoard, "Rich Dan"));
        ((app.rank.adapter.RankMultAdapter) giftBoard.getAdapter()).refreshTab(1, false);
        // Once rebound as type 1, the gift board must drop its gift wording, while the first card
        // still shows its head picture.
        AppRun.idle(500);
        assertNotNull(scrollTo(giftBoard, "Rich Dan"));
        assertFalse(textOf(giftBoard), textOf(giftBoard).contains("送出"));
        assertEquals(View.VISIBLE, giftBoard.findViewById(R.id.ivp_rank_top_three_1).findViewById(R.id.ivp_top_three_iv_head).getVisibility());
    }

    @Test
    public void followListPagesAndUnfollows() throws Exception {
        State.Account viewer = account("Viewer");
        List<State.Account> followed = new ArrayList<>();
        synchronized (server.state()) {
            for (int i = 0; i < 23; i++) {
                // Two-digit numbers keep the names distinct for exact matching and give "Followed
                // 00" to the first host added.
                State.Account host = account(String.format("Followed %02d", i));
                followed.add(host);
                // The follows are put straight into the server state before the app starts.
                viewer.follows.add(host.uid);
            }
        }
        startMain(viewer);
        // Mine's "following" count opens the list of whom the user follows (type 1).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFollowActivity.class);
        // The list screen is opened directly with the uid and type that the mine page passes.
        intent.putExtra("uid", viewer.uid);
        intent.putExtra("type", 1);
        Activity follows = start(intent);
        AppRun.idle(1000);
        ListView list = (ListView) follows.findViewById(R.id.lv_Follow);
        // The count leaves out header and footer rows; the first page holds 20 of the 23.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Flinging to the end loads the next page (1017 from 20).
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        // The wait lets the next-page request return, so the three remaining rows join the list.
        AppRun.idle(2000);
        assertEquals(23, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Unfollowing (1026) turns the row's button to "Follow"; the server no longer has the follow.
        list.setSelection(1);
        AppRun.idle(300);
        View row = withText(list, "Followed 00");
        // The button is found by its cancel-follow text within the row, and its parent takes the
        // click.
        View button = withText((View) row.getParent(), follows.getString(R.string.imi_follow_cancel_attention));
        ((View) button.getParent()).performClick();
        AppRun.idle(1000);
        // The follow is gone from the server's state.
        assertFalse(viewer.follows.contains(followed.get(0).uid));
        // The row is looked up again, since the list may have rebound its views.
        assertNotNull(withText((View) withText(list, "Followed 00").getParent(), follows.getString(R.string.imi_follow_do_attention)));

        // A row opens the user's profile.
        list.performItemClick(withText(list, "Followed 00"), 1, 0);
        Intent profile = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened belongs to the first followed host.
        assertEquals(followed.get(0).uid, profile.getIntExtra("uid", 0));
    }

    @Test
    public void certificationStepsCheckTheirFieldsAndSubmitForReview() throws Exception {
        State.Account viewer = account("Viewer");
        synchronized (server.state()) {
            viewer.mobileNo = "13800000456";
        }
        IvpMainActivity main = startMain(viewer);
        main.findViewById(R.id.tab_found).performClick();
        AppRun.idle(500);
        // The become-anchor row opens the certification screen, whose steps are tagged fragments.
        FragmentActivity certification = start(opened(fragment(main, "foundFragment").getView(), R.id.find_module_item_become_anchor));
        AppRun.idle(1000);

        // Step 1: each missing field gets its own check; the ID photos go to the upload path.
        View step1 = fragment(certification, "step1Fragment").getView();
        // With every field empty, the name check is the one that fails first.
        step1.findViewById(R.id.step1_btn_next).performClick();
        assertEquals(certification.getString(R.string.imi_certification_step1_check_name), ShadowToast.getTextOfLatestToast());
        type(step1, R.id.step1_name, "张三");
        type(step1, R.id.step1_qq, "12345678");
        type(step1, R.id.step1_num, "110101199001011234");
        step1.findViewById(R.id.step1_btn_next).performClick();
        // With the text filled in, the check moves on to the handheld ID photo.
        assertEquals(certification.getString(R.string.imi_certification_step1_check_card_hand), ShadowToast.getTextOfLatestToast());
        pickPhoto(certification, step1.findViewById(R.id.step1_hand));
        pickPhoto(certification, step1.findViewById(R.id.step1_front).findViewById(R.id.id_card_img));
        pickPhoto(certification, step1.findViewById(R.id.step1_background));
        // Each photo picked is uploaded, three in all.
        assertEquals(3, mainPage.uploads.size());
        step1.findViewById(R.id.step1_btn_next).performClick();
        AppRun.idle(1000);

        // Step 2: the bank, province and city come from the server's lists (2331).
        View step2 = fragment(certification, "step2Fragment").getView();
        assertTrue(step2.isShown());
        step2.findViewById(R.id.step2_btn_next).performClick();
        // Pressing Next with nothing chosen fails on the location first.
        assertEquals(certification.getString(R.string.imi_certification_step2_location), ShadowToast.getTextOfLatestToast());
        step2.findViewById(R.id.step2_bank_name).performClick();
        // The second bank in the server's list.
        pick(1);
        step2.findViewById(R.id.step2_province).performClick();
        // The first wheel, province, to index 0 and the second, city, to index 1.
        pick(0, 1);
        type(step2, R.id.step2_bank_name_detail, "Shenzhen branch");
        type(step2, R.id.step2_bank_num, "6222020200112233445");
        step2.findViewById(R.id.step2_check_box).performClick();
        step2.findViewById(R.id.step2_btn_next).performClick();
        AppRun.idle(1000);

        // Step 3: the amount of the test transfer to the card (a yuan and the ID's last digits).
        View step3 = fragment(certification, "step3Fragment").getView();
        assertTrue(step3.isShown());
        step3.findViewById(R.id.step3_count).performClick();
        // The second amount offered; the ID typed in step 1 ends in 34, and the amount saved below
        // is 1.34.
        pick(1);
        step3.findViewById(R.id.step3_btn_next).performClick();
        AppRun.idle(1000);

        assertTrue(fragment(certification, "step4Fragment").getView().isShown());
        MainPageHandlers.Certification saved = mainPage.certificationOf(viewer.uid);
        // The submission is saved with audit status 0 and each step's fields keyed by step number.
        assertEquals(0, saved.auditStatus);
        assertEquals("张三", saved.steps.get(1).get("realName").getAsString());
        assertEquals("China Construction Bank", saved.steps.get(2).get("depositBank").getAsString());
        assertEquals("440300", saved.steps.get(2).get("bankLocation").getAsString());
        assertEquals("1.34", saved.steps.get(3).get("money").getAsString());
    }

    /** Types into the edit field of a form row. */
    static void type(View form, int rowId, String text) {
        // The row's own id finds the row; inside it, the field has id imi_et_detail.
        EditText field = (EditText) form.findViewById(rowId).findViewById(R.id.imi_et_detail);
        field.requestFocus();
        field.setText(text);
    }

    /** Picks the options on the picker the app shows and confirms. */
    static void pick(int... options) throws InterruptedException {
        // Works on the latest dialog shown, which must be the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels come out in view order, and options[i] goes to wheel i; wheels past the
        // options given keep their values.
        AppRun.collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < options.length; i++) {
            wheels.get(i).setValue(options[i]);
        }
        // The confirm button is found by the platform's OK text.
        withText(picker.getWindow().getDecorView(), picker.getContext().getString(android.R.string.ok)).performClick();
        AppRun.idle(200);
    }

    /** Taps an ID photo, chooses the gallery and picks a picture there; the app uploads it. */
    static void pickPhoto(Activity activity, View photo) throws Exception {
        photo.performClick();
        // The click shows a chooser whose second item leads to the gallery, as the ACTION_PICK
        // check confirms.
        Dialog source = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) source.findViewById(R.id.list);
        shadowOf(choices).performItemClick(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40×30 PNG is written to a temp file, so the app has a readable picture to upload.
        java.io.File picture = java.io.File.createTempFile("idcard", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        int uploaded = mainPage.uploads.size();
        // The file's Uri comes back as the gallery's result.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // Waits up to 5 s for the upload count to grow, then a further 0.5 s for the app to handle
        // the answer.
        for (int waited = 0; waited < 5000 && mainPage.uploads.size() == uploaded; waited += 100) {
            AppRun.idle(100);
        }
        AppRun.idle(500);
    }
}
