package com.tencent.qcloud.timchat.model;

import com.tencent.TIMMessage;

/**
 * Wraps an IM message by its first element: text as TextMessage, custom data as CustomMessage; other
 * messages (and empty ones) give null.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        switch (message.getElement(0).getType()) {
            case Text:
                return new TextMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
