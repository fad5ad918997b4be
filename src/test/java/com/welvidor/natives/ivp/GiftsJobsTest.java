/*
 * Drives the app's gift flows end to end under Robolectric: a phone live room and a chat room are
 * entered as a viewer, gifts are picked and sent through the panel's views, and the effects are
 * checked on the server's account state, chat history and backpack as well as on the screen. One
 * ApiServer is started for the whole class and shared by every test. Each test gets fresh accounts
 * and a fresh room from openRoom. The helpers at the end launch rooms, find gifts across the
 * panel's grid pages and wait on the looper with AppRun's bounded polls.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
import standin.host.CocosEngineShadow;
import standin.GiftHandlers;
import standin.RoomHandlers;
import standin.State;

/** Gifts in a phone live room, from the room's gift button against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GiftsJobsTest {
    /**
     * Started once in startServer and stopped in stopServer, so accounts, rooms, packets and
     * catalogue changes persist from one test to the next unless a test undoes them.
     */
    private static ApiServer server;
    /**
     * Counts the tests run so far; it is appended to each email and nickname so the shared server
     * never sees the same account twice.
     */
    private static int accounts;

    /**
     * Recreated before each test; chat room tests rename it and set its balance.
     */
    private State.Account host;
    /**
     * Starts each test with a balance of 100, which tests raise before entering when a gift costs
     * more.
     */
    private State.Account viewer;
    /**
     * Opened for the host in openRoom; enterChatRoom replaces it with the chat room, so later
     * checks on room.roomId follow whichever room was entered.
     */
    private RoomHandlers.Room room;
    /**
     * Set by enter only; chat room tests keep their own activity and finish it themselves, so
     * leave skips them.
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

    @Before
    public void openRoom() throws Exception {
        // The instrumented room classes read Robolectric's clock: set it to the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Incremented before the accounts are built, so the first test uses suffix 1.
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
        // Tests that never call enter leave this null, and a room already finished by the app is
        // not finished twice.
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Test
    public void aGiftCostsItsPriceAndReachesTheRoomOrAsksForACharge() throws Exception {
        // Kiss costs 10 here: the viewer's 100 must reach 90 in the room's data, on the server and
        // in the panel's balance text.
        enter();
        View panel = AppRun.openGiftPanel(activity);
        // The shown page holds all its gifts in a grid, four to a row, each with its name and price.
        AppRun.layout(panel);
        // The tabs take room by their labels' length, so the longest label reads whole.
        assertTrue(panel.findViewById(R.id.tv_store).getWidth() > panel.findViewById(R.id.tv_gifthot).getWidth());
        // The first grid found in view order is the shown page; its child count equals the adapter
        // count only if every gift on it was laid out.
        GridView page = grids(panel, new java.util.ArrayList<>()).get(0);
        assertEquals(page.getAdapter().getCount(), page.getChildCount());
        // Children 0 and 3 share a top, so the first row holds at least four cells.
        assertEquals(page.getChildAt(0).getTop(), page.getChildAt(3).getTop());
        for (int i = 0; i < page.getChildCount(); i++) {
            View cell = page.getChildAt(i);
            assertTrue(cell.getBottom() <= page.getHeight() && ((TextView) cell.findViewById(R.id.tv_giftName)).length() > 0
                    && ((TextView) cell.findViewById(R.id.tv_giftPrice)).length() > 0);
        }
        // Send with no gift picked asks for one first.
        panel.findViewById(R.id.btn_sendGift).performClick();
        // The toast text must be the choose-gift-first string exactly, and nothing has been
        // charged yet.
        assertEquals(activity.getString(R.string.imi_const_tip_choosegiftFirst), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        selectGift(panel, "Kiss");
        panel.findViewById(R.id.btn_sendGift).performClick();
        // Polled rather than asserted at once because the send goes through the server
        // asynchronously.
        AppRun.until(() -> activity.getEnterRoomData().getAmount() == 90);
        assertEquals(90, viewer.balance);
        AppRun.until(() -> "90".equals(((TextView) panel.findViewById(R.id.tv_balance)).getText().toString()));
        AppRun.awaitChat(activity, viewer.nickName + "：我送出了1个Kiss");
        // The first history entry for the room is the send itself; it names the image file 17.png,
        // and 17 is the Kiss id used in the backpack test below.
        assertTrue(server.rooms.chat.history(room.roomId).get(0).contains("17.png"));
        AppRun.until(() -> giftTracks().contains(viewer.nickName));
        assertTrue(giftTracks(), giftTracks().contains(viewer.nickName));
        // The chat line and the gift track's texts read light on the dark room.
        AppRun.layout(activity.getWindow().getDecorView());
        // The newest chat line is taken from the list's first child after the decor view has been
        // laid out.
        View chatLine = ((RecyclerView) activity.findViewById(R.id.talk_history_list)).getChildAt(0);
        for (View text : new View[] { chatLine.findViewById(R.id.talk_history_list_item_iv),
                activity.findViewById(R.id.ivp_normal_gift_name), activity.findViewById(R.id.ivp_nomal_gift_detail) }) {
            // Luminance runs from 0 to 1, so above 0.5 means a light text color.
            assertTrue(android.graphics.Color.luminance(((TextView) text).getCurrentTextColor()) > 0.5f);
        }

        // The send opened the combo window: one tap sends the same gift again as the combo's second.
        View combo = panel.findViewById(R.id.rl_fast_send);
        assertEquals(View.VISIBLE, combo.getVisibility());
        combo.performClick();
        // The second Kiss takes the balance from 90 to 80 and adds a second history entry, whose
        // lianSongTime of 2 marks it as the combo's second send.
        AppRun.until(() -> viewer.balance == 80 && server.rooms.chat.history(room.roomId).size() == 2);
        assertTrue(server.rooms.chat.history(room.roomId).get(1).contains("\"lianSongTime\":2"));
        AppRun.until(() -> activity.getEnterRoomData().getAmount() == 80);

        // With 80 left, the Sports car is not sent: a dialog holding the charge prompt opens and
        // the balance stays at 80.
        selectGift(panel, "Sports car");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AppRun.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.imi_const_tip_charge)));
        assertEquals(80, viewer.balance);
    }

    @Test
    public void aGiftWhoseNameHoldsACommaIsListedAndSentAtItsPrice() throws Exception {
        // The third argument is the price: sending one takes the viewer from 100 to 95.
        GiftHandlers.Gift roses = new GiftHandlers.Gift(20, "Roses, red", 5);
        server.gifts.catalogue.add(roses);
        try {
            enter();
            View panel = AppRun.openGiftPanel(activity);
            selectGift(panel, "Roses, red");
            panel.findViewById(R.id.btn_sendGift).performClick();
            AppRun.until(() -> viewer.balance == 95);
        } finally {
            // Removed in finally because the catalogue lives on the shared server and every later
            // test would list it.
            server.gifts.catalogue.remove(roses);
        }
    }

    @Test
    public void aCustomCountIsCappedAt3344AndTheComboWindowClosesAfterThreeSeconds() throws Exception {
        viewer.balance = 10000;
        enter();
        View panel = AppRun.openGiftPanel(activity);
        selectGift(panel, "Rose");
        panel.findViewById(R.id.tv_giftNum).performClick();
        AppRun.idle(300);
        // Position 0 of the count menu is the custom entry, which opens the dialog tagged giftNum.
        pickCount(0);
        AppRun.until(() -> activity.getSupportFragmentManager().findFragmentByTag("giftNum") != null);
        AppRun.idle(300);
        View numDialog = AppRun.dialogView(activity, "giftNum");
        ((android.widget.EditText) numDialog.findViewById(R.id.input_talk_edt)).setText("5000");
        numDialog.findViewById(R.id.send_talk_btn).performClick();
        AppRun.idle(500);
        // 5000 typed in is shown as 3344.
        assertEquals("3344", ((TextView) panel.findViewById(R.id.tv_giftNum)).getText().toString());

        panel.findViewById(R.id.btn_sendGift).performClick();
        // A Rose costs 1 here: 3344 of them take 10000 to 6656.
        AppRun.until(() -> viewer.balance == 10000 - 3344);
        assertEquals(10000 - 3344, viewer.balance);
        View combo = panel.findViewById(R.id.rl_fast_send);
        assertEquals(View.VISIBLE, combo.getVisibility());
        // Real time passes here, past the three seconds, and the following idle lets the looper
        // run the close; afterwards the combo is gone and the send button is back.
        Thread.sleep(3500);
        AppRun.idle(300);
        assertEquals(View.GONE, combo.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_sendGift).getVisibility());
    }

    @Test
    public void anAnimatedGiftPlaysOnTheRoomsEngineToItsEndAndTheNextOneWaitsItsTurn() throws Exception {
        viewer.balance = 1000;
        enter();
        // The Rocket's animation as an earlier download left it: the room's CDN is fixed in dev mode.
        java.io.File sam = new java.io.File(com.welvidor.natives.ivp.common.CommonDataManager.animaDir + "19/19.sam");
        sam.getParentFile().mkdirs();
        java.nio.file.Files.write(sam.toPath(), new byte[] {1});
        // The shadow's lists are static, so they are cleared to count only this test's plays.
        CocosEngineShadow.played.clear();
        CocosEngineShadow.finished.clear();
        View panel = AppRun.openGiftPanel(activity);
        selectGift(panel, "Rocket");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> CocosEngineShadow.played.size() == 1);
        // A Rocket costs 100: 1000 to 900.
        assertEquals(900, viewer.balance);
        assertEquals(sam.getPath(), CocosEngineShadow.played.get(0));

        // A second Rocket while the first plays waits on the stack until the engine reports the end.
        panel.findViewById(R.id.rl_fast_send).performClick();
        // The gift player's stack is reached through the activity's chatManager field by
        // reflection; the vector is live, so the polls below see it change.
        java.util.Vector<?> stack = ((app.gift3.GiftQueueManager) ((com.welvidor.natives.ivp.mobile.MobLiveMsgDecoder)
                org.robolectric.util.ReflectionHelpers.getField(activity, "chatManager")).getGiftPlayer()).getGiftPlayStack();
        AppRun.until(() -> stack.size() == 2);
        // The second Rocket is queued behind the first, so the engine has still played only one.
        assertEquals(1, CocosEngineShadow.played.size());
        AppRun.until(() -> CocosEngineShadow.finished.size() == 2);
        assertEquals(2, CocosEngineShadow.played.size());
        // Two Rockets sent in all: 1000 to 800.
        assertEquals(800, viewer.balance);
        // Both ended and left the stack; nothing plays again.
        AppRun.idle(1500);
        assertTrue(stack.isEmpty());
        assertEquals(2, CocosEngineShadow.played.size());
    }

    @Test
    public void anAnimatedGiftWhoseDownloadFailedIsFetchedAgainWhenSentAgain() throws Exception {
        viewer.balance = 1000;
        enter();
        // A zip holding the Rocket's animation at 19/19.sam, served as the second response.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream entries = new java.util.zip.ZipOutputStream(zip)) {
            entries.putNextEntry(new java.util.zip.ZipEntry("19/19.sam"));
            entries.write(1);
        }
        // The CDN is missing the Rocket's animation at the first fetch and has it at the next.
        java.util.concurrent.atomic.AtomicInteger fetches = new java.util.concurrent.atomic.AtomicInteger();
        // Bound to loopback on port 0, so the system picks a free port, read back when the URL is
        // built.
        com.sun.net.httpserver.HttpServer cdn = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            // Only the first request is answered with an empty body, which is sent as a 404 with
            // length -1, meaning no body; every later one gets the zip with a 200.
            byte[] body = fetches.incrementAndGet() == 1 ? new byte[0] : zip.toByteArray();
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cdn.start();
        // Kept so the finally block restores the static URL for the tests that follow.
        String animationUrlDir = com.welvidor.natives.ivp.common.CommonDataManager.animationUrlDir;
        com.welvidor.natives.ivp.common.CommonDataManager.animationUrlDir = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/";
        try {
            CocosEngineShadow.played.clear();
            View panel = AppRun.openGiftPanel(activity);
            selectGift(panel, "Rocket");
            panel.findViewById(R.id.btn_sendGift).performClick();
            AppRun.until(() -> fetches.get() == 1);
            AppRun.idle(500);
            // The failed fetch leaves nothing to play.
            assertTrue(CocosEngineShadow.played.isEmpty());

            panel.findViewById(R.id.rl_fast_send).performClick();
            AppRun.until(() -> CocosEngineShadow.played.size() == 1);
            // The combo send fetched the animation a second time, and that fetch let it play.
            assertEquals(2, fetches.get());
        } finally {
            com.welvidor.natives.ivp.common.CommonDataManager.animationUrlDir = animationUrlDir;
            cdn.stop(0);
        }
    }

    @Test
    public void aTreasureOpensIntoTheBackpackAndAPackageIsClaimedIntoIt() throws Exception {
        viewer.balance = 100;
        GiftHandlers.Backpack backpack = server.gifts.backpack(viewer.uid);
        GiftHandlers.Treasure chest = new GiftHandlers.Treasure();
        chest.id = 7;
        chest.treasureId = 3001;
        chest.treasureName = "Gold chest";
        // Opening the chest adds 500 gold and 5 Roses: the balance goes from 100 to 600, and the
        // Rose takes the chest's place in the backpack.
        chest.contents.add(new GiftHandlers.Stuff(1, "Gold", GiftHandlers.STUFF_GOLD, 500));
        chest.contents.add(new GiftHandlers.Stuff(16, "Rose", GiftHandlers.STUFF_GIFT, 5));
        backpack.treasures.add(chest);
        GiftHandlers.GiftPackage bag = new GiftHandlers.GiftPackage();
        bag.packageId = 5001;
        bag.packageName = "Lucky bag";
        bag.packageType = 1;
        bag.detail.add(new GiftHandlers.Stuff(17, "Kiss", GiftHandlers.STUFF_GIFT, 3));
        bag.detail.add(new GiftHandlers.Stuff(1, "Gold", GiftHandlers.STUFF_GOLD, 50));
        backpack.packages.add(bag);
        enter();
        View panel = AppRun.openGiftPanel(activity);
        // Switches the panel to the backpack tab, whose grids hold treasures and packages.
        panel.findViewById(R.id.tv_store).performClick();
        AppRun.idle(500);

        // The treasure: sending it opens it; the reward dialog lists what it held, the backpack reloads.
        selectGift(panel, "Gold chest");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.chatroom.ui.TreasureRewardDialog);
        String reward = AppRun.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The reward text must show the Rose, its count of 5 and the gold's 500.
        assertTrue(reward, reward.contains("Rose") && reward.contains("x 5") && reward.contains("x 500"));
        assertEquals(600, viewer.balance);
        assertTrue(backpack.treasures.isEmpty());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // storeNames reads the static store list, so this waits for the reload after the dialog's
        // OK.
        AppRun.until(() -> storeNames().contains("Rose") && !storeNames().contains("Gold chest"));

        // The package: its dialog's claim stores its contents into the backpack (1031, 1102).
        selectGift(panel, "Lucky bag");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.chatroom.ui.GiftPackageDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_getgifts).performClick();
        // The bag's 50 gold take the balance from 600 to 650, and its 3 Kisses land in the
        // backpack under id 17.
        AppRun.until(() -> viewer.balance == 650 && activity.getEnterRoomData().getAmount() == 650);
        assertTrue(backpack.packages.isEmpty());
        assertEquals(Integer.valueOf(3), backpack.gifts.get(17));
        AppRun.until(() -> "650".equals(((TextView) panel.findViewById(R.id.tv_balance)).getText().toString()));
        AppRun.until(() -> storeNames().contains("Kiss") && !storeNames().contains("Lucky bag"));
        assertEquals(activity.getString(R.string.imi_toast_giftpackage_put), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A Kiss from the backpack is taken from it, not paid for.
        selectGift(panel, "Kiss", true);
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> Integer.valueOf(2).equals(backpack.gifts.get(17)));
        AppRun.awaitChat(activity, viewer.nickName + "：我送出了1个Kiss");
        assertEquals(650, viewer.balance);
    }

    @Test
    public void aRedPacketSentInTheRoomArrivesAsADialogAndItsGrabPaysAShare() throws Exception {
        viewer.balance = 10000;
        enter();
        View panel = AppRun.openGiftPanel(activity);
        selectGift(panel, "Red packet");
        panel.findViewById(R.id.btn_sendGift).performClick();
        // Sending a red packet takes 9000 (10000 to 1000), and the grab dialog comes up for the
        // sender too.
        assertTrue(grabDialogShown());
        assertEquals(1000, viewer.balance);
        GiftHandlers.Packet packet = server.gifts.packets.values().stream()
                .filter(p -> p.roomId.equals(room.roomId)).findFirst().get();
        android.app.Dialog grab = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        grab.findViewById(R.id.rob_packet_iv).performClick();
        // One grab pays a share of 1800: 1000 to 2800.
        assertTrue(AppRun.runUntil(() -> viewer.balance == 1000 + 1800, 5000));
        assertEquals(java.util.Collections.singletonList(viewer.uid), packet.grabbedBy);
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.imi_rob_red_success, "1800")
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000));
        // The grab dialog closes after the grab succeeds.
        assertTrue(!grab.isShowing());
    }

    @Test
    public void chatRoomGiftsGoToTheHostByNameAndEachSendShowsTheNewBalance() throws Exception {
        viewer.balance = 1000;
        // Long enough that the recipient label must be cut.
        host.nickName = "Ximena Alejandra Ruiz";
        com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom = enterChatRoom();
        chatRoom.findViewById(R.id.chatroom_gift_btn).performClick();
        AppRun.idle(500);
        View panel = chatRoom.getmGiftPanel();
        // The host's long name is cut with "...", from its first letter.
        String recipient = AppRun.text(panel.findViewById(R.id.tv_giftUser));
        assertTrue(recipient, recipient.startsWith("Ximena") && recipient.endsWith("..."));
        TextView balance = (TextView) panel.findViewById(R.id.tv_myGoldBeanNum);

        selectGift(panel, "Kiss");
        panel.findViewById(R.id.btn_sendGift).performClick();
        // A Kiss again costs 10 in the chat room: 1000 to 990, shown in the panel's own balance
        // view.
        AppRun.until(() -> "990".equals(balance.getText().toString()));
        selectGift(panel, "Rose");
        AppRun.layout(chatRoom.getWindow().getDecorView());
        panel.findViewById(R.id.ll_giftNum).performClick();
        // Position 2 of the count menu is a preset batch count; the balance then goes from 990 to
        // 985.
        pickCount(2);
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> "985".equals(balance.getText().toString()));
        assertEquals(985, viewer.balance);
        chatRoom.finish();
    }

    @Test
    public void aCommandRedPacketInTheChatRoomIsGrabbedWithItsCommand() throws Exception {
        viewer.balance = 10000;
        com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom = enterChatRoom();
        android.app.Dialog send = sendRedPacket(chatRoom);
        assertTrue(String.valueOf(send), send instanceof com.welvidor.natives.ivp.chatroom.ui.RedPackageDialog);
        send.findViewById(R.id.btn_type_command).performClick();
        ((android.widget.EditText) send.findViewById(R.id.et_msg)).setText("Happy new year");
        send.findViewById(R.id.btn_send).performClick();
        // The command packet costs the same 9000 as the plain one, and the server stores the typed
        // text as its command.
        assertTrue(AppRun.runUntil(() -> viewer.balance == 10000 - 9000, 5000));
        GiftHandlers.Packet packet = server.gifts.packets.values().stream()
                .filter(p -> p.roomId.equals(room.roomId)).findFirst().get();
        assertEquals("Happy new year", packet.command);

        // It arrives as a command packet: the grab dialog, then the command's own dialog, whose "get" grabs it.
        assertTrue(grabDialogShown());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rob_packet_iv).performClick();
        assertTrue(AppRun.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.chatroom.ui.CommandRedPackageDialog, 3000));
        android.app.Dialog command = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Happy new year", ((TextView) command.findViewById(R.id.tv_command)).getText().toString());
        command.findViewById(R.id.btn_get).performClick();
        assertTrue(AppRun.runUntil(() -> viewer.balance == 1000 + 1800, 5000));
        assertEquals(java.util.Collections.singletonList(viewer.uid), packet.grabbedBy);
        // The chat room reports the grab through its gift web view, so the share of 1800 shows up
        // in the last URL loaded there.
        android.webkit.WebView chat = chatRoom.getRoomData().giftWebView;
        assertTrue(AppRun.runUntil(() -> String.valueOf(shadowOf(chat).getLastLoadedUrl()).contains("1800"), 3000));
        chatRoom.finish();
    }

    @Test
    public void anEnvelopeRainInTheChatRoomLetsEachUserGrabOneEnvelope() throws Exception {
        host.balance = 1000;
        viewer.balance = 0;
        com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom = enterChatRoom();
        // The host pays 300 for 3 envelopes, 1000 to 700, so each envelope holds 100.
        GiftHandlers.Rain rain = server.gifts.envelopeRain(room.roomId, host, 3, 300);
        assertEquals(700, host.balance);
        ViewGroup envelopes = (ViewGroup) chatRoom.findViewById(R.id.chatroom_envelope_layout);
        // Envelope views are added to this layout as the rain arrives, and each shows the host's
        // nickname.
        assertTrue(AppRun.runUntil(() -> envelopes.getChildCount() > 0, 5000));
        View envelope = envelopes.getChildAt(0);
        assertEquals(R.id.fl_red_envelope, envelope.getId());
        assertEquals(host.nickName, AppRun.text(envelope.findViewById(R.id.ivp_tv_red_envelop_fn)));
        envelope.performClick();
        assertTrue(AppRun.runUntil(() -> viewer.balance == 100, 5000));
        // takenBy maps each envelope to the user who took it, so its values hold only the viewer's
        // uid.
        assertEquals(java.util.Collections.singletonList(viewer.uid), new java.util.ArrayList<>(rain.takenBy.values()));
        assertTrue(AppRun.runUntil(() -> AppRun.text(envelope.findViewById(R.id.ivp_tv_red_envelop_detail)).contains("100"), 3000));
        chatRoom.finish();
    }

    @Test
    public void aRedPacketCommandNeedsFiveCharactersAndNoBlockedWord() throws Exception {
        viewer.balance = 10000;
        com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom = enterChatRoom();
        android.app.Dialog send = sendRedPacket(chatRoom);
        send.findViewById(R.id.btn_type_command).performClick();
        android.widget.EditText input = (android.widget.EditText) send.findViewById(R.id.et_msg);
        // The padding spaces do not count: 6 characters in all, but only abcd is text, and the
        // dialog shows the at-least tip.
        input.setText(" abcd ");
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(chatRoom.getString(R.string.imi_red_command_at_least_tip),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Long enough, but it holds a blocked word, so the sensitive-word tip shows instead.
        input.setText("no shit here");
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(chatRoom.getString(R.string.imi_red_command_sensitive_word_tip),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppRun.idle(500);
        // Both refusals leave the dialog open, charge nothing and create no packet for this room.
        assertTrue(send.isShowing());
        assertEquals(10000, viewer.balance);
        assertTrue(server.gifts.packets.isEmpty() || server.gifts.packets.values().stream()
                .noneMatch(p -> p.roomId.equals(room.roomId)));
        chatRoom.finish();
    }

    @Test
    public void aRedPacketEmptiedByOthersShowsTheGrabFailed() throws Exception {
        viewer.balance = 10000;
        enter();
        View panel = AppRun.openGiftPanel(activity);
        selectGift(panel, "Red packet");
        panel.findViewById(R.id.btn_sendGift).performClick();
        assertTrue(grabDialogShown());
        GiftHandlers.Packet packet = server.gifts.packets.values().stream()
                .filter(p -> p.roomId.equals(room.roomId)).findFirst().get();
        // Five others in the room grab its five shares first.
        for (int i = 0; i < 5; i++) {
            State.Account other = server.state().addAccount("grab" + accounts + "-" + i + "@example.com", "secret1", "Grab" + i);
            // Each other account grabs with the packet's onlyKey and an empty command, straight
            // through the server's API, and each gets code 200.
            org.json.JSONObject grabbed = AppRun.post(2195, new org.json.JSONObject().put("userId", other.uid)
                    .put("roomId", room.roomId).put("onlyKey", packet.onlyKey).put("command", ""));
            assertEquals(200, grabbed.getInt("code"));
        }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rob_packet_iv).performClick();
        assertTrue(AppRun.runUntil(() -> activity.getString(R.string.imi_rob_red_failed)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        // The sender's failed grab leaves the balance at 1000, and the packet still lists only the
        // five other grabbers.
        assertEquals(1000, viewer.balance);
        assertEquals(5, packet.grabbedBy.size());
    }

    @Test
    public void aLevelSevenPackageIsNotClaimedBelowRichLevelSeven() throws Exception {
        GiftHandlers.GiftPackage bag = new GiftHandlers.GiftPackage();
        bag.packageId = 5002;
        bag.packageName = "Level bag";
        // The package's type is what sets its level limit; the claim is refused on its type alone.
        bag.packageType = 1001;
        bag.detail.add(new GiftHandlers.Stuff(1, "Gold", GiftHandlers.STUFF_GOLD, 50));
        server.gifts.backpack(viewer.uid).packages.add(bag);
        enter();
        View panel = AppRun.openGiftPanel(activity);
        panel.findViewById(R.id.tv_store).performClick();
        AppRun.idle(500);
        selectGift(panel, "Level bag");
        panel.findViewById(R.id.btn_sendGift).performClick();
        AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.welvidor.natives.ivp.chatroom.ui.GiftPackageDialog);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_getgifts).performClick();
        assertEquals(activity.getString(R.string.imi_toast_giftpackage_limit_7),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppRun.idle(500);
        assertTrue(dialog.isShowing());
        // The refused claim leaves the bag in the backpack and the balance at 100.
        assertEquals(java.util.Collections.singletonList(bag), server.gifts.backpack(viewer.uid).packages);
        assertEquals(100, viewer.balance);
    }

    // ------------------------------------------------------------------ helpers

    /** Enters the host's chat room (a room of type 1) the way the main page does. */
    private com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity enterChatRoom() throws Exception {
        RoomHandlers.Room chat = AppRun.showRoom(server, host.uid);
        room = chat;
        Intent next = AppRun.joinShowRoom(chat.roomId, host.uid);
        com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom =
                (com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity) AppRun.launch(next);
        // The chat room counts as entered once the server has the viewer in it, within ten
        // seconds; the idle after that lets the room finish loading.
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(chat.roomId, viewer.uid), 10000));
        AppRun.idle(500);
        return chatRoom;
    }

    /** Picks the red packet in the chat room's gift panel and sends it: the dialog that asks for its kind. */
    private android.app.Dialog sendRedPacket(com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity chatRoom)
            throws Exception {
        chatRoom.findViewById(R.id.chatroom_gift_btn).performClick();
        AppRun.idle(500);
        View panel = chatRoom.getmGiftPanel();
        selectGift(panel, "Red packet");
        panel.findViewById(R.id.btn_sendGift).performClick();
        // The idle lets the dialog open; the caller checks which kind it got.
        AppRun.idle(300);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Whether a red packet's grab dialog comes up within five seconds. With a packet queued the room's
     * dispatcher polls without end, so the looper runs in bounded steps.
     */
    private static boolean grabDialogShown() throws InterruptedException {
        return AppRun.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rob_packet_iv) != null, 5000);
    }

    /** The names of what the backpack list the panel holds. */
    private static String storeNames() {
        // Names are joined with '|', so callers check with contains; that also matches a name that
        // is part of a longer one.
        StringBuilder names = new StringBuilder();
        for (com.welvidor.natives.ivp.chatroom.entity.GiftInfo gift : com.welvidor.natives.ivp.common.CommonDataManager.storeGiftList) {
            names.append(gift.getGiftName()).append('|');
        }
        return names.toString();
    }

    /** What the room's two gift tracks show. */
    private String giftTracks() {
        // The two track views' texts joined with '|', so a contains check finds the sender on
        // either track.
        return AppRun.text(activity.findViewById(R.id.live_room_normal_gift_1)) + "|"
                + AppRun.text(activity.findViewById(R.id.live_room_normal_gift_2));
    }

    /**
     * Launches the phone room for the current room field and waits up to 50 steps of 100 ms for
     * the server to list the viewer; it goes on without failing if that never happens, then idles
     * 500 ms more.
     */
    private void enter() throws Exception {
        Intent next = AppRun.joinPhoneRoom(room.roomId, host.uid);
        activity = (IvpUserMediaPlayActivity) AppRun.launch(next);
        for (int i = 0; i < 50 && !server.rooms.chat.isInRoom(room.roomId, viewer.uid); i++) {
            AppRun.idle(100);
        }
        AppRun.idle(500);
    }

    /** Taps the entry at position in the gift count menu that is open (0 is "custom", then the batch counts). */
    private static void pickCount(int position) {
        // Takes the application's latest popup window, so the count menu must have been opened
        // just before.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = (android.widget.ListView) menu.findViewWithTag("listView");
        // The item view is built fresh from the adapter, and its position doubles as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** Taps the gift with that name on the panel's shown page. */
    private void selectGift(View panel, String name) throws Exception {
        selectGift(panel, name, false);
    }

    /** As selectGift; the backpack's pages come last, so fromBackpack looks from the last page back. */
    private void selectGift(View panel, String name, boolean fromBackpack) throws Exception {
        // Grids in view order put the paid pages first and the backpack's last, so reversing puts
        // the backpack first.
        java.util.List<GridView> found = grids(panel, new java.util.ArrayList<>());
        if (fromBackpack) {
            java.util.Collections.reverse(found);
        }
        for (GridView grid : found) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                // Cells are built from the adapter rather than read from laid-out children, so
                // gifts on a page that is not shown can still be tapped; the first cell whose text
                // contains the name wins.
                View item = grid.getAdapter().getView(i, null, grid);
                if (AppRun.text(item).contains(name)) {
                    item.performClick();
                    AppRun.idle(200);
                    return;
                }
            }
        }
        // Fails with the panel's full text to show which gifts were there.
        throw new AssertionError("no gift " + name + " on the panel: " + AppRun.text(panel));
    }

    /**
     * Depth-first in child order; a GridView's own children are not searched, so nested grids are
     * never counted twice.
     */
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
}
