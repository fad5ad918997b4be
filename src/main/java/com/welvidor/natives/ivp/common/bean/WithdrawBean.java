/*
 * One withdrawal: its time as display text and its amount as an int, both read-only.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 一条提现记录。
 */
public class WithdrawBean {
    private String addTime;
    private int amount;

    public String getAddTime() {
        return addTime;
    }

    public int getAmount() {
        return amount;
    }
}
