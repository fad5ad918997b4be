/*
 * Builds an outgoing acknowledgement on the control chunk stream. Its body is the received byte
 * count, written as a single 4-byte integer.
 */
package packets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Acknowledgement: the number of bytes received so far. */
public class AcknowledgementPacket extends RtmpPacket {

    private int sequenceNumber;

    public AcknowledgementPacket(int sequenceNumber) {
        super(newHeader(CONTROL_CHUNK_STREAM, PacketHeader.PacketHeaderType.ACKNOWLEDGEMENT, null));
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        // DataOutputStream writes the count big-endian, and the flush pushes it into out before
        // the method returns.
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(sequenceNumber);
        data.flush();
    }
}
