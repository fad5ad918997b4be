/*
 * Robolectric tests of a room's paid extras. Before each test a host and a well-funded VIP viewer
 * are made, a room is opened for the host and the viewer is saved as the app's login. Tests then
 * enter the phone room through enter() or the host's show room through enterShowRoom(); both set
 * the activity field that leave() finishes afterwards. Replies and pushes arrive asynchronously,
 * so most checks poll with AppRun.until or idleUntil on server records such as balances, guards,
 * seals and numbers. Server state persists across tests, which is why one test first stops every
 * live show.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.ui.GuardPanel;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.mobile.ui.MobGuardPanel;
import com.welvidor.natives.ivp.sdk.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.RoomHandlers;
import standin.State;

/**
 * The rooms' extras against the stand-in servers: guards, seals, vanity numbers, god-wealth props
 * and missions, each opened the way the user opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class RoomExtrasJobsTest {
    /**
     * Shared for the class's lifetime; rooms and accounts from earlier tests stay in it.
     */
    static ApiServer server;
    private static int accounts;

    /**
     * host, viewer and room are new for each test. room may be replaced by enterShowRoom or by a
     * test that needs the show room.
     */
    State.Account host;
    State.Account viewer;
    RoomHandlers.Room room;
    /**
     * Set by enter and enterShowRoom; leave finishes it after each test.
     */
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() throws Exception {
        // The instrumented room classes read Robolectric's clock: set it to the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Incremented per test so every email and nickname built from it is unique.
        accounts++;
        host = server.state().addAccount("xhost" + accounts + "@example.com", "secret1", "XHost" + accounts);
        host.host = 1;
        viewer = server.state().addAccount("xviewer" + accounts + "@example.com", "secret1", "XViewer" + accounts);
        // The 100000 balance is the baseline the tests compare against after each purchase or
        // reward.
        viewer.balance = 100000;
        viewer.vip = 1;
        room = server.rooms.openRoom(host);
        // Saved after both accounts exist, so the viewer, not the host, is the app's user.
        AppRun.saveAccount(viewer);
    }

    @After
    public void leave() {
        // Skips an activity that was never started or is already destroyed.
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Test
    public void aViewerBecomesTheHostsMonthGuardFromTheMoreMenu() throws Exception {
        enter();
        AppRun.clickMoreItem(activity, activity.getString(R.string.imi_mob_guard_title));
        MobGuardPanel panel = guardPanel();
        // Waits for the panel the menu item opens to be visible.
        AppRun.until(() -> panel.getVisibility() == View.VISIBLE);
        panel.getTvGuard().performClick();
        AppRun.idle(800);
        View month = activity.findViewById(R.id.btn_be_guard_month);
        // The month button's grandparent is the container that must be visible for the offer to
        // show.
        assertEquals(View.VISIBLE, ((View) month.getParent().getParent()).getVisibility());
        month.performClick();
        // Index 1 of the phone guard prices is the one the month purchase charges, so the balance
        // drops by exactly that.
        long price = server.extras.phoneGuardPrices.get(1);
        AppRun.until(() -> viewer.balance == 100000 - price);
        assertEquals(Integer.valueOf(1), room.guards.get(viewer.uid));
        // In 30 * 24 * 3600 * 1000L the int product 2592000 is multiplied by a long, giving
        // 2592000000 ms; as int arithmetic this would overflow, since it is above
        // Integer.MAX_VALUE.
        String until = new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L));
        AppRun.until(() -> activity.getString(R.string.imi_guard_succ, until).equals(ShadowToast.getTextOfLatestToast()));
        // The guard list is fetched again (2110) and the new panel lists the viewer.
        AppRun.until(() -> guardsShown().contains(viewer.nickName));
    }

    @Test
    public void aShowRoomViewerBuysASilverGuardForThreeMonthsAndSeesItsRecord() throws Exception {
        // 300000 covers three months of silver; the label checked below expects 3 * 88000 =
        // 264000.
        viewer.balance = 300000;
        RoomLayoutInitActivity chatRoom = enterShowRoom();
        GuardPanel panel = (GuardPanel) chatRoom.findViewById(R.id.chatroom_guard_panel);
        // Clicks are retried up to 50 times, 100 apart, because the button opens the panel only
        // once the guard list is in.
        for (int i = 0; i < 50 && !panel.getShow(); i++) {
            chatRoom.findViewById(R.id.chatroom_guard_btn).performClick(); // once the guard list is in
            AppRun.idle(100);
        }
        panel.findViewById(R.id.btn_guard_buy).performClick();
        AppRun.until(() -> chatRoom.getSupportFragmentManager().findFragmentByTag("RoomGuardPayDialog") != null);
        AppRun.idle(500);
        View pay = AppRun.dialogView(activity, "RoomGuardPayDialog");
        ((android.support.design.widget.TabLayout) pay.findViewById(R.id.tablayout)).getTabAt(1).select();
        AppRun.idle(500);
        View silver = silverPage(chatRoom);
        ((android.widget.RadioButton) silver.findViewById(R.id.ivp_room_guard_pay_time_2)).setChecked(true);
        assertEquals(activity.getString(R.string.imi_guard_pay_need, 3 * 88000),
                ((TextView) silver.findViewById(R.id.room_guide_pay_tv_coin)).getText().toString());
        silver.findViewById(R.id.guard_pay_btn_open).performClick();
        // The balance drops by three times the server's silver price, and the room records the
        // viewer with guard value 2.
        AppRun.until(() -> viewer.balance == 300000 - 3 * server.extras.silverPrice);
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("silver guard"));
        assertEquals(Integer.valueOf(2), room.guards.get(viewer.uid));

        // The guard list comes again: the viewer is a silver guard, and the button opens the guard's tasks.
        AppRun.until(() -> {
            panel.findViewById(R.id.btn_guard_buy).performClick();
            AppRun.idle(300);
            return chatRoom.getSupportFragmentManager().findFragmentByTag("GuardDialog") != null;
        });
        AppRun.idle(300);
        View guard = AppRun.dialogView(activity, "GuardDialog");
        // Three months give 90 days remaining; the dialog also shows a gap of 300 to gold.
        assertEquals(activity.getString(R.string.imi_guard_remain, 90),
                ((TextView) guard.findViewById(R.id.tv_guard_remain)).getText().toString());
        assertEquals(activity.getString(R.string.imi_guard_diff_value, 300),
                ((TextView) guard.findViewById(R.id.tv_diff_silver2gold)).getText().toString());
        guard.findViewById(R.id.btn_guard_record).performClick();
        assertTrue(listed((RecyclerView) guard.findViewById(R.id.listView)).contains("Silver guard, 3 months"));
    }

    @Test
    public void aGoldGuardSummonsTheGuardsSittingInOtherRooms() throws Exception {
        // The raised VIP level is saved again so the app's login carries it.
        viewer.vip = 9;
        AppRun.saveAccount(viewer);
        State.Account other = server.state().addAccount("xguard" + accounts + "@example.com", "secret1", "XGuard" + accounts);
        RoomHandlers.Room elsewhere = server.rooms.openRoom(server.state().addAccount(
                "xhost2" + accounts + "@example.com", "secret1", "XHostTwo" + accounts));
        // The other guard sits in a different room through a chat peer, and is then listed as a
        // guard of this room so the summons must reach them elsewhere.
        LiveRoomJobsTest.Peer guardClient = LiveRoomJobsTest.Peer.join(other, elsewhere.roomId);
        // makeGoldGuard writes the guard record under room.roomId, so the switch to the show room
        // has to come first; enterShowRoom then keeps this room.
        room = AppRun.showRoom(server, host.uid);
        makeGoldGuard(viewer);
        room.guards.put(other.uid, 1);
        try {
            RoomLayoutInitActivity chatRoom = enterShowRoom();
            GuardPanel panel = (GuardPanel) chatRoom.findViewById(R.id.chatroom_guard_panel);
            View summon = panel.findViewById(R.id.btn_guard_summon);
            // The layout shows the button until the room's guard type (from 1004) sets it up.
            AppRun.until(() -> summon.hasOnClickListeners() && summon.getVisibility() == View.VISIBLE);
            summon.performClick();
            AppRun.idle(300);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.et_guard_summon)).setText("Come to the show!");
            clickExactText(dialog.getWindow().getDecorView(), activity.getString(R.string.imi_guard_summon_dialog_button));
            AppRun.until(() -> "Summon sent to 1 room.".equals(ShadowToast.getTextOfLatestToast()));
            // The peer's messages must carry code 50, a runwaySn beginning with the viewer's uid
            // and -10007-, the form-encoded text (spaces as +) and this room's id.
            assertTrue(guardClient.received("\"code\":50", "\"runwaySn\":\"" + viewer.uid + "-10007-",
                    "Come+to+the+show", "\"roomId\":\"" + room.roomId + "\""));
        } finally {
            // The peer is shut down even when an assertion fails.
            guardClient.client.shutdown2();
        }
    }

    @Test
    public void aSummonedGuardTakesTheRewardAndGoesToTheSummonersRoom() throws Exception {
        State.Account summoner = server.state().addAccount("xgold" + accounts + "@example.com", "secret1", "XGold" + accounts);
        summoner.vip = 9;
        // The summoner's room is built by hand so its id and guard list are fixed. The summoner
        // holds guard value 3 and a silver period, and the viewer holds value 1 there, which makes
        // the viewer a summons recipient.
        RoomHandlers.Room summonersRoom = new RoomHandlers.Room();
        summonersRoom.roomId = host.uid + "-1-gold";
        summonersRoom.hostUid = host.uid;
        server.rooms.rooms.put(summonersRoom.roomId, summonersRoom);
        server.extras.guard(summonersRoom.roomId, summoner.uid).silverUntil = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L;
        server.extras.guard(summonersRoom.roomId, summoner.uid).value = 600;
        summonersRoom.guards.put(summoner.uid, 3);
        summonersRoom.guards.put(viewer.uid, 1);
        RoomLayoutInitActivity chatRoom = enterShowRoom();
        long before = viewer.balance;

        // The summons is posted directly as the summoner with request 2381; result 1 means the
        // server accepted it.
        org.json.JSONObject sent = AppRun.post(2381, new org.json.JSONObject().put("userId", summoner.uid)
                .put("roomId", summonersRoom.roomId).put("content", "Gather!"));
        assertEquals(1, sent.getJSONObject("data").getInt("result"));
        AppRun.until(() -> chatRoom.getSupportFragmentManager().findFragmentByTag("AcceptGuardDialog") != null);
        AppRun.idle(300);
        View accept = AppRun.dialogView(activity, "AcceptGuardDialog");
        assertEquals("Gather!", ((TextView) accept.findViewById(R.id.accept_guard_tv_content)).getText().toString());
        accept.findViewById(R.id.accept_guard_btn).performClick();
        // The room goes to the background before the reply comes.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnSaveInstanceState(chatRoom, new android.os.Bundle());
        // The reward is credited and toasted, then within 10000 the viewer must be inside the
        // summoner's room.
        AppRun.until(() -> viewer.balance == before + server.extras.summonReward);
        AppRun.until(() -> activity.getString(R.string.imi_runway_gold_reward, String.valueOf(server.extras.summonReward))
                .equals(ShadowToast.getTextOfLatestToast()));
        String target = summonersRoom.roomId;
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(target, viewer.uid), 10000));
    }

    @Test
    public void aViewerSealsTheHostFromTheHostsCard() throws Exception {
        RoomLayoutInitActivity chatRoom = enterShowRoom();
        // The host's avatar opens the user card, whose seal item opens the seal dialog.
        chatRoom.findViewById(R.id.chatroom_host_avatar).performClick();
        AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rl_userinfo_seal) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rl_userinfo_seal).performClick();
        AppRun.idle(300);
        android.app.Dialog seals = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The common tab's first page: the seals from 4001.
        List<android.widget.GridView> grids = new ArrayList<>();
        AppRun.collect(seals.getWindow().getDecorView(), android.widget.GridView.class, grids);
        android.widget.GridView grid = null;
        for (android.widget.GridView page : grids) {
            grid = Integer.valueOf(4001).equals(page.getAdapter().getItem(0)) ? page : grid;
        }
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The server charges the common seal price and records seal 4001 on the host. The gift web
        // view then loads that seal's image, and the room's coin amount takes the reply's balance.
        AppRun.until(() -> viewer.balance == 100000 - server.extras.commonSealPrice);
        assertEquals(Integer.valueOf(4001), server.extras.seals.get(host.uid));
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(chatRoom.getRoomData().giftWebView).getLastLoadedUrl())
                .contains("imi_seal_4001.png"), 5000));
        AppRun.until(() -> chatRoom.getRoomData().coinAmount == 100000 - server.extras.commonSealPrice); // the reply's balance
    }

    @Test
    public void aVipViewerTakesAVanityNumberFromTheBackpack() throws Exception {
        viewer.vip = 5;
        AppRun.saveAccount(viewer);
        // The backpack holds one number package, which the use below must consume.
        server.extras.numberPackages.put(viewer.uid, new ArrayList<>(java.util.Arrays.asList(7)));
        enter();
        View panel = AppRun.openGiftPanel(activity);
        panel.findViewById(R.id.tv_store).performClick();
        AppRun.idle(300);
        selectGift(panel, "Lucky number");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.idle(300);
        android.app.Dialog numbers = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) numbers.findViewById(R.id.lv_roller_num);
        // Waits for five numbers to choose from, then picks the second.
        AppRun.until(() -> list.getAdapter().getCount() == 5);
        int second = (Integer) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        numbers.findViewById(R.id.btn_use_num).performClick();
        AppRun.idle(300);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickExactText(confirm.getWindow().getDecorView(), activity.getString(R.string.imi_roller_use_goodnum_ok));
        // The server must record the chosen number as the viewer's good number before the success
        // toast is checked.
        AppRun.until(() -> Integer.valueOf(second).equals(server.extras.goodNums.get(viewer.uid)));
        AppRun.until(() -> activity.getString(R.string.imi_use_num_success, String.valueOf(second)).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.extras.numberPackages.get(viewer.uid).isEmpty());
    }

    @Test
    public void aGodWealthPropFromTheBackpackStartsItsCountdown() throws Exception {
        java.util.Map<Integer, Integer> held = new java.util.HashMap<>();
        held.put(8002, 2);
        // The server is given this same map, so the count dropping from 2 to 1 is seen on held
        // directly.
        server.extras.props.put(viewer.uid, held);
        enter();
        View panel = AppRun.openGiftPanel(activity);
        panel.findViewById(R.id.tv_store).performClick();
        AppRun.idle(300);
        selectGift(panel, "God of Wealth 2");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> held.get(8002) == 1);
        assertTrue(server.extras.godWealthSeconds(viewer.uid) > 0);
        AppRun.until(() -> panel.findViewById(R.id.rl_godWealth).getVisibility() == View.VISIBLE);
        // The prop came from the backpack, so no coins are spent.
        assertEquals(100000, viewer.balance);
    }

    @Test
    public void theMissionButtonShowsDailyAndFestivalMissionsAndTheirPrizesAreClaimed() throws Exception {
        server.mainPage.festivalName = "Winter festival";
        // 1500 spent meets the 1000-coin task but not the 10000 one.
        server.extras.spent.put(viewer.uid, 1500L); // coins spent on guards and seals this festival
        try {
            RoomLayoutInitActivity chatRoom = enterShowRoom();
            chatRoom.findViewById(R.id.chatroom_mission_btn).performClick();
            AppRun.until(() -> chatRoom.getSupportFragmentManager().findFragmentByTag("FestivalMissionDialog") != null);
            AppRun.idle(500);
            // With a festival on, the dialog opens on the festival's tab.
            View festival = missionPage(chatRoom, app.mission.FestivalMissionFragment.class, -1);
            RecyclerView tasks = (RecyclerView) festival.findViewById(R.id.recycler);
            AppRun.until(() -> tasks.getAdapter().getItemCount() == 2 && tasks.getChildCount() > 0);
            assertTrue(listed(tasks), listed(tasks).contains("Spend 1000 coins") && listed(tasks).contains("Spend 10000 coins"));
            tasks.getChildAt(0).findViewById(R.id.ivp_goddness_btn_obtain).performClick();
            // Claiming the first festival task adds 100.
            AppRun.until(() -> viewer.balance == 100000 + 100);
            AppRun.until(() -> "已领取".equals(((TextView) tasks.getChildAt(0).findViewById(R.id.ivp_goddness_btn_obtain)).getText().toString()));
            // The claimed row, recycled for the task not yet done, drops its 已领取.
            tasks.getAdapter().bindViewHolder(tasks.getChildViewHolder(tasks.getChildAt(0)), 1);
            assertEquals("", ((TextView) tasks.getChildAt(0).findViewById(R.id.ivp_goddness_btn_obtain)).getText().toString());

            ((android.support.design.widget.TabLayout) AppRun.dialogView(activity, "FestivalMissionDialog").findViewById(R.id.tablayout))
                    .getTabAt(0).select();
            AppRun.idle(500);
            // Type 0 selects the daily page among the DayAndSpider fragments.
            View daily = missionPage(chatRoom, app.mission.DayAndSpiderFragment.class, 0);
            RecyclerView list = (RecyclerView) daily.findViewById(R.id.recycler);
            AppRun.until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
            assertTrue(AppRun.text(list.getChildAt(0)), AppRun.text(list.getChildAt(0)).contains("Log in today"));
            list.getChildAt(0).findViewById(R.id.ivp_goddness_btn_obtain).performClick();
            // The login task adds 10 on top of the earlier 100.
            AppRun.until(() -> viewer.balance == 100000 + 100 + 10);
            AppRun.until(() -> "已领取".equals(((TextView) list.getChildAt(0).findViewById(R.id.ivp_goddness_btn_obtain)).getText().toString()));
        } finally {
            // Clears the festival so later tests see none.
            server.mainPage.festivalName = null;
        }
    }

    @Test
    public void whenTheShowEndsTheRoomRecommendsShowsOnNowAndATapEntersOne() throws Exception {
        // Iterates a snapshot of the rooms, and stops every show still live so the only show
        // recommended is the one started below.
        for (RoomHandlers.Room live : new ArrayList<>(server.rooms.rooms.values())) { // earlier tests' shows end
            if (server.rooms.chat.isLive(live.roomId)) {
                server.rooms.chat.videoStartAndStop(live.roomId, live.hostUid, "stopBroad");
            }
        }
        State.Account otherHost = server.state().addAccount("xhost3" + accounts + "@example.com", "secret1", "XHostThree" + accounts);
        RoomHandlers.Room other = AppRun.showRoom(server, otherHost.uid);
        // The other show starts before the viewer enters, so it is on when the current show ends.
        server.rooms.chat.videoStartAndStop(other.roomId, otherHost.uid, "startBroad");
        RoomLayoutInitActivity chatRoom = enterShowRoom();
        // The current host starts and then stops broadcasting; the stop is what brings up the
        // offline view.
        server.rooms.chat.videoStartAndStop(room.roomId, host.uid, "startBroad");
        AppRun.idle(300);

        server.rooms.chat.videoStartAndStop(room.roomId, host.uid, "stopBroad");
        List<com.welvidor.natives.ivp.chatroom.ui.HostOfflineView> shown = new ArrayList<>();
        // Re-collects on each poll and waits for exactly one offline view that lists the other
        // host.
        AppRun.until(() -> {
            shown.clear();
            AppRun.collect(chatRoom.mRlFullScreenContent, com.welvidor.natives.ivp.chatroom.ui.HostOfflineView.class, shown);
            return shown.size() == 1 && AppRun.text(shown.get(0)).contains(otherHost.nickName);
        });
        assertEquals(View.VISIBLE, shown.get(0).getVisibility());
        assertTrue(AppRun.text(shown.get(0)), !AppRun.text(shown.get(0)).contains(host.nickName));
        ((ViewGroup) shown.get(0).findViewById(R.id.ll_recommend_list)).getChildAt(0).performClick();
        String target = other.roomId;
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(target, viewer.uid), 10000));
        assertEquals(View.GONE, shown.get(0).getVisibility());
    }

    @Test
    public void theShakeDrawersGoddessItemOpensTheSpriteMissionsAndAPrizeIsClaimed() throws Exception {
        // The drawer's bottom list is replaced with five items, the goddess item last; the finally
        // block empties it again.
        server.broadcasts.shakeBottom.clear();
        for (String name : new String[]{"Lucky wheel", "Top fans", "Weekly star", "Events", "Goddess missions"}) {
            server.broadcasts.shakeBottom.add(new standin.BroadcastHandlers.ShakeItem(0, name, ""));
        }
        try {
            RoomLayoutInitActivity chatRoom = enterShowRoom();
            // Marked as a guard after entering, which completes the sprite mission for becoming a
            // guard.
            room.guards.put(viewer.uid, 1); // the sprite mission "Become a guard" is done
            View drawer = chatRoom.findViewById(R.id.chatroom_shake_drawer);
            RecyclerView bottom = (RecyclerView) drawer.findViewById(R.id.recycler_bottom);
            assertTrue(AppRun.idleUntil(() -> listed(bottom).contains("Goddess missions"), 5000));
            chatRoom.findViewById(R.id.chatroom_shake_btn).performClick();
            // The drawer's open and close animations advance only as frames are drawn.
            AppRun.frames(chatRoom, 1000); // the drawer slides in as frames are drawn
            assertTrue(chatRoom.getDrawerLayout().isDrawerOpen(android.support.v4.view.GravityCompat.END));
            // Scrolling to the end makes the last item a bound child; the loop then keeps the last
            // child showing the name, and stays null if none does.
            bottom.scrollToPosition(bottom.getAdapter().getItemCount() - 1); // the list's last item
            AppRun.idle(300);
            View item = null;
            for (int i = 0; i < bottom.getChildCount(); i++) {
                item = AppRun.text(bottom.getChildAt(i)).contains("Goddess missions") ? bottom.getChildAt(i) : item;
            }
            item.performClick(); // the drawer closes, then opens the item
            AppRun.frames(chatRoom, 1000);
            assertFalse(chatRoom.getDrawerLayout().isDrawerOpen(android.support.v4.view.GravityCompat.END));
            AppRun.until(() -> chatRoom.getSupportFragmentManager().findFragmentByTag("SharkGoddnessMissionDialog") != null);
            AppRun.idle(500);
            RecyclerView list = (RecyclerView) AppRun.dialogView(activity, "SharkGoddnessMissionDialog").findViewById(R.id.recycler);
            // Waits for both mission rows to be laid out; row 1 is the guard mission.
            AppRun.until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
            View guardRow = list.getChildAt(1);
            assertTrue(AppRun.text(guardRow), AppRun.text(guardRow).contains("Become a guard"));
            guardRow.findViewById(R.id.ivp_goddness_btn_obtain).performClick();
            // Claiming it adds 50.
            AppRun.until(() -> viewer.balance == 100000 + 50);
            AppRun.until(() -> "已领取".equals(((TextView) list.getChildAt(1).findViewById(R.id.ivp_goddness_btn_obtain)).getText().toString()));
            // The claimed row, recycled for the seal mission not yet done (no label of its own), drops its 已领取.
            list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
            assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.ivp_goddness_btn_obtain)).getText().toString());
        } finally {
            server.broadcasts.shakeBottom.clear();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The view of the mission dialog's page of that kind (the DayAndSpider page of that type, or any). */
    private View missionPage(RoomLayoutInitActivity chatRoom, Class<?> kind, int type) {
        // Searches the mission dialog's child fragments for a page of the given class that already
        // has a view. A negative type accepts any page; otherwise the "type" argument must match.
        // If nothing fits, it throws with the list of fragments.
        android.support.v4.app.Fragment dialog = chatRoom.getSupportFragmentManager().findFragmentByTag("FestivalMissionDialog");
        for (android.support.v4.app.Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(page) && (type < 0 || page.getArguments().getInt("type") == type) && page.getView() != null) {
                return page.getView();
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " page in " + dialog.getChildFragmentManager().getFragments());
    }


    /** Taps the gift with that name on the panel's pages. */
    static void selectGift(View panel, String name) throws Exception {
        // Builds a fresh view for each adapter item and clicks the first whose text contains the
        // name. The selection therefore goes through the click listener the adapter set on that
        // view, not through the grid's item click.
        List<android.widget.GridView> grids = new ArrayList<>();
        AppRun.collect(panel, android.widget.GridView.class, grids);
        for (android.widget.GridView grid : grids) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (AppRun.text(item).contains(name)) {
                    item.performClick();
                    AppRun.idle(200);
                    return;
                }
            }
        }
        throw new AssertionError("no gift " + name + " on the panel: " + AppRun.text(panel));
    }


    /** A silver guard of the room with the value of a gold one. */
    void makeGoldGuard(State.Account account) {
        // Gives the account a 30-day silver period and value 600 in the guard records, and guard
        // value 3 in the room's guard map, all under the current room.
        server.extras.guard(room.roomId, account.uid).silverUntil = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L;
        server.extras.guard(room.roomId, account.uid).value = 600;
        room.guards.put(account.uid, 3);
    }

    /** Clicks the view under root whose whole text is this. */
    static void clickExactText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the loop below keeps only an exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }



    /** Enters the host's show room (room type 1) the way the live list does. */
    RoomLayoutInitActivity enterShowRoom() throws Exception {
        // An id with "-9-" is the phone room from setup, so it is swapped for the host's show
        // room.
        if (room.roomId.contains("-9-")) { // the phone room @Before opened: the host's show room instead
            room = AppRun.showRoom(server, host.uid);
        }
        // joinShowRoom must route to RoomLayoutInitActivity, or the test fails here.
        Intent next = AppRun.joinShowRoom(room.roomId, host.uid);
        assertEquals(RoomLayoutInitActivity.class.getName(), next.getComponent().getClassName());
        activity = AppRun.launch(next);
        // Copies the id so the wait checks this room even if the field is reassigned.
        String roomId = room.roomId;
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(roomId, viewer.uid), 10000));
        return (RoomLayoutInitActivity) activity;
    }

    /** The silver page of the guard purchase dialog (its pager's second page). */
    private View silverPage(RoomLayoutInitActivity chatRoom) {
        android.support.v4.app.Fragment dialog = chatRoom.getSupportFragmentManager().findFragmentByTag("RoomGuardPayDialog");
        for (android.support.v4.app.Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("bundle_position") == 1) {
                return page.getView();
            }
        }
        throw new AssertionError("no silver page");
    }


    /** Enters the phone room the way the live list does, and waits for the chat connection. */
    void enter() throws Exception {
        // Waits up to 50 times 100 for the viewer to join, then idles 500 more; it does not fail
        // if the viewer never joins.
        Intent next = AppRun.joinPhoneRoom(room.roomId, host.uid);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), next.getComponent().getClassName());
        activity = AppRun.launch(next);
        for (int i = 0; i < 50 && !server.rooms.chat.isInRoom(room.roomId, viewer.uid); i++) {
            AppRun.idle(100);
        }
        AppRun.idle(500);
    }

    /** The newest guard panel the room added (each guard list reply builds a new one). */
    MobGuardPanel guardPanel() {
        // The last panel collected is taken as the newest; the call fails if there is none.
        List<MobGuardPanel> panels = new ArrayList<>();
        AppRun.collect(activity.getWindow().getDecorView(), MobGuardPanel.class, panels);
        assertTrue("no guard panel", panels.size() > 0);
        return panels.get(panels.size() - 1);
    }

    /** The guards the newest guard panel's first page shows. */
    String guardsShown() {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guardPanel().findViewById(R.id.viewPager_guard);
        // Returns an empty string while the pager has no adapter or no pages.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return "";
        }
        // Page 0 is built through the pager's adapter, so its list can be read even if it was not
        // laid out.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        return listed((RecyclerView) page.findViewById(R.id.recycler_mob_guard));
    }

    /** What each row of a list shows, bound the way the list binds it, one row a line. */
    static String listed(RecyclerView list) {
        // A missing list or adapter yields an empty string.
        if (list == null || list.getAdapter() == null) {
            return "";
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a new holder for every position, so rows that are off screen are
            // included as well.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            shown.append(AppRun.text(holder.itemView)).append('\n');
        }
        return shown.toString();
    }
}
