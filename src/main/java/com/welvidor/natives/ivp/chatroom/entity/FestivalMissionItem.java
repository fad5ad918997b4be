/*
 * One festival task: progress curNum against target floorNum, with reward text and an icon; status
 * is the only field with a setter.
 */
package com.welvidor.natives.ivp.chatroom.entity;

public class FestivalMissionItem {
    private int idx;
    private String taskDesc;
    private int curNum;
    private int floorNum;
    private String rewardTips;
    private String icon;
    private int status;//0未完成 1可领取 2已领取

    public int getIdx() {
        return idx;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public int getCurNum() {
        return curNum;
    }

    public int getFloorNum() {
        return floorNum;
    }

    public String getRewardTips() {
        return rewardTips;
    }

    public String getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored unchanged, including values outside 0, 1 and 2.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
