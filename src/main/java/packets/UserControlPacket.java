/*
 * Decodes and encodes the RTMP user control message. readBody splits the payload into a 16-bit
 * event type and the bytes after it. writeBody writes the stored type id and those bytes back, and
 * RtmpPacket.writeTo chunks them. The second constructor builds the pong for a received ping: it
 * gets a fresh control-stream header stamped with the time since connect, and it reuses the ping's
 * data.
 */
package packets;

import com.TelleVia.rtmp.io.RtmpChunkStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * User control message: a 16-bit event type followed by the event data (a stream id, a buffer
 * length or a ping timestamp).
 */
public class UserControlPacket extends RtmpPacket {

    /**
     * Each constant holds its 16-bit event type id as sent on the wire. UNKNOWN's -1 can never
     * come from readUnsignedShort, so it only marks ids that have no constant here.
     */
    public enum EventType {
        STREAM_BEGIN(0),
        STREAM_EOF(1),
        STREAM_DRY(2),
        SET_BUFFER_LENGTH(3),
        STREAM_IS_RECORDED(4),
        PING_REQUEST(6),
        PING_RESPONSE(7),
        UNKNOWN(-1);

        private final int id;

        EventType(int id) {
            this.id = id;
        }

        /**
         * This is a linear search, and any unlisted id falls back to UNKNOWN rather than null. For
         * example, 5 and 8 both give UNKNOWN.
         */
        static EventType valueOf(int id) {
            for (EventType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private EventType eventType;
    /**
     * The raw id is kept beside the enum so that writeBody sends exactly the number that was read,
     * even when eventType is UNKNOWN.
     */
    private int eventTypeId;
    private byte[] eventData = new byte[0];

    public UserControlPacket(PacketHeader header) {
        super(header);
    }

    /** The pong answering a ping request: same timestamp data, event type PING_RESPONSE. */
    public UserControlPacket(UserControlPacket pingRequest, RtmpChunkStream chunkStream) {
        super(newHeader(CONTROL_CHUNK_STREAM, PacketHeader.PacketHeaderType.USER_CONTROL_MESSAGE, chunkStream));
        eventType = EventType.PING_RESPONSE;
        eventTypeId = EventType.PING_RESPONSE.id;
        // The array is cloned so that the pong does not share the request's buffer. The ping's
        // 4-byte timestamp is echoed unchanged.
        eventData = pingRequest.eventData.clone();
    }

    public EventType getEventType() {
        return eventType;
    }

    @Override
    public void readBody(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        eventTypeId = data.readUnsignedShort();
        eventType = EventType.valueOf(eventTypeId);
        // The array is sized by what in reports as available after the 2-byte type. For a 6-byte
        // ping request, that is the 4-byte timestamp.
        eventData = new byte[in.available()];
        data.readFully(eventData);
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        // writeShort sends the low 16 bits big-endian, so PING_RESPONSE goes out as 0x00 0x07.
        data.writeShort(eventTypeId);
        data.write(eventData);
        data.flush();
    }

    @Override
    public String toString() {
        return "UserControlPacket[" + eventType + "]";
    }
}
