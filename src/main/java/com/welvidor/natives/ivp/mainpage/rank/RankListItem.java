/*
 * A row model for a multi-type list adapter. The constructor fixes the view type that getItemType
 * returns, and the row carries a RankTabBean, a list of banner beans, or both. Each stays null
 * until its setter is called.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import com.welvidor.natives.ivp.common.bean.mainpage.LiveBannerBean;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 *排行列表实体类
 */
public class RankListItem implements MultiItemEntity {

    /**
     * These are plain int view type codes. The constructor takes any int without checking it
     * against them.
     */
    public static final int TYPE_1010 = 1010;
    public static final int TYPE_1011 = 1011;
    public static final int TYPE_1012 = 1012;
    public static final int TYPE_1013 = 1013;
    public static final int TYPE_1014 = 1014;

    private int itemType;
    private RankTabBean rankTab;
    private List<LiveBannerBean> banners;

    public RankTabBean getRankTab() {
        return rankTab;
    }

    public void setRankTab(RankTabBean rankTab) {
        this.rankTab = rankTab;
    }


    public RankListItem(int itemType) {
        this.itemType = itemType;
    }

    public List<LiveBannerBean> getBanners() {
        return banners;
    }

    public void setBanners(List<LiveBannerBean> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
