/*
 * Extends RecyclerView so that the list of a BaseQuickAdapter is shown behind a pull-to-refresh
 * header at position 0, then any added header views, then the items and, when load-more is on, a
 * footer in the last slot. setAdapter wraps the caller's adapter in WrapperAdapter, which maps
 * outer positions to inner ones by subtracting the header count plus one. It also registers
 * DataObserver on the inner adapter, so the inner adapter's change notices are shifted by the same
 * offset and can switch to the empty view. Touch moves drive the refresh header and a release can
 * fire LoadingListener.onRefresh, but only while appBarState, fed from an AppBarLayout found on
 * attach, is EXPANDED. Reaching the end on scroll idle marks a load-more as pending, and
 * loadMoreComplete, setNoMore and refreshComplete clear that mark and reset the footer state.
 */
package com.welvidor.natives.ivp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.live.item.ImageViewHolder;
import app.live.item.MainPageItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import app.rank.adapter.RankMultAdapter;
import com.welvidor.natives.ivp.mainpage.rank.RankListItem;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mainpage.live.adapter.IvpLiveSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiRecyclerView extends RecyclerView {
    private static final String TAG = "MultiRecyclerView";

    private static final int HEADER_TYPE = 10000;                    //刷新头部类型
    private static final int FOOTER_TYPE = HEADER_TYPE + 1;          //加载更多脚部类型
    private static final int HEADER_TYPE_BASE = HEADER_TYPE + 2;     //头部视图类型起始值

    /**
     * Static, so this one list is shared by every instance in the process, while headerViews
     * belongs to each instance; types are appended in the order addHeaderView is called.
     */
    private static List<Integer> headerViewTypes = new ArrayList<>();   //存放头部类型的列表
    private final DataObserver adapterDataObserver = new DataObserver();
    /**
     * Written by the AppBarStateListener installed in onAttachedToWindow; it starts as EXPANDED,
     * so pull-to-refresh works when no AppBarLayout is found.
     */
    MultiRecyclerView.AppBarState appBarState = AppBarState.EXPANDED;
    /**
     * Last state seen by onOffsetChanged; it starts as IDLE, so the first offset that reads as
     * expanded or collapsed fires onStateChanged.
     */
    private MultiRecyclerView.AppBarState currentAppBarState = AppBarState.IDLE;
    private View emptyView;
    private LoadingListener loadingListener;
    /**
     * Set in onScrollStateChanged and cleared by loadMoreComplete or setNoMore; while it is true,
     * no new load-more is marked.
     */
    private boolean isLoadingMore = false;
    /**
     * Defaults to false; it decides whether the wrapper has a footer slot, which slot
     * isFooterPosition matches, and how many fixed slots the empty-view check expects.
     */
    private boolean loadingMoreEnabled;
    private boolean noMore = false;
    private int loadedCount = 0;

    private LoadingMoreFooter loadingMoreFooter;
    /**
     * Finger movement is divided by this before it reaches the header, so a 90 px drag moves the
     * header 45 px... no: 90 / 1.8 gives 50 px.
     */
    private final static float DRAG_RATE = 1.8f;

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private TextView arrowText;

    private xRecyclerViewHeader refreshHeader;
    private ArrayList<View> headerViews = new ArrayList<>();

    /**
     * -1 means that no gesture is being tracked; raw screen Y is used so that the value does not
     * shift as the list itself scrolls.
     */
    private float lastTouchY = -1;
    private boolean pullRefreshEnabled = true;

    private Context context;

    @SuppressWarnings({"UnusedDeclaration", "UnusedParameters"})
    public MultiRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Runs after the field initializers, so pullRefreshEnabled is still true here and the
        // refresh header is created; calling setPullRefreshEnabled later does not remove it.
        initHeaderAndFooter();
    }

    public MultiRecyclerView(Context context) {
        this(context, null);
    }

    public MultiRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initHeaderAndFooter() {
        if (pullRefreshEnabled) {
            refreshHeader = new xRecyclerViewHeader(getContext());
        }
        loadingMoreFooter = new LoadingMoreFooter(getContext());
        loadingMoreFooter.setVisibility(GONE);  //默认隐藏
    }


    /*
     * 中文描述:通过此方法向列表添加头部视图
     */
    public void addHeaderView(View view) {
        // The size is read before the view is appended, so type minus HEADER_TYPE_BASE equals the
        // view's index: the first header gets 10002 and index 0, the second gets 10003 and index
        // 1.
        headerViewTypes.add(HEADER_TYPE_BASE + headerViews.size()); //添加头部的类型
        headerViews.add(view);                                     //添加头部视图到集合中
    }


    /*
     * 中文描述:根据类型获取头部视图
     */
    private View getHeaderViewByType(int itemType) {
        if (!isHeaderType(itemType)) return null;    //不存在则返回null
        return headerViews.get(itemType - HEADER_TYPE_BASE); //存在则返回，直接通过索引定位
    }

    private boolean isHeaderType(int itemViewType) {
        // Needs at least one header in this instance and the type present in the shared type list.
        return headerViews.size() > 0 && headerViewTypes.contains(itemViewType);
    }


    /**
     * Used by getItemViewType to reject inner adapter types that equal 10000, 10001 or any
     * registered header type.
     */
    private boolean isReservedType(int itemViewType) {
        return itemViewType == HEADER_TYPE || itemViewType == FOOTER_TYPE
                || headerViewTypes.contains(itemViewType);
    }

    /**
     * 加载更多完成
     */
    public void loadMoreComplete() {
        isLoadingMore = false;
        // The footer receives state 2 only from setNoMore(true); every other path shown here puts
        // it back to 1.
        loadingMoreFooter.setState(1);
    }

    /*
     * 通知是否有更多
     */
    public void setNoMore(boolean noMore) {
        isLoadingMore = false;
        this.noMore = noMore;
        loadingMoreFooter.setState(
                this.noMore ?
                        2 : 1);
    }

    /*
     *  刷新完毕
    */
    public void refreshComplete() {
        // The net effect is: not loading, noMore false, footer state 1 and header reset;
        // resetRefreshHeader calls setNoMore(false) once more.
        setNoMore(false);
        loadMoreComplete();
        resetRefreshHeader();
    }

    /*
     * 刷新头部复位
     */
    public void resetRefreshHeader() {
        // Needs a non-null refreshHeader, which holds unless setRefreshHeader was given null.
        refreshHeader.reset();
        setNoMore(false);
    }

    /**
     * The wrapper reads this field when it creates the HEADER_TYPE holder, so the new header only
     * appears in holders created after this call.
     */
    public void setRefreshHeader(xRecyclerViewHeader refHeader) {
        refreshHeader = refHeader;
    }

    /**
     * Gates touch-driven refresh, setRefreshing and the empty-view count; the wrapper keeps its
     * refresh slot at position 0 either way.
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * 设置是否启用"加载更多"；为false时脚部恢复为完成状态
     *
     * @param loadingMoreEnabled 是否有加载更多
     */
    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
        if (!loadingMoreEnabled) {
            loadingMoreFooter.setState(1);
        }
    }

    public void setArrowImageView(int resid) {
        if (refreshHeader != null) {
        }
    }


    /*
    设置空视图
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Re-runs the visibility check at once, so the new empty view matches the current data.
        adapterDataObserver.onChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The cast means any adapter other than a BaseQuickAdapter throws ClassCastException; the
        // wrapper is built on the inner adapter's own data list.
        wrapperAdapter = new WrapperAdapter((BaseQuickAdapter) adapter, context);
        super.setAdapter(wrapperAdapter);
        // The observer goes on the inner adapter, so the caller keeps notifying the adapter it
        // passed in and DataObserver forwards those notices with the header offset.
        adapter.registerAdapterDataObserver(adapterDataObserver);
        adapterDataObserver.onChanged();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            case SCROLL_STATE_IDLE:
                // Checked only when scrolling stops, a listener is set, no load-more is pending
                // and load-more is enabled.
                if (loadingListener != null && !isLoadingMore && loadingMoreEnabled) {
                    // 捕获RecyclerView滚动到最后一条
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    int lastVisibleItemPosition;
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // A staggered grid reports one last position per span, so the array is
                        // sized to the span count and the largest entry is taken.
                        int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                        lastVisibleItemPosition = getMaxPosition(into);
                    } else {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }


                    // The last visible position must reach the final slot, the list must hold more
                    // items than are on screen, noMore must be false and the header state must be
                    // below 2; for example, with one header view, 20 items and a footer there are
                    // 23 slots, so position 22 must be visible.
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() > layoutManager.getChildCount()
                            && !noMore && refreshHeader.getState() < 2) {

                        // Marks a load-more as pending, which blocks this branch until
                        // loadMoreComplete or setNoMore clears the flag.
                        isLoadingMore = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds the position on the first event after a reset, so the first MOVE delta is not
        // measured from -1.
        if (lastTouchY == -1) {
            lastTouchY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = e.getRawY() - lastTouchY;
                lastTouchY = e.getRawY();
                if (hasRefreshHeader()
                        && pullRefreshEnabled
                        && appBarState == AppBarState.EXPANDED
                        ) {
                    // Returning false before super is called keeps the list from scrolling while
                    // the header is pulled out and its state is below 2.
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 2) {
                        return false;
                    }
                }
                break;
            default:
                // Covers UP, CANCEL and any other action; it ends the gesture and clears the
                // tracked position.
                lastTouchY = -1; // reset
                if (hasRefreshHeader()
                        && pullRefreshEnabled
                        && appBarState == AppBarState.EXPANDED
                        ) {
                    // onRefresh fires only when releaseAction reports true and a listener is set.
                    if (refreshHeader.releaseAction() && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Reads positions[0], so the array must have at least one entry; for {7, 9, 8} it returns 9.
     */
    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        int maxPosition = positions[0];
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

    //判断头部是否已经被添加
    private boolean hasRefreshHeader() {
        // True once the list has given the header view a parent, which happens when position 0 is
        // laid out.
        return refreshHeader.getParent() != null;
    }


    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    //代码设置刷新数据，不是手势拖动
    public void setRefreshing(boolean refreshing) {
        // setRefreshing(false) does nothing; for true, the header is put in state 2, moved by its
        // own measured height to reveal it, and onRefresh is called synchronously.
        if (refreshing && pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setState(2);
            refreshHeader.onMove(refreshHeader.getMeasuredHeight());
            loadingListener.onRefresh();
        }
    }


    /**
     * Null until setAdapter runs; DataObserver is registered only after this field is set.
     */
    private WrapperAdapter wrapperAdapter;

    /**
     * Receives the inner adapter's notices and re-issues them on the wrapper, shifted past the
     * refresh slot and the header views.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // getAdapter returns the wrapper, so this count includes the fixed slots as well as
            // the items.
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                // Counts the fixed slots expected when there is no data; for example, with refresh
                // and load-more on, no header views and an empty list, the wrapper reports 2,
                // which equals count, so the empty view shows.
                int count = 0;
                if (pullRefreshEnabled) {
                    count++;
                }
                if (loadingMoreEnabled) {
                    count++;
                }

                if (adapter.getItemCount() == count) {
                    emptyView.setVisibility(View.VISIBLE);
                    // The whole list view is hidden, not just its rows, while the empty view
                    // shows.
                    MultiRecyclerView.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    MultiRecyclerView.this.setVisibility(View.VISIBLE);
                }
            }

            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        // 数据插入
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // The shift is the header count plus one for the refresh slot: with two header views,
            // inner position 0 becomes 3.
            wrapperAdapter.notifyItemRangeInserted(positionStart + wrapperAdapter.getHeaderCount() + 1, itemCount);
        }

        // 数据变化
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart + wrapperAdapter.getHeaderCount() + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart + wrapperAdapter.getHeaderCount() + 1, itemCount, payload);
        }

        // 数据移除
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart + wrapperAdapter.getHeaderCount() + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Forwarded as a single move of the start positions; itemCount is not used.
            wrapperAdapter.notifyItemMoved(fromPosition + wrapperAdapter.getHeaderCount() + 1,
                    toPosition + wrapperAdapter.getHeaderCount() + 1);
        }
    }

    //包装适配器：0 是刷新头部，其后是头部视图，再后是 item 视图，启用加载更多时最后一个是脚部视图

    public class WrapperAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        /**
         * The caller's adapter; it supplies view types and ids, creates item holders and binds
         * some of them.
         */
        private BaseQuickAdapter wrapped;

        public WrapperAdapter(BaseQuickAdapter adapter, Context context) {
            // Passing the inner data list makes mData the same list, so indexes into mData match
            // the inner adapter's data.
            super(adapter.getData());
            wrapped = adapter;
        }

        @Override
        protected void convert(BaseViewHolder baseVh, Object item) {
            // Only logs; item binding is done by the type switch in onBindViewHolder.
            Logger2.debug(TAG, "MultiRecyclerView convert()");
        }

        public boolean isHeaderPosition(int position) {       //通过索引判断是否是头部视图
            // With two header views, positions 1 and 2 are headers and position 3 is the first
            // item.
            return position >= 1 && position < headerViews.size() + 1;
        }

        public boolean isFooterPosition(int position) {
            // The footer exists only while load-more is on, and then it is the last slot.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        public boolean isRefreshHeaderPosition(int position) {
            return position == 0;
        }

        public int getHeaderCount() {
            return headerViews.size();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The three fixed kinds each wrap a single view in a HeaderViewHolder; every other
            // type is created by the inner adapter.
            if (viewType == HEADER_TYPE) {
                return new HeaderViewHolder(refreshHeader);
            } else if (isHeaderType(viewType)) {
                return new HeaderViewHolder(getHeaderViewByType(viewType));
            } else if (viewType == FOOTER_TYPE) {
                return new HeaderViewHolder(loadingMoreFooter);
            }
            return wrapped.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // The refresh slot and header views have no data to bind.
            if (isHeaderPosition(position) || isRefreshHeaderPosition(position)) {
                return;
            }
            int adapterPos = position - (getHeaderCount() + 1);     //通过索引定位item视图
            // Positions at or past the inner count are skipped, which excludes the footer.
            if (wrapped != null && adapterPos < wrapped.getItemCount()) {       //排除加载更多脚部的位置
                switch (holder.getItemViewType()) {
                    // The data index for each branch is the layout position minus
                    // getHeaderLayoutCount(), and the branches below also subtract one more.
                    case 0:
                        convert(holder, mData.get(holder.getLayoutPosition() - getHeaderLayoutCount()));
                        break;
                    // These types are left unbound.
                    case 273:
                    case 819:
                    case 1365:
                        break;
                    case 546:
                        // Binding is handed to the inner adapter at the shifted position.
                        wrapped.onBindViewHolder(holder, holder.getLayoutPosition() - getHeaderLayoutCount() - 1);
                        break;
                    default:
                        // Other types are bound only for the two known adapter classes; any other
                        // inner adapter leaves these holders unbound.
                        if (wrapped instanceof IvpLiveSelectAdapter) {
                            ((IvpLiveSelectAdapter) wrapped).convert(
                                    (ImageViewHolder) holder, (MainPageItem) mData.get(holder.getLayoutPosition() - getHeaderLayoutCount() - 1));
                        } else if (wrapped instanceof RankMultAdapter) {
                            ((RankMultAdapter) wrapped).convertItem(holder, (RankListItem) mData.get(holder.getLayoutPosition() - getHeaderLayoutCount() - 1));
                        }

                        break;
                }
            }
        }

        @Override
        protected int getDefItemViewType(int position) {
            // The position here indexes mData directly, with no header offset applied.
            Object item = mData.get(position);
            if (item instanceof MultiItemEntity) {
                return ((MultiItemEntity) item).getItemType();
            }
            // Items that do not implement MultiItemEntity all share type -255.
            return -255;
        }

        @Override
        public int getItemCount() {
            // With two header views, 10 items and load-more on, this gives 2 + 10 + 2 = 14 slots:
            // refresh, two headers, 10 items and the footer.
            return loadingMoreEnabled
                    ?
                    wrapped != null ? getHeaderCount() + wrapped.getItemCount() + 2 : getHeaderCount() + 2
                    :
                    wrapped != null ? getHeaderCount() + wrapped.getItemCount() + 1 : getHeaderCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int adjPosition = position - (getHeaderCount() + 1);
            // The inner type is read at adjPosition before the slot is sorted out, and an inner
            // type that collides with a reserved type stops the list with this exception.
            if (isReservedType(wrapped.getItemViewType(adjPosition))) {
                throw new IllegalStateException("XRecyclerView require itemViewType in adapter should be less than 10000 ");
            }
            if (isRefreshHeaderPosition(position)) {
                return HEADER_TYPE;
            } else if (isHeaderPosition(position)) {
                // Position 1 maps to the first registered header type, position 2 to the second,
                // and so on.
                return headerViewTypes.get(position - 1);
            } else if (isFooterPosition(position)) {
                return FOOTER_TYPE;
            } else {
                if (wrapped != null && adjPosition < wrapped.getItemCount()) {
                    return wrapped.getItemViewType(adjPosition);
                }
            }
            // Returned when the position is past the inner adapter's items and is not the footer.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // The refresh slot, header views and footer all get the id -1.
            if (wrapped != null && position >= getHeaderCount() + 1) {
                int adjPosition = position - (getHeaderCount() + 1);
                if (adjPosition < wrapped.getItemCount()) {
                    return wrapped.getItemId(adjPosition - 1);
                }
            }
            return -1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The span lookup is installed only for a GridLayoutManager paired with
            // IvpLiveSelectAdapter; other pairings keep the default span sizes.
            RecyclerView.LayoutManager gridLayoutManager = recyclerView.getLayoutManager();
            if (gridLayoutManager instanceof GridLayoutManager && wrapped instanceof IvpLiveSelectAdapter) {
                final GridLayoutManager gridManagerLayoutManager = (GridLayoutManager) gridLayoutManager;
                gridManagerLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The type and the data here are read at position minus one, which shifts
                        // past the refresh slot only.
                        int itemViewType = wrapped.getItemViewType(position - 1);
                        if (isHeaderPosition(position) || isFooterPosition(position) || isRefreshHeaderPosition(position)) {
                            // Fixed slots take the full row width.
                            return gridManagerLayoutManager.getSpanCount();
                        }

                        if (itemViewType == 1365 || itemViewType == 273 ||
                                itemViewType == 819 || itemViewType == 546) {
                            return gridManagerLayoutManager.getSpanCount();
                        }

                        // Other items use the item's sortOrder as their span size; for example,
                        // with 2 spans, a sortOrder of 1 fills half a row.
                        return ((MainPageItem) ((IvpLiveSelectAdapter) wrapped).getData().get(position - 1)).getSortOrder();
                    }
                });
            }
        }


        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // Detach is passed only to the inner adapter.
            wrapped.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid, the refresh slot, header views and footer are made full-span so
            // that they cross every column.
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && (isHeaderPosition(holder.getLayoutPosition()) || isRefreshHeaderPosition(holder.getLayoutPosition())
                    || isFooterPosition(holder.getLayoutPosition()))) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
            // The inner adapter is told about every attached holder, including those of the fixed
            // slots.
            wrapped.onViewAttachedToWindow(holder);
        }


        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            // Observers registered on the wrapper stay on the wrapper and hear the wrapped
            // adapter's changes through DataObserver, shifted past the header slots.
            super.registerAdapterDataObserver(observer);
        }

        private class HeaderViewHolder extends ImageViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView, WrapperAdapter.this.mContext);
            }
        }

    }

    /**
     * Called from a touch release that the header accepts and from setRefreshing(true).
     */
    public interface LoadingListener {
        void onRefresh();

    }

    public enum AppBarState {
        EXPANDED,//完全展开
        COLLAPSED,//完全折叠
        IDLE
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Walks up the ancestors to the nearest CoordinatorLayout, if there is one.
        while (parent != null && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            int len = coordinatorLayout.getChildCount();
            AppBarLayout appBarLayout = null;
            // Scans children from last to first, so the last AppBarLayout child is the one used.
            for (int i = len - 1; i >= 0; i--) {
                View v = coordinatorLayout.getChildAt(i);
                if (v instanceof AppBarLayout) {
                    appBarLayout = (AppBarLayout) v;
                    break;
                }
            }

            if (appBarLayout != null) {
                // The listener only copies the state into appBarState, which gates pull-to-refresh
                // in onTouchEvent.
                appBarStateListener = new AppBarStateListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                        appBarState = state;
                    }
                };
                appBarLayout.addOnOffsetChangedListener(appBarStateListener);
                // Kept so onDetachedFromWindow can remove the same listener.
                attachedAppBarLayout = appBarLayout;
            }
        }
    }

    private AppBarLayout attachedAppBarLayout;
    private AppBarStateListener appBarStateListener;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is removed and both fields are cleared, so a later attach installs a new
        // listener; appBarState keeps its last value.
        if (attachedAppBarLayout != null && appBarStateListener != null) {
            attachedAppBarLayout.removeOnOffsetChangedListener(appBarStateListener);
        }
        attachedAppBarLayout = null;
        appBarStateListener = null;
    }

    //监听appbar的状态
    public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // Offset 0 reads as expanded, an absolute offset at or past the total scroll range
            // reads as collapsed, and anything between reads as idle; with a range of 300, -120 is
            // IDLE and -300 is COLLAPSED. onStateChanged fires only when the state changes.
            if (i == 0) {
                if (currentAppBarState != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                currentAppBarState = AppBarState.EXPANDED;

            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (currentAppBarState != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                currentAppBarState = AppBarState.COLLAPSED;
            } else {
                if (currentAppBarState != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                currentAppBarState = AppBarState.IDLE;
            }
        }


        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    }

    //设置头部背景色
    public void setRefreshHeaderBackround(int color) {
        // Needs a non-null refreshHeader.
        refreshHeader.setBackgroundColor(color);
    }
}
