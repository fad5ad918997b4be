/*
 * Result of a followed-streamers query: a total count, a live count, a page of FocusBean entries
 * and a next-page flag.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * 关注主播返回结果
 */

public class FollowResponse {
    private int allAmount;
    private int isLiveAmount;
    private List<FocusBean> emceeList;
    private boolean hasNextPage;

    public int getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(int allAmount) {
        this.allAmount = allAmount;
    }

    public int getIsLiveAmount() {
        return isLiveAmount;
    }

    public void setIsLiveAmount(int isLiveAmount) {
        this.isLiveAmount = isLiveAmount;
    }

    /**
     * hasNextPage has a reader but no setter, so no method here assigns it. If nothing else writes
     * it, it reads false.
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<FocusBean> getEmceeList() {
        return emceeList;
    }

    public void setEmceeList(List<FocusBean> emceeList) {
        this.emceeList = emceeList;
    }

    /**
     * hasNextPage is left out of the printed text.
     */
    @Override
    public String toString() {
        return "FollowResponse{" +
                "allAmount=" + allAmount +
                ", isLiveAmount=" + isLiveAmount +
                ", emceeList=" + emceeList +
                '}';
    }
}
