package com.tencent.qcloud.timchat.model;

import com.tencent.TIMMessage;

/**
 * One message as the chat list shows it: the IM message, whether a time header goes above it, and a note
 * shown under it (why a send failed).
 */
public abstract class Message {

    /**
     * Messages further apart than this, in seconds, are separated by a time header.
     */
    private static final long TIME_GAP = 300;

    protected TIMMessage message;

    private boolean hasTime;

    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * A time header is shown above the first message, and above one sent more than five minutes after
     * the message before it.
     */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        return message.getSender();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * One line for the conversation list.
     */
    public abstract String getSummary();
}
