/*
 * Sits a WrapAdapter between RecyclerView and the caller's adapter: it adds the refresh header at
 * 0, the header views, and the footer, and hands every other position to the wrapped adapter after
 * subtracting the header count plus one. DataObserver forwards the wrapped adapter's change events
 * with the same offset added and toggles the empty view. Touch events feed the refresh header;
 * scroll-idle events start a load-more. isLoadingData and isNoMore gate loading until
 * loadMoreComplete or refreshComplete clears them.
 */
package com.welvidor.natives.ivp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView over any adapter, with a pull-to-refresh header, added header views and a
 * load-more footer. Positions: 0 is the refresh header, then the header views, then the adapter's
 * items, then the footer. Pulling the header past its height and releasing calls onRefresh;
 * scrolling to the last item calls onLoadMore, until loadMoreComplete or refreshComplete. With an
 * empty view set, the empty view is shown instead of the list while the adapter holds no items.
 */
public class xRecyclerView extends RecyclerView {

    /**
     * Reserved view types: the refresh header, the footer, and the header views from 10002 up. The
     * wrapped adapter must not use them.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    /**
     * Header views get TYPE_HEADER_BASE plus their index, so two header views use 10002 and 10003.
     */
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;
    /**
     * Finger travel is divided by this; a 90 px drag grows the header by 50 px.
     */
    private static final float DRAG_RATE = 1.8f;

    /**
     * Shown in the order they were added, each at position index + 1.
     */
    private final ArrayList<View> headerViews = new ArrayList<>();
    private xRecyclerViewHeader refreshHeader;
    private LoadingMoreFooter loadingMoreFooter;
    private WrapAdapter wrapAdapter;
    private Adapter adapter;
    private View emptyView;
    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore is called and cleared only by loadMoreComplete, so one load runs at a
     * time.
     */
    private boolean isLoadingData = false;
    /**
     * Blocks load-more while true and is reset by refreshComplete.
     */
    private boolean isNoMore = false;
    /**
     * -1 means no gesture is being tracked.
     */
    private float lastY = -1;

    private final AdapterDataObserver dataObserver = new DataObserver();

    public xRecyclerView(Context context) {
        this(context, null);
    }

    public xRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public xRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new xRecyclerViewHeader(context);
        loadingMoreFooter = new LoadingMoreFooter(context);
        // The footer view starts hidden, but it still takes the last position whenever loading
        // more is enabled.
        loadingMoreFooter.setVisibility(GONE);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            // Adding a header shifts every later position by one, so the whole list is refreshed.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Applies the empty-view rule at once for the current adapter and refreshes the wrapper.
        dataObserver.onChanged();
    }

    /**
     * Ends a load-more: the footer hides and the next scroll to the end may load again.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        loadingMoreFooter.setState(LoadingMoreFooter.STATE_HIDDEN);
    }

    /**
     * Ends a refresh: the header closes and loading more is allowed again.
     */
    public void refreshComplete() {
        refreshHeader.reset();
        isNoMore = false;
        // Also clears isLoadingData and hides the footer.
        loadMoreComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops the old adapter's changes from reaching the new wrapper.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
        // Registered after super.setAdapter, and the onChanged call then applies the empty view
        // for the new data; a null adapter fails here.
        adapter.registerAdapterDataObserver(dataObserver);
        dataObserver.onChanged();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling comes to rest, not on every scroll step.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData
                || !loadingMoreEnabled || isNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One last position per span; the largest wins, so spans at [7, 9] give 9.
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
            lastVisibleItemPosition = into[0];
            for (int position : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, position);
            }
        } else {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Only when the list is longer than the screen and no refresh is running.
        if (layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && refreshHeader.getState() < xRecyclerViewHeader.STATE_REFRESHING) {
            // Counts are wrapper positions including header and footer: with 25 positions, 8
            // children and position 24 visible, a load starts.
            isLoadingData = true;
            loadingMoreFooter.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // First event without a tracked gesture seeds lastY so its delta is 0.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                final float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (isOnTop() && pullRefreshEnabled) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is pulled open the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0
                            && refreshHeader.getState() < xRecyclerViewHeader.STATE_REFRESHING) {
                        // Returning false skips super.onTouchEvent for this move.
                        return false;
                    }
                }
                break;
            // Up, cancel and any other action end the gesture, and the header decides on release
            // whether a refresh starts.
            default:
                lastY = -1;
                if (isOnTop() && pullRefreshEnabled) {
                    if (refreshHeader.releaseAction() && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The refresh header is on screen only while the list is at its top.
     */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    private int getHeaderCount() {
        return headerViews.size();
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Both views are swapped, so the list itself is gone while the adapter is empty.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    xRecyclerView.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    xRecyclerView.this.setVisibility(View.VISIBLE);
                }
            }
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        // The wrapped adapter's positions sit after the refresh header and the header views.

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // With two header views, an insert at adapter position 0 is reported at wrapper
            // position 3.
            wrapAdapter.notifyItemRangeInserted(positionStart + getHeaderCount() + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount() + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + getHeaderCount() + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + getHeaderCount() + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Reported as a single item move, with itemCount not used.
            wrapAdapter.notifyItemMoved(fromPosition + getHeaderCount() + 1, toPosition + getHeaderCount() + 1);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean isRefreshHeader(int position) {
            return position == 0;
        }

        private boolean isHeader(int position) {
            // Header views take positions 1 to getHeaderCount().
            return position >= 1 && position < getHeaderCount() + 1;
        }

        private boolean isFooter(int position) {
            // Without load-more there is no footer and the last position is content.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        private int adapterPosition(int position) {
            return position - (getHeaderCount() + 1);
        }

        private boolean isContent(int position) {
            int adjPosition = adapterPosition(position);
            return adjPosition >= 0 && adjPosition < adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Two header views, 10 items and load-more give 14: refresh header, headers, items,
            // footer.
            return getHeaderCount() + adapter.getItemCount() + (loadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                // Position 1 maps to 10002, matching headerViews index 0 in onCreateViewHolder.
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            int type = adapter.getItemViewType(adapterPosition(position));
            // A wrapped type equal to a reserved value throws instead of being taken for a header
            // or footer.
            if (type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER
                    || (type >= TYPE_HEADER_BASE && type < TYPE_HEADER_BASE + getHeaderCount())) {
                throw new IllegalStateException("xRecyclerView requires the adapter's item view types to be below 10000");
            }
            return type;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The same view instance is reused, since fixed views are never bound.
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(loadingMoreFooter);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + getHeaderCount()) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only content positions reach the wrapped adapter, with the offset removed.
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, adapterPosition(position));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, adapterPosition(position), payloads);
            }
        }

        @Override
        public long getItemId(int position) {
            if (isContent(position)) {
                return adapter.getItemId(adapterPosition(position));
            }
            // Fixed positions report -1 as their id.
            return -1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // In a grid the header, the header views and the footer each take a whole row.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // The existing lookup is kept so content items keep their own span sizes, asked
                // with adapter positions.
                final GridLayoutManager.SpanSizeLookup itemLookup = gridManager.getSpanSizeLookup();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (!isContent(position)) {
                            return gridManager.getSpanCount();
                        }
                        return itemLookup.getSpanSize(adapterPosition(position));
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getLayoutPosition();
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid, fixed views span all columns.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && !isContent(position)) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // Fixed holders are not passed on, because the wrapped adapter did not create them.
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Holds the refresh header, a header view or the footer, which are never bound.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
