// Stand-in for the Tencent IM SDK (com.tencent.TIMMessageListener): told of messages the logged-in user
// receives.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to keep the messages from listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> messages);
}
