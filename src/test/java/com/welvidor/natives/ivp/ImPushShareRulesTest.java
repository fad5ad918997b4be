/*
 * Checks the cases the private chat, push tags and notification taps refuse or allow, reusing
 * ImPushShareJobsTest's static helpers to make accounts, seed messages and open screens. This
 * class starts its own server, but account() keeps its uid count across both classes. Several
 * tests check both what the app shows and that the server's balance or sent-gift records stayed
 * unchanged.
 */
package com.welvidor.natives.ivp;

import static com.welvidor.natives.ivp.ImPushShareJobsTest.account;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.assertShows;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.assertShowsText;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.chatRow;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.chatRows;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.conversationOf;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.enterPhoneRoom;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.findByText;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.inForeground;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.openContacts;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.openGifts;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.openConversations;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.openRow;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.rows;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.sellImGift;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.sendAs;
import static com.welvidor.natives.ivp.ImPushShareJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qcloud.timchat.ImLoginHelper;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.ui.ChatFragmentDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.sdk.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.ImHandlers;
import standin.State;

/**
 * The rules the private chat's gifts and texts rest on (who pays, who may receive, who may be written
 * to), the push tags kept in step with the hosts followed, and what a tapped notification opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ImPushShareRulesTest {
    /**
     * Started for this class alone. Accounts made on it still get uids above those of earlier
     * servers, through account().
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test is a new start of the app: the IM session of the one before has ended. */
    @Before
    public void newStart() {
        // Ends the earlier session so that startLoggedIn waits for this start's own login.
        ImLoginHelper.getInstance().imSdkLogout();
    }

    @Test
    public void aGiftIsRefusedWhenTheBalanceFallsShortOrTheReceiverBlocksTheSender() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        // 50 is below Heart's price of 100. Heart is the only gift this class sells, and send is
        // clicked without tapping a cell.
        me.balance = 50;
        host.follows.add(me.uid);
        sendAs(host, me, TextMessage.CHAT + "Welcome");
        sellImGift(server, 3001, "Heart", 100);

        FragmentActivity conversations = openConversations(startLoggedIn(me));
        ChatFragmentDialog chat = openRow(conversations, (ListView) conversations.findViewById(R.id.list_conversation), 0);
        View view = chat.getView();
        openGifts(chat);
        assertShowsText("50", view, R.id.tv_balance);

        // A short balance brings up a dialog offering to recharge. Neither the balance nor the
        // server's sent gifts change.
        view.findViewById(R.id.btn_sendGift).performClick();
        final String charge = conversations.getString(R.string.imi_roller_charge);
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), charge) != null, 10000);
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), charge));
        assertEquals(50, me.balance);
        assertTrue(server.im.sentGifts.isEmpty());

        me.balance = 500;
        // With enough balance, the refusal now comes from the host's blacklist, and the user is
        // still not charged.
        server.im.blacklistOf(host.uid).add(me.uid);
        view.findViewById(R.id.btn_sendGift).performClick();
        assertShows(rows("left:Welcome", "sys:" + conversations.getString(R.string.im_chat_can_not_reach_shield_by_other_gift)),
                chat);
        assertEquals(500, me.balance);
        assertTrue(server.im.sentGifts.isEmpty());
    }

    @Test
    public void aHostClaimsAReceivedGiftOnce() throws Exception {
        State.Account viewer = account(server, "Viewer", 0);
        State.Account me = account(server, "Host", 1);
        // The gift record is put on the server directly under "usn-1", the same usn the message
        // below carries, so the claim can find it.
        ImHandlers.SentGift gift = new ImHandlers.SentGift();
        gift.from = viewer.uid;
        gift.to = me.uid;
        gift.giftSn = 3001;
        gift.price = 100;
        server.im.sentGifts.put("usn-1", gift);
        // The message text is "giftSn|name|usn" after the GIFT prefix.
        sendAs(viewer, me, TextMessage.GIFT + "3001|Heart|usn-1");
        sellImGift(server, 3001, "Heart", 100);

        FragmentActivity conversations = openConversations(startLoggedIn(me));
        ChatFragmentDialog chat = openRow(conversations, (ListView) conversations.findViewById(R.id.list_conversation), 0);
        assertShows(rows("left:Heart"), chat);
        // Tapping a received gift claims it: a success notice is added and the server marks the
        // same record received.
        chatRow(chat, 0).findViewById(R.id.im_msg_left).performClick();
        assertShows(rows("left:Heart", "sys:" + conversations.getString(R.string.imi_im_gift_received_success, "72")), chat);
        assertTrue(gift.received);

        // A second claim is refused with a toast, and no row is added.
        chatRow(chat, 0).findViewById(R.id.im_msg_left).performClick();
        final String taken = conversations.getString(R.string.imi_im_gift_outofdata_or_received);
        AppRun.idleUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(taken, ShadowToast.getTextOfLatestToast());
        assertEquals(2, chatRows(chat).size());
    }

    @Test
    public void textToAPeerWhoDoesNotFollowTheUserIsHeldBack() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        // The user follows the host, but the host does not follow back.
        me.follows.add(host.uid);

        FragmentActivity contacts = openContacts(openConversations(startLoggedIn(me)));
        ChatFragmentDialog chat = openRow(contacts, (ListView) contacts.findViewById(R.id.listview_contacts), 1);
        String notice = "sys:" + contacts.getString(R.string.im_chat_not_focus_host);
        // The chat opens with a notice that the host does not follow the user.
        assertShows(rows(notice), chat);

        ((EditText) chat.getView().findViewById(R.id.input)).setText("Hello?");
        chat.getView().findViewById(R.id.btn_send).performClick();
        // Sending adds the notice again and clears the input, and nothing reaches the host's side
        // of the conversation.
        assertShows(rows(notice, notice), chat);
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.input)).getText().toString());
        assertTrue(conversationOf(host, me).isEmpty());
    }

    @Test
    public void followingAHostInItsRoomAddsTheHostsPushTagAndUnfollowingRemovesIt() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        Activity main = startLoggedIn(me);
        Activity room = enterPhoneRoom(server, main, server.rooms.openRoom(host));
        TagManager tags = PushAgent.getInstance(main).getTagManager();
        String zone = main.getString(com.welvidor.natives.ivp.R.string.imi_zone_1);
        // The host's push tag is its uid as a string.
        String hostTag = String.valueOf(host.uid);

        // Tapping the follow button in the room follows the host; a second tap unfollows it. The
        // server's follows and the push tags change with each tap.
        room.findViewById(com.welvidor.natives.ivp.R.id.tv_focus).performClick();
        AppRun.idleUntil(() -> tags.getTags().contains(hostTag), 10000);
        assertTrue(me.follows.contains(host.uid));
        // The zone tag stays first, and the host's tag follows it.
        assertEquals(rows(zone, hostTag), tags.getTags());

        room.findViewById(com.welvidor.natives.ivp.R.id.tv_focus).performClick();
        AppRun.idleUntil(() -> !tags.getTags().contains(hostTag), 10000);
        assertFalse(me.follows.contains(host.uid));
        assertEquals(rows(zone), tags.getTags());
        // Finishing the room here stops it from running into the next test.
        room.finish();
    }

    @Test
    public void tappedNotificationsOpenTheirPageAndRoomsOnlyInTheUsersZone() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        Activity main = startLoggedIn(me);
        inForeground(main);
        PushAgent agent = PushAgent.getInstance(main);

        UMessage page = new UMessage();
        page.extra.put("type", "activity");
        page.extra.put("url", "http://127.0.0.1/event.html");
        // An "activity" notification opens its URL in IvpWebViewActivity with a fixed title.
        agent.clickNotification(page);
        Intent web = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/event.html", web.getStringExtra(IvpWebViewActivity.ACT_URL));
        assertEquals("活动推荐", web.getStringExtra(IvpWebViewActivity.TITLE));

        // A host of zone 2 (uids from 20,000,000 below 80,000,000) while the user is in zone 1.
        UMessage otherZone = new UMessage();
        otherZone.extra.put("type", "host");
        otherZone.extra.put("roomid", "20000001-9-1");
        otherZone.extra.put("uid", "20000001");
        otherZone.extra.put("nickName", "Far host");
        agent.clickNotification(otherZone);
        // No room opens for a host outside the user's zone; an alert naming the host is shown
        // instead.
        assertEquals(null, AppRun.awaitStartedActivity(500));
        AppRun.idle(200);
        CharSequence tip = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(tip.toString(), tip.toString().contains("Far host"));

        UMessage unknown = new UMessage();
        unknown.extra.put("type", "coupon");
        // A type the app does not handle opens nothing.
        agent.clickNotification(unknown);
        assertEquals(null, AppRun.awaitStartedActivity(500));
    }
}
