/*
 * Describes one received-gift entry: when it was added, the gift's name, count, giftSn and point
 * value, and the sender's nickname, user id and two levels. Every field is a String, including
 * counts and levels, so callers parse the numbers themselves. That parsing has to handle null or
 * non-numeric text.
 */
package com.welvidor.natives.ivp.common.bean;

public class ReceivedGiftsBean {

    private String addTime;
    /**
     * giftAcceptIntegral and giftNum are kept as text. Integer.parseInt on either throws
     * NumberFormatException if the value is null or not a number, such as "12a".
     */
    private String giftAcceptIntegral;
    private String giftName;
    private String giftNum;
    private String giftSn;
    private String nickname;
    /**
     * richLevel and vipLevel are strings here, while RoomUserInfo stores richLevel as an int, so
     * moving a value between the two needs a conversion.
     */
    private String richLevel;
    private String userId;
    private String vipLevel;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getGiftAcceptIntegral() {
        return giftAcceptIntegral;
    }

    public void setGiftAcceptIntegral(String giftAcceptIntegral) {
        this.giftAcceptIntegral = giftAcceptIntegral;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(String richLevel) {
        this.richLevel = richLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Each value is wrapped in single quotes. A null field prints as 'null', which looks the same
     * as the literal text null.
     */
    @Override
    public String toString() {
        return "ReceivedGiftsBean{" +
                "addTime='" + addTime + '\'' +
                ", giftAcceptIntegral='" + giftAcceptIntegral + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftNum='" + giftNum + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", nickname='" + nickname + '\'' +
                ", richLevel='" + richLevel + '\'' +
                ", userId='" + userId + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                '}';
    }
}
