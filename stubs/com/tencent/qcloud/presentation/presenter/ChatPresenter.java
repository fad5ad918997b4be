// Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation.presenter): runs
// one chat screen over a TIMConversation: loads its history a page at a time, sends, shows what arrives,
// keeps the draft and marks messages read.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.util.List;

public class ChatPresenter implements TIMMessageListener {
    private static final int PAGE_SIZE = 20;

    private final ChatView view;
    private final TIMConversation conversation;
    private boolean loading;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Starts listening for messages, shows the draft and loads the latest page. */
    public void start() {
        TIMManager.getInstance().addMessageListener(this);
        TIMMessageDraft draft = conversation.getDraft();
        if (draft != null) {
            view.showDraft(draft);
        }
        getMessage(null);
    }

    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    /** Loads the page before lastMessage (the latest page when null); one load at a time. */
    public void getMessage(TIMMessage lastMessage) {
        if (loading) {
            return;
        }
        loading = true;
        conversation.getMessage(PAGE_SIZE, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                loading = false;
                view.showMessage(messages);
            }
        });
    }

    /** A failed message is shown first, so the view can mark it. */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.showMessage(message);
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                view.onSendMessageSuccess(sent);
            }
        });
    }

    /** Keeps the message's elements as the conversation's draft; null clears it. */
    public void saveDraft(TIMMessage message) {
        if (message == null) {
            conversation.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            draft.addElem(elem);
        }
        conversation.setDraft(draft);
    }

    public void readMessages() {
        conversation.setReadMessage();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            TIMConversation from = message.getConversation();
            if (from != null && from.getType() == conversation.getType()
                    && from.getPeer().equals(conversation.getPeer())) {
                view.showMessage(message);
                conversation.setReadMessage();
            }
        }
        return false;
    }
}
