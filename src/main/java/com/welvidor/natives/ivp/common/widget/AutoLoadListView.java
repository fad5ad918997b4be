package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.welvidor.natives.ivp.sdk.R;

/**
 * Pulling the header down past its full height triggers onRefresh. Reaching the last item triggers
 * onLoadMore.
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * -1 means no gesture is being tracked. It is reset on release so the next gesture starts
     * fresh.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back

    /** whether refresh or not */
    private boolean pullRefreshEnabled = true;
    /**
     * whether allow pull to load more or not
     */
    private boolean pullLoadEnabled;
    private static final int SCROLL_DURATION = 400; // scroll back duration
    /**
     * With this ratio, a 90 px finger movement changes the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;// pull distance is divided by this ratio
    public int headerHeight; // header view content's height
    private XListViewHeader header; // header view
    private RelativeLayout headerContent; // header view 's content
    private XListViewFooter footer; // footer view, shown while load more is enabled

    /**
     * whether is refreshing or not
     */
    private boolean refreshing = false;
    /**
     * if is loading more
     */
    private boolean loadingMore;

    private OnRefreshLoadListener listener; // refresh listener
    private static final int DEFAULT_SCROLL_MODE = 0; //used for scroll mode, also means header view 's scroll mode
    private int scrollMode; // the current scroll mode
    public AutoLoadListView(Context context) {
        this(context, null);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int attr) {
        super(context, attrs, attr);
        initView(context);
    }

    /**
     * 更新数据后需要调用此方法
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * 加载数据成功或者失败后需要调用此方法
     */
    public void stopLoadMore() {
        // Until this is called, reaching the bottom again fires no further onLoadMore.
        if (loadingMore) {
            loadingMore = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }


    private void initView(Context context) {
        // init scroller
        scroller = new Scroller(context, new DecelerateInterpolator());

        // init scroll listener
        super.setOnScrollListener(this);

        // init header view
        header = new XListViewHeader(context);
        headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
        addHeaderView(header);

        // Added before any adapter and not selectable, so item clicks never report it. Hidden
        // until load more is enabled.
        footer = new XListViewFooter(context);
        footer.hide();
        addFooterView(footer, null, false);

        // init header height
        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // headerHeight stays 0 until this first layout, so before then any pull
                        // counts as past the refresh threshold. The listener removes itself so the
                        // height is measured only once.
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN never reached this view, so the first move has a
        // reference point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header resizes only at the top of the list, and only when it is already
                // showing (so pushing up shrinks it) or the finger moves down. Hidden header
                // content disables pulling.
                if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)
                        && headerContent.getVisibility() == View.VISIBLE) {

                    updateHeaderHeight(deltaY / PULL_RATIO);

                }
                break;
            // Covers ACTION_UP and ACTION_CANCEL. A release with the header taller than its full
            // height starts a refresh.
            default:
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled && header.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        header.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 更新头部视图的高度
     *
     * @param delta 当前头部viewHeight的增量，可能为负数，当为负数时减去相应的值
     */
    public void updateHeaderHeight(float delta) {
        // The cast truncates each step. A 1.5 px move gives 1.5 / 1.8 = 0.83, which becomes 0, so
        // very slow pulls do not grow the header.
        header.setVisiableHeight((int) delta + header.getVisiableHeight());

        if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态，更新箭头
            if (header.getVisiableHeight() > headerHeight) {
                header.setState(1);
            } else {
                header.setState(0);
            }
        }
        // Keeps the list pinned to the top while the header changes size.
        setSelection(0); // scroll to top each time
    }

    /**
     * set headerview can refresh or not
     *
     * @param enable if true refresh header and content view will show, or refresh header and
     *               content view will be gone
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) { // disable, hide the content
            headerContent.setVisibility(View.GONE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param enable whether load more is reported to the listener
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (pullLoadEnabled) {
            footer.show();
        } else {
            footer.hide();
        }
    }

    public XListViewFooter getFooterView() {
        return footer;
    }

    /**
     * 用于重置头部可见高度
     */
    private void resetHeaderHeight() {
        // If refreshing and the header is not fully shown, it is left as is. Otherwise it animates
        // back to 0, or to headerHeight when refreshing and over-pulled.
        int height = header.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollMode = DEFAULT_SCROLL_MODE;
        scroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called on each frame; postInvalidate keeps the animation going until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == DEFAULT_SCROLL_MODE) {
                header.setVisiableHeight(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 加载更多，主要用于实现上拉加载更多方法
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Fires only when the last item is visible and the list is idle or flinging. loadingMore
        // is set even when no listener is called, so later loads wait for stopLoadMore().
        if (getLastVisiblePosition() == (getCount() - 1)) {
            if ((scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && !loadingMore) {
                loadingMore = true;
                if (listener != null && pullLoadEnabled) {
                    footer.setState(XListViewFooter.STATE_LOADING);
                    listener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    public interface OnRefreshLoadListener {
        /**
         * 刷新
         */
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 设置刷新监听器
     *
     * @param l 监听器
     */
    public void setXListViewListener(OnRefreshLoadListener l) {
        listener = l;
    }


}
