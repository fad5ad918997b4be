package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 星级榜（StarTypeSortBean 的月/周/日榜）中的一项：一位主播。The fields are those of the other host
 * entry of these boards, LastWeekBean (2048); StarTypeAdapter reads them.
 */
public class StarTypeBean {
    private String avatar;
    private int emceeId;
    private int level;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public int getEmceeId() {
        return emceeId;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }
}
