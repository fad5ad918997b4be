/*
 * Carries one streamer's summary together with gift details: avatar, numeric id, gift count,
 * image, name and serial, live flag, level, nickname and room id. Every field has a plain get/set
 * pair with no checks. toString prints all ten fields in declaration order.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 上周主播TOP1
 */

public class LastWeekBean {

    private String avatar;
    /**
     * emceeId is an int here while FocusBean keeps emceeId as a String, so moving a value between
     * the two needs a conversion, and a non-numeric id cannot be stored here.
     */
    private int emceeId;
    /**
     * giftCount is a String, not a number, so summing or comparing counts requires parsing it
     * first. giftSn is a String as well.
     */
    private String giftCount;
    private String giftImg;
    private String giftName;
    private String giftSn;
    /**
     * isLive and level are bare ints with no range check, and both read 0 when unset.
     */
    private int isLive;
    private int level;
    private String nickname;
    private String roomId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getEmceeId() {
        return emceeId;
    }

    public void setEmceeId(int emceeId) {
        this.emceeId = emceeId;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * String fields are quoted and int fields left bare, for example emceeId=7, giftCount='12'. A
     * null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "LastWeekBean{" +
                "avatar='" + avatar + '\'' +
                ", emceeId=" + emceeId +
                ", giftCount='" + giftCount + '\'' +
                ", giftImg='" + giftImg + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", isLive=" + isLive +
                ", level=" + level +
                ", nickname='" + nickname + '\'' +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
