package chat;

import java.io.IOException;
import java.util.List;

/**
 * A room's connection to the chat server: connect, a few requests, and the callbacks the server's
 * commands arrive through.
 */
public interface ChatConnection2 {

    void connect2(String url, int userId, String userName, int pid, String nonce, String token,
                  int groupId, String mobileAppId, String mobileModel, String flashver, String os) throws IOException;

    void requestStreamInfo(int uid);

    void requestChatMessages();

    void requestVideoStartAndStop(String roomId, String userId, String extra);

    void requestCreateStream(String roomId, String userId);

    ChatCallbacks getCallbacks();

    void shutdown2();

    interface ChatCallbacks {
        /** 1 when the server accepted connect, -1 when it refused. */
        void onConnectResult(int result);

        void onGetStreamInfo(String info);

        void onGetChatMessages(List<String> chatMessages);

        void onSendMsg(String info);

        void onForceClose();

        void onSocketExpetion();

        void onUserExist(int uid);

        void onParticipantJoined(int uid, String info);

        void onParticipantLeft(int uid, String info);

        void onLiveEnd();

        void onSetShowBox(int showBoxStatus);
    }
}
