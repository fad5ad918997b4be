/*
 * Holds one fan-list entry with a getter and setter per field and no checks, so ints stay 0 and
 * strings null until set.
 */
package com.welvidor.natives.ivp.mobile.bean;

/**
 * 手机直播间粉丝榜中的一个用户。
 */
public class FansRankEntity {
    private int userId;
    private String nickname;
    private String imgUrl;//头像
    private int richLevel;
    private int vip;
    /**
     * A long, so large contribution totals do not overflow an int.
     */
    private long score;//贡献值

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
