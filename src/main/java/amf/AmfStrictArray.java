/*
 * getItems hands out the live list, so values the caller or decoder adds to it are written in
 * insertion order.
 */
package amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AMF0 strict array: a count, then that many values.
 */
public class AmfStrictArray extends AmfValue {

    private final List<AmfValue> items = new ArrayList<>();

    public List<AmfValue> getItems() {
        return items;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(STRICT_ARRAY);
        // The count is the list size at write time, sent as a 32-bit big-endian int.
        data.writeInt(items.size());
        data.flush();
        for (AmfValue item : items) {
            // Each item writes its own marker; an AmfErrorValue throws here, leaving the array
            // half written.
            item.write(out);
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
