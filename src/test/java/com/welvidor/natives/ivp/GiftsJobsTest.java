package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.image.ImiSdkClient;

import com.welvidor.natives.ivp.mobile.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.sdk.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiServer;
import standin.RoomHandlers;
import standin.State;

/** Gifts in a phone live room, from the room's gift button against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {
        // The classes that load the player's native libraries in their static blocks (as LiveRoomJobsTest).
        "com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity",
        "com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity",
        "cn.quavevo.shawn.C2dxManager"})
public class GiftsJobsTest {
    private static ApiServer server;
    private static int accounts;

    private State.Account host;
    private State.Account viewer;
    private RoomHandlers.Room room;
    private IvpUserMediaPlayActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        StandInApplication.baseUrl = server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() throws Exception {
        // The instrumented room classes read Robolectric's clock: set it to the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        accounts++;
        host = server.state().addAccount("ghost" + accounts + "@example.com", "secret1", "GHost" + accounts);
        host.host = 1;
        viewer = server.state().addAccount("gviewer" + accounts + "@example.com", "secret1", "GViewer" + accounts);
        viewer.balance = 100;
        room = server.rooms.openRoom(host);
        AppRun.saveAccount(viewer);
    }

    @After
    public void leave() {
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Test
    public void aGiftCostsItsPriceAndReachesTheRoomOrAsksForACharge() throws Exception {
        enter();
        View panel = openGiftPanel();
        selectGift(panel, "Kiss");
        panel.findViewById(R.id.btn_sendGift).performClick();
        until(() -> activity.getEnterRoomData().getAmount() == 90);
        assertEquals(90, viewer.balance);
        until(() -> "90".equals(((TextView) panel.findViewById(R.id.tv_balance)).getText().toString()));
        awaitChat(viewer.nickName + "：我送出了1个Kiss");
        assertTrue(server.rooms.chat.history(room.roomId).get(0).contains("17.png"));
        until(() -> giftTracks().contains(viewer.nickName));
        assertTrue(giftTracks(), giftTracks().contains(viewer.nickName));

        // The send opened the combo window: one tap sends the same gift again as the combo's second.
        View combo = panel.findViewById(R.id.rl_fast_send);
        assertEquals(View.VISIBLE, combo.getVisibility());
        combo.performClick();
        until(() -> viewer.balance == 80 && server.rooms.chat.history(room.roomId).size() == 2);
        assertTrue(server.rooms.chat.history(room.roomId).get(1).contains("\"lianSongTime\":2"));
        until(() -> activity.getEnterRoomData().getAmount() == 80);

        selectGift(panel, "Sports car");
        panel.findViewById(R.id.btn_sendGift).performClick();
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.imi_const_tip_charge)));
        assertEquals(80, viewer.balance);
    }

    @Test
    public void aCustomCountIsCappedAt3344AndTheComboWindowClosesAfterThreeSeconds() throws Exception {
        viewer.balance = 10000;
        enter();
        View panel = openGiftPanel();
        selectGift(panel, "Rose");
        panel.findViewById(R.id.tv_giftNum).performClick();
        AppRun.idle(300);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = (android.widget.ListView) menu.findViewWithTag("listView");
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("giftNum") != null);
        AppRun.idle(300);
        View numDialog = dialogView("giftNum");
        ((android.widget.EditText) numDialog.findViewById(R.id.input_talk_edt)).setText("5000");
        numDialog.findViewById(R.id.send_talk_btn).performClick();
        AppRun.idle(500);
        assertEquals("3344", ((TextView) panel.findViewById(R.id.tv_giftNum)).getText().toString());

        panel.findViewById(R.id.btn_sendGift).performClick();
        until(() -> viewer.balance == 10000 - 3344);
        assertEquals(10000 - 3344, viewer.balance);
        View combo = panel.findViewById(R.id.rl_fast_send);
        assertEquals(View.VISIBLE, combo.getVisibility());
        Thread.sleep(3500);
        AppRun.idle(300);
        assertEquals(View.GONE, combo.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_sendGift).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** What the room's two gift tracks show. */
    private String giftTracks() {
        return text(activity.findViewById(R.id.live_room_normal_gift_1)) + "|"
                + text(activity.findViewById(R.id.live_room_normal_gift_2));
    }

    private void enter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImiSdkClient.getInstance().joinRoomWithTimeout(app, 9, room.roomId, host.uid,
                "http://127.0.0.1/live/" + room.roomId + ".flv", 10);
        Intent next = shadowOf(app).getNextStartedActivity();
        activity = (IvpUserMediaPlayActivity) AppRun.launch(next);
        for (int i = 0; i < 50 && !server.rooms.chat.isInRoom(room.roomId, viewer.uid); i++) {
            AppRun.idle(100);
        }
        AppRun.idle(500);
    }

    /** Taps the room's gift button once the catalogue has loaded; the panel's view. */
    private View openGiftPanel() throws Exception {
        View button = activity.findViewById(R.id.gift_btn);
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("giftPanel") == null; i++) {
            button.performClick();
            AppRun.idle(100);
        }
        AppRun.idle(300);
        return dialogView("giftPanel");
    }

    /** Taps the gift with that name on the panel's shown page. */
    private void selectGift(View panel, String name) throws Exception {
        for (GridView grid : grids(panel, new java.util.ArrayList<>())) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (text(item).contains(name)) {
                    item.performClick();
                    AppRun.idle(200);
                    return;
                }
            }
        }
        throw new AssertionError("no gift " + name + " on the panel: " + text(panel));
    }

    private static java.util.List<GridView> grids(View view, java.util.List<GridView> found) {
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private View dialogView(String tag) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            AppRun.idle(100);
        }
        assertTrue(condition.call());
    }

    private void awaitChat(String text) throws Exception {
        for (int i = 0; i < 50 && !chatShown().contains(text); i++) {
            AppRun.idle(100);
        }
        assertTrue(chatShown(), chatShown().contains(text));
    }

    private String chatShown() {
        return AppRun.chatShown(activity);
    }

    private static String text(View view) {
        return AppRun.text(view);
    }
}
