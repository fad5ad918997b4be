package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.TIMConversationType;

/**
 * One row of the conversation list. Rows sort most recent first; two rows are equal when they are with
 * the same peer in the same kind of conversation.
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;

    protected TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * In seconds; 0 when there is no message yet.
     */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract String getName();

    public abstract String getLastMessageSummary();

    /**
     * Opens the conversation.
     */
    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(Conversation another) {
        long mine = getLastMessageTime();
        long theirs = another.getLastMessageTime();
        return mine == theirs ? 0 : (mine > theirs ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation that = (Conversation) o;
        return type == that.type && (identify == null ? that.identify == null : identify.equals(that.identify));
    }

    @Override
    public int hashCode() {
        return 31 * (identify == null ? 0 : identify.hashCode()) + (type == null ? 0 : type.hashCode());
    }
}
