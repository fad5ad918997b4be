/*
 * One page of LiveHostBean entries plus a flag telling whether another page exists. Both are read
 * and written through plain accessors.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * Description:周星外部主播
 */

public class HostOtherBean {

    private boolean hasNextPage;

    private List<LiveHostBean> emceeList;

    public List<LiveHostBean> getEmceeList() {
        return emceeList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setEmceeList(List<LiveHostBean> emceeList) {
        this.emceeList = emceeList;
    }

    /**
     * This only calls Object's version, so the output is the class name and a hash code, not the
     * fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
