/*
 * Wraps the list of followed hosts; the setter stores the caller's list and the getter returns
 * that same reference.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class WatchedResponse {
    private List<FocusBean> emceeList;

    public List<FocusBean> getEmceeList() {
        return emceeList;
    }

    public void setEmceeList(List<FocusBean> emceeList) {
        this.emceeList = emceeList;
    }

    @Override
    public String toString() {
        return "CommonListResponse{" +
                "emceeList=" + emceeList +
                '}';
    }
}
