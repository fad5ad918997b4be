/*
 * Reply to an obtain request: an int result flag and a message, both read-only.
 */
package com.welvidor.natives.ivp.chatroom.entity;

public class ObtainGoddnessMissionResponse {
    private int result;//0失败 1成功
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
