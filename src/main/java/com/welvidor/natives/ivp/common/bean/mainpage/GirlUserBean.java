/*
 * Holds four separate GirlBean lists, each with its own getter and setter. The numeric suffixes
 * are only part of the field names, and no code here relates one list to another. toString prints
 * all four in suffix order and shows null for any list never set. A caller filling this bean must
 * set each list on its own.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class GirlUserBean {
    private List<GirlBean> users1944;

    private List<GirlBean> users1945;

    private List<GirlBean> users1946;

    private List<GirlBean> users1947;

    public List<GirlBean> getUsers1944() {
        return users1944;
    }

    public void setUsers1944(List<GirlBean> users1944) {
        this.users1944 = users1944;
    }

    public List<GirlBean> getUsers1945() {
        return users1945;
    }

    public void setUsers1945(List<GirlBean> users1945) {
        this.users1945 = users1945;
    }

    public List<GirlBean> getUsers1946() {
        return users1946;
    }

    public void setUsers1946(List<GirlBean> users1946) {
        this.users1946 = users1946;
    }

    public List<GirlBean> getUsers1947() {
        return users1947;
    }

    public void setUsers1947(List<GirlBean> users1947) {
        this.users1947 = users1947;
    }

    @Override
    public String toString() {
        return "GirlUserBean{" +
                "users1944=" + users1944 +
                ", users1945=" + users1945 +
                ", users1946=" + users1946 +
                ", users1947=" + users1947 +
                '}';
    }
}
