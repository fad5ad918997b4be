/*
 * Handles Android Message objects and reports a count, whose meaning the implementation defines.
 */
package app.gift.callback;

import android.os.Message;

/**
 * 处理消息
 */
public interface MessageHandler {
    int getCount();

    // 处理消息
    void handleMessage(Message message);
}
