/*
 * One prize slot of the wheel with its id, name and amount.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 转盘上的一个奖品格；id 为 0 表示空格。
 */
public class RollerGiftInfo {
    private int id;
    private String name;
    /**
     * A String, not an int, so the amount is shown as given and never parsed here.
     */
    private String num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
