// Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation.viewfeatures):
// the conversation list as ConversationPresenter drives it.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView {
    void initView(List<TIMConversation> conversationList);

    /** A conversation's latest message; null only redraws. */
    void updateMessage(TIMMessage message);

    void updateFriendshipMessage();

    void removeConversation(String identify);

    void updateGroupInfo(TIMGroupCacheInfo info);

    void refresh();
}
