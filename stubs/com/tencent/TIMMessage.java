// Stand-in for the Tencent IM SDK (com.tencent.TIMMessage): a message of a conversation, kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong nextUniqueId = new AtomicLong(1);

    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private long uniqueId = nextUniqueId.getAndIncrement();
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private TIMConversation conversation;
    private String sender = "";
    private boolean self = true;
    private long timestamp = System.currentTimeMillis() / 1000;

    /** Returns 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** The conversation the message belongs to; null until it is sent or received. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    /** True for a message the logged-in user sent. */
    public boolean isSelf() {
        return self;
    }

    /** In seconds. */
    public long timestamp() {
        return timestamp;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    /** Marks the message as sent by sender in conversation, now. */
    void sent(TIMConversation conversation, String sender) {
        this.conversation = conversation;
        this.sender = sender;
        this.self = true;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.status = TIMMessageStatus.SendSucc;
    }

    /** The receiver's copy of this sent message, in the receiver's conversation. */
    TIMMessage receivedCopy(TIMConversation receiverConversation) {
        TIMMessage copy = new TIMMessage();
        for (TIMElem elem : elements) {
            copy.elements.add(elem.copy());
        }
        copy.uniqueId = uniqueId;
        copy.status = TIMMessageStatus.SendSucc;
        copy.conversation = receiverConversation;
        copy.sender = sender;
        copy.self = false;
        copy.timestamp = timestamp;
        return copy;
    }
}
