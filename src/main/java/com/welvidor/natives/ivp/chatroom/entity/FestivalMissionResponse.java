/*
 * A festival task panel as received: identifying numbers, a time span kept as display strings, an
 * activity link and the list of task items. It offers getters only, so nothing in this class
 * changes it once filled.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.util.List;

/**
 * 节日任务面板。
 */
public class FestivalMissionResponse {
    private int taskId;
    private int taskNum;
    private String startTime;//如 "2017.08.23"
    private String endTime;
    private String activityUrl;
    private List<FestivalMissionItem> taskList;

    public int getTaskId() {
        return taskId;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public List<FestivalMissionItem> getTaskList() {
        return taskList;
    }
}
