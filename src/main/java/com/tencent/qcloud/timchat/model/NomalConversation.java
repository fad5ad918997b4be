package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.tencent.TIMConversation;
import com.tencent.qcloud.timchat.ui.ChatFragmentDialog;

/**
 * A conversation with one user (or the system), with its latest message once one is set.
 */
public class NomalConversation extends Conversation {

    private final Context context;

    private final TIMConversation conversation;

    private Message lastMessage;

    public NomalConversation(Context context, TIMConversation conversation) {
        this.context = context;
        this.conversation = conversation;
        this.identify = conversation.getPeer();
        this.type = conversation.getType();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        conversation.setReadMessage();
    }

    /**
     * The friend's name, else the peer's identifier.
     */
    @Override
    public String getName() {
        FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
        return profile == null ? identify : profile.getName();
    }

    /**
     * The draft's text when there is one, else the latest message's summary.
     */
    @Override
    public String getLastMessageSummary() {
        if (conversation.hasDraft()) {
            return TextMessage.getString(conversation.getDraft().getElems(), context);
        }
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    /**
     * Opens the chat with the peer over the current screen; a context that is no FragmentActivity opens
     * nothing.
     */
    @Override
    public void navToDetail(Context context) {
        if (context instanceof FragmentActivity) {
            ChatFragmentDialog dialog = ChatFragmentDialog.newInstance(identify, type);
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "chatFragmentDialog");
        }
    }
}
