/*
 * One read-only entry of a day, week, last-week or month board, holding the user, the live state,
 * the room and the gift sent.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

/**
 * 排行榜（日/周/上周/月）中的一项。RankTabPageResponse is Serializable, so this class is too.
 */
public class RankTabBean implements Serializable {
    /**
     * Serialization needs every field to be serializable; all fields are primitives or Strings, so
     * a new field of any other type must be Serializable too.
     */
    private int userId;
    private String nickname;
    private String imgUrl;
    private int level;
    private int richLevel;
    /**
     * An int flag here, whereas HostInfo keeps its live flag as a String.
     */
    private int isLive;
    private String roomId;
    private String giftName;
    /**
     * Parse before any numeric comparison: as strings, "1500" sorts before "200".
     */
    private String giftSn;//字符串，如 "1500"
    private int giftNum;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public int getGiftNum() {
        return giftNum;
    }
}
