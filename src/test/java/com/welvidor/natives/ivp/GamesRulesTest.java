/*
 * Robolectric tests run a chat room activity against a local API server that is started once for
 * the class, then check the egg and loot games through both the views and the server's recorded
 * state. Each test makes a fresh account with player, then enters a room through playerInChatRoom,
 * which adds the activity controller to a list that leaveRooms tears down after the test. The
 * helpers hold the server state's lock whenever they read or change it.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavevo.shawn.C2dxManager;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.ui.LootResultDialog;
import com.welvidor.natives.ivp.sdk.R;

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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;
import standin.GameServers;
import standin.State;
import standin.host.CocosEngineShadow;

/**
 * The rules the chat room's games keep on the Java side: an egg takes one request until it is whole
 * again and nothing is smashed without a hammer; a loot round whose car gets away closes the game
 * with nothing won.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GamesRulesTest {
    /**
     * Shared by every test in the class: startServer creates it before the first test and
     * stopServer stops it after the last.
     */
    private static ApiServer server;
    private static int accounts;
    /**
     * JUnit builds a new instance for each test, so this list holds only the controllers started
     * by the current test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void leaveRooms() {
        for (ActivityController<?> controller : started) {
            // Drives each room activity back down through its lifecycle in order, so no room stays
            // open into the next test.
            controller.pause().stop().destroy();
        }
    }

    /** A logged-in player in a show room's chat, entered the way a room link enters it. */
    RoomLayoutInitActivity playerInChatRoom(State.Account player) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        State.Account host;
        synchronized (server.state()) {
            server.state().openSession(player);
            host = server.state().addAccount("rshow" + player.uid + "@example.com", "secret", "RShow" + player.uid);
        }
        AppRun.saveAccount(player);
        standin.RoomHandlers.Room room = AppRun.showRoom(server, host.uid);
        Intent next = AppRun.joinShowRoom(room.roomId, host.uid);
        ActivityController<RoomLayoutInitActivity> controller = Robolectric.buildActivity(RoomLayoutInitActivity.class, next).setup();
        started.add(controller);
        // Waits up to 10000 ms for the server to count the player as in the room, and fails the
        // test if the join never arrives.
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(room.roomId, player.uid), 10000));
        return controller.get();
    }

    State.Account player(long balance) {
        synchronized (server.state()) {
            accounts++;
            State.Account account = server.state().addAccount("rules" + accounts + "@example.com", "secret", "Rules" + accounts);
            account.balance = balance;
            return account;
        }
    }

    static int imageOf(View egg) {
        // Compares resource ids rather than pixels by asking the shadow which drawable resource
        // the image was created from.
        return Shadows.shadowOf(((ImageView) egg).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anEggTakesOneRequestUntilItIsWholeAgainAndNothingIsSmashedWithoutAHammer() throws Exception {
        State.Account account = player(1000);
        // Exactly one hammer, so the first smash uses it up and a later tap has none left.
        server.games.hammers.put(account.uid, 1);
        RoomLayoutInitActivity room = playerInChatRoom(account);
        // Opens the egg panel through the same link a click in the room's web view would send.
        room.onWebViewClick("quavevo_hitegg:");
        View eggs = room.findViewById(R.id.chatroom_egg_view);
        assertTrue(AppRun.idleUntil(() -> eggs.getVisibility() == View.VISIBLE, 5000));

        // Two taps on the first egg before the server answers: one request.
        View first = eggs.findViewById(R.id.img_egg_1);
        first.performClick();
        first.performClick();
        // The egg shows its cracked image at once on the tap, before any server reply.
        assertEquals(R.drawable.ivp_common_egg_crack, imageOf(first));
        TextView hammers = (TextView) eggs.findViewById(R.id.tv_egg_hamer);
        String none = RuntimeEnvironment.getApplication().getString(R.string.imi_egg_tip_hamer_num_none);
        assertTrue(AppRun.idleUntil(() -> none.equals(hammers.getText().toString()), 5000));
        // A single recorded prize shows that the second tap sent no request.
        assertEquals(1, server.games.eggPrizes.get(account.uid).size());
        assertEquals(0, server.games.hammers(account.uid));

        // Without a hammer a tap does nothing; the smashed egg is whole again after two seconds.
        View third = eggs.findViewById(R.id.img_egg_3);
        third.performClick();
        // Idles for 2500 ms, which is longer than the two seconds the smashed egg needs to become
        // whole again.
        AppRun.idle(2500);
        assertEquals(R.drawable.ivp_common_egg_intact, imageOf(third));
        assertEquals(1, server.games.eggPrizes.get(account.uid).size());
        assertEquals(R.drawable.ivp_common_egg_intact, imageOf(first));
    }

    @Test
    public void aCarThatGetsAwayClosesTheLootWithNothingWon() throws Exception {
        State.Account account = player(1000);
        RoomLayoutInitActivity room = playerInChatRoom(account);
        AppRun.idle(1500);
        // Clears the recorded engine starts so that only starts made after this point are kept.
        CocosEngineShadow.starts.clear();
        GameServers.Loot.Round round = server.games.loot.start(room.getRoomData().roomId, 2);
        assertTrue(AppRun.idleUntil(() -> room.getRoomC2dxUtils().getEngine().getCurrentMode() == C2dxManager.ENGINE_MODE_GAME_RE, 5000));

        // The round ends untouched: the result goes to the chat, the game closes and nothing was won.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LootResultDialog, 10000));
        assertTrue(round.over);
        assertEquals(C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM, room.getRoomC2dxUtils().getEngine().getCurrentMode());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(shown, shown.startsWith(RuntimeEnvironment.getApplication().getString(R.string.imi_loot_result_none)));
        assertTrue(Shadows.shadowOf(room.getRoomData().giftWebView).getLastLoadedUrl().contains("The car got away."));
        // The balance still equals the 1000 given by player, so the round neither paid out nor
        // charged anything.
        assertEquals(1000, account.balance);
    }

    @Test
    public void aGameRequestWhosePathIsASlashAloneIsPostedNotRefused() {
        // Sends empty parameters with the bare path; a non-null result shows the request went out.
        assertNotNull(request.ApiClient.request(new java.util.HashMap<String, String>(), "/", request.ApiClient.SERVICE_TYPE_1));
    }
}
