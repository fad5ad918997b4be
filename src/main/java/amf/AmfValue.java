package amf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One AMF0 value. Each value writes itself with its type marker; read() decodes the next value of
 * a stream.
 */
public abstract class AmfValue {

    static final int NUMBER = 0x00;
    static final int BOOLEAN = 0x01;
    static final int STRING = 0x02;
    static final int OBJECT = 0x03;
    static final int NULL = 0x05;
    static final int UNDEFINED = 0x06;
    static final int ECMA_ARRAY = 0x08;
    static final int OBJECT_END = 0x09;
    static final int STRICT_ARRAY = 0x0A;
    static final int LONG_STRING = 0x0C;

    static final Charset UTF8 = Charset.forName("UTF-8");

    public abstract void write(OutputStream out) throws IOException;

    /**
     * Decodes one value. A type marker this decoder does not know gives an AmfErrorValue; the
     * length of such a value is unknown, so nothing after it can be read.
     */
    public static AmfValue read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int marker = data.readUnsignedByte();
        switch (marker) {
            case NUMBER:
                return new AmfNumber(data.readDouble());
            case BOOLEAN:
                return new AmfBoolean(data.readUnsignedByte() != 0);
            case STRING:
                return new AmfString(readUtf8(data, data.readUnsignedShort()));
            case LONG_STRING:
                return new AmfString(readUtf8(data, data.readInt()));
            case NULL:
            case UNDEFINED:
                return new AmfNull();
            case OBJECT: {
                AmfObject object = new AmfObject();
                readProperties(data, object);
                return object;
            }
            case ECMA_ARRAY: {
                AmfEcmaArray array = new AmfEcmaArray();
                // The count is only a hint; the properties end with the object end marker.
                data.readInt();
                readProperties(data, array);
                return array;
            }
            case STRICT_ARRAY: {
                AmfStrictArray array = new AmfStrictArray();
                long count = data.readInt() & 0xFFFFFFFFL;
                for (long i = 0; i < count; i++) {
                    AmfValue item = read(data);
                    array.getItems().add(item);
                    if (item instanceof AmfErrorValue) {
                        break;
                    }
                }
                return array;
            }
            default:
                return new AmfErrorValue(marker);
        }
    }

    private static void readProperties(DataInputStream data, AmfObject object) throws IOException {
        while (true) {
            String key = readUtf8(data, data.readUnsignedShort());
            if (key.isEmpty()) {
                // An empty key is followed by the object end marker.
                data.readUnsignedByte();
                return;
            }
            AmfValue value = read(data);
            object.setProperty(key, value);
            if (value instanceof AmfErrorValue) {
                return;
            }
        }
    }

    static String readUtf8(DataInputStream data, int length) throws IOException {
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return new String(bytes, UTF8);
    }

    /** Writes a property name or short string body: a 16-bit length, then the UTF-8 bytes. */
    static void writeUtf8(DataOutputStream data, String value) throws IOException {
        byte[] bytes = value.getBytes(UTF8);
        data.writeShort(bytes.length);
        data.write(bytes);
    }
}
