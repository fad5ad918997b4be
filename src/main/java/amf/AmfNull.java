package amf;

import java.io.IOException;
import java.io.OutputStream;

/** AMF0 null; an undefined value is read as null too. */
public class AmfNull extends AmfValue {

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(NULL);
    }

    @Override
    public String toString() {
        return "null";
    }
}
