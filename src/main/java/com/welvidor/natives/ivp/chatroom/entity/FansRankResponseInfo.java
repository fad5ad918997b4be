/*
 * Holds one ranked user's display data and score. Only rankIndex and type have setters, so this
 * class's own methods never assign the other fields; they keep their defaults unless filled in by
 * other means.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.io.Serializable;

/**
 * 贵宾榜（小时/天/周/月）中的一个用户。HonorResponseInfo parcels the rank lists with writeList, so
 * this class stays Serializable.
 */
public class FansRankResponseInfo implements Serializable {
    /**
     * Reference fields default to null, so any of these getters can return null when nothing
     * filled them in.
     */
    private String userId;
    private String avatar;
    private String nickName;
    private int level;
    private int vip;
    private long score;
    private int rankIndex;//在所属榜单中的名次，0为榜首
    private int type;//所属榜单：0小时 1当天 2本周 3本月

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLevel() {
        return level;
    }

    public int getVip() {
        return vip;
    }

    public long getScore() {
        return score;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check is made: any int is stored, including values outside the four list codes.
     */
    public void setType(int type) {
        this.type = type;
    }
}
