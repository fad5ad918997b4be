/*
 * Describes one followed-streamer entry: ids, cover image, live and recommend flags, media
 * address, nickname, room id and room type. Every field has a plain get/set pair with no checks.
 * toString prints the fields in declaration order.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 关注单个主播信息
 */

public class FocusBean {
    /**
     * The ids are Strings, while isLive, isRecommend and roomType are int codes with no range
     * check. An int code that is never set reads as 0, which cannot be told apart from an explicit
     * 0.
     */
    private String emceeId;  //主播ID
    private String imageUrl; //封面
    private int isLive;  //是否直播
    private int isRecommend; //主播是否推荐
    private String mediaUrl; //直播媒体地址
    private String nickName;//主播昵称
    private String roomId;//房间ID
    private int roomType;// 直播类型


    public String getEmceeId() {
        return emceeId;
    }

    public void setEmceeId(String emceeId) {
        this.emceeId = emceeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * String fields are wrapped in single quotes and int fields left bare, for example
     * emceeId='42', isLive=1. A null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "FocusBean{" +
                "emceeId='" + emceeId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isLive=" + isLive +
                ", isRecommend=" + isRecommend +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomType=" + roomType +
                '}';
    }
}
