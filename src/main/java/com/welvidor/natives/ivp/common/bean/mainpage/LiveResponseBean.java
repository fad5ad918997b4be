/*
 * Carries one page of live listings: a list of hosts, a list of banners and a flag saying whether
 * more hosts follow. The fields are filled through setters and read back unchanged; nothing here
 * fetches, filters or pages.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class LiveResponseBean {
    private List<LiveHostBean> emceeList;
    private List<LiveBannerBean> banner;

    /**
     * 下一页是否还有主播
     */
    private boolean hasNextPage;

    /**
     * Defaults to false when never set, so a response without the flag reads as the last page.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<LiveHostBean> getEmceeList() {
        return emceeList;
    }

    public void setEmceeList(List<LiveHostBean> emceeList) {
        this.emceeList = emceeList;
    }

    public List<LiveBannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<LiveBannerBean> banner) {
        this.banner = banner;
    }

    @Override
    public String toString() {
        return "LiveResponseBean{" +
                "emceeList=" + emceeList +
                ", banner=" + banner +
                ", hasNextPage=" + hasNextPage +
                '}';
    }
}
