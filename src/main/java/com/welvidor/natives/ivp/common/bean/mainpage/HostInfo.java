/*
 * A host from search results as a mutable bean, filled one field at a time through its setters. It
 * keeps uid and isLive as strings and offers one derived check, isTagRuili, which compares tag
 * with a fixed constant.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 搜索结果中的一个主播，由 IvpSearchActivity 逐字段解析。
 */
public class HostInfo {
    /**
     * Compared with tag by exact equality, so extra spaces or any other text in tag make
     * isTagRuili false.
     */
    private static final String TAG_RUILI = "瑞丽";

    /**
     * Must hold the decimal digits of an int, since the value is parsed back to an int later.
     */
    private String uid;//来自 int，onHostClicked 再解析回去
    private String zNickName;
    private String imgUrl;
    private int level;
    private String roomId;
    private int roomType;
    /**
     * A String, so compare it with equals; == on strings compares object identity, not text.
     */
    private String isLive;//"1" 表示直播中
    private int roomPeople;
    private String city;
    private String tag;
    private String mediaUrl;
    private String title;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getzNickName() {
        return zNickName;
    }

    public void setzNickName(String zNickName) {
        this.zNickName = zNickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public int getRoomPeople() {
        return roomPeople;
    }

    public void setRoomPeople(int roomPeople) {
        this.roomPeople = roomPeople;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 标签为“瑞丽”的主播显示瑞丽角标。
     */
    public boolean isTagRuili() {
        // Calling equals on the constant avoids a NullPointerException, because a null tag simply
        // gives false.
        return TAG_RUILI.equals(tag);
    }
}
