/*
 * One claimable gift pack with a numeric id, a name and an int type, all read-only.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 一个可领取的礼包。
 */
public class FoundGiftBean {
    private int pid;
    private String pName;
    private int type;

    public int getPid() {
        return pid;
    }

    public String getpName() {
        return pName;
    }

    public int getType() {
        return type;
    }
}
