package packets;

import chat.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * The plain (unencrypted) RTMP handshake: C0 and C1 out, S0 and S1 in, C2 out, S2 in. C0 and S0
 * are the version byte 3; C1, S1, C2 and S2 are 1536 bytes each: a 4-byte time, 4 bytes and
 * 1528 random bytes.
 */
public class Handshake {

    private static final int RTMP_VERSION = 3;
    private static final int PACKET_SIZE = 1536;

    private final long startMs = System.nanoTime() / 1000000L;
    private byte[] s1;

    private int uptime() {
        return (int) (System.nanoTime() / 1000000L - startMs);
    }

    public void writeC0(OutputStream out) throws IOException {
        out.write(RTMP_VERSION);
    }

    /** Time 0, four zero bytes, then random bytes. */
    public void writeC1(OutputStream out) throws IOException {
        byte[] c1 = new byte[PACKET_SIZE];
        byte[] random = new byte[PACKET_SIZE - 8];
        new Random().nextBytes(random);
        System.arraycopy(random, 0, c1, 8, random.length);
        out.write(c1);
    }

    public void readS0(InputStream in) throws IOException {
        int version = in.read();
        if (version < 0) {
            throw new IOException("Connection closed during handshake");
        }
    }

    public void readS1(InputStream in) throws IOException {
        s1 = new byte[PACKET_SIZE];
        StreamUtils.readFully(in, s1);
    }

    /**
     * Echoes S1: its time, the time S1 was read, and its random bytes. Flushed here, since a
     * server may wait for C2 before it sends S2.
     */
    public void writeC2(OutputStream out) throws IOException {
        byte[] c2 = s1.clone();
        int time = uptime();
        c2[4] = (byte) (time >>> 24);
        c2[5] = (byte) (time >>> 16);
        c2[6] = (byte) (time >>> 8);
        c2[7] = (byte) time;
        out.write(c2);
        out.flush();
    }

    public void readS2(InputStream in) throws IOException {
        StreamUtils.readFully(in, new byte[PACKET_SIZE]);
    }
}
