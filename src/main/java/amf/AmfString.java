/*
 * Holds an AMF0 string, which may be null, and is built by read from both the short and the long
 * string marker; write picks the marker from the encoded length.
 */
package amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AmfString extends AmfValue {

    private final String value;

    public AmfString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null string is written as AMF null. Text longer than 65535 UTF-8 bytes is written as a
     * long string.
     */
    @Override
    public void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        if (value == null) {
            data.writeByte(NULL);
        } else {
            // The limit is measured in UTF-8 bytes, not chars: 30000 chars of three-byte text are
            // 90000 bytes, over 65535, so they take the long form.
            byte[] bytes = value.getBytes(UTF8);
            if (bytes.length > 0xFFFF) {
                data.writeByte(LONG_STRING);
                data.writeInt(bytes.length);
            } else {
                data.writeByte(STRING);
                data.writeShort(bytes.length);
            }
            data.write(bytes);
        }
        data.flush();
    }

    @Override
    public String toString() {
        return "\"" + value + "\"";
    }
}
