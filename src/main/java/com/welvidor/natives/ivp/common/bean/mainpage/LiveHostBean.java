/*
 * Serializable description of one live-streamer card: identity (uid, roomId, nickName), images,
 * city, live state, level, viewer count, room type, tag, title, start time and a recommend flag.
 * Every field has a plain get/set pair with no validation, and setters store exactly what they are
 * given. toString lists all sixteen fields in declaration order, which helps when checking a whole
 * card in logs.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

/**
 * Description: IVP 直播主播信息（直播Fragment）
 */

public class LiveHostBean implements Serializable {
    /**
     * The two codes are 1 and 9, not adjacent. Nothing in this class compares either one with a
     * field, so which field they apply to is decided by callers.
     */
    public static final int HOST_WEB = 1;//网页主播,即网页端开播的主播
    public static final int HOST_PHONE = 9; // 国际版手机端主播

    /**
     * authentication, isLive, level, roomPeople, roomType and isDGRecommend are ints that read 0
     * when unset. An unset value cannot be told apart from an explicit 0.
     */
    private int authentication;
    private String city;
    private String imgUrl;
    private int isLive;
    private int level;
    private String mediaUrl;
    /**
     * Held separately from imgUrl; each image field is set on its own, and neither falls back to
     * the other.
     */
    private String mobileLiveAvatar;//手机横版灰度头像
    private String nickName;
    private String roomId;
    private int roomPeople;
    private int roomType;
    private String tag;//标签 成功、宠粉、才艺、铁粉
    private String title;
    private String uid;
    /**
     * Kept as a String with no parsing here, so any time arithmetic or comparison requires parsing
     * it first.
     */
    private String startTime; // 开播时间
    private int isDGRecommend; //是否是官方主播 (首页 推荐 标识)

    public int getAuthentication() {
        return authentication;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMobileLiveAvatar() {
        return mobileLiveAvatar;
    }

    public void setMobileLiveAvatar(String mobileLiveAvatar) {
        this.mobileLiveAvatar = mobileLiveAvatar;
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

    public int getRoomPeople() {
        return roomPeople;
    }

    public void setRoomPeople(int roomPeople) {
        this.roomPeople = roomPeople;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getIsDGRecommend() {
        return isDGRecommend;
    }

    public void setIsDGRecommend(int isDGRecommend) {
        this.isDGRecommend = isDGRecommend;
    }

    /**
     * Unlike the other int fields, isDGRecommend is wrapped in single quotes in the output:
     * isDGRecommend='1' appears next to a bare roomType=9. String fields that are null print as
     * 'null'.
     */
    @Override
    public String toString() {
        return "LiveHostBean{" +
                "authentication=" + authentication +
                ", city='" + city + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isLive=" + isLive +
                ", level=" + level +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mobileLiveAvatar='" + mobileLiveAvatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomPeople=" + roomPeople +
                ", roomType=" + roomType +
                ", tag='" + tag + '\'' +
                ", title='" + title + '\'' +
                ", uid='" + uid + '\'' +
                ", startTime='" + startTime + '\'' +
                ", isDGRecommend='" + isDGRecommend + '\'' +
                '}';
    }
}
