/*
 * Holds four mutable values, an anchor index, a current index, a page size and a loading flag,
 * with no checks between them. All start at zero or false until they are set.
 */
package rank.data;

public class RankPagerState {

    private int anchorIndex;


    private int currentIndex;

    private int pageSize;

    private boolean loading;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    public void setAnchorIndex(int anchorIndex) {
        this.anchorIndex = anchorIndex;
    }
}
