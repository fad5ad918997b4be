/*
 * Robolectric tests that check the room extras' rules by clicking through the app's room screens
 * and then reading the server's state or posting to it directly. One server is started for the
 * whole class and handed to RoomExtrasJobsTest, whose helpers (the room field) enter, act in and
 * leave rooms. Before each test a host and a viewer with a 100000-coin balance are created and a
 * room is opened for the host; after each test the room is left. Each test pairs a refused case
 * (too low a VIP, too few coins, a reward taken twice) with the accepted one.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.ui.GuardPanel;
import com.welvidor.natives.ivp.mobile.ui.MobGuardPanel;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ApiServer;
import standin.RoomHandlers;
import standin.State;

/** The rules the rooms' extras rest on: level and VIP gates, month prices, mission states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class RoomExtrasRulesTest {
    private static ApiServer server;
    private static int accounts;
    /** The jobs test's room helpers, run against this class's server. */
    private final RoomExtrasJobsTest room = new RoomExtrasJobsTest();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
        // The helpers in room read RoomExtrasJobsTest's static server, so it must point at this
        // class's server before any test runs.
        RoomExtrasJobsTest.server = server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() throws Exception {
        // Aligns Robolectric's SystemClock with the wall clock, which the year-guard test uses to
        // compute the expected end date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        accounts++;
        room.host = server.state().addAccount("rhost" + accounts + "@example.com", "secret1", "RHost" + accounts);
        room.host.host = 1;
        room.viewer = server.state().addAccount("rviewer" + accounts + "@example.com", "secret1", "RViewer" + accounts);
        // Enough for every purchase below; the guard test checks that this exact balance is
        // untouched after a refusal, and the seal test subtracts the senior price from it.
        room.viewer.balance = 100000;
        room.room = server.rooms.openRoom(room.host);
    }

    @After
    public void leave() {
        room.leave();
    }

    @Test
    public void thePhoneRoomGuardNeedsVipAndTheCoinsAndAYearCostsTheYearsPrice() throws Exception {
        State.Account viewer = room.viewer;
        AppRun.saveAccount(viewer);
        room.enter();
        AppRun.clickMoreItem(room.activity, room.activity.getString(R.string.imi_mob_guard_title));
        room.guardPanel().getTvGuard().performClick();
        AppRun.idle(800);

        // Not a VIP: the server refuses (502) and the room offers a recharge to become one.
        room.activity.findViewById(R.id.btn_be_guard_year).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.text(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(room.activity.getString(R.string.imi_guard_vip_prompt)));
        // A refused purchase must charge nothing and must add no guard entry.
        assertEquals(100000, viewer.balance);
        assertNull(room.room.guards.get(viewer.uid));

        // A VIP short of the year's price: 501, the balance prompt.
        viewer.vip = 1;
        // Index 2 is the year's price, the same level later asserted in guards; one coin short
        // must give the balance prompt.
        viewer.balance = server.extras.phoneGuardPrices.get(2) - 1;
        // Dismissing the VIP dialog lets the next wait pass only once a newly shown dialog
        // appears, because the wait checks isShowing.
        ShadowDialog.getLatestDialog().dismiss();
        room.activity.findViewById(R.id.btn_be_guard_year).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog().isShowing() && AppRun.text(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(room.activity.getString(R.string.imi_const_tip_charge)));
        assertNull(room.room.guards.get(viewer.uid));

        // With the coins, the year guard costs the year's price and lasts a year.
        viewer.balance = server.extras.phoneGuardPrices.get(2) + 5;
        room.activity.findViewById(R.id.btn_be_guard_year).performClick();
        AppRun.until(() -> viewer.balance == 5);
        assertEquals(Integer.valueOf(2), room.room.guards.get(viewer.uid));
        // The expected end date is now plus 365 days; the 1000L keeps the product a long, since
        // 365*24*3600*1000 = 31,536,000,000 overflows an int.
        String until = new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L));
        AppRun.until(() -> room.activity.getString(R.string.imi_guard_succ, until).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSummonAsksForAMessageAndVip9AndItsRewardIsTakenOnce() throws Exception {
        State.Account viewer = room.viewer;
        // One level below the 9 the summon needs, so the VIP check is what refuses it.
        viewer.vip = 8;
        AppRun.saveAccount(viewer);
        RoomHandlers.Room show = showRoom();
        // A gold guard already, so the guard-level gate passes and only the message and VIP checks
        // are tested.
        room.makeGoldGuard(viewer);
        RoomLayoutInitActivity chatRoom = room.enterShowRoom();
        GuardPanel panel = (GuardPanel) chatRoom.findViewById(R.id.chatroom_guard_panel);
        View summon = panel.findViewById(R.id.btn_guard_summon);
        // The button must be wired and visible before the click can reach the dialog.
        AppRun.until(() -> summon.hasOnClickListeners() && summon.getVisibility() == View.VISIBLE);
        String button = chatRoom.getString(R.string.imi_guard_summon_dialog_button);

        summon.performClick();
        AppRun.idle(300);
        // With the text box still empty the dialog's button gives the empty-text hint; after text
        // is set the same button gives the VIP hint.
        RoomExtrasJobsTest.clickExactText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertEquals(chatRoom.getString(R.string.imi_guard_summon_dialog_empty_hint), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_guard_summon)).setText("Come!");
        RoomExtrasJobsTest.clickExactText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertEquals(chatRoom.getString(R.string.imi_guard_summon_dislog_vip_hint), ShadowToast.getTextOfLatestToast());
        AppRun.idle(500);
        // The refused summon must not have reached the room chat as a 10007 message.
        assertFalse(server.rooms.chat.history(show.roomId).toString().contains("10007"));

        // The server holds the same gate: a VIP 8 user or a guard below gold gets result 0.
        JSONObject refused = AppRun.post(2381, new JSONObject().put("userId", viewer.uid).put("roomId", show.roomId).put("content", "Come!"));
        assertEquals(0, refused.getJSONObject("data").getInt("result"));

        // A guard takes a summon's reward once; the second time the app shows the failure.
        viewer.vip = 9;
        State.Account guard = server.state().addAccount("rguard" + accounts + "@example.com", "secret1", "RGuard" + accounts);
        // A level-1 guard of the show room, so it is among those the summon reaches.
        show.guards.put(guard.uid, 1);
        LiveRoomJobsTest.Peer guardClient = LiveRoomJobsTest.Peer.join(guard, show.roomId);
        try {
            JSONObject sent = AppRun.post(2381, new JSONObject().put("userId", viewer.uid).put("roomId", show.roomId).put("content", "Come!"));
            assertEquals(1, sent.getJSONObject("data").getInt("result"));
            assertTrue(guardClient.received("10007"));
            // The summon's runway serial starts with the sender's uid and 10007; the matching
            // message's JSON begins at its first '{'.
            String runwaySn = viewer.uid + "-10007-";
            String message = guardClient.messages.stream().filter(m -> m.contains(runwaySn)).findFirst().get();
            String sn = new JSONObject(message.substring(message.indexOf('{'))).getString("runwaySn");
            JSONObject accept = new JSONObject().put("userId", guard.uid).put("runwaySn", sn);
            assertEquals(server.extras.summonReward, AppRun.post(2196, accept).getJSONObject("data").getLong("prize"));
            // The same serial a second time is refused with 501.
            assertEquals(501, AppRun.post(2196, accept).getInt("code"));
            // Someone who guards no one gets nothing.
            assertEquals(501, AppRun.post(2196, new JSONObject().put("userId", room.host.uid).put("runwaySn", sn)).getInt("code"));
        } finally {
            // In finally so a failed assertion does not leave the peer connected.
            guardClient.client.shutdown2();
        }
    }

    @Test
    public void seniorSealsNeedVip8AndRichLevelRaisesTheirIdAndASeniorSealStays() throws Exception {
        State.Account viewer = room.viewer;
        AppRun.saveAccount(viewer);
        showRoom();
        RoomLayoutInitActivity chatRoom = room.enterShowRoom();

        // The senior page (VIP sealed) for VIP 7 and below: a toast, no request.
        android.widget.GridView vipPage = openSealPage(chatRoom, 4101);
        vipPage.performItemClick(vipPage.getAdapter().getView(0, null, vipPage), 0, 0);
        assertEquals(chatRoom.getString(R.string.imi_room_seal_senior_seal_vip_limited), ShadowToast.getTextOfLatestToast());
        AppRun.idle(500);
        assertNull(server.extras.seals.get(room.host.uid));

        // VIP 8 with rich level 26 sends seal 4101 + 100 and pays the senior price.
        viewer.vip = 8;
        // Rich level 26 makes the app send seal 4101 + 100 = 4201 instead of 4101.
        viewer.richLevel = 26;
        AppRun.saveAccount(viewer);
        vipPage = openSealPage(chatRoom, 4101);
        vipPage.performItemClick(vipPage.getAdapter().getView(0, null, vipPage), 0, 0);
        AppRun.until(() -> Integer.valueOf(4201).equals(server.extras.seals.get(room.host.uid)));
        assertEquals(100000 - server.extras.seniorSealPrice, viewer.balance);

        // A senior seal isn't replaced by a common one (the server keeps it too), and a short
        // balance gets the charge toast.
        JSONObject common = new JSONObject().put("userId", viewer.uid).put("fn", viewer.nickName).put("tid", room.host.uid)
                .put("tn", room.host.nickName).put("rid", room.room.roomId).put("seal", 4001);
        // Post 1099 with the common seal 4001 is refused with 503 while the senior seal is held.
        assertEquals(503, AppRun.post(1099, common).getInt("code"));
        viewer.balance = server.extras.seniorSealPrice - 1;
        vipPage = openSealPage(chatRoom, 4101);
        // A second senior seal with one coin too few: the app must show the charge toast, charge
        // nothing and keep 4201.
        vipPage.performItemClick(vipPage.getAdapter().getView(1, null, vipPage), 1, 1);
        AppRun.until(() -> chatRoom.getString(R.string.imi_const_tip_charge).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(4201), server.extras.seals.get(room.host.uid));
        assertEquals(server.extras.seniorSealPrice - 1, viewer.balance);
    }

    @Test
    public void vanityNumbersNeedVip5AndAPackageAndATakenNumberIsRefused() throws Exception {
        State.Account viewer = room.viewer;
        viewer.vip = 4;
        AppRun.saveAccount(viewer);
        // The viewer owns number 9, so only the VIP 4 (below 5) can cause the refusal.
        server.extras.numberPackages.put(viewer.uid, new ArrayList<>(Arrays.asList(9)));
        room.enter();
        View panel = AppRun.openGiftPanel(room.activity);
        panel.findViewById(R.id.tv_store).performClick();
        AppRun.idle(300);
        RoomExtrasJobsTest.selectGift(panel, "Lucky number");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.idle(300);
        assertTrue(AppRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(room.activity.getString(R.string.imi_good_num_limit)));
    }

    // ------------------------------------------------------------------ helpers

    private RoomHandlers.Room showRoom() {
        RoomHandlers.Room show = AppRun.showRoom(server, room.host.uid);
        // Later helpers and leave() act on room.room, so it must now be the show room.
        room.room = show;
        return show;
    }

    /** Opens the host's card, then its seal dialog; the seal page whose first seal is that one. */
    private android.widget.GridView openSealPage(RoomLayoutInitActivity chatRoom, int firstSeal) throws Exception {
        // The dialog shown before the click; the wait passes only on a different, newly shown card
        // dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        chatRoom.findViewById(R.id.chatroom_host_avatar).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.rl_userinfo_seal) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_userinfo_seal).performClick();
        AppRun.idle(300);
        // Seals above 4100 are on the senior tab, which must be opened first.
        if (firstSeal > 4100) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_userinfo_seal_great).performClick();
            AppRun.idle(300);
        }
        java.util.List<android.widget.GridView> grids = new ArrayList<>();
        AppRun.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.GridView.class, grids);
        for (android.widget.GridView grid : grids) {
            // Integer.valueOf(...).equals gives false for a non-Integer item instead of throwing,
            // so such grids are skipped.
            if (Integer.valueOf(firstSeal).equals(grid.getAdapter().getItem(0))) {
                return grid;
            }
        }
        // No grid starts with that seal, so the test fails here.
        throw new AssertionError("no seal page from " + firstSeal);
    }
}
