/*
 * One row of a multi-type main-page list. itemType is fixed in the constructor and tells the
 * adapter which layout to use and which payload applies: the host list, the banner list or a
 * single host. sortOrder is a plain mutable value kept with the row.
 */
package app.live.item;

import com.welvidor.natives.ivp.common.bean.mainpage.LiveBannerBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/*
 * 表示每一个Recycler Item，包括Banner、热门直播和专属主播等
 */

public class MainPageItem implements MultiItemEntity {

    /**
     * Values passed to the constructor as itemType and returned by getItemType.
     */
    public static final int TYPE_HOST_LIST = 1001;
    public static final int TYPE_BANNER = 1002;
    public static final int TYPE_ACHIEVE = 1003;
    public static final int TYPE_GRADE=1004;

    public static final int TYPE_LIVE = 1;
    public static final int TYPE_SKILL = 2;

    private List<LiveHostBean> hosts;
    private List<LiveBannerBean> banners;
    private LiveHostBean host;

    public List<LiveHostBean> getHosts() {
        return hosts;
    }

    public LiveHostBean getHost() {
        return host;
    }

    public void setHost(LiveHostBean host) {
        this.host = host;
    }

    public List<LiveBannerBean> getBanners() {
        return banners;
    }

    public void setBanners(List<LiveBannerBean> banners) {
        this.banners = banners;
    }

    public void setHosts(List<LiveHostBean> hosts) {
        this.hosts = hosts;
    }


    private static final String TAG = "BaseMultipleItem";
    private int itemType;
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * itemType has no setter, so a row's kind cannot change after it is built.
     */
    public MainPageItem(int itemType) {
        this.itemType = itemType;
    }


    /**
     * Multi-item adapters call this to choose the view type for each row.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
