/*
 * Checked exception holding a byte count and an RTMP packet, read back through its two getters; it
 * sets no message or cause.
 */
package com.TelleVia.rtmp.io;

import packets.RtmpPacket;

public class WindowAckRequired extends Exception {

    private RtmpPacket rtmpPacket;
    private int bytesRead;

    public WindowAckRequired(int bytesRead, RtmpPacket rtmpPacket) {
        this.rtmpPacket = rtmpPacket;
        this.bytesRead = bytesRead;
    }

    public RtmpPacket getRtmpPacket() {
        return rtmpPacket;
    }

    public int getBytesRead() {
        return bytesRead;
    }
}
