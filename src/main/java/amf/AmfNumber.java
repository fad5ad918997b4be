/*
 * Holds one AMF0 number, always a double, written as the number marker and then eight bytes.
 */
package amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AmfNumber extends AmfValue {

    private final double value;

    public AmfNumber(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(NUMBER);
        // writeDouble writes the IEEE 754 bits big-endian, which is the order AmfValue.read's
        // readDouble expects.
        data.writeDouble(value);
        data.flush();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
