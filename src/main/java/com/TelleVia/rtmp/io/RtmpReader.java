package com.TelleVia.rtmp.io;

import com.welvidor.natives.ivp.common.util.Logger2;

import packets.AbortPacket;
import packets.InvokePacket;
import packets.PacketHeader;
import packets.RtmpPacket;
import packets.UserControlPacket;
import packets.WindowAckSizePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader thread: reads chunks, puts each chunk stream's message together, and hands every
 * complete message to the client. Set Chunk Size is applied here; message types the client does
 * not handle (audio, video, data) are dropped.
 */
public class RtmpReader extends Thread {

    private final RtmpStreamTable streamTable;
    private final CountingInputStream in;
    private final RtmpClient client;
    private volatile boolean active = true;
    /** Byte count at the last acknowledgement. */
    private long lastAckBytes = 0;

    public RtmpReader(RtmpStreamTable streamTable, InputStream in, RtmpClient client) {
        super("RtmpReader");
        this.streamTable = streamTable;
        this.in = new CountingInputStream(in);
        this.client = client;
    }

    @Override
    public void run() {
        while (active) {
            try {
                RtmpPacket packet = readChunk();
                if (packet != null) {
                    client.enqueuePacket(packet);
                }
            } catch (WindowAckRequired ack) {
                client.notifyWindowAckRequired2(ack.getBytesRead());
                if (ack.getRtmpPacket() != null) {
                    client.enqueuePacket(ack.getRtmpPacket());
                }
            } catch (IOException e) {
                // After halt() or shutdown() the closed socket is expected and not reported.
                if (active) {
                    Logger2.error("RtmpReader: read failed: " + e);
                    active = false;
                    client.handleSocketError(RtmpClient.SOCKET_READ_ERROR);
                }
            }
        }
    }

    /**
     * Reads one chunk. Returns the message it completes, or null if the message needs more
     * chunks or is dropped. Throws WindowAckRequired, carrying that message, when the bytes
     * received since the last acknowledgement reach the window size.
     */
    private RtmpPacket readChunk() throws IOException, WindowAckRequired {
        int[] basicHeader = PacketHeader.readBasicHeader(in);
        int format = basicHeader[0];
        int chunkStreamId = basicHeader[1];
        RtmpChunkStream chunkStream = streamTable.getChunkStream(chunkStreamId);

        PacketHeader header = chunkStream.getHeader();
        if (format == 3 && header != null) {
            // Next chunk of the message in progress.
            if (header.hasExtendedTimestamp()) {
                new DataInputStream(in).readInt();
            }
        } else {
            header = PacketHeader.readMessageHeader(in, format, chunkStreamId, chunkStream.getPrevHeader());
            chunkStream.clearBuffer();
            chunkStream.setHeader(header);
        }

        RtmpPacket packet = null;
        if (chunkStream.readPayload(in, streamTable.getRxChunkSize())) {
            chunkStream.setPrevHeader(header);
            chunkStream.setHeader(null);
            packet = decode(header, chunkStream.drainToStream());
        }

        int windowSize = streamTable.getAcknowledgementWindowSize();
        if (windowSize > 0 && in.count - lastAckBytes >= windowSize) {
            lastAckBytes = in.count;
            throw new WindowAckRequired((int) in.count, packet);
        }
        return packet;
    }

    private RtmpPacket decode(PacketHeader header, ByteArrayInputStream payload) throws IOException {
        PacketHeader.PacketHeaderType type = header.getMessageType();
        if (type == null) {
            Logger2.debug("RtmpReader: dropping message of type " + header.getMessageTypeId());
            return null;
        }
        RtmpPacket packet;
        switch (type) {
            case SET_CHUNK_SIZE:
                int chunkSize = new DataInputStream(payload).readInt() & 0x7FFFFFFF;
                Logger2.debug("RtmpReader: incoming chunk size " + chunkSize);
                streamTable.setRxChunkSize(chunkSize);
                return null;
            case ABORT:
                packet = new AbortPacket(header);
                break;
            case USER_CONTROL_MESSAGE:
                packet = new UserControlPacket(header);
                break;
            case WINDOW_ACKNOWLEDGEMENT_SIZE:
                packet = new WindowAckSizePacket(header);
                break;
            case COMMAND_AMF0:
                packet = new InvokePacket(header);
                break;
            default:
                // Acknowledgement and Set Peer Bandwidth: only the type matters to the client.
                packet = new RtmpPacket(header);
                break;
        }
        packet.readBody(payload);
        return packet;
    }

    /** Stops reading; the socket is closed by the caller. */
    public void halt() {
        active = false;
    }

    /** Stops reading and closes the input, which ends a read in progress. */
    public void shutdown() {
        active = false;
        try {
            in.close();
        } catch (IOException e) {
            Logger2.warn("RtmpReader: close failed: " + e);
        }
    }

    /** Counts the bytes read, for acknowledgements. */
    private static class CountingInputStream extends FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
