/*
 * Plain Serializable holder for festival-task status: whether a festival task exists, its name and
 * icon address, and whether the new-user and festival tasks are complete. The three flags are
 * ints, not booleans, and nothing here checks their range, so callers compare against the 0 and 1
 * values the field notes give. No serialVersionUID is declared, so adding or removing a field
 * changes the computed one, and bytes written before the change fail to deserialize.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.io.Serializable;

public class FestivalMission implements Serializable {

    private int hasFestivalTask;//	是否存在节日任务 0 是否 1 是

    private String festivalTaskName;//	节日任务名称

    private int newUserTask;//	是否完成新手任务  0 是否 1 是

    private int festivalTask;//	是否完成节日任务 0 是否 1 是

    private String festivalTaskIcon;//	新增节日任务图标地址

    public int getHasFestivalTask() {
        return hasFestivalTask;
    }

    public void setHasFestivalTask(int hasFestivalTask) {
        this.hasFestivalTask = hasFestivalTask;
    }

    public String getFestivalTaskName() {
        return festivalTaskName;
    }

    public void setFestivalTaskName(String festivalTaskName) {
        this.festivalTaskName = festivalTaskName;
    }

    public int getNewUserTask() {
        return newUserTask;
    }

    public void setNewUserTask(int newUserTask) {
        this.newUserTask = newUserTask;
    }

    public int getFestivalTask() {
        return festivalTask;
    }

    public void setFestivalTask(int festivalTask) {
        this.festivalTask = festivalTask;
    }

    public String getFestivalTaskIcon() {
        return festivalTaskIcon;
    }

    public void setFestivalTaskIcon(String festivalTaskIcon) {
        this.festivalTaskIcon = festivalTaskIcon;
    }

    /**
     * Only the task name is wrapped in single quotes, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "FestivalMission{" +
                "hasFestivalTask=" + hasFestivalTask +
                ", festivalTaskName='" + festivalTaskName + '\'' +
                ", newUserTask=" + newUserTask +
                ", festivalTask=" + festivalTask +
                ", festivalTaskIcon=" + festivalTaskIcon +
                '}';
    }
}
