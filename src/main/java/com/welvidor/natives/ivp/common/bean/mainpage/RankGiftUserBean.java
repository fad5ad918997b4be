/*
 * Read-only gift-board entry: the user who sent one gift most, with id, nickname, level, gift name
 * and count.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 礼物榜中送出某礼物最多的用户。
 */
public class RankGiftUserBean {
    private int uid;
    private String nickName;
    private int level;
    private String giftName;
    /**
     * An int count that reads 0 when never set.
     */
    private int giftNum;

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLevel() {
        return level;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }
}
