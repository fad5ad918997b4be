/*
 * Wraps a list of WithdrawBean entries; unlike the paged responses above, it has no hasNextPage
 * flag.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.List;

public class WithdrawResponse {

    /**
     * The list stays null until setList is called.
     */
    private List<WithdrawBean> list;

    public List<WithdrawBean> getList() {
        return list;
    }

    public void setList(List<WithdrawBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "WithdrawResponse{" +
                "list=" + list +
                '}';
    }
}
