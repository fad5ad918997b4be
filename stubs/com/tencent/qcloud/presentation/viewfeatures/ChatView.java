// Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation.viewfeatures):
// the chat screen as ChatPresenter, the chat adapter and the input panel drive it.
package com.tencent.qcloud.presentation.viewfeatures;

import android.content.Context;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

public interface ChatView {
    /** A new message; null only redraws. */
    void showMessage(TIMMessage message);

    /** A page of older messages, newest first. */
    void showMessage(List<TIMMessage> messages);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    /** sendType 0 text, 1 gift, 3 VIP emotion. */
    void sendText(int sendType);

    /** The user is typing. */
    void sending();

    void showDraft(TIMMessageDraft draft);

    /** Sends the message at position again. */
    void resend(int position);

    /** The user tapped one of their own messages, at position. */
    void clickRightMsg(int position);

    void playGift(int position);

    void sendVip(String vipLevel);

    void sendGiftByWeb(Context context, String giftName, String giftSn);

    /** The user tapped a gift they were sent, at position. */
    void receiveGiftByWeb(int position);

    void cancelShield();

    void doPay();
}
