/*
 * Checks three things the live room's chat path rests on. AMF0 values must encode byte for byte
 * and decode back. A span builder must underline a chat piece. A long invoke command must be cut
 * into 128-byte chunks that RtmpReader puts back together. The chunk test writes to a byte array
 * and feeds those bytes to a reader that has its own stream table. It gathers the packets through
 * the Collector callback and polls until the reader calls handleSocketError.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amf.AmfEcmaArray;
import amf.AmfErrorValue;
import amf.AmfNull;
import amf.AmfNumber;
import amf.AmfObject;
import amf.AmfStrictArray;
import amf.AmfString;
import amf.AmfValue;

import com.TelleVia.rtmp.io.RtmpClient;
import com.TelleVia.rtmp.io.RtmpReader;
import com.TelleVia.rtmp.io.RtmpStreamTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import packets.InvokePacket;
import packets.RtmpPacket;

/**
 * The rules the live room's chat connection rests on: AMF0 values as the spec lays them out, RTMP
 * chunking and its reassembly by the app's reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveRoomRulesTest {
    @Test
    public void amfValuesAreWrittenAsTheSpecLaysThemOutAndReadBack() throws Exception {
        // A string is marker 0x02, then a big-endian 16-bit byte count (here 2), then the
        // characters, one byte each here.
        assertArrayEquals(bytes(0x02, 0x00, 0x02, 'h', 'i'), encode(new AmfString("hi")));
        // A number is marker 0x00 and an 8-byte big-endian IEEE 754 double; 1.0 is 3FF0 followed
        // by six zero bytes.
        assertArrayEquals(bytes(0x00, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0), encode(new AmfNumber(1)));
        assertArrayEquals(bytes(0x05), encode(new AmfNull()));
        AmfObject object = new AmfObject();
        object.setProperty("a", "b");
        // An object is marker 0x03, then each property as a 16-bit-length name with no marker and
        // a marked value ("b" comes out as a string, 0x02), closed by an empty name (00 00) and
        // the end marker 0x09.
        assertArrayEquals(bytes(0x03, 0x00, 0x01, 'a', 0x02, 0x00, 0x01, 'b', 0x00, 0x00, 0x09), encode(object));
        AmfEcmaArray array = new AmfEcmaArray();
        array.setProperty("0", "x");
        // An ECMA array is marker 0x08 and a 4-byte entry count, here 1, then the same name/value
        // pairs and ending as an object.
        assertArrayEquals(bytes(0x08, 0, 0, 0, 1, 0x00, 0x01, '0', 0x02, 0x00, 0x01, 'x', 0x00, 0x00, 0x09), encode(array));

        // A nested object, a strict array, a long string and undefined (read as null) come back.
        AmfObject nested = new AmfObject();
        AmfStrictArray items = new AmfStrictArray();
        items.getItems().add(new AmfNumber(42));
        nested.setProperty("items", items);
        // 70000 characters is past the 65535 a 16-bit length can hold, so the round trip passes
        // only if writer and reader handle a longer length form.
        char[] longText = new char[70000];
        Arrays.fill(longText, 'z');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nested.write(out);
        new AmfString(new String(longText)).write(out);
        // 0x06 is the undefined marker, written by hand; the last read below expects it back as
        // AmfNull.
        out.write(0x06);
        // The three values share one stream, so each read must consume exactly its own bytes or
        // the next one starts mid-value.
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        AmfObject read = (AmfObject) AmfValue.read(in);
        assertEquals(42, ((AmfNumber) ((AmfStrictArray) read.getProperty("items")).getItems().get(0)).getValue(), 0);
        assertEquals(70000, ((AmfString) AmfValue.read(in)).getValue().length());
        assertTrue(AmfValue.read(in) instanceof AmfNull);

        // An unknown marker ends what can be read.
        assertTrue(AmfValue.read(new ByteArrayInputStream(bytes(0x11))) instanceof AmfErrorValue);
    }

    @Test
    public void aChatPieceSetToUnderlineIsUnderlined() {
        android.text.Spanned text = new com.welvidor.natives.ivp.common.util.SpanUtils(
                org.robolectric.RuntimeEnvironment.getApplication()).appendText("name").setUnderline().getSpannedText();
        // The count covers the whole text, so both a missing and a doubled underline span fail.
        assertEquals(1, text.getSpans(0, text.length(), android.text.style.UnderlineSpan.class).length);
    }

    @Test
    public void longCommandsAreChunkedAndTheReaderPutsThemTogether() throws Exception {
        RtmpStreamTable table = new RtmpStreamTable();
        InvokePacket invoke = new InvokePacket("sendMsg", 0, table.getChunkStream(3));
        invoke.addData(new AmfNull());
        char[] text = new char[300];
        Arrays.fill(text, 'm');
        // 300 characters push the message body past the 128-byte default chunk size, so it must be
        // split.
        invoke.addString(new String(text));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // The same packet is written twice, back to back, so the reader must finish one message on
        // stream 3 before starting the next.
        invoke.writeTo(wire, RtmpStreamTable.DEFAULT_CHUNK_SIZE);
        invoke.writeTo(wire, RtmpStreamTable.DEFAULT_CHUNK_SIZE);
        byte[] bytes = wire.toByteArray();
        // A 12-byte full header, then a one-byte continuation header (format 3, stream 3) every 128 bytes.
        int length = 1 + 2 + 7 + 9 + 1 + 3 + 300;
        // 0x03 is format 0 (top two bits 00) on chunk stream 3, the form that carries the full
        // header.
        assertEquals(0x03, bytes[0]);
        assertEquals((byte) 0xC3, bytes[12 + 128]);
        // The second continuation sits another 128 payload bytes, plus the first one-byte header,
        // further on.
        assertEquals((byte) 0xC3, bytes[12 + 128 + 1 + 128]);
        assertEquals(2 * (12 + length + 2), bytes.length);

        Collector collector = new Collector();
        // The reader gets a fresh stream table, so it knows the stream only from the bytes it
        // reads.
        new RtmpReader(new RtmpStreamTable(), new ByteArrayInputStream(bytes), collector).start();
        // The test waits for handleSocketError, which marks the end of input for the collector.
        collector.awaitEnd();
        assertEquals(2, collector.packets.size());
        for (RtmpPacket packet : collector.packets) {
            InvokePacket read = (InvokePacket) packet;
            assertEquals("sendMsg", read.getCommandName());
            assertEquals(new String(text), ((AmfString) read.getArguments().get(1)).getValue());
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), then asserts once more so a
     * condition that never holds fails the test.
     */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static byte[] encode(AmfValue value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.write(out);
        return out.toByteArray();
    }

    /**
     * Each int is cast down to a byte, so literals above 127 such as 0xF0, and chars such as 'h',
     * can be listed directly.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Collects what the reader hands over, until the stream ends. */
    static class Collector implements RtmpClient {
        /**
         * Filled from the reader's callbacks and read by the test thread; the copy-on-write list
         * and the volatile flag let the test see those writes.
         */
        final List<RtmpPacket> packets = new CopyOnWriteArrayList<>();
        volatile boolean ended;

        @Override
        public void notifyWindowAckRequired2(int bytesRead) {
        }

        @Override
        public void handleSocketError(int type) {
            ended = true;
        }

        @Override
        public void enqueuePacket(RtmpPacket rtmpPacket) {
            packets.add(rtmpPacket);
        }

        void awaitEnd() throws Exception {
            await(() -> ended);
        }
    }
}
