/*
 * One charge record row: who charged, their wealth and VIP levels, when, and a type. All fields
 * are read-only.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 一条充值记录。
 */
public class ChargeRecordBean {
    private String nickname;
    private int richLevel;
    /**
     * Unlike richLevel this is text, so it needs parsing before any numeric comparison.
     */
    private String vipLevel;//数字字符串
    private String addTime;
    private int type;//1~3 对应三档充值图标

    public String getNickname() {
        return nickname;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getType() {
        return type;
    }
}
