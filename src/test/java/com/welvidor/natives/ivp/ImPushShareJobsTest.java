/*
 * Drives the app end to end under Robolectric against a local API server started once for the
 * class. Each test creates accounts in the server's state, starts the app already logged in
 * through the splash screen, then works through private chat, contacts, blocking, chat gifts, push
 * and WeChat sharing, checking both the screen and the server's records. The static helpers are
 * shared with ImPushShareRulesTest: they create accounts, open screens in the order the app
 * reaches them, and read the chat as side-tagged rows. Peer messages are stored before the app
 * starts by logging the IM SDK in as the peer; conversationOf logs in as an account to read
 * messages back.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.ImLoginHelper;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.tencent.qcloud.timchat.ui.ChatFragmentDialog;
import com.tencent.qcloud.timchat.ui.ContactActivity;
import com.tencent.qcloud.timchat.ui.ConversationActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.push.Push;
import com.welvidor.natives.ivp.wxapi.WXEntryActivity;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImiSdkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.GiftHandlers;
import standin.RoomHandlers;
import standin.State;

/**
 * Private messages, push and share, from a logged-in start. The native libraries of the gift engine and
 * the rooms' players can't be had here: the classes that load them are instrumented, so that loading
 * them and their native calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ImPushShareJobsTest {
    /**
     * One server for the whole class; every test and helper that takes a server is handed this
     * one.
     */
    private static ApiServer server;
    /**
     * Counts every account created, so each e-mail and password built from it is distinct even
     * across servers.
     */
    private static int accounts;
    /**
     * Highest uid handed out so far in this run; account() keeps creating accounts until it gets a
     * uid above it.
     */
    private static int lastUid;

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
        // Without this logout, startLoggedIn's wait for ONLINE could be met by the previous test's
        // session instead of this start's login.
        ImLoginHelper.getInstance().imSdkLogout();
    }

    @Test
    public void privateChatShowsReceivedTextAndSendsText() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        // Robolectric's default graphics measure a letter a pixel, so these two wrap in a 720 px row.
        String hostLong = String.join(" ", Collections.nCopies(90, "welcome"));
        String myLong = String.join(" ", Collections.nCopies(90, "thanks"));
        // The host's messages are stored before the app starts, so the conversation list has them
        // as soon as the user is logged in.
        sendAs(host, me, TextMessage.CHAT + "Hello viewer");
        sendAs(host, me, TextMessage.CHAT + hostLong);

        FragmentActivity conversations = openConversations(startLoggedIn(me));
        ListView list = (ListView) conversations.findViewById(R.id.list_conversation);
        // One conversation, with the host. Its last message is the long one, because it was sent
        // second.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Host", text(row(list, 0), R.id.tv_conversation_name));
        assertEquals(hostLong, text(row(list, 0), R.id.tv_conversation_last_msg));

        // openRow taps the row and returns the chat dialog found by its fragment tag.
        ChatFragmentDialog chat = openRow(conversations, list, 0);
        assertShows(rows("left:Hello viewer", "left:" + hostLong), chat);
        assertEquals("Host", text(chat.getView(), R.id.im_tv_name));
        // Each text is typed into the input and sent before the next one, so the sent rows keep
        // this order.
        for (String text : new String[] {"Nice to meet you", myLong, "Bye"}) {
            ((EditText) chat.getView().findViewById(R.id.input)).setText(text);
            chat.getView().findViewById(R.id.btn_send).performClick();
        }

        // Sent messages sit on the right even when long, after the two received ones.
        List<String> shown = rows("left:Hello viewer", "left:" + hostLong, "right:Nice to meet you",
                "right:" + myLong, "right:Bye");
        assertShows(shown, chat);
        // Back closes the chat dialog. Reopening the same row must show the same five rows, so the
        // history survives the dialog.
        chat.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle(300);
        assertShows(shown, openRow(conversations, list, 0));
        // Read from the host's side and last, because conversationOf ends the app's IM session.
        // The stored texts keep their TextMessage.CHAT prefix.
        assertEquals(rows(TextMessage.CHAT + "Hello viewer", TextMessage.CHAT + hostLong,
                TextMessage.CHAT + "Nice to meet you", TextMessage.CHAT + myLong, TextMessage.CHAT + "Bye"),
                conversationOf(host, me));
    }

    @Test
    public void contactsListFollowedHostsAndOpenAChat() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account first = account(server, "First host", 1);
        State.Account second = account(server, "Second host", 1);
        State.Account friend = account(server, "Friend", 0);
        // Of the three accounts followed, the test expects only the two made with host 1 in the
        // contacts, in the order they were followed.
        me.follows.add(first.uid);
        me.follows.add(friend.uid);
        me.follows.add(second.uid);
        second.follows.add(me.uid); // who follows back may be written to

        Activity main = startLoggedIn(me);
        FragmentActivity contacts = openContacts(openConversations(main));
        ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
        // List positions count the header views, so contact rows start at this offset.
        int header = list.getHeaderViewsCount();
        // The adapter's count minus headers and footers is the number of contact rows.
        assertEquals(2, list.getAdapter().getCount() - header - list.getFooterViewsCount());
        assertEquals("First host", text(row(list, header), R.id.tv_contact_name));
        assertEquals("Second host", text(row(list, header + 1), R.id.tv_contact_name));
        assertFalse(contacts.findViewById(R.id.tv_empty_hint).isShown());

        // A first chat shows the new friend's nick name, in its title and in the conversation list.
        ChatFragmentDialog chat = openRow(contacts, list, header + 1);
        assertEquals("Second host", ((TextView) chat.getView().findViewById(R.id.im_tv_name)).getText().toString());
        ((EditText) chat.getView().findViewById(R.id.input)).setText("Hi");
        chat.getView().findViewById(R.id.btn_send).performClick();
        // Gives the send time to finish before a new conversation list is opened from the main
        // page.
        AppRun.idle(500);
        ListView talks = (ListView) openConversations(main).findViewById(R.id.list_conversation);
        assertEquals("Second host", text(row(talks, 0), R.id.tv_conversation_name));
    }

    @Test
    public void blockFromConversationListAndLiftItInTheChat() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        me.follows.add(host.uid);
        host.follows.add(me.uid);
        sendAs(host, me, TextMessage.CHAT + "Buy my course");

        FragmentActivity conversations = openConversations(startLoggedIn(me));
        ListView list = (ListView) conversations.findViewById(R.id.list_conversation);
        // Opens the row's context menu as a long press would. The menu appears as an AlertDialog
        // whose first item is the defriend action.
        list.showContextMenuForChild(row(list, 0));
        AppRun.idle(200);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(conversations.getString(R.string.imi_im_defriend), menu.getAdapter().getItem(0).toString());
        // The conversation leaves the list at once. The server's blacklist is checked only after
        // the success toast, which comes when the request returns.
        menu.performItemClick(row(menu, 0), 0, menu.getAdapter().getItemId(0));
        assertEquals(0, list.getAdapter().getCount());
        final String blocked = conversations.getString(R.string.imi_im_defriend_success);
        AppRun.idleUntil(() -> blocked.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        // The blacklist now holds exactly the host's uid.
        assertEquals(Collections.singleton(host.uid), server.im.blacklistOf(me.uid));

        FragmentActivity contacts = openContacts(conversations);
        // Positions count header views, so 1 assumes one header ahead of the host, the only
        // contact.
        ChatFragmentDialog chat = openRow(contacts, (ListView) contacts.findViewById(R.id.listview_contacts), 1);
        String notice = conversations.getString(R.string.im_chat_can_not_reach_shield);
        // A chat with a blocked peer opens showing only the system notice.
        assertShows(rows("sys:" + notice), chat);
        // Tapping the notice lifts the block: the notice goes and the server's blacklist is
        // emptied.
        chatRow(chat, 0).findViewById(R.id.im_msg_sys).performClick();
        assertShows(rows(), chat);
        assertTrue(server.im.blacklistOf(me.uid).isEmpty());
    }

    @Test
    public void chatGiftIsPaidFromTheBalanceAndSentToThePeer() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        // 500 covers either gift, so the send below is charged rather than refused.
        me.balance = 500;
        host.follows.add(me.uid);
        sendAs(host, me, TextMessage.CHAT + "Welcome");
        // sellImGift adds nothing when the catalogue already has the sn, so gifts stay single
        // while the class's server lives.
        sellImGift(server, 3001, "Heart", 100);
        sellImGift(server, 3002, "Rose", 30);

        FragmentActivity conversations = openConversations(startLoggedIn(me));
        ChatFragmentDialog chat = openRow(conversations, (ListView) conversations.findViewById(R.id.list_conversation), 0);
        View view = chat.getView();
        openGifts(chat);
        assertEquals(View.VISIBLE, view.findViewById(R.id.gift_view).getVisibility());
        // Waits for the balance fetched for the panel, since it can arrive after the panel opens.
        assertShowsText("500", view, R.id.tv_balance);
        // Scrolled to the second gift (the grid reuses the first gift's cell), the cell shows and selects it.
        GridView grid = (GridView) view.findViewById(R.id.gv_gift);
        assertEquals("Heart", text(grid.getChildAt(0), R.id.tv_giftName));
        // Selecting position 1 and laying out again makes the grid place the Rose cell, which is
        // then read through its index relative to the first visible position.
        grid.setSelection(1);
        AppRun.layout(chat.getDialog().getWindow().getDecorView());
        View rose = grid.getChildAt(1 - grid.getFirstVisiblePosition());
        assertEquals("Rose", text(rose, R.id.tv_giftName));
        // Tapping the cell selects Rose, and send then sends the selected gift.
        rose.performClick();
        view.findViewById(R.id.btn_sendGift).performClick();

        // A gift sent shows a system notice and then the gift's name as a right-hand row.
        assertShows(rows("left:Welcome", "sys:" + conversations.getString(R.string.im_chat_send_gift_user), "right:Rose"),
                chat);
        // 500 minus Rose's price of 30 leaves 470, both in the account and in the panel's balance
        // text.
        assertEquals(470, me.balance);
        assertEquals("470", text(view, R.id.tv_balance));
        assertEquals(1, server.im.sentGifts.size());
        // The server keys each sent gift by a usn. The gift message carries "giftSn|name|usn"
        // after the GIFT prefix.
        String usn = server.im.sentGifts.keySet().iterator().next();
        assertEquals(rows(TextMessage.CHAT + "Welcome", TextMessage.GIFT + "3002|Rose|" + usn), conversationOf(host, me));
        // The messages show above the input, the gift grid and its send button on screen.
        AppRun.layout(chat.getDialog().getWindow().getDecorView());
        ListView list = (ListView) view.findViewById(R.id.list);
        // The list must have laid-out children, and AppRun.onScreen entry 3 of the list is
        // compared with entry 1 of the input panel.
        assertTrue(list.getChildCount() > 0 && AppRun.onScreen(list)[3] <= AppRun.onScreen(view.findViewById(R.id.input_panel))[1]);
        AppRun.onScreen(grid);
        AppRun.onScreen(view.findViewById(R.id.btn_sendGift));
    }

    @Test
    public void pushRegistersKeepsTheZoneTagAndATappedRoomNotificationOpensTheRoom() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        Activity main = startLoggedIn(me);
        PushAgent agent = PushAgent.getInstance(main);
        // The app reports its push registration id to the server after login; this waits up to 10
        // s for it.
        AppRun.idleUntil(() -> server.im.pushIds.containsKey(me.uid), 10000);
        assertFalse(agent.getRegistrationId().isEmpty());
        // The id is stored under Push.TYPE_UMENG and must be the agent's own registration id.
        assertEquals(agent.getRegistrationId(), server.im.pushIds.get(me.uid).get(Push.TYPE_UMENG));
        // After login the push tags hold exactly one tag, the zone-1 string.
        assertEquals(rows(main.getString(com.welvidor.natives.ivp.R.string.imi_zone_1)), agent.getTagManager().getTags());

        inForeground(main);
        UMessage message = new UMessage();
        message.extra.put("title", "Host is live");
        message.extra.put("type", "host");
        // The room id is the host's uid followed by "-9-1", and the uid goes as a string.
        message.extra.put("roomid", host.uid + "-9-1");
        message.extra.put("uid", String.valueOf(host.uid));
        message.extra.put("roomPeople", "12");
        message.extra.put("nickName", host.nickName);
        message.extra.put("mediaUrl", "rtmp://127.0.0.1/live/" + host.uid);
        agent.clickNotification(message);

        // The notification's extras reach the room intent under other keys: roomid as roomId, uid
        // as the int hostId, and mediaUrl unchanged.
        Intent room = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(host.uid + "-9-1", room.getStringExtra("roomId"));
        assertEquals(host.uid, room.getIntExtra("hostId", 0));
        assertEquals("rtmp://127.0.0.1/live/" + host.uid, room.getStringExtra("mediaUrl"));
    }

    @Test
    public void downloadPageSharedToWeChatChatAndTimeline() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        Activity main = startLoggedIn(me);
        // The tab switch loads a page, hence the wait before the sharing item is tapped.
        main.findViewById(com.welvidor.natives.ivp.R.id.tab_found).performClick();
        AppRun.idle(500);
        main.findViewById(com.welvidor.natives.ivp.R.id.find_module_item_sharing).performClick();
        Intent next = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpHallPageShareActivity.class.getName(), next.getComponent().getClassName());
        Activity share = AppRun.launch(next);

        // Cleared so that only the two shares below are found by logs().
        ShadowLog.clear();
        share.findViewById(com.welvidor.natives.ivp.R.id.shareToWxFriend).performClick();
        share.findViewById(com.welvidor.natives.ivp.R.id.shareToWxCircle).performClick();
        // Both shares carry the same title, description and download-page URL. The description is
        // the invite-code text followed by the user's uid.
        String shared = " title=" + share.getString(com.welvidor.natives.ivp.R.string.app_name)
                + " description=" + share.getString(com.welvidor.natives.ivp.R.string.imi_wechat_imi_invitecode) + me.uid
                + " url=http://static.app.example/m_down.html";
        // Scene 0 is logged for the chat share and scene 1 for the timeline share, in the order
        // the buttons were tapped.
        assertEquals(rows("share scene=0" + shared, "share scene=1" + shared), logs("WXAPI", "share "));
        // Each share is answered by starting WXEntryActivity, which finishes as soon as it is
        // launched.
        for (int i = 0; i < 2; i++) {
            Intent answer = AppRun.awaitStartedActivity(1000);
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertTrue(AppRun.launch(answer).isFinishing());
        }
    }

    @Test
    public void liveRoomSharedToWeChatChatAndTimeline() throws Exception {
        State.Account me = account(server, "Viewer", 0);
        State.Account host = account(server, "Host", 1);
        RoomHandlers.Room room = server.rooms.openRoom(host);
        Activity activity = enterPhoneRoom(server, startLoggedIn(me), room);
        activity.findViewById(com.welvidor.natives.ivp.R.id.more_btn).performClick();
        AppRun.idle(300);
        ViewGroup more = (ViewGroup) activity.findViewById(com.welvidor.natives.ivp.R.id.recycler);
        View entry = findByText(more, activity.getString(com.welvidor.natives.ivp.R.string.imi_mob_guard_share));
        // The click must go to the menu item that is a direct child of the recycler, not to the
        // text view inside it, so the walk goes up to that child.
        while (entry.getParent() != more) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        AppRun.idle(300);

        // WeChat takes the host's avatar, fetched from the server, as the thumbnail; then WeChat
        // answers each share through the app's WXEntryActivity.
        PopupWindow menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(com.welvidor.natives.ivp.R.id.menu_live_share_wxsession).performClick();
        menu.getContentView().findViewById(com.welvidor.natives.ivp.R.id.menu_live_share_wxtimeline).performClick();
        for (int i = 0; i < 2; i++) {
            // The longer wait covers fetching the host's avatar before each share goes out.
            Intent answer = AppRun.awaitStartedActivity(10000);
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertTrue(AppRun.launch(answer).isFinishing());
        }
        // With no image address the share goes out all the same, with the app's icon as thumbnail.
        ImiSdkClient.getInstance().forwardToCallback(activity, "http://127.0.0.1/", "Title", "Text", "", 2);
        assertEquals(WXEntryActivity.class.getName(), AppRun.awaitStartedActivity(10000).getComponent().getClassName());
        // Finishing the room here stops it from running into the next test.
        activity.finish();
    }

    // ------------------------------------------------------------------ helpers

    /** Enters the host's phone room the way the live list does, and waits until the room's chat has the user. */
    static Activity enterPhoneRoom(ApiServer server, Activity main, RoomHandlers.Room room) throws Exception {
        // The room compares Robolectric's clock with times the rest of the app takes from the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Starts the room the way the live list does; the launched intent must be for
        // IvpUserMediaPlayActivity.
        ImiSdkClient.getInstance().joinRoomWithTimeout(main, 9, room.roomId, room.hostUid,
                "http://127.0.0.1/live/" + room.roomId + ".flv", 10);
        Intent next = AppRun.awaitStartedActivity(2000);
        assertEquals(IvpUserMediaPlayActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = AppRun.launch(next);
        // The uid the app holds after login, which the server's room chat must list before the
        // room is used.
        int uid = com.welvidor.natives.ivp.common.CommonDataManager.getUserId();
        AppRun.idleUntil(() -> server.rooms.chat.isInRoom(room.roomId, uid), 10000);
        return activity;
    }

    /** The messages logged under tag that start with prefix. */
    static List<String> logs(String tag, String prefix) {
        // Keeps the matching messages in the order they were logged.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** What the device reports while the app is shown: its task, with the activity on top. */
    static void inForeground(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        // A single task is reported, with the activity both at its base and on top.
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** An IM gift (category 11) in the server's gift catalogue, which the app loads with 1090. */
    static void sellImGift(ApiServer server, int giftSn, String name, long price) {
        // An existing gift with the same sn is kept as it is, with its own name and price.
        if (server.gifts.gift(giftSn) == null) {
            GiftHandlers.Gift gift = new GiftHandlers.Gift(giftSn, name, price);
            gift.categoryId = 11;
            server.gifts.catalogue.add(gift);
        }
    }

    /**
     * A new account. The IM stand-in keeps its conversations for the whole run while each stand-in
     * server counts its uids from the same start, so uids that an earlier server's accounts had are
     * passed over.
     */
    static State.Account account(ApiServer server, String name, int host) {
        State.Account account;
        // Example: when lastUid is 12 and a new server hands out uids 10, 11, 12 and 13, four
        // accounts are made and the one with uid 13 is kept.
        do {
            accounts++;
            account = server.state().addAccount(name.toLowerCase() + accounts + "@example.com", "secret" + accounts, name);
        } while (account.uid <= lastUid);
        lastUid = account.uid;
        // Stored as given in State.Account.host; the tests pass 1 for host accounts and 0 for the
        // others.
        account.host = host;
        return account;
    }

    /** Starts the app with the account saved as a previous login left it; it logs in and opens the main page. */
    static Activity startLoggedIn(State.Account account) throws Exception {
        AppRun.saveAccount(account);
        // Starting from the splash screen goes through the app's own login with the saved account.
        Robolectric.buildActivity(IvpSplashActivity.class).setup();
        Intent next = AppRun.awaitStartedActivity(10000);
        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = AppRun.launch(next);
        // The IM login finishes after the main page opens; the helpers that follow need the
        // session ONLINE.
        AppRun.idleUntil(() -> ImLoginHelper.getInstance().getStatus() == ImLoginHelper.STATUS.ONLINE, 10000);
        assertEquals(ImLoginHelper.STATUS.ONLINE, ImLoginHelper.getInstance().getStatus());
        return main;
    }

    /** The main title's message button opens the conversation list. */
    static FragmentActivity openConversations(Activity main) throws Exception {
        main.findViewById(com.welvidor.natives.ivp.R.id.title_message).performClick();
        Intent next = AppRun.awaitStartedActivity(5000);
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity conversations = (FragmentActivity) AppRun.launch(next);
        // Gives the conversation list time to load before callers read it.
        AppRun.idle(500);
        return conversations;
    }

    /** The conversation list's "new message" action opens the contacts. */
    static FragmentActivity openContacts(FragmentActivity conversations) throws Exception {
        // Builds the action menu, so the "new message" action exists in the decor view for
        // findByText.
        conversations.invalidateOptionsMenu();
        AppRun.idle(200);
        findByText(conversations.getWindow().getDecorView(), conversations.getString(R.string.imi_im_launch_pri_msg)).performClick();
        Intent next = AppRun.awaitStartedActivity(5000);
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity contacts = (FragmentActivity) AppRun.launch(next);
        final ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
        // Returns only once at least one contact row lies beyond the headers and footers, waiting
        // up to 10 s.
        AppRun.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
        return contacts;
    }

    static ChatFragmentDialog openRow(FragmentActivity activity, ListView list, int position) throws Exception {
        // The click passes the row's view and item id, as a tap on the row would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        AppRun.idle(300);
        // Null when no chat dialog is showing under that tag.
        return (ChatFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("chatFragmentDialog");
    }

    static View row(ListView list, int position) {
        // Makes the list create its child views; position is an adapter position, headers
        // included.
        Shadows.shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The shown view with the text. */
    static View findByText(View view, String text) {
        // Hidden views and their subtrees are skipped, so text that is present but not shown is
        // not found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly. The search is depth-first, and the first match in
        // child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with a null or cast error when the view has no TextView with that id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The chat input's gift button opens the gift panel, which shows the balance (1033) and the IM gifts. */
    static void openGifts(ChatFragmentDialog chat) throws Exception {
        chat.getView().findViewById(R.id.btn_send_gift).performClick();
        // The gift panel is laid out so that the grid has cells to read.
        AppRun.layout(chat.getDialog().getWindow().getDecorView());
        AppRun.idle(200);
    }

    /** Lets the app run until the chat shows these rows (or ten seconds pass), then checks them. */
    static void assertShows(List<String> rows, ChatFragmentDialog chat) throws Exception {
        // The whole list must match, in order; the final assert reports the difference if the 10 s
        // pass first.
        AppRun.idleUntil(() -> rows.equals(chatRows(chat)), 10000);
        assertEquals(rows, chatRows(chat));
    }

    /** Lets the app run until the view shows the text (or ten seconds pass), then checks it. */
    static void assertShowsText(String text, View root, int id) throws Exception {
        AppRun.idleUntil(() -> text.equals(text(root, id)), 10000);
        assertEquals(text, text(root, id));
    }

    static View chatRow(ChatFragmentDialog chat, int position) {
        return row((ListView) chat.getView().findViewById(R.id.list), position);
    }

    /**
     * What the chat shows, a row a line: "sys:" and the row's text, or where the message sits in a
     * 720 px wide row ("left:", "right:", or "across:" when it fills the row) and its text.
     */
    static List<String> chatRows(ChatFragmentDialog chat) {
        ListView list = (ListView) chat.getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter, so every message counts, whether or not it
            // is scrolled into view.
            View row = list.getAdapter().getView(i, null, list);
            // Width is exactly 720 px. Height spec 0 is UNSPECIFIED, so the row takes the height
            // its content needs.
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
            row.layout(0, 0, 720, row.getMeasuredHeight());
            // The system view is checked first, then left and right. A row with none of the three
            // visible adds nothing.
            if (row.findViewById(R.id.im_msg_sys).getVisibility() == View.VISIBLE) {
                rows.add("sys:" + text(row, R.id.im_msg_sys));
            } else if (row.findViewById(R.id.im_msg_left).getVisibility() == View.VISIBLE) {
                rows.add(side(row.findViewById(R.id.im_msg_left)) + text(row, R.id.im_msg_left_text));
            } else if (row.findViewById(R.id.im_msg_right).getVisibility() == View.VISIBLE) {
                rows.add(side(row.findViewById(R.id.im_msg_right)) + text(row, R.id.im_msg_right_text));
            }
        }
        return rows;
    }

    private static String side(View message) {
        // Placement decides the side, not which view is used. A bubble from 0 to 500 gives
        // "left:", one starting at 220 gives "right:", and one spanning 0 to 720 gives "across:".
        return message.getLeft() > 0 ? "right:" : message.getRight() < 720 ? "left:" : "across:";
    }

    static List<String> rows(String... rows) {
        // Zero arguments give an empty list. List equality compares elements in order, so the
        // result can be compared with any List the app returns.
        List<String> list = new ArrayList<>();
        for (String row : rows) {
            list.add(row);
        }
        return list;
    }

    /**
     * A message the peer sends from their own device while the app is not running: their app logs in to
     * IM with the key the server hands out (2349) and opens the chat, which adds the user as a friend.
     */
    static void sendAs(State.Account from, State.Account to, String text) throws Exception {
        // The peer's IM key comes from the server's response under data.imKey.
        String key = AppRun.post(2349, new org.json.JSONObject().put("uid", from.uid)).getJSONObject("data").getString("imKey");
        TIMManager tim = TIMManager.getInstance();
        tim.login(String.valueOf(from.uid), key, null);
        TIMAddFriendRequest friend = new TIMAddFriendRequest();
        friend.setIdentifier(String.valueOf(to.uid));
        // The user is added as the peer's friend before the message is sent.
        TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(friend), null);
        tim.getConversation(TIMConversationType.C2C, String.valueOf(to.uid)).sendMessage(new TextMessage(text).getMessage(), null);
        // Logging the peer out leaves the IM SDK free for the app's own login as the user.
        tim.logout(null);
    }

    /** The texts of owner's conversation with peer on owner's device, oldest first; ends the app's IM session. */
    static List<String> conversationOf(State.Account owner, State.Account peer) throws Exception {
        TIMManager tim = TIMManager.getInstance();
        // Logs in as owner, which replaces whatever IM session the app had.
        tim.login(String.valueOf(owner.uid), "sig", null);
        final List<String> texts = new ArrayList<>();
        // Reads up to 100 messages. On error the list stays empty, which looks the same as a
        // conversation with no messages.
        tim.getConversation(TIMConversationType.C2C, String.valueOf(peer.uid)).getMessage(100, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> messages) {
                        for (TIMMessage message : messages) {
                            // Inserting each message at the front reverses the order the messages
                            // arrive in. Each text keeps its TextMessage type prefix.
                            texts.add(0, new TextMessage(message).getText());
                        }
                    }
                });
        // Gives the callback time to fill the list before it is returned.
        AppRun.idle(200);
        tim.logout(null);
        return texts;
    }
}
