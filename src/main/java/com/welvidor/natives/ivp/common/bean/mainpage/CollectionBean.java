/*
 * One read-only user on the collection board: id, nickname, avatar, wealth level and this week's
 * score.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 收藏榜中的一个用户。
 */
public class CollectionBean {
    private int userId;
    private String nickname;
    private String avatar;
    private int richlevel;
    /**
     * A long rather than an int, so scores above Integer.MAX_VALUE (2147483647) do not overflow.
     */
    private long score;//本周积分

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRichlevel() {
        return richlevel;
    }

    public long getScore() {
        return score;
    }
}
