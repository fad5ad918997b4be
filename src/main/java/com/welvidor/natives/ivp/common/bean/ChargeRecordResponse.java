/*
 * Wraps one page of charge records: a list of ChargeRecordBean entries and a flag that says
 * whether another page follows.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.List;

public class ChargeRecordResponse {

    /**
     * This defaults to false, so a response that never sets it reads as the last page.
     */
    private boolean hasNextPage;
    /**
     * The list stays null until setList is called.
     */
    private List<ChargeRecordBean> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<ChargeRecordBean> getList() {
        return list;
    }

    public void setList(List<ChargeRecordBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ChargeRecordResponse{" +
                "hasNextPage=" + hasNextPage +
                ", list=" + list +
                '}';
    }
}
