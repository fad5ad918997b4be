package amf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands where the decoder met a type marker it cannot read. It is never written.
 */
public class AmfErrorValue extends AmfValue {

    private final int marker;

    public AmfErrorValue(int marker) {
        this.marker = marker;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        throw new IOException("Cannot encode an undecodable AMF value (marker 0x" + Integer.toHexString(marker) + ")");
    }

    @Override
    public String toString() {
        return "error(0x" + Integer.toHexString(marker) + ")";
    }
}
