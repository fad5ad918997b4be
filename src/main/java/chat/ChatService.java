package chat;

/**
 * The stream publishing service behind the camera encoder; ChatCallback reports its connection to the
 * RTMP server and the state of the published stream.
 */
public interface ChatService {

    interface ChatCallback {
        void onChatServiceConnecting(String url);

        void onConnectResult(String url);

        void onDisconnect(String url);

        void onRtmpStarted(String url);

        void onRtmpStopped(String url);

        void onRtmpDisconnected(String url);

        void onDynamicBitrate(double bitrate);
    }
}
