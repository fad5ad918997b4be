package amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * AMF0 associative array: properties like an object, preceded by their count.
 */
public class AmfEcmaArray extends AmfObject {

    @Override
    public void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(ECMA_ARRAY);
        data.writeInt(properties.size());
        data.flush();
        writeProperties(out);
    }
}
