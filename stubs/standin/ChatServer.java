/*
 * Stand-in for the live rooms' RTMP chat server, which can't be had here. A small RTMP server on
 * loopback that speaks what the app's own client (com.TelleVia.rtmp.io.ChatRtmpClient) speaks: the
 * plain handshake, AMF0 commands in chunks, "connect" answered with _result (or _error when the
 * room's entry code doesn't match the one the API server issued), the client's requests
 * (getChatMessages, getStreamInfo, videoStartAndStop, creatStream) and the commands the server
 * pushes (sendMsg, participantJoined/Left, userExist, videoStartAndStop, getStreamInfo, creatStream,
 * setShowBox, forceClose). Every pushed command carries null as its first argument, as the client
 * expects. Rooms are kept by id, with any number of clients each; the API stand-in relays what it
 * accepts (chat, gifts, barrage, system messages) through sendMsg. It encodes and decodes with the
 * app's own amf/ and packets/ classes and reads with its RtmpReader.
 */
package standin;

import amf.AmfBoolean;
import amf.AmfEcmaArray;
import amf.AmfNull;
import amf.AmfNumber;
import amf.AmfObject;
import amf.AmfStrictArray;
import amf.AmfString;
import amf.AmfValue;

import com.TelleVia.rtmp.io.RtmpClient;
import com.TelleVia.rtmp.io.RtmpReader;
import com.TelleVia.rtmp.io.RtmpStreamTable;
import com.TelleVia.rtmp.io.RtmpWriter;

import packets.InvokePacket;
import packets.PacketHeader;
import packets.RtmpPacket;
import packets.WindowAckSizePacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

    /** The number of chat messages a room keeps for getChatMessages. */
    static final int HISTORY_SIZE = 50;
    private static final int WINDOW_SIZE = 2500000;

    /** One room: its clients, its recent messages and its stream state. */
    static class Room {
        final List<Client> clients = new ArrayList<>();
        final List<String> history = new ArrayList<>();
        int hostUid;
        String streamName = "";
        boolean live;
        int showBox;
    }

    private final Map<String, Room> rooms = new HashMap<>();
    /** Entry codes the API server issued, by room id and uid. */
    private final Map<String, String> entryCodes = new HashMap<>();
    private ServerSocket serverSocket;

    /** Starts on loopback; port 0 takes a free one. Returns the base URL the rooms' chat URLs start with. */
    public synchronized String start(int port) throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "ChatServer");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        return baseUrl();
    }

    public String baseUrl() {
        return "rtmp://127.0.0.1:" + serverSocket.getLocalPort() + "/live";
    }

    public boolean isStarted() {
        return serverSocket != null;
    }

    public void stop() {
        List<Client> all = new ArrayList<>();
        synchronized (this) {
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
            for (Room room : rooms.values()) {
                all.addAll(room.clients);
            }
        }
        for (Client client : all) {
            client.close();
        }
    }

    /**
     * Admits a user to a room: returns the code the user's chat client must present on connect
     * (the enter reply's verifyCode), the same each time the user enters. hostUid names the room's host.
     */
    public synchronized String admit(String roomId, int hostUid, int uid) {
        room(roomId).hostUid = hostUid;
        String code = entryCodes.get(roomId + "/" + uid);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            entryCodes.put(roomId + "/" + uid, code);
        }
        return code;
    }

    /** The uids connected to a room, in the order they joined. */
    public synchronized List<Integer> clients(String roomId) {
        List<Integer> uids = new ArrayList<>();
        Room room = rooms.get(roomId);
        if (room != null) {
            for (Client client : room.clients) {
                uids.add(client.uid);
            }
        }
        return uids;
    }

    public synchronized boolean isInRoom(String roomId, int uid) {
        return clients(roomId).contains(uid);
    }

    /** Whether the room's host is broadcasting (videoStartAndStop startBroad, not yet stopBroad). */
    public synchronized boolean isLive(String roomId) {
        Room room = rooms.get(roomId);
        return room != null && room.live;
    }

    /** The messages sent to the room, oldest first (at most HISTORY_SIZE). */
    public synchronized List<String> history(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? new ArrayList<String>() : new ArrayList<>(room.history);
    }

    /** Sends a message in the app's format to every client of the room, and keeps it for getChatMessages. */
    public synchronized void sendMsg(String roomId, String message) {
        Room room = room(roomId);
        room.history.add(message);
        if (room.history.size() > HISTORY_SIZE) {
            room.history.remove(0);
        }
        pushAll(room, null, "sendMsg", new AmfString(message));
    }

    /** The host's broadcast state, as the host's own client reports it: "startBroad" or "stopBroad". */
    public synchronized void videoStartAndStop(String roomId, int hostUid, String command) {
        Room room = room(roomId);
        room.hostUid = hostUid;
        room.live = "startBroad".equals(command);
        pushAll(room, null, "videoStartAndStop", new AmfString(String.valueOf(hostUid)), new AmfString(command));
    }

    /** Shows or hides the room's box (setShowBox) on every client. */
    public synchronized void setShowBox(String roomId, int status) {
        Room room = room(roomId);
        room.showBox = status;
        pushAll(room, null, "setShowBox", new AmfNumber(status));
    }

    /** Closes a user's room from the server side (forceClose to that user's client). */
    public synchronized void forceClose(String roomId, int uid) {
        for (Client client : room(roomId).clients) {
            if (client.uid == uid) {
                client.push("forceClose");
            }
        }
    }

    private Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    private void pushAll(Room room, Client except, String command, AmfValue... arguments) {
        for (Client client : room.clients) {
            if (client != except) {
                client.push(command, arguments);
            }
        }
    }

    private void accept() {
        while (true) {
            ServerSocket listening;
            synchronized (this) {
                listening = serverSocket;
            }
            if (listening == null) {
                return;
            }
            try {
                final Socket socket = listening.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Client(socket).open();
                        } catch (IOException e) {
                            closeQuietly(socket);
                        }
                    }
                }, "ChatServer-handshake");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    /** Answers the plain handshake: S0 and S1 after C0 and C1, S2 echoing C1, then reads C2. */
    static void serverHandshake(InputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int version = data.readUnsignedByte();
        if (version != 3) {
            throw new IOException("unsupported RTMP version " + version);
        }
        byte[] c1 = new byte[1536];
        data.readFully(c1);
        byte[] s1 = new byte[1536];
        new java.util.Random().nextBytes(s1);
        for (int i = 0; i < 8; i++) {
            s1[i] = 0;
        }
        out.write(3);
        out.write(s1);
        out.write(c1);
        out.flush();
        data.readFully(new byte[1536]);
    }

    /** Set Peer Bandwidth: the window size and the limit type (2, dynamic). */
    static class PeerBandwidthPacket extends RtmpPacket {
        private final int windowSize;

        PeerBandwidthPacket(int windowSize) {
            super(newHeader(CONTROL_CHUNK_STREAM, PacketHeader.PacketHeaderType.SET_PEER_BANDWIDTH, null));
            this.windowSize = windowSize;
        }

        @Override
        protected void writeBody(OutputStream out) throws IOException {
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(windowSize);
            data.writeByte(2);
            data.flush();
        }
    }

    /** One connected chat client. */
    class Client implements RtmpClient {
        private final Socket socket;
        private final RtmpStreamTable streams = new RtmpStreamTable();
        private RtmpReader reader;
        private RtmpWriter writer;
        private boolean closed;
        private boolean joined;
        int uid;
        String nickName = "";
        String role = "";
        String roomId;

        Client(Socket socket) {
            this.socket = socket;
        }

        void open() throws IOException {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            serverHandshake(in, out);
            writer = new RtmpWriter(streams, out);
            writer.setDaemon(true);
            writer.start();
            reader = new RtmpReader(streams, in, this);
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void notifyWindowAckRequired2(int bytesRead) {
            // The client's acknowledgements are not needed: nothing waits for them.
        }

        @Override
        public void handleSocketError(int type) {
            close();
        }

        @Override
        public void enqueuePacket(RtmpPacket packet) {
            if (packet instanceof InvokePacket) {
                handle((InvokePacket) packet);
            }
        }

        private void handle(InvokePacket invoke) {
            List<AmfValue> args = invoke.getArguments();
            int transactionId = invoke.getTransactionId();
            synchronized (ChatServer.this) {
                if ("connect".equals(invoke.getCommandName())) {
                    connect(transactionId, args);
                    return;
                }
                if (!joined) {
                    send(result("_error", transactionId, status("error", "NetConnection.Call.Failed")));
                    return;
                }
                Room room = room(roomId);
                switch (invoke.getCommandName()) {
                    case "getChatMessages": {
                        AmfEcmaArray messages = new AmfEcmaArray();
                        for (int i = 0; i < room.history.size(); i++) {
                            messages.setProperty(String.valueOf(i), room.history.get(i));
                        }
                        send(result("_result", transactionId, messages));
                        break;
                    }
                    case "getStreamInfo": {
                        send(result("_result", transactionId, new AmfNull()));
                        AmfStrictArray streams = new AmfStrictArray();
                        if (room.live) {
                            streams.getItems().add(streamInfo(room));
                        }
                        push("getStreamInfo", new AmfBoolean(room.live), new AmfNumber(room.showBox), streams);
                        break;
                    }
                    case "videoStartAndStop": {
                        if (!isHost(room) || args.size() < 3) {
                            send(result("_error", transactionId, status("error", "NetConnection.Call.Failed")));
                            break;
                        }
                        String command = text(args.get(2));
                        room.live = "startBroad".equals(command);
                        send(result("_result", transactionId, new AmfNull()));
                        pushAll(room, this, "videoStartAndStop", new AmfString(String.valueOf(uid)), new AmfString(command));
                        break;
                    }
                    case "creatStream": {
                        if (!isHost(room)) {
                            send(result("_error", transactionId, status("error", "NetConnection.Call.Failed")));
                            break;
                        }
                        room.streamName = roomId + "_" + uid;
                        send(result("_result", transactionId, new AmfNull()));
                        AmfStrictArray streams = new AmfStrictArray();
                        streams.getItems().add(streamInfo(room));
                        pushAll(room, null, "creatStream", streams);
                        break;
                    }
                    default:
                        send(result("_error", transactionId, status("error", "NetConnection.Call.BadMethod")));
                        break;
                }
            }
        }

        /**
         * connect: the command object, then uid, nickName, hostId, role ("view" or "mod"), roomId,
         * groupId, app id, model, the user's enter message and the entry code.
         */
        private void connect(int transactionId, List<AmfValue> args) {
            if (joined || args.size() < 11) {
                send(result("_error", transactionId, status("error", "NetConnection.Connect.Rejected")));
                return;
            }
            uid = (int) number(args.get(1));
            nickName = text(args.get(2));
            role = text(args.get(4));
            String room = text(args.get(5));
            String enterMessage = text(args.get(9));
            String code = entryCodes.get(room + "/" + uid);
            if (code == null || !code.equals(text(args.get(10)))) {
                send(result("_error", transactionId, status("error", "NetConnection.Connect.Rejected")));
                return;
            }
            roomId = room;
            Room joinedRoom = room(roomId);
            send(new WindowAckSizePacket(WINDOW_SIZE, streams.getChunkStream(2)));
            send(new PeerBandwidthPacket(WINDOW_SIZE));
            AmfObject properties = new AmfObject();
            properties.setProperty("fmsVer", "FMS/3,5,7,7009");
            properties.setProperty("capabilities", new AmfNumber(31));
            send(result("_result", transactionId, properties, status("status", "NetConnection.Connect.Success")));
            // The same user in the room on another connection is told and let go.
            for (Client other : new ArrayList<>(joinedRoom.clients)) {
                if (other.uid == uid) {
                    other.push("userExist", new AmfNumber(uid));
                    joinedRoom.clients.remove(other);
                    other.joined = false;
                }
            }
            joinedRoom.clients.add(this);
            joined = true;
            pushAll(joinedRoom, null, "participantJoined", new AmfNumber(uid), new AmfString(enterMessage));
        }

        private boolean isHost(Room room) {
            return "mod".equals(role) && uid == room.hostUid;
        }

        private AmfObject streamInfo(Room room) {
            AmfObject info = new AmfObject();
            info.setProperty("nick", nickName(room));
            info.setProperty("sn", room.streamName);
            info.setProperty("uid", new AmfNumber(room.hostUid));
            info.setProperty("vd", "");
            return info;
        }

        private String nickName(Room room) {
            for (Client client : room.clients) {
                if (client.uid == room.hostUid) {
                    return client.nickName;
                }
            }
            return "";
        }

        /** A command pushed by the server: its first argument is null, then the given ones. */
        void push(String command, AmfValue... arguments) {
            InvokePacket invoke = new InvokePacket(command, 0, streams.getChunkStream(3));
            invoke.addData(new AmfNull());
            for (AmfValue argument : arguments) {
                invoke.addData(argument);
            }
            send(invoke);
        }

        private InvokePacket result(String name, int transactionId, AmfValue... arguments) {
            InvokePacket invoke = new InvokePacket(name, transactionId, streams.getChunkStream(3));
            if (arguments.length == 1) {
                invoke.addData(new AmfNull());
            }
            for (AmfValue argument : arguments) {
                invoke.addData(argument);
            }
            return invoke;
        }

        private void send(RtmpPacket packet) {
            if (writer != null) {
                writer.send(packet);
            }
        }

        void close() {
            synchronized (ChatServer.this) {
                if (closed) {
                    return;
                }
                closed = true;
                if (joined) {
                    joined = false;
                    Room room = room(roomId);
                    room.clients.remove(this);
                    pushAll(room, null, "participantLeft", new AmfNumber(uid), new AmfString(nickName));
                }
            }
            if (reader != null) {
                reader.shutdown();
            }
            if (writer != null) {
                writer.shutdown();
            }
            closeQuietly(socket);
        }
    }

    private static AmfObject status(String level, String code) {
        AmfObject info = new AmfObject();
        info.setProperty("level", level);
        info.setProperty("code", code);
        return info;
    }

    private static String text(AmfValue value) {
        if (value instanceof AmfString) {
            return ((AmfString) value).getValue();
        }
        if (value instanceof AmfNumber) {
            return String.valueOf((long) ((AmfNumber) value).getValue());
        }
        return "";
    }

    private static double number(AmfValue value) {
        if (value instanceof AmfNumber) {
            return ((AmfNumber) value).getValue();
        }
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
