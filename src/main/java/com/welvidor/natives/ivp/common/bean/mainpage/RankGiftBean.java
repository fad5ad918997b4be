/*
 * Describes one gift entry in a ranking: its serial, display name and contribution score, all kept
 * as text.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class RankGiftBean {
    private String giftSn;//礼物
    /**
     * Held as a String, so any numeric sorting or sums must parse it first.
     */
    private String score;//贡献数
    private String giftName;

    public String getGiftSn() {
        return giftSn;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    @Override
    public String toString() {
        // All three fields print in single quotes, so a null shows as 'null'.
        return "RankGiftBean{" +
                "giftSn='" + giftSn + '\'' +
                ", score='" + score + '\'' +
                ", giftName='" + giftName + '\'' +
                '}';
    }
}
