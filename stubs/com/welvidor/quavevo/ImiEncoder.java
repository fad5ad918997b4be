// Stand-in for the native camera encoder com.welvidor.quavevo.ImiEncoder (its library is not in the tree).
// It keeps the encoder's settings and state and reports the stream's state to the listener; it takes the
// camera's video frames and the microphone's audio and drops them: nothing is encoded or published.
package com.welvidor.quavevo;

import chat.ChatService;

public class ImiEncoder {
    private ChatService.ChatCallback listener;
    private String url;
    private boolean frontCamera;
    private boolean running;
    private boolean paused;
    private boolean encoding = true;
    private int previewWidth;
    private int previewHeight;
    private int encodeWidth;
    private int encodeHeight;
    private int bitrate;

    public void setListener(ChatService.ChatCallback listener) {
        this.listener = listener;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    /** Starts a stream to an rtmp:// url; false for any other url or when a stream is already running. */
    public synchronized boolean start(String url) {
        if (running || url == null || !url.startsWith("rtmp://")) {
            return false;
        }
        this.url = url;
        running = true;
        paused = false;
        if (listener != null) {
            listener.onChatServiceConnecting(url);
            listener.onConnectResult(url);
            listener.onRtmpStarted(url);
        }
        return true;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (listener != null) {
            listener.onRtmpStopped(url);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** The size of the camera frames the encoder takes. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The size of the video it sends. */
    public void setEncodeSize(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        if (listener != null && running) {
            listener.onDynamicBitrate(bitrate);
        }
    }

    public synchronized void startEncoding() {
        encoding = true;
    }

    public synchronized void stopEncoding() {
        encoding = false;
    }

    /** Starts over with the next frame, as after a camera switch; the stand-in buffers no frame to drop. */
    public synchronized void reset() {
    }

    /** The width of the camera frames encodeVideo takes: the preview width, else the encode width. */
    public int getWidth() {
        return previewWidth > 0 ? previewWidth : encodeWidth;
    }

    public int getHeight() {
        return previewHeight > 0 ? previewHeight : encodeHeight;
    }

    /** One NV21 camera frame of getWidth() x getHeight(); dropped. */
    public void encodeVideo(byte[] frame) {
    }

    /** size bytes of 16-bit PCM from the microphone; dropped. */
    public void encodeAudio(byte[] buffer, int size) {
    }
}
