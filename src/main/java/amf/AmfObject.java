package amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AMF0 anonymous object: named properties, written in the order they were set.
 */
public class AmfObject extends AmfValue {

    protected final Map<String, AmfValue> properties = new LinkedHashMap<>();

    public void setProperty(String key, String value) {
        properties.put(key, new AmfString(value));
    }

    public void setProperty(String key, AmfValue value) {
        properties.put(key, value);
    }

    /** The value under key, or null when there is none. */
    public AmfValue getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(OBJECT);
        writeProperties(out);
    }

    void writeProperties(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        for (Map.Entry<String, AmfValue> entry : properties.entrySet()) {
            writeUtf8(data, entry.getKey());
            data.flush();
            entry.getValue().write(out);
        }
        // Empty name, then the object end marker.
        data.writeShort(0);
        data.writeByte(OBJECT_END);
        data.flush();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
