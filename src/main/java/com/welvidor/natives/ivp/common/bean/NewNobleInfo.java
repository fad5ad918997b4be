/*
 * Noble task page data: a phone-binding flag, the time left and the task list. TaskBean gives each
 * task's texts, image and status. All read-only.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.List;

/**
 * 新贵族任务页的数据。
 */
public class NewNobleInfo {
    private int hasBindPhone;
    /**
     * The seconds come as text, so a countdown must parse them first: "90" is a minute and a half.
     */
    private String restTime;//剩余秒数
    private List<TaskBean> task;

    public int getHasBindPhone() {
        return hasBindPhone;
    }

    public String getRestTime() {
        return restTime;
    }

    public List<TaskBean> getTask() {
        return task;
    }

    public static class TaskBean {
        private String taskName;
        private String taskDesc;
        private String imgUrl;
        private int status;

        public String getTaskName() {
            return taskName;
        }

        public String getTaskDesc() {
            return taskDesc;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getStatus() {
            return status;
        }
    }
}
