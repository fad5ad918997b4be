/*
 * Wraps one page of received gifts: a list of ReceivedGiftsBean entries and a flag that says
 * whether another page follows.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.List;

public class ReceivedGiftsResponse {

    /**
     * This defaults to false, so an unset response reads as the last page.
     */
    private boolean hasNextPage;
    /**
     * The list stays null until setList is called.
     */
    private List<ReceivedGiftsBean> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<ReceivedGiftsBean> getList() {
        return list;
    }

    public void setList(List<ReceivedGiftsBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ReceivedGiftsResponse{" +
                "hasNextPage=" + hasNextPage +
                ", list=" + list +
                '}';
    }
}
