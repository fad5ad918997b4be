/*
 * Drives the phone live room screen (IvpUserMediaPlayActivity) under Robolectric against one
 * in-process ApiServer that all tests share, checking both what the screen shows and what the
 * server and a second RTMP viewer saw. Each test first gets fresh host, viewer and peer accounts
 * and a newly opened room from openRoom, then enters the room through enter(), which starts the
 * same intent the live list builds and waits until the chat server lists the viewer. Tests that
 * need another viewer call Peer.join before or after entering. Waits poll through AppRun.until,
 * AppRun.idle or Peer.received rather than fixed callbacks. leave() closes any peer connection and
 * finishes the activity after each test.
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
import android.widget.EditText;
import android.widget.TextView;

import app.image.ImiSdkClient;

import chat.ChatConnection2;

import com.TelleVia.rtmp.io.ChatRtmpClient;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ApiServer;
import standin.RoomHandlers;
import standin.State;

/**
 * Watching a phone live room, from the live list's entry into the room (ImiSdkClient, room type 9)
 * against the stand-in API server and its RTMP chat server, with a second viewer in the room on the
 * app's own RTMP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LiveRoomJobsTest {
    /**
     * Started once for the class, so accounts, rooms and chat history from earlier tests stay in
     * its state; each test works only with what openRoom created for it.
     */
    private static ApiServer server;
    /**
     * Static so it keeps counting across tests, which each run on a new instance; it makes every
     * test's e-mail addresses and nicknames distinct on the shared server.
     */
    private static int accounts;

    /**
     * The room's owner; openRoom opens the room from this account, and the kick and decoder tests
     * send messages in its name.
     */
    private State.Account host;
    /**
     * The account the app under test is logged in as, saved through AppRun.saveAccount.
     */
    private State.Account viewer;
    /**
     * A third account, used by the tests that put a second viewer in the room or need another user
     * on the cards and ranks.
     */
    private State.Account peer;
    /**
     * Opened fresh per test, so its chat history, reports and managers start empty; tests index
     * history from 0 for that reason.
     */
    private RoomHandlers.Room room;
    /**
     * Stays null unless a test calls Peer.join; JUnit gives each test a new instance, so no value
     * carries over.
     */
    private Peer peerClient;
    /**
     * Set by enter(); null for a test that fails before entering, which leave() allows for.
     */
    private IvpUserMediaPlayActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test, so every test gets a new set of accounts and its own room, even on
     * the shared server.
     */
    @Before
    public void openRoom() throws Exception {
        // In the instrumented room classes System.currentTimeMillis() reads Robolectric's clock:
        // set it to the wall clock, as a phone's is, since the room compares it with times the
        // rest of the app stores (the mute record, enter times).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        accounts++;
        host = server.state().addAccount("host" + accounts + "@example.com", "secret1", "Host" + accounts);
        host.host = 1;
        host.level = 5;
        viewer = server.state().addAccount("viewer" + accounts + "@example.com", "secret1", "Viewer" + accounts);
        // The barrage test expects 99 after one barrage, so this starting balance of 100 is what
        // makes its numbers work.
        viewer.balance = 100;
        // The heart test sets this back to 0 and saves the account again; the existing comment
        // there ties a five-second wait to ordinary viewers.
        viewer.vip = 1;
        peer = server.state().addAccount("peer" + accounts + "@example.com", "secret1", "Peer" + accounts);
        // Opened after the host's fields are set, so whatever the room reads from the account sees
        // those values.
        room = server.rooms.openRoom(host);
        // Has to come after the viewer's fields are set; the heart test repeats the call after
        // changing vip so the app picks up the change before enter().
        AppRun.saveAccount(viewer);
    }

    @After
    public void leave() {
        // Only tests that called Peer.join have a client to close.
        if (peerClient != null) {
            peerClient.client.shutdown2();
        }
        // The kick and show-end tests already end with the activity finishing, so a destroyed
        // activity is left alone.
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Test
    public void enteringShowsHostAudienceAndChatAndJoinsTheChatServer() throws Exception {
        peerClient = Peer.join(peer, room.roomId);
        enter();

        TextView hostName = (TextView) activity.findViewById(R.id.view_host_info).findViewById(R.id.host_nick);
        assertEquals(host.nickName, hostName.getText().toString());
        // Two entries: the viewer and the peer, who joined before the viewer entered.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.audience_list)).getAdapter().getItemCount());
        assertTrue(AppRun.chatShown(activity).contains(viewer.nickName));
        // Checks the server side as well as the screen: the chat server lists the viewer, and the
        // peer's client was told of the join.
        assertTrue(server.rooms.chat.isInRoom(room.roomId, viewer.uid));
        assertTrue(peerClient.joined.contains(viewer.uid));
    }


    @Test
    public void chatGoesOutAs2362AndComesBackThroughTheChatServer() throws Exception {
        peerClient = Peer.join(peer, room.roomId);
        enter();
        EditText input = (EditText) activity.findViewById(R.id.input_talk_edt);
        View send = activity.findViewById(R.id.send_talk_btn);

        // An empty message must only show the not-empty toast; the empty history proves nothing
        // went to the chat server.
        input.setText("");
        send.performClick();
        // Gives the click's toast and any request time to finish before the checks.
        AppRun.idle(500);
        assertEquals(activity.getString(R.string.imi_const_tip_talk_msg_notempty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rooms.chat.history(room.roomId).isEmpty());

        input.setText("Hello all");
        send.performClick();
        // The line comes back only after the chat server echoes it, so this waits on the round
        // trip, not on local echo.
        AppRun.awaitChat(activity, viewer.nickName + "说：Hello all");
        // On the peer's side the text arrives form-encoded, so the space reads as a plus.
        assertTrue(peerClient.received("\"type\":2", "Hello+all"));

        // A private message to the other viewer, from the viewer's card.
        clickAudience(0);
        View card = AppRun.dialogView(activity, "userDialog");
        assertEquals(peer.nickName, ((TextView) card.findViewById(R.id.ivp_pop_user_tv_name)).getText().toString());
        // On this user card the second bottom button opens the private chat dialog.
        card.findViewById(R.id.ivp_pop_user_bottom_two_rl).performClick();
        AppRun.idle(500);
        View privateChat = AppRun.dialogView(activity, "privaceChatDialog");
        assertEquals("Send", AppRun.text(privateChat.findViewById(R.id.send_talk_btn)));
        EditText whisper = (EditText) privateChat.findViewById(R.id.input_talk_edt);
        whisper.setText("Psst");
        // The dialog lies over the dark room with a clear background: hint and text read light.
        assertTrue(android.graphics.Color.luminance(whisper.getCurrentHintTextColor()) > 0.5f);
        assertTrue(android.graphics.Color.luminance(whisper.getCurrentTextColor()) > 0.5f);
        privateChat.findViewById(R.id.send_talk_btn).performClick();
        AppRun.idle(1500);
        // The input clears only once the send went through; the peer must then see a type 3
        // message addressed to its own uid.
        assertEquals("", whisper.getText().toString());
        assertTrue(peerClient.received("\"type\":3", "\"ti\":" + peer.uid, "Psst"));
    }

    @Test
    public void heartsGoAsPublicMessagesAndTheBarrageCostsCoinsOrAsksForACharge() throws Exception {
        // Makes the viewer an ordinary viewer, so the five-second sending interval applies; it
        // must be saved again before enter().
        viewer.vip = 0;
        AppRun.saveAccount(viewer);
        enter();
        // Each heart animation is added as a child of the heart container; the listener counts
        // them.
        final List<View> hearts = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.heart_break_anim_rl)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        hearts.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        // The touch tip is dismissed first; the tap on the video frame after it sends the heart.
        activity.findViewById(R.id.ivp_live_touch_tip).performClick();
        activity.findViewById(R.id.play_media_frame_layout).performClick();
        AppRun.awaitChat(activity, viewer.nickName + "说：lit");
        // The heart goes out as a public message whose text is lit wrapped in URL-encoded slashes;
        // it is entry 0 because this room's history started empty.
        assertTrue(server.rooms.chat.history(room.roomId).get(0).contains("%2F*lit%2F*"));
        assertEquals(1, hearts.size());

        ((android.widget.CheckBox) activity.findViewById(R.id.ivp_live_input_cb)).setChecked(true);
        ((EditText) activity.findViewById(R.id.input_talk_edt)).setText("Yay");
        activity.findViewById(R.id.send_talk_btn).performClick();
        AppRun.idle(300);
        // The first barrage brings up a confirm dialog; ticking don't-show-again and OK sends it.
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) tip.findViewById(R.id.dont_show_again_ckb)).setChecked(true);
        tip.findViewById(R.id.dlg_ok_btn).performClick();
        // One barrage takes 100 coins down to 99 on the server, and the room's data must catch up
        // to the same number.
        AppRun.until(() -> activity.getEnterRoomData().getAmount() == 99);
        assertEquals(99, viewer.balance);
        assertEquals(99, activity.getEnterRoomData().getAmount());
        assertTrue(server.rooms.chat.history(room.roomId).get(1).contains("Yay"));
        // Barrages fly over the room (fly_tv), the viewer's own and another viewer's, not into the private chat.
        TextView fly = (TextView) activity.findViewById(R.id.fly_tv);
        AppRun.until(() -> fly.getText().toString().contains("Yay"));
        assertTrue(fly.getText().toString().contains(viewer.nickName));

        // Only the server account is emptied; the room still shows 99 coins at this point.
        viewer.balance = 0;
        Thread.sleep(5000); // an ordinary viewer sends one message each five seconds
        ((EditText) activity.findViewById(R.id.input_talk_edt)).setText("Again");
        activity.findViewById(R.id.send_talk_btn).performClick();
        AppRun.until(() -> AppRun.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.imi_const_tip_charge)));
        // The refused barrage leaves the charge prompt open and adds nothing to the history, which
        // stays at the heart and the first barrage.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, server.rooms.chat.history(room.roomId).size());

        // Set before the peer joins, so the peer has coins when its barrage is posted for it
        // below.
        peer.balance = 10;
        peerClient = Peer.join(peer, room.roomId);
        // Posts request 1098 on the peer's behalf; its text must reach the room's flying line.
        AppRun.post(1098, new org.json.JSONObject().put("userId", peer.uid).put("rid", room.roomId).put("msg", "Whee"));
        AppRun.until(() -> fly.getText().toString().contains("Whee"));
        // Neither barrage may appear in the activity's items.
        assertFalse(activity.getItems().toString().contains("Yay") || activity.getItems().toString().contains("Whee"));
        // The heart's public line is still in the chat list after the barrages.
        assertTrue(AppRun.chatShown(activity).contains(viewer.nickName + "说：lit"));
    }

    @Test
    public void cardsFollowAndReport() throws Exception {
        enter();
        // Following the host hides the follow button once the server has recorded the follow.
        activity.findViewById(R.id.tv_focus).performClick();
        AppRun.until(() -> activity.findViewById(R.id.tv_focus).getVisibility() == View.GONE);
        assertTrue(viewer.follows.contains(host.uid));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_focus).getVisibility());

        activity.findViewById(R.id.host_avatar).performClick();
        AppRun.until(() -> activity.getSupportFragmentManager().findFragmentByTag("hostDialog") != null);
        AppRun.idle(300);
        View card = AppRun.dialogView(activity, "hostDialog");
        assertEquals(host.nickName, ((TextView) card.findViewById(R.id.ivp_pop_user_tv_name)).getText().toString());
        // On the host card the fourth bottom button now unfollows: the follow button comes back
        // and the card's label returns to the follow text.
        card.findViewById(R.id.ivp_pop_user_bottom_four_rl).performClick();
        AppRun.until(() -> activity.findViewById(R.id.tv_focus).getVisibility() == View.VISIBLE);
        assertFalse(viewer.follows.contains(host.uid));
        assertEquals(activity.getString(R.string.imi_chatroom_userinfo_attention),
                ((TextView) card.findViewById(R.id.ivp_pop_user_bottom_four)).getText().toString());

        card.findViewById(R.id.ivp_pop_user_report).performClick();
        AppRun.idle(300);
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the report sends it; the server records it as viewer uid, an arrow, then host
        // uid.
        report.findViewById(R.id.btn_ok).performClick();
        AppRun.until(() -> !report.isShowing());
        assertEquals(1, room.reports.size());
        assertTrue(room.reports.get(0).startsWith(viewer.uid + " -> " + host.uid));
        assertEquals(activity.getString(R.string.imi_room_report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoomManagerMutesAndKicksFromTheUserCard() throws Exception {
        // Added before entering, so the room loads the viewer as a manager and the user card gets
        // manager actions.
        room.managers.add(viewer.uid);
        peerClient = Peer.join(peer, room.roomId);
        enter();

        clickAudience(0);
        // For a manager the fourth bottom button of the user card mutes that user, unlike on the
        // host card.
        AppRun.dialogView(activity, "userDialog").findViewById(R.id.ivp_pop_user_bottom_four_rl).performClick();
        AppRun.until(() -> activity.getString(R.string.imi_chatroom_shut_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.imi_chatroom_shut_success), ShadowToast.getTextOfLatestToast());
        // The mute reaches the muted peer as a code 3 message addressed to its uid, and the room
        // shows a line naming peer and viewer.
        assertTrue(peerClient.received("\"code\":3", "\"ti\":" + peer.uid));
        AppRun.awaitChat(activity, activity.getString(R.string.imi_room_user_shutup, peer.nickName, viewer.nickName));
        JSONObject chat = new JSONObject().put("roomId", room.roomId).put("msg", "hi").put("fi", peer.uid)
                .put("ti", 0).put("type", 2).put("act", 0);
        // Once the mute is recorded, the server answers the peer's own chat post with code 10045
        // rather than accepting it.
        assertEquals(10045, AppRun.post(2362, chat).getInt("code"));

        clickAudience(0);
        // The third bottom button kicks: the peer gets a code 2 message and the audience strip
        // drops from two entries to one.
        AppRun.dialogView(activity, "userDialog").findViewById(R.id.ivp_pop_user_bottom_three).performClick();
        AppRun.until(() -> activity.getString(R.string.imi_chatroom_kick_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.imi_chatroom_kick_success), ShadowToast.getTextOfLatestToast());
        assertTrue(peerClient.received("\"code\":2", "\"ti\":" + peer.uid));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.audience_list)).getAdapter().getItemCount());
    }

    @Test
    public void aKickedViewerLeavesTheRoom() throws Exception {
        enter();
        JSONObject kick = new JSONObject().put("userId", host.uid).put("toUserId", viewer.uid).put("roomId", room.roomId);
        // The host kicks the viewer through request 2187; the room must close itself and name the
        // host in its toast.
        assertEquals(200, AppRun.post(2187, kick).getInt("code"));
        AppRun.until(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.imi_room_tip_my_kick_off, host.nickName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void honorAndFansRanksListTheHostsFans() throws Exception {
        // Peer gives 80 and viewer 30, so both rank lists must show the peer above the viewer.
        server.rooms.contribute(host.uid, peer.uid, 80);
        server.rooms.contribute(host.uid, viewer.uid, 30);
        enter();
        activity.findViewById(R.id.rank_btn).performClick();
        // The honor rank dialog is looked up by its fragment tag, which is literally tag.
        AppRun.until(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") != null);
        View honor = AppRun.dialogView(activity, "tag");
        String ranks = listText((android.widget.ListView) honor.findViewById(R.id.lv_honor_rank));
        // The list text is passed as the message so a failure shows what was listed.
        assertTrue(ranks, ranks.indexOf(peer.nickName) >= 0 && ranks.indexOf(peer.nickName) < ranks.indexOf(viewer.nickName));

        activity.findViewById(R.id.host_avatar).performClick();
        AppRun.until(() -> activity.getSupportFragmentManager().findFragmentByTag("hostDialog") != null);
        AppRun.idle(300);
        View card = AppRun.dialogView(activity, "hostDialog");
        card.findViewById(R.id.ivp_pop_user_fragment_fans).performClick();
        // Robolectric records started activities instead of starting them, so the fans page is
        // launched by hand from the recorded intent.
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(room.roomId, fans.getStringExtra("roomId"));
        Activity fansPage = AppRun.launch(fans);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) fansPage.findViewById(R.id.vp_layout);
        // Waits for the pager to have an adapter and a laid-out page; its first page must hold the
        // same order as the honor list.
        AppRun.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        String day = listText((android.widget.ListView) pager.getChildAt(0));
        assertTrue(day, day.indexOf(peer.nickName) >= 0 && day.indexOf(peer.nickName) < day.indexOf(viewer.nickName));
    }

    @Test
    public void theShowEndsAndTheViewerLeaves() throws Exception {
        peerClient = Peer.join(peer, room.roomId);
        enter();
        // The chat server announces the broadcast's stop to the room in the host's name.
        server.rooms.chat.videoStartAndStop(room.roomId, host.uid, "stopBroad");
        AppRun.until(() -> activity.findViewById(R.id.finish_broadcast_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_broadcast_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.live_room_rl_container).getVisibility());
        // After the finish screen shows, the viewer also leaves the chat room, as both the server
        // and the peer's client record.
        AppRun.until(() -> peerClient.left.contains(viewer.uid));
        assertFalse(server.rooms.chat.isInRoom(room.roomId, viewer.uid));
        assertTrue(peerClient.left.contains(viewer.uid));

        activity.findViewById(R.id.ivp_live_finish_return).performClick();
        // The finish screen's return button closes the room.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDecoderShowsEachMessageTypeOfABatch() throws Exception {
        enter();
        // Six messages of different kinds: a level change to 12, a type 2 aimed at the viewer, a
        // long public one from a level 0 sender, a private type 3 from the host, a type 6 act 3
        // pause notice and a code 3 mute of the peer.
        String[] batch = {
                "{\"code\":0,\"type\":0,\"act\":0,\"ti\":" + viewer.uid + ",\"tn\":\"" + viewer.nickName
                        + "\",\"info\":\"0\",\"msg\":\"12\"}",
                "{\"code\":0,\"type\":2,\"act\":1,\"fi\":" + peer.uid + ",\"fn\":\"" + peer.nickName
                        + "\",\"fiLevel\":6,\"ti\":" + viewer.uid + ",\"tn\":\"" + viewer.nickName + "\",\"msg\":\"Hi+you\"}",
                "{\"code\":0,\"type\":2,\"act\":0,\"fi\":" + peer.uid + ",\"fn\":\"" + peer.nickName
                        + "\",\"fiLevel\":0,\"ti\":0,\"tn\":\"\",\"msg\":\"far+too+long+for+a+newcomer\"}",
                "{\"code\":0,\"type\":3,\"act\":0,\"fi\":" + host.uid + ",\"fn\":\"" + host.nickName
                        + "\",\"fiLevel\":0,\"ti\":" + viewer.uid + ",\"tn\":\"" + viewer.nickName + "\",\"msg\":\"Psst\"}",
                "{\"code\":0,\"type\":6,\"act\":3}",
                "{\"code\":3,\"act\":0,\"fi\":" + host.uid + ",\"fn\":\"" + host.nickName + "\",\"ti\":" + peer.uid
                        + ",\"tn\":\"" + peer.nickName + "\"}"};
        // Joined with the $%^ separator, the batch reaches the room as one chat message that the
        // decoder has to split.
        server.rooms.chat.sendMsg(room.roomId, String.join("$%^", batch));
        // Waits for the line of the batch's last message before checking the lines for the
        // messages before it.
        AppRun.awaitChat(activity, activity.getString(R.string.imi_room_user_shutup, peer.nickName, host.nickName));
        String shown = AppRun.chatShown(activity);
        assertTrue(shown, shown.contains(activity.getString(R.string.imi_mob_user_richlevel_upgrade_2, viewer.nickName)));
        assertTrue(shown, shown.contains(peer.nickName + "对") && shown.contains(viewer.nickName + "说：Hi you"));
        // The level 0 sender's long message must not be shown.
        assertFalse(shown, shown.contains("newcomer"));
        assertTrue(shown, shown.contains(activity.getString(R.string.imi_live_room_host_on_pause)));
        // The level change also updates the cached user info, not just the chat list.
        assertEquals(12, com.welvidor.natives.ivp.common.CommonDataManager.getUserInfo(activity).richLevel);
        // The host's private type 3 message goes to the activity's items.
        assertTrue(activity.getItems().toString().contains("Psst"));
    }

    @Test
    public void theMoreMenuOpensRechargeFirstChargeEventsAndShareAndRefreshesCoins() throws Exception {
        RoomHandlers.Activity event = new RoomHandlers.Activity();
        event.id = 7;
        event.name = "Summer event";
        event.url = StandInApplication.baseUrl + "events/7";
        event.updateTime = "20260701";
        server.rooms.activities.add(event);
        // Listing the viewer as a new user is what brings the first-charge entry into the more
        // menu.
        server.rooms.newUsers.add(viewer.uid);
        // Reset so the wait below sees the fetch finish: it ends only when the fetch sets the
        // index to 1.
        com.welvidor.natives.ivp.common.CommonDataManager.cachedIndex = -1;
        IvpApplication.fetchActivityInfo(); // as the main page does before any room opens
        AppRun.until(() -> com.welvidor.natives.ivp.common.CommonDataManager.cachedIndex == 1);
        enter();

        activity.findViewById(R.id.iv_new_noble).performClick();
        assertEquals(com.welvidor.natives.ivp.common.pay.IvpNewNobleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppRun.clickMoreItem(activity, activity.getString(R.string.imi_room_more_charge));
        // The menu's labels read light on the dark room.
        TextView label = (TextView) activity.findViewById(R.id.recycler).findViewById(R.id.tv_name);
        assertTrue(android.graphics.Color.luminance(label.getCurrentTextColor()) > 0.5f);
        // The charge page is started for a result with request code 2336 and the room id.
        org.robolectric.shadows.ShadowActivity.IntentForResult charge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2336, charge.requestCode);
        assertEquals(room.roomId, charge.intent.getStringExtra("roomId"));
        // The balance changes on the server before the result comes back, so the refresh after
        // RESULT_OK has to fetch 500.
        viewer.balance = 500; // the recharge went through
        shadowOf(activity).receiveResult(charge.intent, Activity.RESULT_OK, null);
        AppRun.until(() -> activity.getEnterRoomData().getAmount() == 500);
        assertEquals(500, activity.getEnterRoomData().getAmount());

        AppRun.clickMoreItem(activity, activity.getString(R.string.imi_first_charge_vip_pkg_text));
        Intent firstCharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity.class.getName(), firstCharge.getComponent().getClassName());
        // The first-charge page gets tap set to 1.
        assertEquals(1, firstCharge.getIntExtra("tap", 0));

        AppRun.clickMoreItem(activity, event.name);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The event entry opens its page with the event's URL and the room id.
        assertEquals(event.url, web.getStringExtra("actUrl"));
        assertEquals(room.roomId, web.getStringExtra("roomId"));

        AppRun.clickMoreItem(activity, activity.getString(R.string.imi_mob_guard_share));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Enters the room the way the live list does, and waits for the chat connection. */
    private void enter() throws Exception {
        // Builds the intent the live list starts for a phone room, which must be the media play
        // activity.
        Intent next = AppRun.joinPhoneRoom(room.roomId, host.uid);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), next.getComponent().getClassName());
        activity = (IvpUserMediaPlayActivity) AppRun.launch(next);
        // Polls up to 50 times 100 ms, five seconds in all, for the chat server to list the
        // viewer; it does not fail on timeout, so the test's own checks catch a missed join.
        for (int i = 0; i < 50 && !server.rooms.chat.isInRoom(room.roomId, viewer.uid); i++) {
            AppRun.idle(100);
        }
        // Extra time for the room's first requests and messages to land on screen.
        AppRun.idle(500);
    }

    /** Taps the avatar of the audience strip's entry at that position. */
    private void clickAudience(int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.audience_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Under Robolectric the strip's items may not be laid out, so a holder is created and
        // bound by hand; this works only if binding attaches the avatar's click handler.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.audience_list_item_iv).performClick();
        // The card is a dialog fragment tagged userDialog; the extra idle lets its views fill in.
        AppRun.until(() -> activity.getSupportFragmentManager().findFragmentByTag("userDialog") != null);
        AppRun.idle(300);
    }

    /** The text of every row a list shows, header rows included. */
    private static String listText(android.widget.ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each index.
            shown.append(AppRun.text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return shown.toString();
    }

    /** A second viewer's RTMP client, recording what the chat server tells it. */
    static class Peer implements ChatConnection2.ChatCallbacks {
        /**
         * The app's own RTMP client with this object as its callbacks, so it runs the same chat
         * protocol as the room.
         */
        final ChatRtmpClient client = new ChatRtmpClient(this);
        /**
         * Thread-safe lists because callbacks add to them while the test polls them from its own
         * thread.
         */
        final List<Integer> results = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<String> streams = new CopyOnWriteArrayList<>();
        final List<Integer> joined = new CopyOnWriteArrayList<>();
        final List<Integer> left = new CopyOnWriteArrayList<>();
        final List<Integer> existing = new CopyOnWriteArrayList<>();
        /**
         * Volatile for the same reason: join() polls it while the connect callback sets it.
         */
        volatile boolean connected;
        volatile boolean liveEnded;

        /** Enters the room as the user (1004) and connects the app's own RTMP client as a viewer. */
        static Peer join(State.Account user, String roomId) throws Exception {
            // Request 1004 enters the room on the server and returns the chat URL, host id, user
            // info and verify code that the connect needs.
            JSONObject entered = AppRun.post(1004, new JSONObject().put("uid", user.uid).put("roomId", roomId)
                    .put("pubId", "0")).getJSONObject("data");
            Peer client = new Peer();
            // The chat address is the returned message URL plus a slash and the room id, and the
            // client joins as a viewer.
            client.client.connect2(entered.getString("messageFmsUrl") + "/" + roomId, user.uid, user.nickName,
                    entered.getInt("hostId"), "view", roomId, 1, "1", "1", entered.getJSONObject("userMsg").toString(),
                    entered.getString("verifyCode"));
            // Fails the test unless a positive connect result arrives within 5000 ms.
            assertTrue(AppRun.idleUntil(() -> client.connected, 5000));
            return client;
        }

        /** Whether a message arrived (within three seconds) that holds all the parts. */
        boolean received(String... parts) throws InterruptedException {
            // Up to 60 checks 50 ms apart, about three seconds, then one final check after the
            // loop.
            for (int i = 0; i < 60 && !has(parts); i++) {
                Thread.sleep(50);
            }
            return has(parts);
        }

        private boolean has(String... parts) {
            for (String message : messages) {
                boolean all = true;
                for (String part : parts) {
                    // A message matches only if it contains every part, in any order; with no
                    // parts, any message matches, so the result is true once anything has arrived.
                    all &= message.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onConnectResult(int result) {
            // Keeps every result, but connected follows only the latest: a result of 0 or below
            // clears it.
            results.add(result);
            connected = result > 0;
        }

        @Override
        public void onGetStreamInfo(String info) {
            streams.add(info);
        }

        @Override
        public void onGetChatMessages(List<String> chatMessages) {
            // Batches are added in arrival order, next to the client's own sent messages.
            messages.addAll(chatMessages);
        }

        @Override
        public void onSendMsg(String info) {
            // What this client sends lands in the same list, so received() can also match its own
            // messages.
            messages.add(info);
        }

        @Override
        public void onForceClose() {
        }

        @Override
        public void onSocketExpetion() {
        }

        @Override
        public void onUserExist(int uid) {
            existing.add(uid);
        }

        @Override
        public void onParticipantJoined(int uid, String info) {
            // The first test checks this list for the viewer's join; the show-end test checks left
            // for its leave.
            joined.add(uid);
        }

        @Override
        public void onParticipantLeft(int uid, String info) {
            left.add(uid);
        }

        @Override
        public void onLiveEnd() {
            liveEnded = true;
        }

        @Override
        public void onSetShowBox(int showBoxStatus) {
        }
    }
}
