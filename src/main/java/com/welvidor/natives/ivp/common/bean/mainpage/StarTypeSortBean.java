/*
 * Holds one ranking group split by period into month, week and day lists, each set and read on its
 * own.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class StarTypeSortBean {
    /**
     * The three lists are independent: filling one leaves the others null, and nothing ties their
     * lengths or order together.
     */
    private List<StarTypeBean> rankMonthList;
    private List<StarTypeBean> rankWeekList;
    private List<StarTypeBean> rankDayList;
    public List<StarTypeBean> getRankMonthList() {
        return rankMonthList;
    }

    public void setRankMonthList(List<StarTypeBean> rankMonthList) {
        this.rankMonthList = rankMonthList;
    }

    public List<StarTypeBean> getRankWeekList() {
        return rankWeekList;
    }

    public void setRankWeekList(List<StarTypeBean> rankWeekList) {
        this.rankWeekList = rankWeekList;
    }

    public List<StarTypeBean> getRankDayList() {
        return rankDayList;
    }

    public void setRankDayList(List<StarTypeBean> rankDayList) {
        this.rankDayList = rankDayList;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, and an unset list prints as null.
        return "StarTypeSortBean{" +
                "rankMonthList=" + rankMonthList +
                ", rankWeekList=" + rankWeekList +
                ", rankDayList=" + rankDayList +
                '}';
    }
}
