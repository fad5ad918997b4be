package com.TelleVia.rtmp.io;

import com.welvidor.natives.ivp.common.util.Logger2;

import packets.InvokePacket;
import packets.RtmpPacket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writer thread: sends queued packets in order, in chunks of the default chunk size.
 */
public class RtmpWriter extends Thread {

    private final RtmpStreamTable streamTable;
    private final OutputStream out;
    private final BlockingQueue<RtmpPacket> queue = new LinkedBlockingQueue<>();
    private volatile boolean active = true;

    public RtmpWriter(RtmpStreamTable streamTable, OutputStream out) {
        super("RtmpWriter");
        this.streamTable = streamTable;
        this.out = out;
    }

    /**
     * Queues a packet. A command's name is recorded under its transaction id right away, so the
     * reply can be matched even if it comes back quickly. Packets sent after shutdown are dropped.
     */
    public void send(RtmpPacket packet) {
        if (!active) {
            Logger2.warn("RtmpWriter: dropping packet sent after shutdown: " + packet);
            return;
        }
        if (packet instanceof InvokePacket) {
            InvokePacket invoke = (InvokePacket) packet;
            streamTable.addInvokedMethod(invoke.getTransactionId(), invoke.getCommandName());
        }
        queue.add(packet);
    }

    @Override
    public void run() {
        while (active) {
            try {
                RtmpPacket packet = queue.take();
                packet.writeTo(out, RtmpStreamTable.DEFAULT_CHUNK_SIZE);
                out.flush();
            } catch (InterruptedException e) {
                // shutdown() interrupts a waiting writer
            } catch (IOException e) {
                // The reader sees the broken socket too and reports it to the client.
                if (active) {
                    Logger2.error("RtmpWriter: write failed: " + e);
                }
                active = false;
            }
        }
        queue.clear();
    }

    public void shutdown() {
        active = false;
        interrupt();
    }
}
