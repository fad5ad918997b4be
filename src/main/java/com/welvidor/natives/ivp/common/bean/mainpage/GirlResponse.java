/*
 * Combines a list of GirlBean entries with one GirlUserBean that groups further GirlBean lists.
 * toString relies on the list's and GirlUserBean's own toString, so the whole nested structure
 * prints on one line, with null for any part never set.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

/**
 * 获取周星得直播间
 */

public class GirlResponse {

    private List<GirlBean> emceeUsers;

    private GirlUserBean user;

    public List<GirlBean> getEmceeUsers() {
        return emceeUsers;
    }

    public void setEmceeUsers(List<GirlBean> emceeUsers) {
        this.emceeUsers = emceeUsers;
    }

    public GirlUserBean getUser() {
        return user;
    }

    public void setUser(GirlUserBean user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "GirlResponse{" +
                "emceeUsers=" + emceeUsers +
                ", user=" + user +
                '}';
    }
}
