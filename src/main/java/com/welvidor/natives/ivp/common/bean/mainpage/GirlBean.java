/*
 * One goddess-board entry carrying two sets of fields, one for the user board and one for the host
 * board; per the class comment, GirlAdapter picks the set by rankType. The three fields with
 * setters are display state kept on this object, not read from the reply.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 女神榜的一项。user 的四组（users1944..1947）用 count、nickname、userId，emceeUsers 用 giftNum、
 * nickName、uid，GirlAdapter 按 rankType 选用。
 */
public class GirlBean {
    private String giftSn;
    private String avatar;
    private int level;
    private int count;//用户榜：收到的数量
    private String nickname;//用户榜
    private int userId;//用户榜
    /**
     * Host-board counterpart of count; the set that was not filled reads 0 or null, so using the
     * wrong getter shows empty values.
     */
    private int giftNum;//主播榜：收到的数量
    /**
     * Differs from nickname only in case; getNickName serves the host board and getNickname the
     * user board.
     */
    private String nickName;//主播榜
    private int uid;//主播榜
    /**
     * Null until first set, so null means the count text has not been built yet.
     */
    private String giftTypeName;//首次显示时拼好的数量文字
    /**
     * Reads 0 until setRankIndex is called.
     */
    private int rankIndex;
    private boolean showGirlPic;//每组榜首显示精灵图标

    public String getGiftSn() {
        return giftSn;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserId() {
        return userId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUid() {
        return uid;
    }

    public String getGiftTypeName() {
        return giftTypeName;
    }

    public void setGiftTypeName(String giftTypeName) {
        this.giftTypeName = giftTypeName;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public boolean isShowGirlPic() {
        return showGirlPic;
    }

    public void setShowGirlPic(boolean showGirlPic) {
        this.showGirlPic = showGirlPic;
    }
}
