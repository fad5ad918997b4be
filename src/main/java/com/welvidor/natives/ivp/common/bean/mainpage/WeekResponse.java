/*
 * Pairs this week's gift rankings with last week's; the two lists use different element types and
 * are set and read separately.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class WeekResponse {
    private List<ThisWeekBean> rankThisWeek;
    /**
     * May be null while rankThisWeek is filled, since each list is set on its own.
     */
    private List<LastWeekBean> rankLastWeek;

    public List<ThisWeekBean> getRankThisWeek() {
        return rankThisWeek;
    }

    public void setRankThisWeek(List<ThisWeekBean> rankThisWeek) {
        this.rankThisWeek = rankThisWeek;
    }

    public List<LastWeekBean> getRankLastWeek() {
        return rankLastWeek;
    }

    public void setRankLastWeek(List<LastWeekBean> rankLastWeek) {
        this.rankLastWeek = rankLastWeek;
    }

    @Override
    public String toString() {
        return "WeekResponse{" +
                "rankThisWeek=" + rankThisWeek +
                ", rankLastWeek=" + rankLastWeek +
                '}';
    }
}
