/*
 * Describes one gift in this week's ranking: its image, name and serial, plus the users at the top
 * of it.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class ThisWeekBean {
    private String giftImag;
    private String giftName;
    private String giftSn;
    /**
     * Nothing here caps the list at six entries; it holds whatever list the setter receives.
     */
    private List<ThisWeekTopUserBean> top6;

    public String getGiftImag() {
        return giftImag;
    }

    public void setGiftImag(String giftImag) {
        this.giftImag = giftImag;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftSn() {
        return giftSn;
    }

    public void setGiftSn(String giftSn) {
        this.giftSn = giftSn;
    }

    public List<ThisWeekTopUserBean> getTop6() {
        return top6;
    }

    public void setTop6(List<ThisWeekTopUserBean> top6) {
        this.top6 = top6;
    }

    @Override
    public String toString() {
        // The three strings print quoted, and the user list prints through its own toString.
        return "ThisWeekBean{" +
                "giftImag='" + giftImag + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftSn='" + giftSn + '\'' +
                ", top6=" + top6 +
                '}';
    }
}
