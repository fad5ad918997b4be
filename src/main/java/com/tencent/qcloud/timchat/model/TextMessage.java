package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.List;

/**
 * A text message. Its text starts with a prefix that says what it carries: CHAT a chat line (or a VIP
 * emotion), GIFT a gift as "sn|name|usn", SYS a notice the app adds to the list itself. Text without a
 * prefix is taken as a chat line.
 */
public class TextMessage extends Message {

    public static final String CHAT = "chat:";
    public static final String GIFT = "gift:";
    public static final String SYS = "sys:";

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * The text of all the message's text elements, prefix included.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }

    public boolean isGift() {
        return getText().startsWith(GIFT);
    }

    public boolean isSys() {
        return getText().startsWith(SYS);
    }

    /**
     * The text without its prefix.
     */
    public String getContent() {
        String text = getText();
        if (text.startsWith(CHAT)) {
            return text.substring(CHAT.length());
        } else if (text.startsWith(GIFT)) {
            return text.substring(GIFT.length());
        } else if (text.startsWith(SYS)) {
            return text.substring(SYS.length());
        }
        return text;
    }

    /**
     * Field index of a gift's "sn|name|usn", or "" for a message that is no gift.
     */
    private String getGiftField(int index) {
        if (!isGift()) {
            return "";
        }
        String[] fields = getContent().split("\\|", -1);
        return index < fields.length ? fields[index] : "";
    }

    public String getGiftSn() {
        return getGiftField(0);
    }

    public String getGiftName() {
        return getGiftField(1);
    }

    public String getUsn() {
        return getGiftField(2);
    }

    @Override
    public String getSummary() {
        if (isGift()) {
            return "[" + getGiftName() + "]";
        }
        return getContent();
    }

    /**
     * The text of the text elements, as a draft keeps them.
     */
    public static String getString(List<TIMElem> elems, Context context) {
        StringBuilder sb = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }
}
