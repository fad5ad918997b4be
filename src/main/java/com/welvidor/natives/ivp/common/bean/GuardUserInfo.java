/*
 * One guard of a room: who they are, how they look, their guard type and a live flag.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 房间守护列表中的一个用户。
 */
public class GuardUserInfo {
    private int uid;
    private String nickname;
    private String avatar;
    private int type;//守护类型
    /**
     * Unlike the other fields it has a getter only, and it is kept as an int rather than a
     * boolean.
     */
    private int isLive;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsLive() {
        return isLive;
    }
}
