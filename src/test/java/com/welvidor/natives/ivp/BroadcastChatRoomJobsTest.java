package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mobile.IvpHostMediaPushActivity;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.State;

/** The host's broadcast from the phone, from the main page's host tab to the end page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class BroadcastChatRoomJobsTest {
    /**
     * One server for the whole class: accounts and rooms from earlier tests stay on it, which is
     * why every name below carries a counter.
     */
    private static ApiServer server;
    /**
     * Counts setups so each test's emails and nicknames are distinct on the shared server, e.g.
     * bhost1, then bhost2.
     */
    private static int accounts;

    /**
     * Replaced before each test by logInHost.
     */
    private State.Account host;
    private String roomId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logInHost() throws Exception {
        // Starts each test with the emulated clock at the real current time, not wherever the
        // previous test left it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        accounts++;
        host = server.state().addAccount("bhost" + accounts + "@example.com", "secret1", "BHost" + accounts);
        // Host flag and level are set on the server's account before saveAccount reads it into the
        // login reply.
        host.host = 1;
        host.level = 5;
        AppRun.saveAccount(host);
        // The room id the push activity must receive comes from the same login reply that
        // saveAccount stores, field mRoomId.
        roomId = new JSONObject(standin.AccountHandlers.userReply(host).toString()).getString("mRoomId");
        // The host's show room (a room type other than 9).
        showRoom = AppRun.showRoom(server, host.uid);
    }

    @Test
    public void hostBroadcastsFromTheHostTabAndTheEndPageShowsViewersAndEarnings() throws Exception {
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        main.findViewById(R.id.tab_host).performClick();
        // Pressing the host tab must start the push activity within 5 s, carrying the login
        // reply's room id as its roomId extra.
        Intent next = AppRun.awaitStartedActivity(5000);
        assertNotNull(next);
        assertEquals(IvpHostMediaPushActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(roomId, next.getStringExtra("roomId"));
        Activity push = AppRun.launch(next);
        // A viewer already in the room, on the app's own RTMP client.
        State.Account viewer = server.state().addAccount("bviewer" + accounts + "@example.com", "secret1", "BViewer");
        // The peer joins before going live, so it is in the room when the stream starts.
        LiveRoomJobsTest.Peer watching = LiveRoomJobsTest.Peer.join(viewer, roomId);

        ((EditText) push.findViewById(R.id.start_broadcast_title_edt)).setText("Hello show");
        push.findViewById(R.id.ivp_live_btn_go).performClick();
        // isLive turns true once the app has started the show on the server, and the host must
        // also be in the room's chat.
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isLive(roomId), 10000));
        assertTrue(server.rooms.chat.isInRoom(roomId, host.uid));

        // The viewer sees the show's stream come up; the heartbeat reports the host in the foreground.
        assertTrue(AppRun.idleUntil(() -> !watching.streams.isEmpty(), 5000));
        assertTrue(watching.streams.get(0), watching.streams.get(0).contains(roomId));
        // Credits 30 from the viewer to the host on the server; the end page later shows it as the
        // earnings.
        server.rooms.contribute(host.uid, viewer.uid, 30);
        // Eleven seconds of looper and clock time lets the heartbeat report, after which the
        // server has the value 2 recorded for the room.
        AppRun.idle(11000);
        assertEquals(Integer.valueOf(2), server.broadcasts.foreground.get(roomId));

        push.findViewById(R.id.iv_mob_exit).performClick();
        assertTrue(AppRun.idleUntil(() -> !server.rooms.chat.isLive(roomId), 5000));
        // The viewer must receive the end of the show before its client is shut down, and the end
        // page then shows a count of one viewer.
        assertTrue(AppRun.idleUntil(() -> watching.liveEnded, 5000));
        watching.client.shutdown2();
        AppRun.idle(1000);
        // The two labels show the one viewer and the 30 contributed above.
        assertEquals("1人看过", ((TextView) push.findViewById(R.id.ivp_live_finish_person)).getText().toString());
        assertEquals("收获30金豆", ((TextView) push.findViewById(R.id.ivp_live_finish_beans)).getText().toString());
    }

    @Test
    public void aHostLiveFromTheWebIsRefusedAndANonHostIsNotVerified() throws Exception {
        // With the host marked live from the web, the host tab starts no activity in 3 s and shows
        // the imi_live_mobile toast instead.
        server.broadcasts.webLive.add(host.uid);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        main.findViewById(R.id.tab_host).performClick();
        assertNull(AppRun.awaitStartedActivity(3000));
        assertEquals(main.getString(R.string.imi_live_mobile), ShadowToast.getTextOfLatestToast());

        // ACID 2198, posted directly for a new account that is not a host, answers code 10050 with
        // no data.
        JSONObject refused = AppRun.post(2198, new JSONObject().put("uid",
                server.state().addAccount("nothost" + accounts + "@example.com", "secret1", "NotHost").uid));
        assertFalse(refused.has("data"));
        assertEquals(10050, refused.getInt("code"));
    }

    @Test
    public void theChatRoomEntersConnectsItsChatAndShowsChatAsItArrives() throws Exception {
        State.Account viewer = server.state().addAccount("cviewer" + accounts + "@example.com", "secret1", "CViewer" + accounts);
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        standin.RoomHandlers.Room room = showRoom;

        // The msg is sent as Welcome+all, and the page receives it with the plus as a space, which
        // is why the wait is for "Welcome all".
        server.rooms.chat.sendMsg(room.roomId, "{\"code\":0,\"type\":2,\"act\":0,\"fi\":" + host.uid
                + ",\"fn\":\"" + host.nickName + "\",\"ti\":0,\"tn\":\"\",\"fiLevel\":5,\"fiAuth\":1,\"msg\":\"Welcome+all\"}");
        // New chat is read from this WebView's last loaded URL.
        android.webkit.WebView chat = ((com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity) chatRoom)
                .getRoomData().giftWebView; // the public chat page (tab 0)
        assertTrue(AppRun.idleUntil(() -> String.valueOf(org.robolectric.Shadows.shadowOf(chat).getLastLoadedUrl())
                .contains("Welcome all"), 5000));
        assertTrue(org.robolectric.Shadows.shadowOf(chat).getLastLoadedUrl().contains(host.nickName));

        // A room notice with the host part alone.
        server.rooms.chat.sendMsg(room.roomId, "{\"code\":0,\"type\":8,\"act\":0,\"msg\":\"Rising+star|#|promo\"}");
        // The notice's msg holds "Rising star" and a promo part separated by |#|; the page gets
        // the text and the imi_promotion.png image.
        assertTrue(AppRun.idleUntil(() -> publicChat(chatRoom).contains("Rising star"), 5000));
        assertTrue(publicChat(chatRoom).contains("imi_promotion.png"));
        chatRoom.finish();
    }

    @Test
    public void theChatRoomShowsGiftsRedPacketsRunwayGiftsAndSealsAsTheyArrive() throws Exception {
        State.Account viewer = server.state().addAccount("gviewer" + accounts + "@example.com", "secret1", "GViewer" + accounts);
        State.Account fan = server.state().addAccount("gfan" + accounts + "@example.com", "secret1", "GFan" + accounts);
        // Gives the fan enough balance for the gifts posted below.
        fan.balance = 100000;
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);

        // Another user's gift to the host, as the gift server relays it.
        AppRun.post(1006, new JSONObject().put("uid", fan.uid).put("roomId", showRoom.roomId).put("giftId", 17)
                .put("receiveUid", host.uid).put("giftNum", 3));
        // Gift 17 shows in the public chat by its name, Kiss, next to the sender's nickname.
        assertTrue(AppRun.idleUntil(() -> publicChat(chatRoom).contains("Kiss"), 5000));
        assertTrue(publicChat(chatRoom).contains(fan.nickName));

        // A seal (code 26) one user put on another.
        server.rooms.chat.sendMsg(showRoom.roomId, "{\"code\":26,\"act\":1,\"fi\":" + fan.uid + ",\"fn\":\""
                + fan.nickName + "\",\"ti\":" + host.uid + ",\"tn\":\"" + host.nickName + "\",\"msg\":\"3\"}");
        // A seal message with msg 3 shows in the chat as imi_seal_3.png.
        assertTrue(AppRun.idleUntil(() -> publicChat(chatRoom).contains("imi_seal_3.png"), 5000));

        // A runway gift (code 50, type 6): its banner comes up, and its reward is claimed once.
        String runwaySn = server.broadcasts.runway(showRoom.roomId, fan.uid, 10001, 88);
        // The reward button appears only once the runway banner is up; 88 is the reward passed to
        // runway above.
        assertTrue(AppRun.idleUntil(() -> chatRoom.findViewById(R.id.btn_get_reward) != null, 5000));
        long before = viewer.balance;
        chatRoom.findViewById(R.id.btn_get_reward).performClick();
        // The claim credits exactly 88 to the viewer; after it, the button is gone and a toast
        // names the 88.
        assertTrue(AppRun.idleUntil(() -> viewer.balance == before + 88, 5000));
        assertNull(chatRoom.findViewById(R.id.btn_get_reward));
        assertTrue(AppRun.idleUntil(() -> chatRoom.getString(R.string.imi_runway_gold_reward, "88")
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server lists the viewer's uid among the claims under the runway's serial number,
        // which also serves as the failure message.
        assertTrue(runwaySn, server.broadcasts.runwayClaims(runwaySn).contains(viewer.uid));

        // A red packet: its dialog comes up and a tap grabs a share.
        AppRun.post(1006, new JSONObject().put("uid", fan.uid).put("roomId", showRoom.roomId).put("giftId", 1957)
                .put("receiveUid", host.uid).put("giftNum", 1));
        // Gift 1957 is a red packet, whose dialog carries the rob_packet_iv image; runUntil
        // advances the clock and runs a bounded number of tasks per round.
        assertTrue(AppRun.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rob_packet_iv) != null, 5000));
        long beforeGrab = viewer.balance;
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rob_packet_iv).performClick();
        // A grab adds some share to the balance, so only an increase is checked, then the chat
        // line reporting it.
        assertTrue(AppRun.runUntil(() -> viewer.balance > beforeGrab, 5000));
        assertTrue(AppRun.runUntil(() -> publicChat(chatRoom).contains("You grabbed"), 5000));
        chatRoom.finish();
        // The condition never holds, so this always runs its full 300 ms of real time and returns
        // false, which is ignored.
        AppRun.runUntil(() -> false, 300); // the red packet queue re-posts itself: no idle() from here
    }

    @Test
    public void theGiftPanelOpensFromTheChatRoomWithTheBalance() throws Exception {
        State.Account viewer = server.state().addAccount("pviewer" + accounts + "@example.com", "secret1", "PViewer" + accounts);
        // A distinctive balance, so the panel's label can be matched exactly.
        viewer.balance = 321;
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        // The gift panel exists only some time after entering, so its getter is polled before the
        // button is pressed.
        assertTrue(AppRun.idleUntil(() -> chatRoom.getmGiftPanel() != null, 5000));

        chatRoom.findViewById(R.id.chatroom_gift_btn).performClick();
        AppRun.idle(500);
        assertTrue(chatRoom.getmGiftPanel().getShow());
        assertEquals("321", chatRoom.getmGiftPanel().getTvMyGoldBeanNum().getText().toString());
        // A panel on screen: the tabs in a row, the gift grid, the balance with Top up, the count and Send.
        AppRun.layout(chatRoom.getWindow().getDecorView());
        View panel = chatRoom.getmGiftPanel();
        // Equal tops put the two tabs in one row, and onScreen also asserts that each is shown
        // within 720x1280.
        assertEquals(AppRun.onScreen(panel.findViewById(R.id.tv_gifthot))[1], AppRun.onScreen(panel.findViewById(R.id.tv_store))[1]);
        // Each of these views must be shown, have height, and lie inside the screen.
        for (int id : new int[] { R.id.vp_gift, R.id.tv_myGoldBeanNum, R.id.tv_charge, R.id.tv_giftNum, R.id.btn_sendGift }) {
            AppRun.onScreen(panel.findViewById(id));
        }
        chatRoom.finish();
    }

    @Test
    public void theGuardPanelOpensWithTheRoomsGuards() throws Exception {
        State.Account viewer = server.state().addAccount("dviewer" + accounts + "@example.com", "secret1", "DViewer" + accounts);
        State.Account guard = server.state().addAccount("dguard" + accounts + "@example.com", "secret1", "DGuard" + accounts);
        // Puts the guard in the room's guards map with the value 2, so the panel has a known
        // nickname to list.
        showRoom.guards.put(guard.uid, 2);
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        AppRun.idle(500);

        chatRoom.findViewById(R.id.chatroom_guard_btn).performClick();
        AppRun.idle(500);
        com.welvidor.natives.ivp.chatroom.ui.GuardPanel panel = (com.welvidor.natives.ivp.chatroom.ui.GuardPanel)
                chatRoom.findViewById(R.id.chatroom_guard_panel);
        assertTrue(panel.getShow());
        assertTrue(AppRun.text(panel), AppRun.text(panel).contains(guard.nickName));
        chatRoom.finish();
    }

    @Test
    public void theShakeDrawerOpensAndItsPageItemOpensTheWebPanel() throws Exception {
        State.Account viewer = server.state().addAccount("sviewer" + accounts + "@example.com", "secret1", "SViewer" + accounts);
        String page = StandInApplication.baseUrl + "lucky.html";
        // shakeTop lives on the shared server, so it is cleared before this test's single item is
        // added.
        server.broadcasts.shakeTop.clear();
        server.broadcasts.shakeTop.add(new standin.BroadcastHandlers.ShakeItem(2, "Lucky wheel", page));
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        View drawer = chatRoom.findViewById(R.id.chatroom_shake_drawer);
        // The drawer's rows load after entering; waiting for the row text means the later click
        // has a row to find.
        assertTrue(AppRun.idleUntil(() -> AppRun.text(drawer).contains("Lucky wheel"), 5000));

        chatRoom.findViewById(R.id.chatroom_shake_btn).performClick();
        // frames steps the looper in 16 ms frames and draws each one, letting the drawer's open
        // animation run to its end.
        AppRun.frames(chatRoom, 1000);
        android.support.v4.widget.DrawerLayout drawerLayout = chatRoom.getDrawerLayout();
        assertTrue(drawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.END));
        // The drawer is opaque and shows all its rows.
        AppRun.layout(chatRoom.getWindow().getDecorView());
        // The drawer's first child has an opaque background, so nothing behind it shows through.
        assertEquals(android.graphics.PixelFormat.OPAQUE, ((ViewGroup) drawer).getChildAt(0).getBackground().getOpacity());
        ViewGroup rows = (ViewGroup) drawer.findViewById(R.id.recycler_bottom);
        // Every adapter item has a laid-out row, and the last row lies within the screen.
        assertEquals(((android.support.v7.widget.RecyclerView) rows).getAdapter().getItemCount(), rows.getChildCount());
        AppRun.onScreen(rows.getChildAt(rows.getChildCount() - 1));
        // clickRow climbs from the text view to the row that is a direct child of the RecyclerView
        // and clicks that.
        AppRun.clickRow(drawer, "Lucky wheel");
        AppRun.frames(chatRoom, 1000);
        assertFalse(drawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.END));
        // The first WebViewPanel found depth-first in the full-screen content.
        com.welvidor.natives.ivp.chatroom.ui.WebViewPanel panel = find(chatRoom.mRlFullScreenContent,
                com.welvidor.natives.ivp.chatroom.ui.WebViewPanel.class);
        assertNotNull(panel);
        assertTrue(panel.getShow());
        android.webkit.WebView web = (android.webkit.WebView) panel.findViewById(R.id.wv_webview);
        assertEquals(page, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // A link to another page of the site stays in the panel; a link to another site goes to the browser.
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        // The client is called directly: the same-site URL becomes the WebView's last loaded URL,
        // and the other site goes out as a started activity with that URL as its data.
        client.shouldOverrideUrlLoading(web, StandInApplication.baseUrl + "lucky.html?round=2");
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        assertEquals(StandInApplication.baseUrl + "lucky.html?round=2", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", org.robolectric.Shadows.shadowOf(chatRoom).getNextStartedActivity().getDataString());
        chatRoom.finish();
    }

    @Test
    public void theAudiencePanelListsTheRoomAndAUserCardMutesKicksAndFollows() throws Exception {
        State.Account viewer = server.state().addAccount("aviewer" + accounts + "@example.com", "secret1", "AViewer" + accounts);
        State.Account other = server.state().addAccount("aother" + accounts + "@example.com", "secret1", "AOther" + accounts);
        // The viewer is made a manager of the room, which the kick step needs.
        showRoom.managers.add(viewer.uid);
        // The other user is in the room on its own client, so the audience list has someone
        // besides the viewer.
        LiveRoomJobsTest.Peer watching = LiveRoomJobsTest.Peer.join(other, showRoom.roomId);
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);

        // The audience tab lists who is in the room.
        ((android.view.ViewGroup) ((android.view.ViewGroup) chatRoom.findViewById(R.id.tablayout)).getChildAt(0))
                .getChildAt(2).performClick();
        android.widget.ListView list = (android.widget.ListView) chatRoom.findViewById(R.id.lv_chatroom_audience);
        assertTrue(AppRun.idleUntil(() -> listed(list, other), 5000));

        // The card of the other user: mute, then kick (a manager), then follow.
        userCard(chatRoom, list, other).findViewById(R.id.rl_userinfo_shut).performClick();
        // The mute reaches the server as an entry for the other user's uid in mutedUntil, and a
        // success toast follows.
        assertTrue(AppRun.idleUntil(() -> showRoom.mutedUntil.containsKey(other.uid), 5000));
        assertTrue(AppRun.idleUntil(() -> chatRoom.getString(R.string.imi_chatroom_shut_success)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Each step reopens the card with userCard, since the previous action may have closed it.
        userCard(chatRoom, list, other).findViewById(R.id.rl_userinfo_attention).performClick();
        assertTrue(AppRun.idleUntil(() -> viewer.follows.contains(other.uid), 5000));
        userCard(chatRoom, list, other).findViewById(R.id.rl_userinfo_kick).performClick();
        // The kick reaches the server as an entry in kickedUntil, and a success toast follows.
        assertTrue(AppRun.idleUntil(() -> showRoom.kickedUntil.containsKey(other.uid), 5000));
        assertTrue(AppRun.idleUntil(() -> chatRoom.getString(R.string.imi_chatroom_kick_success)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Shuts the peer's client so it does not stay connected to the shared server after the
        // test.
        watching.client.shutdown2();
        chatRoom.finish();
    }

    @Test
    public void theHostsCardInTheAudienceOpensThePrivateChat() throws Exception {
        State.Account viewer = server.state().addAccount("iviewer" + accounts + "@example.com", "secret1", "IViewer" + accounts);
        // The host joins on its own client so it appears in the audience list.
        LiveRoomJobsTest.Peer hosting = LiveRoomJobsTest.Peer.join(host, showRoom.roomId); // the host's in the room too
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        android.widget.ListView list = (android.widget.ListView) chatRoom.findViewById(R.id.lv_chatroom_audience);
        assertTrue(AppRun.idleUntil(() -> listed(list, host), 5000));

        // With the IM session not yet up, the first tap starts it; the next one opens the conversation.
        userCard(chatRoom, list, host).findViewById(R.id.rl_userinfo_pri_msg).performClick();
        // The first tap starts the IM login; the test waits up to 10 s for the helper to report
        // ONLINE.
        assertTrue(AppRun.idleUntil(() -> com.tencent.qcloud.timchat.ImLoginHelper.getInstance().getStatus()
                == com.tencent.qcloud.timchat.ImLoginHelper.STATUS.ONLINE, 10000));
        userCard(chatRoom, list, host).findViewById(R.id.rl_userinfo_pri_msg).performClick();
        AppRun.idle(500);
        // The second tap opens the conversation as the chatFragmentDialog fragment.
        assertNotNull(chatRoom.getSupportFragmentManager().findFragmentByTag("chatFragmentDialog"));
        hosting.client.shutdown2();
        chatRoom.finish();
    }

    @Test
    public void theMissionDialogOpensFromTheMissionButton() throws Exception {
        State.Account viewer = server.state().addAccount("mviewer" + accounts + "@example.com", "secret1", "MViewer" + accounts);
        RoomLayoutInitActivity chatRoom = enterShowRoom(viewer);
        chatRoom.findViewById(R.id.chatroom_mission_btn).performClick();
        // The mission dialog is made on the button press, so its getter is polled before checking
        // that it shows.
        assertTrue(AppRun.idleUntil(() -> chatRoom.getRoomMissionDialog() != null, 5000));
        AppRun.idle(500);
        assertTrue(chatRoom.getRoomMissionDialog().getDialog().isShowing());
        chatRoom.finish();
    }

    /** Taps the user's row in the audience list and waits for the user's card (2185). */
    private static android.app.Dialog userCard(RoomLayoutInitActivity chatRoom, android.widget.ListView list,
            State.Account user) throws Exception {
        // Lets pending updates to the list run before its adapter is read.
        AppRun.idle(300);
        // Matches rows by AudienceInfo id; if none matches, nothing is clicked and the wait below
        // fails after 5 s.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.welvidor.natives.ivp.chatroom.entity.AudienceInfo
                    && ((com.welvidor.natives.ivp.chatroom.entity.AudienceInfo) item).getId() == user.uid) {
                list.performItemClick(list, i, i);
                break;
            }
        }
        // The card is taken as open once the latest dialog is a showing UserInfoDialog2, and that
        // dialog is returned.
        assertTrue(AppRun.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.common.widget.UserInfoDialog2
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Whether the audience list holds the user. */
    private static boolean listed(android.widget.ListView list, State.Account user) {
        // Items that are not AudienceInfo are skipped, and a match is by id against the account's
        // uid.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.welvidor.natives.ivp.chatroom.entity.AudienceInfo
                    && ((com.welvidor.natives.ivp.chatroom.entity.AudienceInfo) item).getId() == user.uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first: returns root itself if it matches, else the first match in child order, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Set by logInHost before each test; enterShowRoom and the tests use its roomId and its
     * guards, managers, mute and kick maps.
     */
    private standin.RoomHandlers.Room showRoom;

    /**
     * Opens the host's show room for the viewer, signed in, the way the SDK client does for a room
     * type other than 9, and waits until the room's chat is connected.
     */
    private RoomLayoutInitActivity enterShowRoom(State.Account viewer) throws Exception {
        // Saving the viewer first makes the room open signed in as the viewer rather than the
        // host.
        AppRun.saveAccount(viewer);
        // joinShowRoom returns the activity start the SDK client asked for, which must be the chat
        // room.
        Intent next = AppRun.joinShowRoom(showRoom.roomId, host.uid);
        assertEquals(RoomLayoutInitActivity.class.getName(), next.getComponent().getClassName());
        RoomLayoutInitActivity chatRoom = (RoomLayoutInitActivity) AppRun.launch(next);
        String roomId = showRoom.roomId;
        // Waits up to 10 s for the server's chat to have the viewer in the room.
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(roomId, viewer.uid), 10000));
        return chatRoom;
    }

    /** The last script the room's public chat page ran. */
    private static String publicChat(RoomLayoutInitActivity chatRoom) {
        // String.valueOf turns a null URL into "null", so contains checks do not throw before the
        // page has loaded anything.
        return String.valueOf(org.robolectric.Shadows.shadowOf(chatRoom.getRoomData().giftWebView).getLastLoadedUrl());
    }
}
