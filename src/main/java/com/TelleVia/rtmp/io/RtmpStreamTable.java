package com.TelleVia.rtmp.io;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one RTMP session shared by the reader, the writer and the client: the chunk streams by
 * id, the acknowledgement window, the incoming chunk size, and the names of the commands sent,
 * by transaction id, so replies can be matched to them.
 */
public class RtmpStreamTable {

    /** Chunk size both sides use until a Set Chunk Size message changes it. */
    public static final int DEFAULT_CHUNK_SIZE = 128;
    /** Window size announced on Set Peer Bandwidth before the server sent its own. */
    private static final int DEFAULT_WINDOW_SIZE = 2500000;

    private final Map<Integer, RtmpChunkStream> chunkStreams = new HashMap<>();
    private final Map<Integer, String> invokedMethods = new ConcurrentHashMap<>();
    private volatile int acknowledgementWindowSize = DEFAULT_WINDOW_SIZE;
    private volatile int rxChunkSize = DEFAULT_CHUNK_SIZE;

    /** The chunk stream with this id, created on first use. */
    public synchronized RtmpChunkStream getChunkStream(int chunkStreamId) {
        RtmpChunkStream chunkStream = chunkStreams.get(chunkStreamId);
        if (chunkStream == null) {
            chunkStream = new RtmpChunkStream();
            chunkStreams.put(chunkStreamId, chunkStream);
        }
        return chunkStream;
    }

    public void addInvokedMethod(int transactionId, String method) {
        invokedMethods.put(transactionId, method);
    }

    /** The name of the command sent with this transaction id, or null. */
    public String getInvokedMethod(int transactionId) {
        return invokedMethods.get(transactionId);
    }

    public int getAcknowledgementWindowSize() {
        return acknowledgementWindowSize;
    }

    public void setAcknowledgementWindowSize(int acknowledgementWindowSize) {
        this.acknowledgementWindowSize = acknowledgementWindowSize;
    }

    public int getRxChunkSize() {
        return rxChunkSize;
    }

    public void setRxChunkSize(int rxChunkSize) {
        this.rxChunkSize = rxChunkSize;
    }
}
