// Stand-in for the Tencent IM SDK (com.tencent.TIMConversation): one user's conversation with a peer, its
// messages kept in memory, oldest first. A message sent here is also delivered into the peer's
// conversation with the sender (see TIMManager).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private TIMMessageDraft draft;
    private long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    String getOwner() {
        return owner;
    }

    /** Sends as the conversation's user, who must be the logged-in one; answers on the main thread. */
    public void sendMessage(final TIMMessage message, final TIMValueCallBack<TIMMessage> callback) {
        TIMManager manager = TIMManager.getInstance();
        if (!owner.equals(manager.getLoginUser())) {
            message.setStatus(TIMMessageStatus.SendFail);
            manager.answerError(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (message.getElementCount() == 0) {
            message.setStatus(TIMMessageStatus.SendFail);
            manager.answerError(callback, TIMManager.ERR_INVALID_PARAMETERS, "empty message");
            return;
        }
        synchronized (this) {
            message.sent(this, owner);
            messages.add(message);
        }
        manager.deliver(this, message);
        manager.answer(callback, message);
    }

    /** Keeps a message delivered to this conversation's user. */
    synchronized void receive(TIMMessage message) {
        messages.add(message);
        unread++;
    }

    /**
     * Up to count messages older than lastMessage (the newest ones when it is null), newest first;
     * answers on the main thread.
     */
    public void getMessage(int count, TIMMessage lastMessage, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> page = new ArrayList<TIMMessage>();
        synchronized (this) {
            int end = messages.size();
            if (lastMessage != null) {
                end = 0;
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getMsgUniqueId() == lastMessage.getMsgUniqueId()) {
                        end = i;
                        break;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        TIMManager.getInstance().answer(callback, page);
    }

    synchronized boolean isEmpty() {
        return messages.isEmpty() && draft == null;
    }

    synchronized long getLastMessageTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp();
    }

    /** null clears the draft. */
    public synchronized void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public synchronized TIMMessageDraft getDraft() {
        return draft;
    }

    public synchronized boolean hasDraft() {
        return draft != null;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    public synchronized void setReadMessage() {
        unread = 0;
    }
}
