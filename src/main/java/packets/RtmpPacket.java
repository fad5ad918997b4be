package packets;

import com.TelleVia.rtmp.io.RtmpChunkStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One RTMP message: its header and body. This base class keeps the body as raw bytes; the
 * subclasses decode and encode the messages the client uses.
 */
public class RtmpPacket {

    /** Protocol control messages travel on chunk stream 2, commands on chunk stream 3. */
    protected static final int CONTROL_CHUNK_STREAM = 2;
    protected static final int COMMAND_CHUNK_STREAM = 3;

    protected PacketHeader header;
    private byte[] body = new byte[0];

    public RtmpPacket(PacketHeader header) {
        this.header = header;
    }

    /** A header for a message this client sends, stamped with the time since connect. */
    protected static PacketHeader newHeader(int chunkStreamId, PacketHeader.PacketHeaderType type,
                                            RtmpChunkStream chunkStream) {
        PacketHeader header = new PacketHeader(chunkStreamId, type);
        if (chunkStream != null) {
            header.setTimestamp(chunkStream.elapsedSinceStartMs());
        }
        return header;
    }

    public PacketHeader getHeader() {
        return header;
    }

    /** Decodes the body; in holds exactly the message payload. */
    public void readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        body = bytes.toByteArray();
    }

    protected void writeBody(OutputStream out) throws IOException {
        out.write(body);
    }

    /**
     * Writes the message split into chunks of at most chunkSize bytes: a full header before the
     * first chunk, a one-byte continuation header before each further one.
     */
    public void writeTo(OutputStream out, int chunkSize) throws IOException {
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        writeBody(bodyBytes);
        byte[] payload = bodyBytes.toByteArray();
        header.setPacketLength(payload.length);

        header.writeFull(out);
        int offset = 0;
        do {
            if (offset > 0) {
                header.writeContinuation(out);
            }
            int count = Math.min(chunkSize, payload.length - offset);
            out.write(payload, offset, count);
            offset += count;
        } while (offset < payload.length);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + header + "]";
    }
}
