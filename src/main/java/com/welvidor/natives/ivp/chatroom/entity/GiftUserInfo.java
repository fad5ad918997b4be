/*
 * A gift recipient with an id, two names and an authentication flag. Every field is a primitive or
 * a String, so it serializes along with the SendGiftInfo list that holds it.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.io.Serializable;

/**
 * 送礼对象。SendGiftInfo is Serializable and holds a list of these.
 */
public class GiftUserInfo implements Serializable {
    private int userId;
    private String userName;//显示用（已截短）的名字
    /**
     * nickName has a setter but no getter, so nothing can read it back through this class.
     */
    private String nickName;
    private boolean authenticated;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
