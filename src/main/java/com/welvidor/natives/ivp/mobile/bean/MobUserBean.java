/*
 * Holds one user's profile values as a mutable Serializable bean with plain getters and setters.
 * The badge ids are kept both as a raw string and as an integer list, and the list setter pads the
 * list to a fixed 18 slots.
 */
package com.welvidor.natives.ivp.mobile.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MobUserBean implements Serializable {

    private int car;
    private int level;
    private String nickName;
    private int userId;
    private int follows;
    private String badgeIds;
    /**
     * Kept apart from badgeIds, and nothing here converts between the two, so each must be set on
     * its own.
     */
    private ArrayList<Integer> badgeIdsArray;
    private int richLevel;
    private int vipLevel;
    private int goodnum;
    private String avatar;

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBadgeIds(String badgeIds) {
        this.badgeIds = badgeIds;
    }

    public int getCar() {
        return car;
    }

    public void setCar(int car) {
        this.car = car;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserId() {
        return userId;
    }


    public String getBadgeIds() {
        return badgeIds;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getGoodnum() {
        return goodnum;
    }

    public void setGoodnum(int goodnum) {
        this.goodnum = goodnum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public ArrayList<Integer> getBadgeIdsArray() {
        return badgeIdsArray;
    }

    /**
     * Stores the given list itself rather than a copy, so the padding below appends to the
     * caller's list too; a null argument fails with NullPointerException at the size call.
     */
    public void setBadgeIdsArray(ArrayList<Integer> badgeIdsArray) {
        this.badgeIdsArray = badgeIdsArray;

        // pad with -1 up to 18 badge slots
        int i = badgeIdsArray.size();
        // Appends -1 until 18 entries exist: a list of 5 ids gets 13 entries of -1 for a size of
        // 18, and a list already at 18 or more is left unchanged.
        while (i < 18) {
            this.badgeIdsArray.add(-1);
            i++;
        }
    }

    /**
     * Lists the scalar fields and badgeIds only; follows and badgeIdsArray do not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "MobUserBean{" +
                "car=" + car +
                ", level=" + level +
                ", nickName='" + nickName + '\'' +
                ", userId=" + userId +
                ", badgeIds='" + badgeIds + '\'' +
                ", richLevel=" + richLevel +
                ", vipLevel=" + vipLevel +
                ", goodnum=" + goodnum +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
