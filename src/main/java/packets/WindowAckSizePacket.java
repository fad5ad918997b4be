/*
 * Reads and writes the Window Acknowledgement Size message. Its body is one 4-byte big-endian int,
 * and the class keeps no other state.
 */
package packets;

import com.TelleVia.rtmp.io.RtmpChunkStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Window Acknowledgement Size: the number of bytes the sender may receive between acks. */
public class WindowAckSizePacket extends RtmpPacket {

    private int acknowledgementWindowSize;

    public WindowAckSizePacket(PacketHeader header) {
        super(header);
    }

    /**
     * This constructor is for sending. It puts the message on the control chunk stream with a
     * timestamp taken from chunkStream, or leaves the timestamp at 0 when chunkStream is null.
     */
    public WindowAckSizePacket(int acknowledgementWindowSize, RtmpChunkStream chunkStream) {
        super(newHeader(CONTROL_CHUNK_STREAM, PacketHeader.PacketHeaderType.WINDOW_ACKNOWLEDGEMENT_SIZE, chunkStream));
        this.acknowledgementWindowSize = acknowledgementWindowSize;
    }

    public int getAcknowledgementWindowSize() {
        return acknowledgementWindowSize;
    }

    @Override
    public void readBody(InputStream in) throws IOException {
        // Only the first 4 bytes are read. A shorter payload makes readInt throw EOFException.
        acknowledgementWindowSize = new DataInputStream(in).readInt();
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(acknowledgementWindowSize);
        data.flush();
    }
}
