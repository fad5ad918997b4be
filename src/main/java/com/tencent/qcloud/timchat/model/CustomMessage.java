package com.tencent.qcloud.timchat.model;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A message with app-defined data: {"action":"typing"} says the peer is typing; anything else is of no
 * use to this app. Neither is shown in the lists.
 */
public class CustomMessage extends Message {

    public enum Type {
        TYPING, INVALID
    }

    private Type type = Type.INVALID;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        if (message.getElementCount() > 0 && message.getElement(0).getType() == TIMElemType.Custom) {
            byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
            try {
                JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
                if ("typing".equals(json.optString("action"))) {
                    type = Type.TYPING;
                }
            } catch (JSONException e) {
                type = Type.INVALID;
            }
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    public String getSummary() {
        return "";
    }
}
