/*
 * One goddess task row: what the task is and pays, its progress and state, and guide fields that
 * go with it.
 */
package com.welvidor.natives.ivp.chatroom.entity;

public class GoddnessMissionBean {
    private int id;
    private String name;
    private String icon;
    private String prize;
    /**
     * Progress is one string, not two numbers: "3/10" means 3 done of a target of 10, and any
     * comparison has to split it first.
     */
    private String process;//"已完成/目标"，例如 "0/10"
    private int status;//0未完成 1可领取 2已领取
    private int guideId;
    private String guideName;
    private String guideUrl;
    private String guideMessage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrize() {
        return prize;
    }

    public String getProcess() {
        return process;
    }

    /**
     * process and status are the only fields with setters, so they are all a caller can change
     * after the bean is filled.
     */
    public void setProcess(String process) {
        this.process = process;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public String getGuideMessage() {
        return guideMessage;
    }
}
