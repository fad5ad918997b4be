package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.ApiServer;
import standin.State;

/** The host's broadcast from the phone, from the main page's host tab to the end page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = BroadcastChatRoomJobsTest.HdCamera.class,
        instrumentedPackages = {
        // The classes that load the native libraries in their static blocks (see LiveRoomJobsTest).
        "com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity",
        "com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity",
        "cn.quavevo.shawn.C2dxManager"})
public class BroadcastChatRoomJobsTest {
    private static ApiServer server;
    private static int accounts;

    private State.Account host;
    private String roomId;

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
    public void logInHost() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The phone's front camera.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        accounts++;
        host = server.state().addAccount("bhost" + accounts + "@example.com", "secret1", "BHost" + accounts);
        host.host = 1;
        host.level = 5;
        AppRun.saveAccount(host);
        roomId = new JSONObject(standin.AccountHandlers.userReply(host).toString()).getString("mRoomId");
    }

    @Test
    public void hostBroadcastsFromTheHostTabAndTheEndPageShowsViewersAndEarnings() throws Exception {
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        main.findViewById(R.id.tab_host).performClick();
        Intent next = AppRun.awaitStartedActivity(5000);
        assertNotNull(next);
        assertEquals(IvpHostMediaPushActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(roomId, next.getStringExtra("roomId"));
        Activity push = AppRun.launch(next);
        // A viewer already in the room, on the app's own RTMP client.
        State.Account viewer = server.state().addAccount("bviewer" + accounts + "@example.com", "secret1", "BViewer");
        Viewer watching = join(viewer);

        ((EditText) push.findViewById(R.id.start_broadcast_title_edt)).setText("Hello show");
        push.findViewById(R.id.ivp_live_btn_go).performClick();
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isLive(roomId), 10000));
        assertTrue(server.rooms.chat.isInRoom(roomId, host.uid));

        // The viewer sees the show's stream come up; the heartbeat reports the host in the foreground.
        assertTrue(AppRun.idleUntil(() -> watching.stream != null, 5000));
        assertTrue(watching.stream, watching.stream.contains(roomId));
        server.rooms.contribute(host.uid, viewer.uid, 30);
        AppRun.idle(11000);
        assertEquals(Integer.valueOf(2), server.broadcasts.foreground.get(roomId));

        push.findViewById(R.id.iv_mob_exit).performClick();
        assertTrue(AppRun.idleUntil(() -> !server.rooms.chat.isLive(roomId), 5000));
        assertTrue(AppRun.idleUntil(() -> watching.liveEnded, 5000));
        watching.client.shutdown2();
        AppRun.idle(1000);
        assertEquals("1人看过", ((TextView) push.findViewById(R.id.ivp_live_finish_person)).getText().toString());
        assertEquals("收获30金豆", ((TextView) push.findViewById(R.id.ivp_live_finish_beans)).getText().toString());
    }

    @Test
    public void aHostLiveFromTheWebIsRefusedAndANonHostIsNotVerified() throws Exception {
        server.broadcasts.webLive.add(host.uid);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        main.findViewById(R.id.tab_host).performClick();
        assertNull(AppRun.awaitStartedActivity(3000));
        assertEquals(main.getString(R.string.imi_live_mobile), ShadowToast.getTextOfLatestToast());

        JSONObject refused = post(2198, new JSONObject().put("uid",
                server.state().addAccount("nothost" + accounts + "@example.com", "secret1", "NotHost").uid));
        assertFalse(refused.has("data"));
        assertEquals(10050, refused.getInt("code"));
    }

    @Test
    public void theChatRoomEntersConnectsItsChatAndShowsChatAsItArrives() throws Exception {
        State.Account viewer = server.state().addAccount("cviewer" + accounts + "@example.com", "secret1", "CViewer" + accounts);
        AppRun.saveAccount(viewer);
        standin.RoomHandlers.Room room = new standin.RoomHandlers.Room();
        room.roomId = host.uid + "-1-show";
        room.hostUid = host.uid;
        server.rooms.rooms.put(room.roomId, room);

        app.image.ImiSdkClient.getInstance().joinRoomWithTimeout(RuntimeEnvironment.getApplication(), 1,
                room.roomId, host.uid, "", 10);
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity.class.getName(),
                next.getComponent().getClassName());
        Activity chatRoom = AppRun.launch(next);
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(room.roomId, viewer.uid), 10000));

        server.rooms.chat.sendMsg(room.roomId, "{\"code\":0,\"type\":2,\"act\":0,\"fi\":" + host.uid
                + ",\"fn\":\"" + host.nickName + "\",\"ti\":0,\"tn\":\"\",\"fiLevel\":5,\"fiAuth\":1,\"msg\":\"Welcome+all\"}");
        android.webkit.WebView chat = ((com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity) chatRoom)
                .getRoomData().giftWebView; // the public chat page (tab 0)
        assertTrue(AppRun.idleUntil(() -> String.valueOf(org.robolectric.Shadows.shadowOf(chat).getLastLoadedUrl())
                .contains("Welcome all"), 5000));
        assertTrue(org.robolectric.Shadows.shadowOf(chat).getLastLoadedUrl().contains(host.nickName));
        chatRoom.finish();
    }

    /** Enters the host's room (1004) and connects the app's RTMP client as a viewer. */
    private Viewer join(State.Account viewer) throws Exception {
        JSONObject entered = post(1004, new JSONObject().put("uid", viewer.uid).put("roomId", roomId)
                .put("pubId", "0")).getJSONObject("data");
        Viewer client = new Viewer();
        client.client.connect2(entered.getString("messageFmsUrl") + "/" + roomId, viewer.uid, viewer.nickName,
                host.uid, "view", roomId, 1, "1", "1", entered.getJSONObject("userMsg").toString(),
                entered.getString("verifyCode"));
        assertTrue(AppRun.idleUntil(() -> client.connected, 5000));
        return client;
    }

    /** A viewer's client that records the stream the host announces. */
    static class Viewer extends LiveRoomJobsTest.Peer {
        volatile String stream;

        @Override
        public void onGetStreamInfo(String info) {
            stream = info;
        }
    }

    /** The phone's camera: previews in 1280x720 too, the size the host's encoder asks for. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class HdCamera extends org.robolectric.shadows.ShadowCamera {
        @Override
        @org.robolectric.annotation.Implementation
        protected android.hardware.Camera.Parameters getParameters() {
            android.hardware.Camera.Parameters parameters = super.getParameters();
            boolean hd = false;
            for (android.hardware.Camera.Size size : parameters.getSupportedPreviewSizes()) {
                hd |= size.width == 1280 && size.height == 720;
            }
            if (!hd) {
                ((org.robolectric.shadows.ShadowCamera.ShadowParameters) org.robolectric.shadow.api.Shadow
                        .extract(parameters)).addSupportedPreviewSize(1280, 720);
            }
            return parameters;
        }
    }

    private static JSONObject post(int acid, JSONObject data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                StandInApplication.baseUrl + "open/open.do?ACID=" + acid).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
