// Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation.presenter): runs
// the conversation list: lists the logged-in user's conversations with their latest messages, passes on
// each message that arrives and each RefreshEvent, and deletes conversations.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself in the constructor both as a message listener and as a RefreshEvent observer,
 * and stop undoes both registrations. getConversation asks each listed conversation for its one
 * latest message.
 */
public class ConversationPresenter implements TIMMessageListener, Observer {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        TIMManager.getInstance().addMessageListener(this);
        RefreshEvent.getInstance().addObserver(this);
    }

    public void getConversation() {
        List<TIMConversation> list = TIMManager.getInstance().getConversationList();
        view.initView(list);
        for (TIMConversation conversation : list) {
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    if (!messages.isEmpty()) {
                        view.updateMessage(messages.get(0));
                    }
                }
            });
        }
    }

    public boolean delConversation(TIMConversationType type, String identify) {
        return TIMManager.getInstance().deleteConversation(type, identify);
    }

    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            view.updateMessage(message);
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        view.refresh();
    }
}
