/*
 * One followed user as a mutable bean: every field has a getter and a setter, so it can be built
 * or changed one field at a time.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 关注列表中的一个用户。
 */
public class FollowInfo {
    /**
     * An int here, while HostInfo keeps its uid as a String.
     */
    private int uid;
    private String nickName;
    private String imageUrl;
    /**
     * An int flag, not a boolean, so readers must compare it with a number.
     */
    private int isAuthentication;
    /**
     * Settable, so the follow state can be changed on this object without building a new one.
     */
    private int isFollowed;
    private int level;
    private int richLevel;
    /**
     * Like every int field here, it reads 0 when never set.
     */
    private int vip;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsAuthentication() {
        return isAuthentication;
    }

    public void setIsAuthentication(int isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
