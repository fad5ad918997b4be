/*
 * Holds a single host image string with a getter and setter.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class HostImageBean {
    private String hostImageStr;

    public String getHostImageStr() {
        return hostImageStr;
    }

    public void setHostImageStr(String hostImageStr) {
        this.hostImageStr = hostImageStr;
    }
}
