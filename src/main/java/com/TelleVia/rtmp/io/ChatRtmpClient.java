/*
 * Connects to an RTMP chat server and exchanges AMF0 command messages with it. connect2 parses the
 * URL, opens the socket, runs the handshake, starts the reader and writer threads plus a separate
 * receive-loop thread, and only then sends the "connect" command. Packets reach the client through
 * enqueuePacket into a queue that handleRxLoop drains: protocol control messages are answered
 * there, and commands go through handleInvoke to the ChatCallbacks. Request methods first wait on
 * chatLock for the "connect" reply. shutdown2 and handleSocketError stop the threads, close the
 * socket and reset state so connect2 can be called again.
 */
package com.TelleVia.rtmp.io;

import amf.AmfBoolean;
import amf.AmfEcmaArray;
import amf.AmfErrorValue;
import amf.AmfNull;
import amf.AmfNumber;
import amf.AmfObject;
import amf.AmfString;
import amf.AmfStrictArray;
import amf.AmfValue;

import chat.ChatConnection2;

import packets.AbortPacket;
import packets.AcknowledgementPacket;
import packets.Handshake;
import packets.InvokePacket;
import packets.RtmpPacket;
import packets.UserControlPacket;
import packets.WindowAckSizePacket;

import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRtmpClient implements ChatConnection2, RtmpClient {

    private static final Pattern RTMP_URL_PATTERN = Pattern.compile("^rtmp://([^/:]+)(:(\\d+))*/(([^/]+)(/(.*)))*$");

    /**
     * Taken whole from URL group 4 and sent as the "app" property of the connect command;
     * resetState clears it.
     */
    private String appName;

    private Socket socket;
    /**
     * Shared by this class, the reader and the writer; connect2 creates a new table on each call.
     */
    private RtmpStreamTable chunkStreams;
    private RtmpReader reader;
    private RtmpWriter writer;

    /**
     * Filled from the reader side through enqueuePacket and drained only by the handleRxLoop
     * thread.
     */
    private final ConcurrentLinkedQueue<RtmpPacket> rxQueue = new ConcurrentLinkedQueue<>();
    /**
     * Notified to wake handleRxLoop early; without a notify the loop still polls every 500 ms.
     */
    private final Object rxLock = new Object();
    /**
     * Request methods wait on this until the "connect" _result calls notifyAll.
     */
    private final Object chatLock = new Object();
    /**
     * Set after a successful handshake. It keeps handleRxLoop running, and shutdown2 only tears
     * down threads and the socket while it is true.
     */
    private volatile boolean connected = false;
    private volatile boolean chatReady = false;
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Transaction id counter for requests; each request pre-increments it, so the first request
     * after a reset sends 1, and resetState sets it back to 0.
     */
    private int invokeId = 0;
    private String tcUrl;
    private String swfUrl;
    private ChatCallbacks callbacks;

    public ChatRtmpClient(ChatCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Follows the RTMP handshake order. C0 and C1 are flushed before anything is read, because the
     * server sends S0/S1 only after receiving them. C2 is written after S1 has been read. Any
     * IOException reaches connect2, which closes the socket.
     */
    private void doHandshake(InputStream in, OutputStream out) throws IOException {
        Handshake handshake = new Handshake();

            /* Send C0 and C1 packets */
        handshake.writeC0(out);
        handshake.writeC1(out);

        out.flush();

            /* Read S0 and S1 packets */
        handshake.readS0(in);
        handshake.readS1(in);

            /* Write C2 packet */
        handshake.writeC2(out);

            /* Read S2 packet */
        handshake.readS2(in);
    }

    @Override
    public void connect2(String url, int userId, String userName, int pid, String nonce, String token,
                        int groupId, String mobileAppId, String mobileModel, String flashver, String os)throws IOException
    {
        // The whole URL must match; otherwise IllegalArgumentException is thrown before any socket
        // is opened.
        Matcher m = RTMP_URL_PATTERN.matcher(url);
        String host;
        // 1935 is the standard RTMP port, used when the URL has no ":port" part.
        int port = 1935;
        if (m.matches()) {

            tcUrl = url;
            swfUrl = "http://static.videochat.example/flash/video_player.swf?v2";

            host = m.group(1);
            String sport = m.group(3);
            if (sport != null) {
                port = Integer.parseInt(sport);
            }
            // appName keeps any path after the first segment, for example "chat/room" rather than
            // "chat".
            appName = m.group(4);

            Logger2.debug("tcUrl: " + tcUrl);
        } else {
            throw new IllegalArgumentException("Invalid RTMP URL. Must be in format: rtmp://host[:port]/application[/streamName]");
        }
        chunkStreams = new RtmpStreamTable();

        Logger2.debug("connect() called. Host: " + host + ", port: " + port + ", appName: " + appName);

        socket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);

        // Connect timeout of 3000 ms; a failure throws IOException out of connect2 before any
        // thread is started.
        socket.connect(socketAddress, 3000);

        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());

        Logger2.debug("connect(): socket connection established, doing handhake...");
        // When the handshake fails, the socket is closed and cleared, and the error is rethrown;
        // connected stays false and no threads start.
        try {
            doHandshake(in, out);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            throw e;
        }
        // Must be set before the receive-loop thread starts, or handleRxLoop would see false and
        // return at once.
        connected = true;
        Logger2.debug("connect(): handshake done");

        // The reader gets this client as its callback target; the writer only needs the output
        // stream and the chunk-stream table.
        reader = new RtmpReader(chunkStreams, in, this);
        writer = new RtmpWriter(chunkStreams, out);

        reader.start();
        writer.start();

        // Start the main rx handler loop
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An IOException from handleRxLoop ends the loop and is only logged; this path
                // does not call handleSocketError or the callbacks.
                try {
                    Logger2.debug("starting main rx handler loop");
                    handleRxLoop();
                } catch (IOException ex) {
                    Logger.getLogger(ChatRtmpClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();

        // Sent last, so the receive loop is already running to handle the reply; connect2 returns
        // without waiting, and the outcome arrives through onConnectResult.
        sendConnectCommand(userId, userName, pid, nonce, token, groupId, mobileAppId, mobileModel, flashver, os);
    }

    private void sendConnectCommand(int userId, String userName, int pid, String nonce, String token,
                                    int groupId, String mobileAppId, String mobileModel, String flashver, String os) {
        // Resets the static start time shared by every RtmpChunkStream, so timestamps for this
        // session count from the connect command.
        RtmpChunkStream.resetStartTime();

            /* Build the connect packet */
        Logger2.debug("chatConnect(): Building 'connect' invoke packet");
        // Chunk stream 3 carries every command this client sends.
        RtmpChunkStream chunkStream = chunkStreams.getChunkStream(3);

        // Fixed transaction id 1. handleInvoke maps a _result or _error back to its method name by
        // transaction id through chunkStreams.getInvokedMethod.
        InvokePacket invoke = new InvokePacket("connect", 1, chunkStream);

        // NetConnection commands such as connect use message stream id 0.
        invoke.getHeader().setMessageStreamId(0);

        // The command object comes first and the positional arguments follow it, so their order
        // must stay as written. flashVer here is a fixed string; the flashver parameter is sent
        // separately, as a plain argument.
        AmfObject obj = new AmfObject();
        obj.setProperty("app", appName);
        obj.setProperty("type", "nonprivate");
        obj.setProperty("flashVer", "VIDEOCHAT_NATIVE 1,0,0,0");
        obj.setProperty("swfUrl", swfUrl);
        obj.setProperty("tcUrl", tcUrl);

        invoke.addData(obj);
        invoke.addNumber(userId);
        invoke.addString(userName);
        invoke.addNumber(pid);
        invoke.addString(nonce);
        invoke.addString(token);
        invoke.addNumber(groupId);
        invoke.addString(mobileAppId);
        invoke.addString(mobileModel);
        invoke.addString(flashver);
        invoke.addString(os);

        writer.send(invoke);
    }

    @Override
    public void requestStreamInfo(int uid) {
        // getStreamInfo sends a null command object and then the uid. The server's "getStreamInfo"
        // invoke carries the data, and the matching _result is only logged.
        waitForChatConnect();
        // Build and submit "getStreamInfo" invoke packet
        InvokePacket invoke = new InvokePacket("getStreamInfo", ++invokeId, chunkStreams.getChunkStream(3));
        invoke.addData(new AmfNull());
        invoke.addNumber(uid);

        writer.send(invoke);

    }

    /**
     * 获取历史消息
     */
    @Override
    public void requestChatMessages() {
        // Unlike the other requests, this adds no arguments. The answer is handled in the
        // "_result" branch, where argument 1 is read as an ECMA array of strings.
        waitForChatConnect();
        InvokePacket invoke = new InvokePacket("getChatMessages", ++invokeId, chunkStreams.getChunkStream(3));

        writer.send(invoke);
    }

    @Override
    public void requestVideoStartAndStop(String roomId, String userId, String extra) {
        waitForChatConnect();
        // The fixed strings "1" and "0" sit between userId and extra.
        InvokePacket invoke = new InvokePacket("videoStartAndStop", ++invokeId, chunkStreams.getChunkStream(3));
        invoke.addData(new AmfNull());
        invoke.addString(roomId);
        invoke.addString(userId);
        invoke.addString("1");
        invoke.addString("0");
        invoke.addString(extra);

        writer.send(invoke);
    }

    @Override
    public void requestCreateStream(String roomId, String userId) {
        waitForChatConnect();
        // The command name "creatStream" is the same one matched in handleInvoke, both for its
        // _result and for the server's invoke.
        InvokePacket invoke = new InvokePacket("creatStream", ++invokeId, chunkStreams.getChunkStream(3));
        invoke.addData(new AmfNull());
        invoke.addString(roomId);
        invoke.addString(userId);
        invoke.addString("0");

        writer.send(invoke);
    }

    /**
     * Returns at once once chatReady is set. Otherwise it blocks on chatLock until the connect
     * _result calls notifyAll or 5000 ms pass, whichever comes first. chatReady is not checked
     * again and an interrupt is swallowed, so the caller sends its request in every case.
     */
    private void waitForChatConnect() {
        if (chatReady) {
            return;
        }

        synchronized(chatLock) {
            try {
                Logger2.debug("waiting chat service fully connected");
                chatLock.wait(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void notifyWindowAckRequired2(int bytesRead) {
        Logger2.info("notifyWindowAckRequired() called");

        writer.send(new AcknowledgementPacket(bytesRead));
    }

    @Override
    public void handleSocketError(int type) {
        Logger2.debug("socket expetion" + type);
        // Shut down the underlying streams and threads
        if (reader != null) {
            reader.halt();
        }
        if (writer != null) {
            writer.shutdown();
        }

        // Reset state
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        resetState();

        callbacks.onSocketExpetion();
    }

    @Override
    public void enqueuePacket(RtmpPacket rtmpPacket) {
        if (rtmpPacket != null) {
            rxQueue.add(rtmpPacket);
        }

        synchronized (rxLock) {
            rxLock.notify();
        }
    }

    /**
     * Drains the whole queue, then waits on rxLock for up to 500 ms. The timeout also picks up
     * packets whose notify arrived while the loop was still draining rather than waiting. The loop
     * exits at the first check after connected turns false.
     */
    private void handleRxLoop() throws IOException {

        while (connected) {

            while (!rxQueue.isEmpty()) {

                RtmpPacket rtmpPacket = rxQueue.poll();

                if (rtmpPacket != null) {
                    switch (rtmpPacket.getHeader().getMessageType()) {
                        case ABORT:
                            // Drops the partly assembled payload of the chunk stream the abort
                            // names.
                            chunkStreams.getChunkStream(((AbortPacket) rtmpPacket).getChunkStreamId()).clearBuffer();
                            break;
                        case USER_CONTROL_MESSAGE:
                            // Ping request
                            UserControlPacket usrCtrlPacket = (UserControlPacket) rtmpPacket;
                            switch (usrCtrlPacket.getEventType()) {
                                case PING_REQUEST: {
                                    // The pong goes out on chunk stream 2, the RTMP
                                    // protocol-control stream, and is built from the ping it
                                    // answers.
                                    RtmpChunkStream pongStream = chunkStreams.getChunkStream(2);
                                    Logger2.debug("Sending PONG reply..");
                                    UserControlPacket pong = new UserControlPacket(usrCtrlPacket, pongStream);
                                    writer.send(pong);
                                    break;
                                }
                                // STREAM_EOF is only logged; other event types fall through
                                // unhandled.
                                case STREAM_EOF:
                                    Logger2.info("Stream EOF reached, closing RTMP writer...");
                                    break;
                            }
                            break;
                        case WINDOW_ACKNOWLEDGEMENT_SIZE:
                            WindowAckSizePacket was = (WindowAckSizePacket) rtmpPacket;
                            Logger2.debug("Setting acknowledgement window size: " + was.getAcknowledgementWindowSize());
                            // The server's window size is stored in the table and also applied as
                            // the socket send buffer size. setSendBufferSize can throw the
                            // IOException that stops the loop.
                            chunkStreams.setAcknowledgementWindowSize(was.getAcknowledgementWindowSize());
                            socket.setSendBufferSize(was.getAcknowledgementWindowSize());
                            break;
                        case SET_PEER_BANDWIDTH:
                            // Send Window Acknowledgment Size (5)
                            int acknowledgementWindowSize = chunkStreams.getAcknowledgementWindowSize();
                            RtmpChunkStream chunkStream = chunkStreams.getChunkStream(2);
                            Logger2.debug("Send acknowledgement window size: " + acknowledgementWindowSize);
                            writer.send(new WindowAckSizePacket(acknowledgementWindowSize, chunkStream));
                            break;
                        case COMMAND_AMF0:
                            handleInvoke((InvokePacket) rtmpPacket);
                            break;
                        default:
                            Logger2.warn(" Not handling unimplemented/unknown packet of type: " + rtmpPacket.getHeader().getMessageType());
                            break;
                    }
                }
            }

            synchronized (rxLock) {
                try {
                    rxLock.wait(500);
                } catch (InterruptedException e) {
                    Logger2.warn("handleRxPacketLoop: Interrupted" + e);
                }
            }
        }
    }

    /**
     * Handle server invoke
     */
    private void handleInvoke(InvokePacket invokePacket) throws IOException {
        // _result and _error are replies to this client's own commands, matched by transaction id.
        // Every other name is a call the server makes. Positional arguments are read from index 1
        // onward.
        switch (invokePacket.getCommandName()) {
            case "_result":
                String method = chunkStreams.getInvokedMethod(invokePacket.getTransactionId());
                if ("connect".equals(method)) {
                    // chatReady is set before notifyAll, so waiting requests and later callers
                    // both see the connection as ready.
                    chatReady = true;
                    synchronized(chatLock) {
                        chatLock.notifyAll();
                    }
                    callbacks.onConnectResult(1);// connect success
                    Logger2.debug("_result: 'connect'");
                } else if ("getChatMessages".contains(method)) {
                    List<String> strList = new ArrayList();
                    // Argument 1 is an ECMA array keyed "0", "1", and so on. Reading stops at the
                    // first missing key, so keys "0" and "1" give a list of two strings and the
                    // loop breaks at "2".
                    AmfEcmaArray array = (AmfEcmaArray) invokePacket.getArguments().get(1);
                    for (int i = 0; i < Integer.MAX_VALUE; ++i) {
                        AmfString s = (AmfString) array.getProperty(String.valueOf(i));
                        if (s == null) {
                            break;
                        }
                        strList.add(i, s.getValue());
                        Logger2.debug("getChatMessages " + i + ": " + s.getValue());
                    }
                    callbacks.onGetChatMessages(strList);
                    Logger2.debug("_result: 'getChatMessages' size: " + strList.size());
                } else if ("getStreamInfo".contains(method)) {
                    Logger2.debug("_result: 'getStreamInfo'");
                } else if ("sendMsg".contains(method)) {
                    Logger2.debug("_result: 'sendMsg'");
                } else if ("videoStartAndStop".contains(method)) {
                    Logger2.debug("_result: 'videoStartAndStop'");
                } else if ("creatStream".contains(method)) {
                    Logger2.debug("_result: 'creatStream'");
                } else {
                    Logger2.warn("'_result' message received for unknown method: " + method);
                }
                break;
            case "_error":
                // Only a failed "connect" reaches the callbacks; errors for other methods are just
                // logged.
                method = chunkStreams.getInvokedMethod(invokePacket.getTransactionId());
                if ("connect".equals(method)) {
                    callbacks.onConnectResult(-1);// connect failed
                }
                Logger2.debug("_error: 'connect'");
                break;
            case "forceClose":// kick off
                callbacks.onForceClose();
                break;
            case "getStreamInfo":
                String nick = "";
                String sn = "";
                int uid = 0;
                String vd = "";
                // When argument 1 is true, the info comes from the first object in the strict
                // array at argument 3. When it is false, sn stays "" and is still passed to
                // onGetStreamInfo.
                AmfBoolean amfBool = (AmfBoolean)invokePacket.getArguments().get(1);
                if(amfBool.getValue()) {
                    AmfObject infoObj = (AmfObject)((AmfStrictArray)invokePacket.getArguments().get(3)).getItems().get(0);
                    nick = ((AmfString)infoObj.getProperty("nick")).getValue();
                    sn = ((AmfString)infoObj.getProperty("sn")).getValue();
                    uid = parseUid(infoObj.getProperty("uid"));
                    vd = ((AmfString)infoObj.getProperty("vd")).getValue();
                }
                callbacks.onGetStreamInfo(sn);
                // The show-box status in argument 2 is read whatever the boolean holds; its double
                // value is truncated to int.
                int showBoxStatus = (int)((AmfNumber)invokePacket.getArguments().get(2)).getValue();
                callbacks.onSetShowBox(showBoxStatus);
                Logger2.debug("getStreamInfo: " + String.format(Locale.CHINA, "nick=%s, sn=%s, hostId=%d, vd=%s",nick,sn,uid,vd)
                     + ",showBoxStatus: " + showBoxStatus);
                break;
            case "sendMsg":
                // Argument 1 is the message text; a null value is skipped without a callback.
                String msg = ((AmfString)invokePacket.getArguments().get(1)).getValue();
                if (null != msg) {
                    callbacks.onSendMsg(msg);
                    Logger2.debug("receive msg: " + msg);
                }
                break;
            case "participantLeft":
                // An AmfErrorValue in argument 2 is only logged; onParticipantLeft always receives
                // an empty name.
                uid = parseUid(invokePacket.getArguments().get(1));
                if (invokePacket.getArguments().get(2) instanceof AmfErrorValue){
                    Logger2.error("participantLeft crash:"+uid);
                }
                callbacks.onParticipantLeft(uid,"");
                Logger2.debug("participantLeft uid: " + uid);
                break;
            case "participantJoined":
                uid = parseUid(invokePacket.getArguments().get(1));
                String name = ((AmfString)invokePacket.getArguments().get(2)).getValue();
                callbacks.onParticipantJoined(uid,name);
                Logger2.debug("participantJoined uid: " + uid + "," + name);
                break;
            case "userExist":
                uid = parseUid(invokePacket.getArguments().get(1));
                callbacks.onUserExist(uid);
                Logger2.debug("userExist uid: " + uid);
                break;
            case "videoStartAndStop":
                // Argument 2 selects the action: "startBroad" is only logged, "stopBroad" calls
                // onLiveEnd, and any other value is ignored.
                AmfString amfString = (AmfString) invokePacket.getArguments().get(2);
                if(amfString.getValue().equals("startBroad")) {
                    Logger2.debug("videoStartAndStop: startBroad");
                }else if(amfString.getValue().equals("stopBroad")){
                    callbacks.onLiveEnd();
                    Logger2.debug("videoStartAndStop: stopBroad");
                }
                break;
            case "creatStream":
                // The server's creatStream call reports its sn through the same onGetStreamInfo
                // callback that getStreamInfo uses.
                AmfObject infoObj = (AmfObject)((AmfStrictArray)invokePacket.getArguments().get(1)).getItems().get(0);
                String streamSn = ((AmfString)infoObj.getProperty("sn")).getValue();
                callbacks.onGetStreamInfo(streamSn);
                Logger2.debug("creatStream:"+ ", sn:" + streamSn);
                break;
            case "setShowBox":
                showBoxStatus = (int) ((AmfNumber)invokePacket.getArguments().get(1)).getValue();
                callbacks.onSetShowBox(showBoxStatus);
                break;
            case "close": // connect service failed
                Logger2.debug("close: connect chat service failed");
                break;
            default:
                Logger2.error("Unknown/unhandled server invoke: " + invokePacket);
        }
    }

    /**
     * Converts a number or string uid to int, returning 0 for NaN, any other AMF type, an empty
     * string or text Integer.parseInt rejects. A 12.5 becomes "12.5", fails to parse and gives 0.
     * So do values beyond the int range.
     */
    private int parseUid(AmfValue value) {
        String sUid = "";
        if (value instanceof AmfNumber) {
            double dNum = ((AmfNumber) value).getValue();//double AMF value
            if (!Double.isNaN(dNum)) {
                // .toString()方法转出来的是科学技术发开头的续，不好分开
                BigDecimal decimal = new BigDecimal(dNum);
                sUid = decimal.toPlainString();
            }else {
                // 有可能发过来NAN的uid！
                Logger2.warn("got invalidate uid");
            }
        } else if (value instanceof AmfString) {
            sUid = ((AmfString) value).getValue();
        } else {//错误
            Logger2.error("getuid class error");
        }

        if (!sUid.isEmpty()) {
            try {
                return  Integer.parseInt(sUid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public ChatCallbacks getCallbacks() {
        return callbacks;
    }

    @Override
    public void shutdown2() {
        // Teardown runs only while connected; resetState runs in every case.
        if (connected) {
            reader.shutdown();
            writer.shutdown();

            rxQueue.clear();
            // Wakes the receive loop; with the queue cleared, it exits at its next check once
            // resetState has cleared connected.
            synchronized (rxLock) {
                rxLock.notify();
            }
            if (socket != null) {
                // Close the socket
                try {
                    socket.close();
                    socket = null;
                    Logger2.debug("socket closed");
                } catch (IOException ex) {
                    Logger2.error("shutdown(): failed to close socket" + ex);
                }
            }
        }
        resetState();
    }

    /**
     * Leaves the socket, reader, writer, chunk-stream table and callbacks untouched; connect2
     * replaces them on the next connection.
     */
    private void resetState() {
        connected = false;
        chatReady = false;
        tcUrl = null;
        swfUrl = null;
        appName  = null;
        invokeId = 0;
        pendingCount.set(0);
    }
}
