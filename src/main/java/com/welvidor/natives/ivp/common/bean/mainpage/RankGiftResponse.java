/*
 * Wraps the list of ranked gifts for one response; the list reference is stored and handed back as
 * is, and stays null until set.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class RankGiftResponse {
    private List<RankGiftBean> giftList;

    public List<RankGiftBean> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<RankGiftBean> giftList) {
        this.giftList = giftList;
    }

    @Override
    public String toString() {
        return "RankGiftResponse{" +
                "giftList=" + giftList +
                '}';
    }
}
