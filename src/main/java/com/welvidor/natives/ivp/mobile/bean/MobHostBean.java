/*
 * Serializable profile of a host: nickname, level, zUserId, follow counts, avatar URL, whether the
 * viewer follows the host, viewer count, introduction, and badge ids in two forms, a raw badgeIds
 * string and an Integer list. The two badge forms are stored independently, and setting one never
 * updates the other. toString prints every field except the list.
 */
package com.welvidor.natives.ivp.mobile.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MobHostBean implements Serializable {
    private String userNickname;
    private int level;
    private int zUserId;
    private int followingNum;
    private int followedNum;
    private String badgeIds;
    /**
     * After setBadgeIdsArray it holds at least 18 entries, padded with -1.
     */
    private ArrayList<Integer> badgeIdsArray;
    private String userAvatarUrl;
    private int isFollowingUser;//用户是否关注主播
    private int viewerCount;//主播观众
    private String introduce;//主播简介

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getIsFollowingUser() {
        return isFollowingUser;
    }

    public void setIsFollowingUser(int isFollowingUser) {
        this.isFollowingUser = isFollowingUser;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getzUserId() {
        return zUserId;
    }

    public void setzUserId(int zUserId) {
        this.zUserId = zUserId;
    }

    public int getFollowingNum() {
        return followingNum;
    }

    public void setFollowingNum(int followingNum) {
        this.followingNum = followingNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public String getBadgeIds() {
        return badgeIds;
    }

    public void setBadgeIds(String badgeIds) {
        this.badgeIds = badgeIds;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public ArrayList<Integer> getBadgeIdsArray() {
        return badgeIdsArray;
    }

    /**
     * Keeps the caller's list itself, not a copy, and pads it in place with -1 up to 18 entries,
     * so the caller sees the padding too. Example: 5 ids get 13 entries of -1 appended, for 18 in
     * total. Lists of 18 or more are left unchanged, and a null list throws NullPointerException.
     */
    public void setBadgeIdsArray(ArrayList<Integer> badgeIdsArray) {
        this.badgeIdsArray = badgeIdsArray;
        if (this.badgeIdsArray.size()<18){
            int supNum=18-this.badgeIdsArray.size();
            for (int j=0;j<supNum;j++){
                this.badgeIdsArray.add(-1);
            }
        }
    }

    @Override
    public String toString() {
        return "MobHostBean{" +
                "userNickname='" + userNickname + '\'' +
                ", level=" + level +
                ", zUserId=" + zUserId +
                ", followingNum=" + followingNum +
                ", followedNum=" + followedNum +
                ", badgeIds='" + badgeIds + '\'' +
                ", userAvatarUrl='" + userAvatarUrl + '\'' +
                ", isFollowingUser=" + isFollowingUser +
                ", viewerCount=" + viewerCount +
                ", introduce='" + introduce + '\'' +
                '}';
    }
}
