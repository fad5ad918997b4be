/*
 * Drives the app's Mine tab and the screens reached from it under Robolectric, against one local
 * API server that all tests share and whose state each test seeds before it acts. Each test gets a
 * fresh account from newAccount, logs it in through openMine, and clicks through the screens.
 * Robolectric does not run the next screen or hand back results by itself, so every started Intent
 * is awaited, launched and idled through AppRun, and results go back to callers with
 * receiveResult. Tests that change shared server state, a server handler or a static app field put
 * it back in a finally block, so later tests start from the usual replies.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.family.IvpFamilyHomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ApiServer;
import standin.ProfileHandlers;
import standin.State;

/** The Mine tab and the profile jobs, from a logged-in start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ProfileJobsTest {
    /**
     * One server serves every test in the class. It is started before the first test and stopped
     * after the last, so state that a test adds, such as accounts, families and profiles, stays
     * there for the tests that follow.
     */
    private static ApiServer server;
    private static int accounts;

    /**
     * Runs once for the class, before any test calls newAccount or reads server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    /**
     * Runs once after every test is done. It stops the server that startServer began.
     */
    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The counter is raised before it is used, so numbering starts at 1. No two accounts in one
     * run share an address, whatever order the tests run in.
     */
    static State.Account newAccount(String nickName) {
        accounts++;
        return server.state().addAccount("profile" + accounts + "@example.com", "secret1", nickName);
    }

    /** Logs in from the splash as a saved account does, opens the main page and its Mine tab. */
    static IvpMainActivity openMine(State.Account account) throws Exception {
        // The account is saved first, so the splash finds a stored login and goes on to the main
        // page instead of a login screen.
        AppRun.saveAccount(account);
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        // The splash only starts its next screen. The test waits up to 10000 ms for that Intent
        // and builds the activity itself, so the cast fails if the splash starts anything but the
        // main page.
        IvpMainActivity main = (IvpMainActivity) AppRun.launch(AppRun.awaitStartedActivity(10000));
        AppRun.idle(500);
        // The Mine tab is clicked after the main page has idled. The second idle lets the tab's
        // profile requests come back before callers read its views.
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle(1000);
        return main;
    }

    /** Mine's settings row, as a logged-in user opens it. */
    static IvpSettingActivity openSettings(IvpMainActivity main) throws Exception {
        // This row opens settings only for a logged-in user, so it is meant to follow openMine.
        main.findViewById(R.id.profile_setting).performClick();
        IvpSettingActivity settings = (IvpSettingActivity) AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(300);
        return settings;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The content of a dialog now showing that shows the text. */
    static View shownDialog(String text) {
        // Robolectric keeps every dialog ever shown here, including ones since closed. The check
        // below skips those that are no longer showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks backward so the most recently shown matching dialog wins when more than one holds
        // the same text.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View content = dialogs.get(i).getWindow().getDecorView();
            ArrayList<View> found = new ArrayList<>();
            content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Both conditions must hold. A closed dialog that still holds the text, such as one
            // from an earlier step, is passed over.
            if (dialogs.get(i).isShowing() && !found.isEmpty()) {
                return content;
            }
        }
        // Failing here, rather than returning null, makes a test that only calls shownDialog work
        // as an assertion that the dialog is up.
        throw new AssertionError("no dialog shows \"" + text + "\"");
    }

    /** Clicks item position of the list in the dialog shown last. */
    static void pickFromDialog(int position) {
        // Takes the dialog shown last and looks for a list with id R.id.list in it, so the click
        // must follow the click that opens that dialog.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The row view comes straight from the adapter because the dialog's list may never be laid
        // out. The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Seeds a balance, conch, VIP level, one follower, one followed account and a family, then
     * checks each number the Mine header shows.
     */
    @Test
    public void minePageShowsTheAccount() throws Exception {
        State.Account account = newAccount("Mina");
        account.balance = 1234;
        account.conch = 56;
        account.vip = 2;
        // Each side follows the other, so Fans and Following should both read 1.
        State.Account other = newAccount("Fan");
        other.follows.add(account.uid);
        account.follows.add(other.uid);
        // The account is a member of the family it adds, so the Mine family count is 1, and the id
        // is kept to check the Intent the family row starts.
        int familyId = server.family.addFamily("Mina's own", "Mina", account).id;
        IvpMainActivity main = openMine(account);
        assertEquals("Mina", text(main, R.id.profile_name_tv));
        assertEquals(String.valueOf(account.uid), text(main, R.id.profile_account_id_tv));
        assertEquals("1234", text(main, R.id.profile_coin_tv));
        assertEquals("56", text(main, R.id.profile_conch_tv));
        assertEquals("1", text(main, R.id.profile_fans_num_tv));
        String header = MainPageJobsTest.textOf(main.findViewById(R.id.have_login_sl));
        // Checks the header's whole text in the order its labels and numbers appear, one per line,
        // and passes the text as the message so a failure shows what was rendered.
        assertTrue(header, header.contains("Coins\n1234\nConch\n56\n") && header.contains("Fans\n1\nFollowing\n1\nFamily\n1\n"));
        // The login button only shows to a guest, so its being hidden confirms the saved account
        // was used.
        assertFalse(main.findViewById(R.id.profile_login_btn).isShown());

        // A family member's family row counts the family and opens its home.
        assertEquals("1", text(main, R.id.profile_family_num_tv));
        main.findViewById(R.id.profile_family_item_rl).performClick();
        Intent home = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpFamilyHomeActivity.class.getName(), home.getComponent().getClassName());
        // The family home gets the family through the familyId extra. The default of 0 makes a
        // missing extra fail against the real id.
        assertEquals(familyId, home.getIntExtra("familyId", 0));
    }

    /**
     * Edits gender, nickname and avatar in settings, checks each against the server's account,
     * then returns to Mine to check the new name shows there.
     */
    @Test
    public void settingsEditTheProfileAndMineShowsIt() throws Exception {
        State.Account account = newAccount("Before");
        IvpMainActivity main = openMine(account);
        main.findViewById(R.id.profile_setting).performClick();
        Intent settingsIntent = AppRun.awaitStartedActivity(2000);
        IvpSettingActivity settings = (IvpSettingActivity) AppRun.launch(settingsIntent);
        AppRun.idle(300);

        // gender
        settings.findViewById(R.id.ll_sex).performClick();
        // Item 1 of the gender dialog is expected to store gender 2 on the server and show
        // "Female".
        pickFromDialog(1);
        AppRun.idle(1000);
        assertEquals(2, account.gender);
        assertEquals("Female", text(settings, R.id.tv_sex));

        // nickname
        settings.findViewById(R.id.ll_nick).performClick();
        Intent nickIntent = AppRun.awaitStartedActivity(2000);
        Activity nick = AppRun.launch(nickIntent);
        ((TextView) nick.findViewById(R.id.et_nick)).setText("After");
        nick.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("After", account.nickName);
        // Robolectric does not pass the nickname screen's result back, so it is handed to settings
        // by hand before settings is expected to show the new name.
        shadowOf(settings).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("After", text(settings, R.id.tv_nick));

        // avatar: a picture from the gallery, cropped, uploaded to the server
        settings.findViewById(R.id.ll_avatar).performClick();
        // Item 1 of the avatar dialog starts a gallery pick. The test answers it with a content
        // Uri, which makes settings start a crop request next.
        pickFromDialog(1);
        Intent pick = AppRun.awaitStartedActivity(2000);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = AppRun.awaitStartedActivity(2000);
        // A 155 by 155 bitmap filled with one colour is returned as the crop's "data" extra, the
        // form in which settings reads the cropped picture.
        Bitmap photo = Bitmap.createBitmap(155, 155, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppRun.idle(2000);
        assertEquals("Profile photo updated.", ShadowToast.getTextOfLatestToast());
        // Reads the uploaded avatar back from the URL the server stored and checks its first two
        // bytes, so a missing upload or an empty file fails here.
        try (InputStream in = new URL(account.avatarUrl).openStream()) {
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }

        settings.finish();
        // Finishing settings and sending its result to the main page lets Mine reload the profile
        // and show the new nickname.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppRun.idle(500);
        assertEquals("After", text(main, R.id.profile_name_tv));
    }

    /**
     * Runs the update check from settings, takes the Download offer and checks that the downloaded
     * file is handed to the package installer.
     */
    @Test
    public void checkForUpdateDownloadsAndInstallsTheOfferedVersion() throws Exception {
        IvpMainActivity main = openMine(newAccount("Updater"));
        // The server offers a new version once the app is up (the splash checks too).
        server.state().offeredVersion = "9.1.0";
        server.state().offeredVersionMessage = "Faster rooms";
        try {
            IvpSettingActivity settings = openSettings(main);
            settings.findViewById(R.id.ll_check_update).performClick();
            AppRun.idle(1000);
            // The app asks for its update dialog (1) with the offer's texts. Robolectric's
            // showDialog(id, args) calls onCreateDialog(id) without the args, so the dialog is
            // created here as Android does: onCreateDialog(id, args).
            assertEquals(Integer.valueOf(1), shadowOf(settings).getLastShownDialogId());
            Bundle offer = new Bundle();
            offer.putString("newVersion", "9.1.0");
            offer.putString("versionMessage", "Faster rooms");
            // Builds the dialog by reflection with the offer's Bundle, since the two-argument
            // onCreateDialog is not the one Robolectric calls.
            Dialog dialog = ReflectionHelpers.callInstanceMethod(settings, "onCreateDialog",
                    ClassParameter.from(int.class, 1), ClassParameter.from(Bundle.class, offer));
            dialog.show();
            AppRun.clickText(shownDialog("New version 9.1.0"), "Download");
            // The download is completed on request through AppRun rather than by a real download
            // service, after which the app starts the install Intent.
            AppRun.completeDownloads();
            AppRun.idle(300);
            Intent install = AppRun.awaitStartedActivity(2000);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is named after the offered version, and a non-zero length shows the download
            // wrote bytes to it.
            File apk = new File(install.getData().getPath());
            assertEquals("9.1.0.apk", apk.getName());
            assertTrue(apk.length() > 0);
        } finally {
            // Cleared even on failure, so later tests' splash and settings see no offer.
            server.state().offeredVersion = null;
        }
    }

    /** Clicks a row of Mine and launches the screen it starts. */
    static Activity openFromMine(IvpMainActivity main, int rowId) throws Exception {
        // Only for rows that start a screen. A row that starts nothing makes awaitStartedActivity
        // wait the full 2000 ms.
        main.findViewById(rowId).performClick();
        Activity screen = AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1000);
        return screen;
    }

    /**
     * Redeems an exchange code from settings and checks the coins are added on the server.
     */
    @Test
    public void exchangeCodeFromSettingsAddsItsCoins() throws Exception {
        State.Account account = newAccount("Redeemer");
        account.balance = 10;
        // The server maps the code to 500 coins. With a starting balance of 10, a successful
        // redeem leaves 510.
        server.profiles.exchangeCodes.put("SPRING-500", 500L);
        IvpSettingActivity settings = openSettings(openMine(account));
        settings.findViewById(R.id.ll_exchange).performClick();
        Activity exchange = AppRun.launch(AppRun.awaitStartedActivity(2000));
        ((TextView) exchange.findViewById(R.id.ed_exchangecode)).setText(" SPRING-500 ");
        // The field holds the code with spaces around it, so the server only matches it if the app
        // trims the input first.
        exchange.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("Redeemed.", ShadowToast.getTextOfLatestToast());
        assertTrue(exchange.isFinishing());
        // The exchange screen sets RESULT_OK and finishes, so a caller can tell the redeem
        // succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        assertEquals(510, account.balance);
    }

    @Test
    public void conchExchangeFromMineMovesCoinsToConch() throws Exception {
        State.Account account = newAccount("Shell");
        account.balance = 300;
        IvpMainActivity main = openMine(account);
        main.findViewById(R.id.profile_exchange_btn).performClick();
        AppRun.idle(500);
        // The dialog is a support DialogFragment found by its tag, and its view is reached through
        // the Dialog it wraps.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("ConchExchangeDialog");
        View content = dialog.getDialog().getWindow().getDecorView();
        // The first EditText found depth-first in the dialog is taken as the amount field.
        android.widget.EditText amount = findFirst(content, android.widget.EditText.class);
        amount.setText("120");
        AppRun.clickText(content, "OK");
        AppRun.idle(1000);
        // 300 coins less the 120 exchanged leaves 180, and conch goes from 0 to 120. Mine is
        // expected to show both without being reopened.
        assertEquals(180, account.balance);
        assertEquals(120, account.conch);
        assertEquals("180", text(main, R.id.profile_coin_tv));
        assertEquals("120", text(main, R.id.profile_conch_tv));
    }

    /**
     * Searches depth-first in pre-order, so root itself wins if it matches and earlier children
     * are searched before later ones. Returns null if no view in the tree is of the type.
     */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a fan's profile from the Mine fans list and checks what it shows, then follows the fan
     * back from that profile.
     */
    @Test
    public void aFansProfileShowsThemAndFollowsThem() throws Exception {
        State.Account account = newAccount("Idol");
        State.Account fan = newAccount("Fanny");
        // The fan follows the idol, gets car 1 with an empty expiry and uses it, and is linked to
        // two families: one they own, and one owned by the idol where the fan's uid is in vips.
        fan.follows.add(account.uid);
        fan.richLevel = 3;
        fan.vip = 1;
        server.profiles.profile(fan.uid).cars.put(1, "");
        server.profiles.profile(fan.uid).carInUse = 1;
        server.family.addFamily("Fan club", "Fanclub", fan);
        server.family.addFamily("Idol's", "Idolers", account).vips.add(fan.uid);
        IvpMainActivity main = openMine(account);
        Activity fans = openFromMine(main, R.id.profile_fans_item_rl);
        ListView list = (ListView) fans.findViewById(R.id.list);
        // Falls back to the first ListView in the window if the fans screen has no view with id
        // R.id.list.
        if (list == null) {
            list = findFirst(fans.getWindow().getDecorView(), ListView.class);
        }
        // Position 1 is clicked, not 0. The row view is built from the adapter as in
        // pickFromDialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        IvpProfileActivity profile = (IvpProfileActivity) AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1500);
        assertEquals("Fanny", text(profile, R.id.tv_nickname));
        assertEquals(String.valueOf(fan.uid), text(profile, R.id.tv_id));
        assertEquals("1", text(profile, R.id.tv_follow));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_car).getVisibility());
        // The profile's families (2142, for the fan's uid) load and show: no session error sends the user to log in.
        assertEquals(null, shadowOf(profile.getApplication()).getNextStartedActivity());
        // The family list only builds its rows once laid out, so both family names are looked for
        // only after this pass.
        AppRun.layout(profile.getWindow().getDecorView());
        assertTrue(AppRun.text(profile.findViewById(R.id.profile_family_list_view)).contains("Fanclub"));
        assertTrue(AppRun.text(profile.findViewById(R.id.profile_family_list_view)).contains("Idolers"));

        profile.findViewById(R.id.btn_action).performClick();
        AppRun.idle(1000);
        assertTrue(account.follows.contains(fan.uid));
        // After the follow call the server's account lists the fan, and the button's text changes
        // to the app's string for an account already followed.
        assertEquals(profile.getString(R.string.imi_zone_foucs_already), text(profile, R.id.btn_action));
    }

    /**
     * Seeds two cars and a guard car, then uses the first car, tries the second, and turns the
     * guard car on.
     */
    @Test
    public void garageUsesAnUnlockedCarAndAskedForVipForALockedOne() throws Exception {
        State.Account account = newAccount("Driver");
        account.vip = 1;
        server.profiles.profile(account.uid).cars.put(1, "");
        // Car 1 has an empty expiry and car 3 a set one. The grid should list both, so the
        // empty-list text stays hidden.
        server.profiles.profile(account.uid).cars.put(3, "2030-01-01");
        server.profiles.profile(account.uid).guardCar = 101;
        Activity garage = openFromMine(openMine(account), R.id.tv_garage);
        android.widget.GridView grid = (android.widget.GridView) garage.findViewById(R.id.grid_car_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, garage.findViewById(R.id.tv_empty).getVisibility());

        // A null view is passed since the grid's click handler works from the position. Item 0 is
        // expected to become the car in use.
        grid.performItemClick(null, 0, 0);
        AppRun.idle(1000);
        assertEquals(1, server.profiles.profile(account.uid).carInUse);

        // Item 1 needs VIP, so a dialog with the VIP limit text shows and the car in use stays 1.
        grid.performItemClick(null, 1, 1);
        AppRun.idle(300);
        shownDialog(garage.getString(R.string.imi_garage_type_tale_vip_limited));
        assertEquals(1, server.profiles.profile(account.uid).carInUse);

        garage.findViewById(R.id.iv_guard_car_switch).performClick();
        AppRun.idle(1000);
        assertTrue(server.profiles.profile(account.uid).guardCarOn);
    }

    /**
     * Opens the VIP and rich level pages from Mine and checks each progress label.
     */
    @Test
    public void levelPagesShowTheProgressToTheNextLevel() throws Exception {
        State.Account account = newAccount("Climber");
        account.vip = 2;
        IvpMainActivity main = openMine(account);
        Activity vip = openFromMine(main, R.id.tv_vip);
        // An account at VIP 2 is expected to read 500/1000, while rich level, left at its default,
        // reads 0/1000.
        assertEquals("500/1000", text(vip, R.id.grade_tv_process));
        Activity rich = openFromMine(main, R.id.tv_richlevel);
        assertEquals("0/1000", text(rich, R.id.grade_tv_process));
    }

    /**
     * Adds one badge to the server's badge list and gives it to the account, then checks the badge
     * screen lists it by name.
     */
    @Test
    public void badgeListShowsTheBadgesTheAccountHolds() throws Exception {
        State.Account account = newAccount("Medal");
        server.mainPage.badges.add(new String[]{"21001", "Night owl", "Watched after midnight", "Watch late"});
        // The badge version is unique per account, so the app fetches the list again rather than
        // reuse one it stored for an earlier test.
        server.mainPage.badgeVersion = "badges-" + account.uid;
        server.profiles.profile(account.uid).badges.add(21001);
        Activity badges = openFromMine(openMine(account), R.id.tv_badge);
        ListView list = (ListView) badges.findViewById(R.id.list_badge);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The server's badge list may hold badges other tests added, so exactly one row shows that
        // only the held badge, 21001, is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Night owl", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Lays the screen out as a device would (RecyclerView makes its rows in a layout pass). */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures with exact specs of 720 by 1280 pixels, then lays out at that size, so every
        // child gets a real size and RecyclerView makes its visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Claims both daily achievement tasks, then the level reward they unlock, and checks coins,
     * level and skill on the server.
     */
    @Test
    public void achievementsClaimDoneTasksThenTheLevelReward() throws Exception {
        State.Account account = newAccount("Achiever");
        // Both the profile's signed dates and the task record are set to today, so each of the two
        // daily tasks counts as done when the screen loads.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        server.profiles.profile(account.uid).signedDates.add(today);
        server.mainPage.tasksOf(account.uid).lastSignIn = java.time.LocalDate.now();
        IvpMainActivity main = openMine(account);
        Activity achieve = openFromMine(main, R.id.rl_achievement);
        layOut(achieve);
        // Read right after the first layout: no task is claimed yet, so progress is 0/2.
        assertEquals("0/2", text(achieve, R.id.tv_progress_total));

        // Page 1 of the pager holds the daily tasks. Its fragment is found by its taskType
        // argument of 1, and its RecyclerView is only filled after the page is shown and laid out.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) achieve.findViewById(R.id.pager_achieve);
        pager.setCurrentItem(1);
        AppRun.idle(500);
        layOut(achieve);
        android.support.v7.widget.RecyclerView daily = null;
        for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) achieve)
                .getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.welvidor.natives.ivp.mainpage.mine.AchieveTaskFragment
                    && fragment.getArguments().getInt("taskType") == 1) {
                daily = (android.support.v7.widget.RecyclerView) fragment.getView().findViewById(R.id.list_achieve_task);
            }
        }
        assertEquals(2, daily.getAdapter().getItemCount());
        // Each claim reloads the list, so the screen is laid out again before the next row's
        // button is reached by index.
        for (int i = 0; i < 2; i++) {
            daily.getChildAt(i).findViewById(R.id.btn_task_take).performClick();
            AppRun.idle(1000);
            layOut(achieve);
            assertEquals("Reward claimed.", ShadowToast.getTextOfLatestToast());
        }
        // The account starts at 0 coins, so the two daily rewards together must come to 100.
        assertEquals(100, account.balance);

        pager.setCurrentItem(0);
        AppRun.idle(1000);
        // Back on page 0, the two claimed tasks are expected to read 2/2 and enable the level
        // reward.
        assertEquals("2/2", text(achieve, R.id.tv_progress_total));
        achieve.findViewById(R.id.btn_take_reward).performClick();
        AppRun.idle(1000);
        // Taking the reward raises the server's achievement level from 0 to 1, sets skill 1 to
        // level 1 and shows the next level on screen.
        assertEquals(1, server.profiles.profile(account.uid).achieveLevel);
        assertEquals(Integer.valueOf(1), server.profiles.profile(account.uid).skillLevels.get("1"));
        assertEquals("Achievement level 2", text(achieve, R.id.tv_achieve_level));
    }

    /**
     * Turns a skill on, takes the wizard's daily coins and levels a skill up on its detail page,
     * checking the server's numbers each step.
     */
    @Test
    public void skillsSwitchOnUpgradeAndTheWizardGivesCoins() throws Exception {
        State.Account account = newAccount("Mage");
        account.balance = 1500;
        ProfileHandlers.Profile profile = server.profiles.profile(account.uid);
        // Seeds level 3, 5 souls, 1500 coins and skills 1 and 3 at level 1. The list is expected
        // to hold 3 rows.
        profile.achieveLevel = 3;
        profile.souls = 5;
        profile.skillLevels.put("1", 1);
        profile.skillLevels.put("3", 1);
        IvpMainActivity main = openMine(account);
        Activity skills = openFromMine(main, R.id.tv_skill);
        layOut(skills);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) skills.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        Button activate = (Button) list.getChildAt(0).findViewById(R.id.imi_item_skill_btn_activating);
        assertEquals("Activate", activate.getText().toString());
        // Row 0's button reads Activate before the click and Active after it, once the list is
        // laid out again.
        activate.performClick();
        AppRun.idle(1000);
        layOut(skills);
        assertTrue(profile.skillsOn.contains("1"));
        assertEquals("Active", ((Button) list.getChildAt(0).findViewById(R.id.imi_item_skill_btn_activating)).getText().toString());

        // the wizard's gift of the day
        list.getChildAt(1).findViewById(R.id.imi_item_skill_btn_activating).performClick();
        // The wizard row's button adds 100 coins: 1500 becomes 1600.
        AppRun.idle(1000);
        assertEquals(1600, account.balance);

        // level up on the detail page: coins and souls go, the level rises
        list.getChildAt(0).findViewById(R.id.imi_item_skill_btn_upgrade).performClick();
        // The detail page starts from row 0's upgrade button, and its own upgrade button makes the
        // server call.
        Activity detail = AppRun.launch(AppRun.awaitStartedActivity(2000));
        detail.findViewById(R.id.skill_detail_btn_upgrade).performClick();
        AppRun.idle(1000);
        assertEquals(Integer.valueOf(2), profile.skillLevels.get("1"));
        // Level 1 to 2 takes 1000 coins and 2 souls: 1600 less 1000 leaves 600, and 5 souls become
        // 3.
        assertEquals(600, account.balance);
        assertEquals(3, profile.souls);
        assertEquals(2f, ((android.widget.RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    /**
     * Seeds one withdrawal, three live sessions, one gift and one room charge for a host, then
     * opens each record screen of the live manager.
     */
    @Test
    public void liveManagerShowsTheHostsRecords() throws Exception {
        State.Account host = newAccount("Anchor");
        host.host = 1;
        State.Account viewer = newAccount("Viewer");
        ProfileHandlers.Profile profile = server.profiles.profile(host.uid);
        ProfileHandlers.Withdrawal withdrawal = new ProfileHandlers.Withdrawal();
        withdrawal.addTime = "2026-11-02 10:00:00";
        withdrawal.amount = 800;
        profile.withdrawals.add(withdrawal);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Each session is dated today. The 90-minute one is marked not mobile and the 45 and 20
        // minute ones mobile, as minutes < 90 decides.
        for (int minutes : new int[]{90, 45, 20}) {
            ProfileHandlers.LiveSession session = new ProfileHandlers.LiveSession();
            session.date = today;
            session.minutes = minutes;
            session.mobile = minutes < 90;
            profile.liveSessions.add(session);
        }
        ProfileHandlers.ReceivedGift gift = new ProfileHandlers.ReceivedGift();
        gift.addTime = today + " 20:15:00";
        gift.fromUid = viewer.uid;
        gift.giftSn = 7;
        gift.giftName = "Rose";
        gift.count = 3;
        gift.integral = 30;
        profile.receivedGifts.add(gift);
        ProfileHandlers.RoomCharge charge = new ProfileHandlers.RoomCharge();
        charge.addTime = today + " 21:00:00";
        charge.fromUid = viewer.uid;
        charge.type = 2;
        profile.roomCharges.add(charge);
        IvpMainActivity main = openMine(host);
        // The live manager row is expected to show because host is set to 1.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_live_manager).getVisibility());
        Activity manager = openFromMine(main, R.id.tv_live_manager);

        manager.findViewById(R.id.rl_withdraw).performClick();
        Activity withdrawals = AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1000);
        ListView withdrawList = (ListView) withdrawals.findViewById(R.id.list);
        assertEquals(1, withdrawList.getAdapter().getCount());

        manager.findViewById(R.id.rl_duration).performClick();
        Activity durationSet = AppRun.launch(AppRun.awaitStartedActivity(2000));
        // The duration screen is started from a setup screen's calculate button, not straight from
        // the manager.
        durationSet.findViewById(R.id.btn_calculate).performClick();
        Activity duration = AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1000);
        assertEquals(View.VISIBLE, duration.findViewById(R.id.ll_root).getVisibility());
        // Checks the PC total's text contains 1 and the mobile effective total's contains 45, not
        // exact strings.
        assertTrue(text(duration, R.id.tv_pc_duration).contains("1"));
        assertTrue(text(duration, R.id.tv_mobile_duration_effective).contains("45"));

        manager.findViewById(R.id.rl_gift).performClick();
        Activity gifts = AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1000);
        ListView giftList = (ListView) gifts.findViewById(R.id.xlistview_);
        assertEquals(View.VISIBLE, giftList.getVisibility());
        // These lists add header and footer rows, so those are taken from the adapter count to
        // leave the one record row.
        assertEquals(1, giftList.getAdapter().getCount() - giftList.getHeaderViewsCount() - giftList.getFooterViewsCount());

        manager.findViewById(R.id.rl_charge).performClick();
        Activity charges = AppRun.launch(AppRun.awaitStartedActivity(2000));
        AppRun.idle(1000);
        ListView chargeList = (ListView) charges.findViewById(R.id.xlistview_);
        assertEquals(1, chargeList.getAdapter().getCount() - chargeList.getHeaderViewsCount() - chargeList.getFooterViewsCount());
    }

    /**
     * Binds a mobile number in settings through the image code step and the SMS code step, then
     * checks the masked number settings shows.
     */
    @Test
    public void bindMobileFromSettingsWithTheSmsCode() throws Exception {
        State.Account account = newAccount("Caller");
        IvpSettingActivity settings = openSettings(openMine(account));
        settings.findViewById(R.id.ll_bind_mobile).performClick();
        Intent bindIntent = AppRun.awaitStartedActivity(2000);
        android.support.v4.app.FragmentActivity bind = (android.support.v4.app.FragmentActivity) AppRun.launch(bindIntent);
        ((TextView) bind.findViewById(R.id.mobile_edt)).setText("13912345678");
        bind.findViewById(R.id.send_verify_code_btn).performClick();
        AppRun.idle(300);
        android.support.v4.app.DialogFragment codeDialog = (android.support.v4.app.DialogFragment)
                bind.getSupportFragmentManager().findFragmentByTag("imageCodeDialog");
        // The image code is stored under the device id the app sends, which is read from the app's
        // static field.
        String deviceId = com.welvidor.natives.ivp.common.util.ProtocolUtils.deviceId;
        // Idles in 100 ms steps for up to 5000 ms until the server has made the image code, since
        // the dialog fetches it on its own.
        for (int waited = 0; !server.state().imageCodes.containsKey(deviceId) && waited < 5000; waited += 100) {
            AppRun.idle(100);
        }
        ((TextView) codeDialog.getDialog().findViewById(R.id.imi_login_dialog_et)).setText(server.state().imageCodes.get(deviceId));
        codeDialog.getDialog().findViewById(R.id.imi_login_dialog_btn_sure).performClick();
        AppRun.idle(1000);
        // The server records the SMS code it sent for the number, and the test types that code in.
        String smsCode = server.state().smsCodes.get("13912345678");
        ((TextView) bind.findViewById(R.id.verify_code_edt)).setText(smsCode);
        bind.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertEquals("13912345678", account.mobileNo);
        assertTrue(bind.isFinishing());
        // The bind screen's result reaches settings only through receiveResult, after which
        // settings shows the number masked, keeping the first three and last four digits.
        shadowOf(settings).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("139xxxx5678", text(settings, R.id.tv_bind_mobile));
    }

    /**
     * Fixes the server's day, signs today, signs back a past day and claims a tier reward,
     * checking coins after each.
     */
    @Test
    public void signInCalendarSignsBackSignsAndClaimsATier() throws Exception {
        State.Account account = newAccount("Regular");
        account.balance = 500;
        // Fixes the day the server counts as today so grid positions match fixed dates. It is
        // cleared in finally.
        server.profiles.day = "2026-05-20";
        try {
            server.profiles.profile(account.uid).signedDates.add("2026-05-18");
            server.profiles.profile(account.uid).signedDates.add("2026-05-19");
            openMine(account);
            // Nothing in the app opens the calendar; it is started as its own screen.
            Activity calendar = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpSignInActivity.class));
            AppRun.idle(1000);
            layOut(calendar);
            android.widget.GridView days = (android.widget.GridView) calendar.findViewById(R.id.grid_signin_date);
            // The grid holds 35 cells, five rows of seven days.
            assertEquals(35, days.getAdapter().getCount());
            // a week to a row: day 7 ends the first row, day 8 starts the second
            assertEquals(days.getChildAt(0).getTop(), days.getChildAt(6).getTop());
            assertTrue(days.getChildAt(7).getTop() > days.getChildAt(6).getTop());

            // Position 19 holds the twentieth, today, so cell i is day i + 1.
            View today = days.getAdapter().getView(19, null, days);
            days.performItemClick(today, 19, 19);
            AppRun.idle(1000);
            assertTrue(server.profiles.profile(account.uid).signedDates.contains("2026-05-20"));
            assertEquals("Signed", ((TextView) today.findViewById(R.id.tv_calender_sign_record)).getText().toString());

            // Position 9 holds the tenth, an unsigned past day. Signing it back costs 100 coins:
            // 500 becomes 400.
            days.performItemClick(days.getAdapter().getView(9, null, days), 9, 9);
            AppRun.idle(1000);
            assertTrue(server.profiles.profile(account.uid).signedDates.contains("2026-05-10"));
            assertEquals(400, account.balance);

            // four days signed: the 3-day tier's reward
            ((android.widget.LinearLayout) calendar.findViewById(R.id.ll_rewardbar)).findViewById(1).performClick();
            // The tier view has id 1 in the reward bar. With four days signed the 3-day tier pays
            // 50 coins: 400 becomes 450.
            AppRun.idle(1000);
            assertEquals(450, account.balance);
            assertEquals("50 coins", ShadowToast.getTextOfLatestToast());
        } finally {
            server.profiles.day = null;
        }
    }

    /**
     * Serves a tier gift icon from a local HTTP server that cuts its first reply off and holds its
     * second, checking the app keeps no broken file and shows the icon once it arrives.
     */
    @Test
    public void aTiersIconIsShownOnceFetchedAndACutOffFetchIsTriedAgain() throws Exception {
        State.Account account = newAccount("Collector");
        // The handler for 1045 is kept so the wrapper can call it and the finally block can put it
        // back.
        ApiServer.Handler calendar = server.handler(1045);
        // Wraps the usual reply and only changes the first tier's award to 9001, so the app must
        // fetch that gift's icon.
        server.on(1045, (data, query) -> {
            com.google.gson.JsonObject reply = calendar.handle(data, query);
            // the 3-day tier gives gift 9001, whose icon this phone has not fetched yet
            reply.getAsJsonObject("data").getAsJsonArray("accumuSignedAwardList").get(0).getAsJsonObject().addProperty("award", 9001);
            return reply;
        });
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 PNG made in memory is what the local server sends.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The CDN cuts the first fetch off part way and holds the next until released.
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger fetches = new java.util.concurrent.atomic.AtomicInteger();
        com.sun.net.httpserver.HttpServer cdn = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            // The first request gets headers with length 0, so the body is chunked, then 10 bytes,
            // then an IOException that ends the exchange part way through.
            if (fetches.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(png.toByteArray(), 0, 10);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("cut off");
            }
            try {
                // Later requests wait on the latch for up to 10 seconds before sending the whole
                // PNG, so the test controls when the icon arrives.
                release.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        cdn.start();
        String pngUrlDir = com.welvidor.natives.ivp.common.CommonDataManager.pngUrlDir;
        try {
            openMine(account);
            // Pointed at the local server only after openMine, so the icon fetch for the tier is
            // what reaches it.
            com.welvidor.natives.ivp.common.CommonDataManager.pngUrlDir = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/";
            File icon = new File(com.welvidor.natives.ivp.common.CommonDataManager.pngDir + "9001.png");
            Activity first = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpSignInActivity.class));
            // Waits until the first fetch has reached the server, then idles so the cut-off read
            // can fail in the app.
            AppRun.idleUntil(() -> fetches.get() == 1, 5000);
            AppRun.idle(1000);
            // A cut-off download must leave no icon file, or the next screen would show a broken
            // image.
            assertFalse(icon.exists());
            first.finish();

            Activity again = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpSignInActivity.class));
            AppRun.idle(1000);
            android.widget.ImageView tierIcon = (android.widget.ImageView) again.findViewById(R.id.ll_rewardbar)
                    .findViewById(1).findViewById(R.id.iv_gift);
            // the screen is up while the icon is still on its way, and shows it when it comes
            assertEquals(2, fetches.get());
            assertTrue(tierIcon.getDrawable() == null);
            release.countDown();
            // After the latch is released, the app is idled for up to 5000 ms until the tier shows
            // a drawable and the file is saved.
            assertTrue(AppRun.idleUntil(() -> tierIcon.getDrawable() != null, 5000));
            assertTrue(icon.exists());
        } finally {
            // Restores the URL, releases the latch so a held request cannot stall stop, stops the
            // local server and puts back the usual handler.
            com.welvidor.natives.ivp.common.CommonDataManager.pngUrlDir = pngUrlDir;
            release.countDown();
            cdn.stop(0);
            server.on(1045, calendar);
        }
    }

    /**
     * With the guide flag set, the splash leads to the guide first, the guide's enter button leads
     * to the main page, and the next start skips the guide.
     */
    @Test
    public void theFirstStartShowsTheGuideThenTheMainPage() throws Exception {
        State.Account account = newAccount("Newcomer");
        AppRun.saveAccount(account);
        android.content.SharedPreferences guide = RuntimeEnvironment.getApplication()
                .getSharedPreferences("FirstGuide", android.content.Context.MODE_PRIVATE);
        // commit is used, not apply, so the flag is written before the splash reads it.
        guide.edit().putBoolean("showGuide", true).commit();
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(AppGuideMapActivity.class.getName(), next.getComponent().getClassName());
        Activity guideScreen = AppRun.launch(next);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) guideScreen.findViewById(R.id.guide_view_pager);
        // Moving to page 2 must select the third dot.
        pages.setCurrentItem(2);
        AppRun.idle(300);
        assertTrue(((android.view.ViewGroup) guideScreen.findViewById(R.id.dots_group_ll)).getChildAt(2).isSelected());
        guideScreen.findViewById(R.id.enter_iv).performClick();
        assertEquals(IvpMainActivity.class.getName(), AppRun.awaitStartedActivity(2000).getComponent().getClassName());
        assertTrue(guideScreen.isFinishing());

        // seen once: the next start goes straight on
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        assertEquals(IvpMainActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
    }

    /**
     * Sends feedback and opens the About page from settings.
     */
    @Test
    public void feedbackAndAboutFromSettings() throws Exception {
        IvpSettingActivity settings = openSettings(openMine(newAccount("Critic")));
        settings.findViewById(R.id.ll_feedback).performClick();
        Activity feedback = AppRun.launch(AppRun.awaitStartedActivity(2000));
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("  More rooms at night, please  ");
        // The text has spaces around it, and the server's feedback must hold it trimmed before the
        // screen finishes.
        feedback.findViewById(R.id.btn_ok).performClick();
        AppRun.idle(1000);
        assertTrue(server.profiles.feedback.contains("More rooms at night, please"));
        assertTrue(feedback.isFinishing());

        settings.findViewById(R.id.ll_about).performClick();
        Activity about = AppRun.launch(AppRun.awaitStartedActivity(2000));
        // About must show the same version name SystemUtils reads from the app's package.
        assertEquals(com.welvidor.natives.ivp.common.util.SystemUtils.getAppVersionName(about), text(about, R.id.tv_version));
    }
}
