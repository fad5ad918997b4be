/*
 * Keeps the state of one RTMP chunk stream for reading: the current and previous headers, and a
 * buffer that gathers a message payload across chunks until the header's length is reached.
 * readPayload adds one chunk per call, drainToStream hands over the finished payload and empties
 * the buffer, and clearBuffer drops a partial one. A static start time shared by all instances
 * feeds elapsedSinceStartMs, while getDeltaMs measures time separately for each instance.
 */
package com.TelleVia.rtmp.io;

import chat.StreamUtils;

import packets.PacketHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RtmpChunkStream {

    /**
     * Message type ids of RTMP protocol control messages.
     */
    public static final byte WINDOW_ACK_SIZE_TYPE = 0x05;
    public static final byte ACK_TYPE = 0x03;
    public static final byte SET_PEER_BANDWIDTH_TYPE = 0x06;
    public static final byte RESERVED_TYPE_7 = 0x07;
    public static final byte ABORT_TYPE = 0x02;

    /**
     * Static, so every chunk stream shares it; resetStartTime sets it at each connect command.
     */
    private static long startTimeMs;

    /**
     * Header holding the payload length of the packet being read.
     */
    private PacketHeader header;
    /**
     * Previous header of this chunk stream.
     */
    private PacketHeader prevHeader;

    private long lastTimestampMs;

    /**
     * Buffer collecting the payload read so far.
     */
    private ByteArrayOutputStream payloadBuffer;

    public RtmpChunkStream() {
        // Time comes from nanoTime, so changes to the wall clock do not affect the deltas.
        lastTimestampMs = System.nanoTime() / 1000000L;
        payloadBuffer = new ByteArrayOutputStream(0x20000);
    }

    public PacketHeader getHeader() {
        return header;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    public PacketHeader getPrevHeader() {
        return prevHeader;
    }

    /**
     * False when there is no previous header yet.
     */
    public boolean matchesType(PacketHeader.PacketHeaderType type) {
        return prevHeader != null && prevHeader.getMessageType() == type;
    }

    public void setPrevHeader(PacketHeader prevHeader) {
        this.prevHeader = prevHeader;
    }

    public static void resetStartTime() {
        startTimeMs = System.nanoTime() / 1000000;
    }

    public long elapsedSinceStartMs() {
        long cTimeMs = System.nanoTime() / 1000000;
        return cTimeMs - startTimeMs;
    }

    /**
     * Returns the milliseconds since the last call, or since construction, and restarts the
     * interval.
     */
    public long getDeltaMs() {
        long timestamp = System.nanoTime() / 1000000L;
        long result = timestamp - lastTimestampMs;
        lastTimestampMs = timestamp;
        return result;
    }

    /**
     * Returns true if the complete payload has been read in
     */
    public boolean readPayload(InputStream in, int chunkSize) throws IOException {
        // Reads at most one chunk, min(remaining, chunkSize). With length 300 and chunk size 128,
        // successive calls read 128, 128 and 44, and only the third returns true. A header must be
        // set first.
        int remaining = header.getPacketLength() - payloadBuffer.size();
        if (remaining < 0 || chunkSize <= 0) {
            throw new IOException("Invalid chunk: packet length " + header.getPacketLength()
                    + ", bytes read " + payloadBuffer.size() + ", chunk size " + chunkSize);
        }
        byte[] loadedPayload = new byte[Math.min(remaining, chunkSize)];
        StreamUtils.readFully(in, loadedPayload);
        payloadBuffer.write(loadedPayload);

        return payloadBuffer.size() == header.getPacketLength();
    }

    public ByteArrayInputStream drainToStream() {
        ByteArrayInputStream packetPayload = new ByteArrayInputStream(payloadBuffer.toByteArray());
        // Reset after copying, so the next message starts from an empty buffer.
        payloadBuffer.reset();
        return packetPayload;
    }

    public void clearBuffer() {
        payloadBuffer.reset();
    }
}
