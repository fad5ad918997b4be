/*
 * Holds one AMF0 boolean, written as the boolean marker and then one byte.
 */
package amf;

import java.io.IOException;
import java.io.OutputStream;

public class AmfBoolean extends AmfValue {

    private final boolean value;

    public AmfBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(BOOLEAN);
        // True is written as 1, but AmfValue.read accepts any nonzero byte as true.
        out.write(value ? 1 : 0);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
