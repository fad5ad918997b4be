/*
 * Bundles the ranking tab page: four separate ranked lists for month, day, last week and this
 * week, plus banners. Each list is an independent reference that can be null or empty on its own,
 * and nothing links them.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is declared without a serialVersionUID, so the JVM derives one from the class shape
 * and adding or removing a field changes it. Serializing also needs the runtime lists and their
 * elements to be serializable.
 */
public class RankTabPageResponse implements Serializable {
    private List<RankTabBean> monthRankList;
    private List<RankTabBean> dayRankList;
    private List<RankTabBean> lastWeekRankList;
    private List<RankTabBean> weekRankList;
    private List<LiveBannerBean> banner;

    public List<RankTabBean> getMonthRankList() {
        return monthRankList;
    }

    public void setMonthRankList(List<RankTabBean> monthRankList) {
        this.monthRankList = monthRankList;
    }

    public List<RankTabBean> getDayRankList() {
        return dayRankList;
    }

    public void setDayRankList(List<RankTabBean> dayRankList) {
        this.dayRankList = dayRankList;
    }

    public List<RankTabBean> getLastWeekRankList() {
        return lastWeekRankList;
    }

    public void setLastWeekRankList(List<RankTabBean> lastWeekRankList) {
        this.lastWeekRankList = lastWeekRankList;
    }

    public List<RankTabBean> getWeekRankList() {
        return weekRankList;
    }

    public void setWeekRankList(List<RankTabBean> weeekRankList) {
        this.weekRankList = weeekRankList;
    }

    public List<LiveBannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<LiveBannerBean> banner) {
        this.banner = banner;
    }

    @Override
    public String toString() {
        return "RankTabPageResponse{" +
                "monthRankList=" + monthRankList +
                ", dayRankList=" + dayRankList +
                ", lastWeekRankList=" + lastWeekRankList +
                ", weekRankList=" + weekRankList +
                ", banner=" + banner +
                '}';
    }
}
