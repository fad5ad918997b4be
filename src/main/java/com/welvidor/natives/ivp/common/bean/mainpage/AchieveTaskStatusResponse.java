/*
 * Carries five int status values, one per task group (base, daily, summary, gift, game), each with
 * a plain get/set pair. None has a range check, and each reads 0 until set.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * Description:获取任务状态
 */
public class AchieveTaskStatusResponse {
    private int baseStatus;// 基础任务
    /**
     * Only baseStatus is described. Nothing in this class defines which values the other four may
     * take.
     */
    private int dailyStatus;
    private int summaryStatus;
    private int giftStatus;
    private int gameStatus;

    public int getBaseStatus() {
        return baseStatus;
    }

    public void setBaseStatus(int baseStatus) {
        this.baseStatus = baseStatus;
    }

    public int getSummaryStatus() {
        return summaryStatus;
    }

    public void setSummaryStatus(int summaryStatus) {
        this.summaryStatus = summaryStatus;
    }

    public int getDailyStatus() {
        return dailyStatus;
    }

    public void setDailyStatus(int dailyStatus) {
        this.dailyStatus = dailyStatus;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }
}
