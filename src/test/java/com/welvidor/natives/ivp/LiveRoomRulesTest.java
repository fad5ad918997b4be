package com.welvidor.natives.ivp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amf.AmfEcmaArray;
import amf.AmfErrorValue;
import amf.AmfNull;
import amf.AmfNumber;
import amf.AmfObject;
import amf.AmfStrictArray;
import amf.AmfString;
import amf.AmfValue;

import com.TelleVia.rtmp.io.RtmpClient;
import com.TelleVia.rtmp.io.RtmpReader;
import com.TelleVia.rtmp.io.RtmpStreamTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import packets.InvokePacket;
import packets.RtmpPacket;
import standin.ChatServer;

/**
 * The rules the live room's chat connection rests on: AMF0 values as the spec lays them out, RTMP
 * chunking and its reassembly by the app's reader, and the app's RTMP client against the chat
 * server: handshake, connect, requests and the server's commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveRoomRulesTest {
    private ChatServer server;
    private final List<LiveRoomJobsTest.Peer> clients = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ChatServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        for (LiveRoomJobsTest.Peer client : clients) {
            client.client.shutdown2();
        }
        server.stop();
    }

    @Test
    public void amfValuesAreWrittenAsTheSpecLaysThemOutAndReadBack() throws Exception {
        assertArrayEquals(bytes(0x02, 0x00, 0x02, 'h', 'i'), encode(new AmfString("hi")));
        assertArrayEquals(bytes(0x00, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0), encode(new AmfNumber(1)));
        assertArrayEquals(bytes(0x05), encode(new AmfNull()));
        AmfObject object = new AmfObject();
        object.setProperty("a", "b");
        assertArrayEquals(bytes(0x03, 0x00, 0x01, 'a', 0x02, 0x00, 0x01, 'b', 0x00, 0x00, 0x09), encode(object));
        AmfEcmaArray array = new AmfEcmaArray();
        array.setProperty("0", "x");
        assertArrayEquals(bytes(0x08, 0, 0, 0, 1, 0x00, 0x01, '0', 0x02, 0x00, 0x01, 'x', 0x00, 0x00, 0x09), encode(array));

        // A nested object, a strict array, a long string and undefined (read as null) come back.
        AmfObject nested = new AmfObject();
        AmfStrictArray items = new AmfStrictArray();
        items.getItems().add(new AmfNumber(42));
        nested.setProperty("items", items);
        char[] longText = new char[70000];
        Arrays.fill(longText, 'z');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nested.write(out);
        new AmfString(new String(longText)).write(out);
        out.write(0x06);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        AmfObject read = (AmfObject) AmfValue.read(in);
        assertEquals(42, ((AmfNumber) ((AmfStrictArray) read.getProperty("items")).getItems().get(0)).getValue(), 0);
        assertEquals(70000, ((AmfString) AmfValue.read(in)).getValue().length());
        assertTrue(AmfValue.read(in) instanceof AmfNull);

        // An unknown marker ends what can be read.
        assertTrue(AmfValue.read(new ByteArrayInputStream(bytes(0x11))) instanceof AmfErrorValue);
    }

    @Test
    public void longCommandsAreChunkedAndTheReaderPutsThemTogether() throws Exception {
        RtmpStreamTable table = new RtmpStreamTable();
        InvokePacket invoke = new InvokePacket("sendMsg", 0, table.getChunkStream(3));
        invoke.addData(new AmfNull());
        char[] text = new char[300];
        Arrays.fill(text, 'm');
        invoke.addString(new String(text));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        invoke.writeTo(wire, RtmpStreamTable.DEFAULT_CHUNK_SIZE);
        invoke.writeTo(wire, RtmpStreamTable.DEFAULT_CHUNK_SIZE);
        byte[] bytes = wire.toByteArray();
        // A 12-byte full header, then a one-byte continuation header (format 3, stream 3) every 128 bytes.
        int length = 1 + 2 + 7 + 9 + 1 + 3 + 300;
        assertEquals(0x03, bytes[0]);
        assertEquals((byte) 0xC3, bytes[12 + 128]);
        assertEquals((byte) 0xC3, bytes[12 + 128 + 1 + 128]);
        assertEquals(2 * (12 + length + 2), bytes.length);

        Collector collector = new Collector();
        new RtmpReader(new RtmpStreamTable(), new ByteArrayInputStream(bytes), collector).start();
        collector.awaitEnd();
        assertEquals(2, collector.packets.size());
        for (RtmpPacket packet : collector.packets) {
            InvokePacket read = (InvokePacket) packet;
            assertEquals("sendMsg", read.getCommandName());
            assertEquals(new String(text), ((AmfString) read.getArguments().get(1)).getValue());
        }
    }

    @Test
    public void theClientConnectsWithTheEntryCodeAndIsRefusedWithoutIt() throws Exception {
        String code = server.admit("r1", 10, 20);
        assertEquals(code, server.admit("r1", 10, 20));
        LiveRoomJobsTest.Peer viewer = connect("r1", 20, "view", code);
        assertEquals(Integer.valueOf(1), viewer.results.get(0));
        await(() -> viewer.joined.contains(20));

        LiveRoomJobsTest.Peer stranger = connect("r1", 21, "view", "guess");
        assertEquals(Integer.valueOf(-1), stranger.results.get(0));
        assertEquals(Arrays.asList(20), server.clients("r1"));
    }

    @Test
    public void serverCommandsReachTheRoomsClients() throws Exception {
        LiveRoomJobsTest.Peer host = connect("r2", 10, "mod", server.admit("r2", 10, 10));
        LiveRoomJobsTest.Peer viewer = connect("r2", 20, "view", server.admit("r2", 10, 20));
        server.sendMsg("r2", "one");
        server.sendMsg("r2", "two");
        await(() -> viewer.messages.size() == 2);
        assertEquals(Arrays.asList("one", "two"), viewer.messages);

        // getChatMessages: the room's messages in an ECMA array, oldest first.
        viewer.messages.clear();
        viewer.client.requestChatMessages();
        await(() -> viewer.messages.size() == 2);
        assertEquals(Arrays.asList("one", "two"), viewer.messages);

        // Only the host's own client starts and stops the show; the others hear of it.
        viewer.client.requestVideoStartAndStop("20", "stopBroad", "");
        host.client.requestCreateStream("10", "Host");
        await(() -> viewer.streams.size() == 1);
        assertFalse(viewer.liveEnded);
        assertEquals("r2_10", viewer.streams.get(0));
        host.client.requestVideoStartAndStop("10", "stopBroad", "");
        await(() -> viewer.liveEnded);
        assertFalse(server.isLive("r2"));

        // The same user logging in again: the older connection is told and leaves the room.
        LiveRoomJobsTest.Peer again = connect("r2", 20, "view", server.admit("r2", 10, 20));
        await(() -> viewer.existing.contains(20));
        assertEquals(Arrays.asList(10, 20), server.clients("r2"));
        again.client.shutdown2();
        await(() -> host.left.contains(20));
        assertEquals(Arrays.asList(10), server.clients("r2"));
    }

    private LiveRoomJobsTest.Peer connect(String room, int uid, String role, String code) throws Exception {
        LiveRoomJobsTest.Peer recorder = new LiveRoomJobsTest.Peer();
        clients.add(recorder);
        recorder.client.connect2(server.baseUrl() + "/" + room, uid, "user" + uid, 10, role, room, 1, "1", "1",
                "{\"code\":0,\"type\":1,\"fi\":" + uid + "}", code);
        await(() -> !recorder.results.isEmpty());
        return recorder;
    }

    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static byte[] encode(AmfValue value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.write(out);
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Collects what the reader hands over, until the stream ends. */
    static class Collector implements RtmpClient {
        final List<RtmpPacket> packets = new CopyOnWriteArrayList<>();
        volatile boolean ended;

        @Override
        public void notifyWindowAckRequired2(int bytesRead) {
        }

        @Override
        public void handleSocketError(int type) {
            ended = true;
        }

        @Override
        public void enqueuePacket(RtmpPacket rtmpPacket) {
            packets.add(rtmpPacket);
        }

        void awaitEnd() throws Exception {
            await(() -> ended);
        }
    }
}
