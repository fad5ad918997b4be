/*
 * Pairs a tab index with a page response. The index starts at 0 and the response stays null until
 * setPageResponse is called.
 */
package rank.data;

import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;

public class RankTabState {

    private int tabIndex;

    private RankTabPageResponse pageResponse;

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public RankTabPageResponse getPageResponse() {
        return pageResponse;
    }

    public void setPageResponse(RankTabPageResponse pageResponse) {
        this.pageResponse = pageResponse;
    }
}
