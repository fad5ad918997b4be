/*
 * Reply about a red envelope: a result code and the gold beans won.
 */
package com.welvidor.natives.ivp.chatroom.entity;

public class RedEnvelopeStateResponse {
    private int result;
    private int goldNum;//抢到的金豆数

    public int getResult() {
        return result;
    }

    public int getGoldNum() {
        return goldNum;
    }
}
