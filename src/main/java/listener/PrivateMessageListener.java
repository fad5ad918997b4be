/*
 * Signals that a new private message arrived, passing no message data.
 */
package listener;

/**
 * 私聊消息监听器接口
 */
public interface PrivateMessageListener {
    void onNewPrivateMessageReceived();
}
