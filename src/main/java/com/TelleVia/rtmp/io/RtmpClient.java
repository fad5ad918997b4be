package com.TelleVia.rtmp.io;

import packets.RtmpPacket;

/**
 * What the reader thread reports to the client it reads for.
 */
public interface RtmpClient {

    /** handleSocketError type: reading from the socket failed or the server closed it. */
    int SOCKET_READ_ERROR = 1;

    /** The bytes received since the last acknowledgement reached the window size. */
    void notifyWindowAckRequired2(int bytesRead);

    void handleSocketError(int type);

    /** A complete message arrived. */
    void enqueuePacket(RtmpPacket rtmpPacket);
}
