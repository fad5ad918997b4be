package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.sdk.R;

import org.json.JSONObject;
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
import standin.State;

/** The show room's rules: the audience list's pages of 40, a low level's long line, and what a mute and a kick do to their target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChatRoomRulesTest {
    /**
     * Shared by every test; created in startServer and stopped after the last test.
     */
    private static ApiServer server;
    private static int accounts;

    private State.Account host;
    private State.Account viewer;
    private standin.RoomHandlers.Room room;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() {
        // Moves Robolectric's clock up to the real time, so the room's timing starts from the
        // present.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        accounts++;
        host = server.state().addAccount("rhost" + accounts + "@example.com", "secret1", "RHost" + accounts);
        host.host = 1;
        viewer = server.state().addAccount("rviewer" + accounts + "@example.com", "secret1", "RViewer" + accounts);
        room = new standin.RoomHandlers.Room();
        // Built from the host's uid; a host with uid 17 gets "17-1-rules", so each test's room id
        // differs.
        room.roomId = host.uid + "-1-rules";
        room.hostUid = host.uid;
        // Registered on the server's room table so that joinShowRoom and the chat can find it.
        server.rooms.rooms.put(room.roomId, room);
    }

    @Test
    public void aGiftRecipientsNameUnderItsLimitIsKeptWhole() {
        // The gift panel's limit is 12 and more; a name of half the limit or longer is read letter by letter.
        assertEquals("Ximena", app.download.TextEllipsizer.ellipsize("Ximena", 12));
    }

    @Test
    public void theAudienceListShowsFortyAPageAndTheRestOnTheNextPage() throws Exception {
        List<LiveRoomJobsTest.Peer> others = new ArrayList<>();
        // The 44 peers plus the viewer make 45 in the room, which is more than one page of 40.
        for (int i = 0; i < 44; i++) {
            // The counter and the index in each email keep every peer account distinct across
            // tests.
            others.add(LiveRoomJobsTest.Peer.join(server.state().addAccount("rpeer" + accounts + "-" + i + "@example.com", "secret1",
                    "RPeer" + i), room.roomId));
        }
        RoomLayoutInitActivity chatRoom = enter();
        ListView list = (ListView) chatRoom.findViewById(R.id.lv_chatroom_audience);
        // 45 in the room: the viewer and 44 others (the host isn't connected).
        assertTrue(AppRun.idleUntil(() -> rows(list) > 0, 35000));
        // The user's own row joins the first page (at its place by sort) when the page doesn't hold it.
        assertEquals(41, rows(list));
        // The count label shows the room's total rather than the rows on screen.
        assertEquals("45", ((TextView) chatRoom.findViewById(R.id.chatroom_audience_count)).getText().toString());

        // Reaching the list's end loads page 1: the other five.
        android.view.ViewParent listener = list.getParent();
        // Climbs the list's parents to the first one that implements OnRefreshLoadListener, then
        // calls onLoadMore on it directly instead of scrolling.
        while (!(listener instanceof com.welvidor.natives.ivp.common.widget.AutoLoadListView.OnRefreshLoadListener)) {
            listener = listener.getParent();
        }
        ((com.welvidor.natives.ivp.common.widget.AutoLoadListView.OnRefreshLoadListener) listener).onLoadMore();
        // The first page held 41 rows, and 41 plus five would be 46; landing on exactly 45 shows
        // the user's own row isn't listed twice once its page arrives.
        assertTrue(AppRun.idleUntil(() -> rows(list) == 45, 5000));
        assertEquals("45", ((TextView) chatRoom.findViewById(R.id.chatroom_audience_count)).getText().toString());
        // The peers' clients are shut down so that they don't stay in the shared server's rooms.
        for (LiveRoomJobsTest.Peer other : others) {
            other.client.shutdown2();
        }
        chatRoom.finish();
    }

    @Test
    public void aLowLevelUsersLongLineOrAMutedUsersChatIsNotSentAndAKickedUserIsPutOut() throws Exception {
        RoomLayoutInitActivity chatRoom = enter();
        ListView audience = (ListView) chatRoom.findViewById(R.id.lv_chatroom_audience);
        assertTrue(AppRun.idleUntil(() -> rows(audience) > 0, 10000)); // loaded once the chat is connected
        // Below level 6 and with no VIP, a line of more than ten characters is refused before it is sent.
        ((EditText) chatRoom.findViewById(R.id.chatroom_input_edit)).setText("hello everyone here");
        // "hello everyone here" has 19 characters, and the new viewer has no level or VIP raised.
        chatRoom.findViewById(R.id.chatroom_send_btn).performClick();
        AppRun.idle(500);
        // The 500 ms idle lets the refusal toast be posted before it is checked.
        assertTrue(ShadowToast.showedToast(chatRoom.getString(R.string.imi_const_tip_send_msg_length_limited)));

        // Posted with the host as sender and the viewer as target; the test then waits for the
        // toast that names the host.
        AppRun.post(2186, new JSONObject().put("userId", host.uid).put("toUserId", viewer.uid).put("roomId", room.roomId));
        assertTrue(AppRun.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(chatRoom.getString(R.string.imi_room_tip_my_shutup, host.nickName)), 5000));
        ((EditText) chatRoom.findViewById(R.id.chatroom_input_edit)).setText("still here");
        // "still here" has exactly ten characters, within the length limit, so any refusal here
        // comes from the earlier post.
        chatRoom.findViewById(R.id.chatroom_send_btn).performClick();
        AppRun.idle(500);
        // (The room's own toast is one Toast object, shown again with each text.)
        assertTrue(ShadowToast.showedToast(chatRoom.getString(R.string.imi_const_tip_nottalk_five_minute)));
        // Neither refused line may appear in the room's chat history on the server.
        for (String message : server.rooms.chat.history(room.roomId)) {
            assertFalse(message, message.contains("still") || message.contains("everyone"));
        }

        AppRun.post(2187, new JSONObject().put("userId", host.uid).put("toUserId", viewer.uid).put("roomId", room.roomId));
        // Waits until the room activity is finishing, then checks that its latest toast names the
        // host.
        assertTrue(AppRun.idleUntil(chatRoom::isFinishing, 5000));
        assertEquals(chatRoom.getString(R.string.imi_room_tip_my_kick_off, host.nickName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whisperingFromAUserCardNeedsRichLevelEightOrVipTwo() throws Exception {
        State.Account other = server.state().addAccount("rwhisper" + accounts + "@example.com", "secret1", "RWhisper" + accounts);
        LiveRoomJobsTest.Peer peer = LiveRoomJobsTest.Peer.join(other, room.roomId);
        // Rich level 7 with VIP 1 meets neither threshold in the test's name.
        viewer.richLevel = 7;
        viewer.vip = 1;
        RoomLayoutInitActivity chatRoom = enter();
        whisperRow(chatRoom, other).performClick();
        AppRun.idle(300);
        assertEquals(chatRoom.getString(R.string.imi_const_tip_whisper_limited), ShadowToast.getTextOfLatestToast());
        // A refused whisper leaves the whisper banner hidden.
        assertFalse(chatRoom.getRoomData().isBannerShowing);
        chatRoom.finish();
        // Lets the finished activity wind down before the room is entered again.
        AppRun.idle(300);

        // Only VIP changes; rich level stays 7, so VIP 2 alone must unlock whispering.
        viewer.vip = 2;
        RoomLayoutInitActivity again = enter();
        whisperRow(again, other).performClick();
        AppRun.idle(300);
        // An accepted whisper puts the target's nickname into the input's hint.
        assertEquals(again.getString(R.string.ivp_chatroom_whisper_to, other.nickName),
                String.valueOf(((EditText) again.findViewById(R.id.chatroom_input_edit)).getHint()));
        assertTrue(again.getRoomData().isBannerShowing);
        peer.client.shutdown2();
        again.finish();
    }

    /** Opens the user's card from the audience list (2185) and returns its whisper row. */
    private static android.view.View whisperRow(RoomLayoutInitActivity chatRoom, State.Account user) throws Exception {
        ListView list = (ListView) chatRoom.findViewById(R.id.lv_chatroom_audience);
        // The row may arrive after the chat connects, so the test waits for a position of 0 or
        // more before clicking it.
        assertTrue(AppRun.idleUntil(() -> position(list, user) >= 0, 10000));
        list.performItemClick(list, position(list, user), 0);
        // The latest dialog must be the user card and be showing before its whisper row is looked
        // up.
        assertTrue(AppRun.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.common.widget.UserInfoDialog2
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rl_userinfo_whisper);
    }

    private static int position(ListView list, State.Account user) {
        // A linear scan of the adapter that skips items which aren't AudienceInfo; it returns -1
        // when the user has no row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.welvidor.natives.ivp.chatroom.entity.AudienceInfo
                    && ((com.welvidor.natives.ivp.chatroom.entity.AudienceInfo) item).getId() == user.uid) {
                return i;
            }
        }
        return -1;
    }

    private RoomLayoutInitActivity enter() throws Exception {
        // Saves the viewer on the device before launching, so the room opens as that account.
        AppRun.saveAccount(viewer);
        Intent next = AppRun.joinShowRoom(room.roomId, host.uid);
        RoomLayoutInitActivity chatRoom = (RoomLayoutInitActivity) AppRun.launch(next);
        // Returns only once the server's chat lists the viewer, so callers can count on a
        // connected chat.
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(room.roomId, viewer.uid), 10000));
        return chatRoom;
    }

    /** The audience rows the list shows (its header and footer left out). */
    private static int rows(ListView list) {
        // getCount includes header and footer views; with one header and one footer, a count of 43
        // gives 41 audience rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

}
