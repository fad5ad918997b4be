/*
 * Gson fills it from JSON. Five fields read keys named unlike the field, for example JSON userId
 * lands in id, while level, richLevel and seal use their own names. Every field has a plain
 * get/set pair.
 */
package com.welvidor.natives.ivp.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the room user-info request (2185) returns it. The explicit names map the JSON keys
 * that AudiencePanel reads by hand onto the fields.
 */
public class RoomMemberInfo {
    /**
     * The annotation, not the field name, decides the JSON key. Changing it loses the mapping and
     * id stays 0.
     */
    @SerializedName("userId")
    private int id;
    @SerializedName("nickName")
    private String name;
    @SerializedName("avatar")
    private String avatarUrl;
    private int level;
    private int richLevel;
    @SerializedName("vipLevel")
    private int vip;
    /**
     * The key is all lower case. Gson matches keys case-sensitively, so a JSON goodNum would be
     * ignored here.
     */
    @SerializedName("goodnum")
    private int goodNum;//靓号
    /**
     * An int flag that stays 0 unless the JSON sets it.
     */
    private int seal;//是否被封

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getSeal() {
        return seal;
    }

    public void setSeal(int seal) {
        this.seal = seal;
    }
}
