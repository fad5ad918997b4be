package chat;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads until the buffer is full. Throws EOFException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                throw new EOFException("Stream ended after " + offset + " of " + buffer.length + " bytes");
            }
            offset += count;
        }
    }
}
