package packets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Abort: the receiver drops the partly received message of the named chunk stream. */
public class AbortPacket extends RtmpPacket {

    private int chunkStreamId;

    public AbortPacket(PacketHeader header) {
        super(header);
    }

    public int getChunkStreamId() {
        return chunkStreamId;
    }

    @Override
    public void readBody(InputStream in) throws IOException {
        chunkStreamId = new DataInputStream(in).readInt();
    }
}
