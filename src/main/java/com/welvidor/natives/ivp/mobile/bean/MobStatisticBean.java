/*
 * Holds two counters, viewers and golds, with getters, setters and a toString that prints both.
 */
package com.welvidor.natives.ivp.mobile.bean;

/**
 * @Description: 移动端统计
 */
public class MobStatisticBean {
    private int viewers;
    private int golds;

    public int getViewers() {
        return viewers;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    @Override
    public String toString() {
        return "MobStatisticBean{" +
                "viewers=" + viewers +
                ", golds=" + golds +
                '}';
    }
}
