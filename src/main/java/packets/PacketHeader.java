package packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RTMP chunk header of one message: chunk stream id, timestamp, payload length, message type and
 * message stream id.
 */
public class PacketHeader {

    /** RTMP message types, by their type id on the wire. */
    public enum PacketHeaderType {
        SET_CHUNK_SIZE(1),
        ABORT(2),
        ACKNOWLEDGEMENT(3),
        USER_CONTROL_MESSAGE(4),
        WINDOW_ACKNOWLEDGEMENT_SIZE(5),
        SET_PEER_BANDWIDTH(6),
        COMMAND_AMF0(20);

        private final int id;

        PacketHeaderType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /** The type with this id, or null for a type this client does not handle. */
        public static PacketHeaderType valueOf(int id) {
            for (PacketHeaderType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final int EXTENDED_TIMESTAMP = 0xFFFFFF;

    private int chunkStreamId;
    private int messageTypeId;
    private int messageStreamId;
    private int packetLength;
    /** Absolute timestamp in ms. */
    private long timestamp;
    /** The delta a type 3 chunk that starts a new message repeats. */
    private long timestampDelta;
    /** Whether the chunks of this message carry the 4-byte extended timestamp. */
    private boolean extendedTimestamp;

    public PacketHeader(int chunkStreamId, PacketHeaderType type) {
        this.chunkStreamId = chunkStreamId;
        this.messageTypeId = type.getId();
    }

    private PacketHeader() {
    }

    public int getChunkStreamId() {
        return chunkStreamId;
    }

    public PacketHeaderType getMessageType() {
        return PacketHeaderType.valueOf(messageTypeId);
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public void setMessageStreamId(int messageStreamId) {
        this.messageStreamId = messageStreamId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp & 0xFFFFFFFFL;
    }

    public boolean hasExtendedTimestamp() {
        return extendedTimestamp;
    }

    /**
     * Reads the basic header: the chunk format (0-3) in the top two bits, and the chunk stream id.
     * Returns {format, chunkStreamId}.
     */
    public static int[] readBasicHeader(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int b = data.readUnsignedByte();
        int format = b >>> 6;
        int chunkStreamId = b & 0x3F;
        if (chunkStreamId == 0) {
            chunkStreamId = 64 + data.readUnsignedByte();
        } else if (chunkStreamId == 1) {
            int low = data.readUnsignedByte();
            chunkStreamId = 64 + low + data.readUnsignedByte() * 256;
        }
        return new int[]{format, chunkStreamId};
    }

    /**
     * Reads the message header that follows a basic header of the given format. Formats 1-3 take
     * the fields they leave out from prev, the last header of the same chunk stream.
     */
    public static PacketHeader readMessageHeader(InputStream in, int format, int chunkStreamId, PacketHeader prev)
            throws IOException {
        if (format != 0 && prev == null) {
            throw new IOException("Chunk format " + format + " on chunk stream " + chunkStreamId
                    + " without a previous header");
        }
        DataInputStream data = new DataInputStream(in);
        PacketHeader header = new PacketHeader();
        header.chunkStreamId = chunkStreamId;
        long time = 0;
        if (format <= 2) {
            time = readUInt24(data);
        }
        if (format <= 1) {
            header.packetLength = readUInt24(data);
            header.messageTypeId = data.readUnsignedByte();
        } else {
            header.packetLength = prev.packetLength;
            header.messageTypeId = prev.messageTypeId;
        }
        if (format == 0) {
            // The message stream id is the one little-endian field.
            header.messageStreamId = Integer.reverseBytes(data.readInt());
        } else {
            header.messageStreamId = prev.messageStreamId;
        }
        if (format == 3) {
            header.extendedTimestamp = prev.extendedTimestamp;
            time = prev.timestampDelta;
            if (header.extendedTimestamp) {
                data.readInt();
            }
        } else if (time == EXTENDED_TIMESTAMP) {
            header.extendedTimestamp = true;
            time = data.readInt() & 0xFFFFFFFFL;
        }
        if (format == 0) {
            header.timestamp = time;
            header.timestampDelta = time;
        } else {
            header.timestamp = (prev.timestamp + time) & 0xFFFFFFFFL;
            header.timestampDelta = time;
        }
        return header;
    }

    /** Writes a full (format 0) header, the one that starts every message this client sends. */
    public void writeFull(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        writeBasicHeader(data, 0);
        extendedTimestamp = timestamp >= EXTENDED_TIMESTAMP;
        writeUInt24(data, extendedTimestamp ? EXTENDED_TIMESTAMP : (int) timestamp);
        writeUInt24(data, packetLength);
        data.writeByte(messageTypeId);
        data.writeInt(Integer.reverseBytes(messageStreamId));
        if (extendedTimestamp) {
            data.writeInt((int) timestamp);
        }
        data.flush();
    }

    /** Writes the format 3 header that precedes each further chunk of the same message. */
    public void writeContinuation(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        writeBasicHeader(data, 3);
        if (extendedTimestamp) {
            data.writeInt((int) timestamp);
        }
        data.flush();
    }

    private void writeBasicHeader(DataOutputStream data, int format) throws IOException {
        if (chunkStreamId < 64) {
            data.writeByte((format << 6) | chunkStreamId);
        } else if (chunkStreamId < 64 + 256) {
            data.writeByte(format << 6);
            data.writeByte(chunkStreamId - 64);
        } else {
            data.writeByte((format << 6) | 1);
            data.writeByte((chunkStreamId - 64) & 0xFF);
            data.writeByte((chunkStreamId - 64) >> 8);
        }
    }

    private static int readUInt24(DataInputStream data) throws IOException {
        return (data.readUnsignedByte() << 16) | (data.readUnsignedByte() << 8) | data.readUnsignedByte();
    }

    private static void writeUInt24(DataOutputStream data, int value) throws IOException {
        data.writeByte(value >>> 16);
        data.writeByte(value >>> 8);
        data.writeByte(value);
    }

    @Override
    public String toString() {
        return "csid=" + chunkStreamId + " type=" + messageTypeId + " msid=" + messageStreamId
                + " length=" + packetLength + " timestamp=" + timestamp;
    }
}
