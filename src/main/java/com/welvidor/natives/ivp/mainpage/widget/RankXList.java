/*
 * Extends ListView with a pull-down header and a pull-up footer. During a move, the finger
 * distance divided by OFFSET_RATIO grows the RankXLHeader at the top or the XListViewFooter's
 * bottom margin at the end. On release, a pull past the threshold calls onRefresh or onLoadMore,
 * and the Scroller animates the height or margin back through computeScroll. Header pulls are
 * gated by headerPullAllowed, which a delayed runnable sets. The list catches its own scroll
 * events and passes them to the caller's listener. It also reports drag direction to a
 * RankScrollCallback, depending on show.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.XListViewFooter;

import app.callback2.RankHeightListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RankXList extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RankXList";
    /**
     * Raw Y of the previous event, used for the per-event delta behind the drag-direction
     * callbacks.
     */
    private float lastY = -1;
    /**
     * Raw Y used for the header and footer deltas; -1 means no gesture is in progress, and it is
     * reset when the finger lifts.
     */
    private float downY = -1;
    private RefreshListener refreshListener;


    private float touchStartY = -1;

    private Scroller scroller;
    private OnScrollListener scrollListener;

    private Context context;

    private int totalItemCount;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing = false;
    private boolean loadingMore;
    public int headerContentHeight;
    private int topViewHeight;
    private XListViewFooter footerView;
    private int firstVisibleItem;

    private boolean footerAdded;
    private static final int SCROLL_HEADER = 0;
    private static final int SCROLL_FOOTER = 1;
    /**
     * Minimum movement in pixels between two move events before a drag direction is reported.
     */
    private static final int SCROLL_MIN_LISTENER = 20;
    private static final int SCROLL_DURATION = 400; // scroll back duration
    /**
     * Footer bottom margin in pixels above which a release starts loading more.
     */
    private static final int FOOTER_TRIGGER_DISTANCE = 50;
    /**
     * Finger movement is divided by this, so a 90 px drag changes the header or footer by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8F;

    /**
     * Chooses which drag callback may fire: onDragUp only while true, onDragDown only while false;
     * callers update it through setShow.
     */
    private boolean show = true;
    private View topView;
    private RankScrollCallback scrollCallback;
    private boolean inScrollCallback = false; // guards against re-entrant drag callbacks
    
    /**
     * Starts equal to topViewHeight. Values outside 0 to just below topViewHeight let a downward
     * drag schedule header pulling. During a refresh it also sets the resting header height.
     */
    private int topViewMarginTop; // topView距顶部的距离
    
    private boolean reserved = false;
    
    /**
     * Becomes true only when allowHeaderPull runs, 300 ms after a downward move; any upward move
     * clears it, and while it is true the footer cannot be pulled.
     */
    private boolean headerPullAllowed = false;
    
    private final Handler pullHandler = new Handler();
    
    private final Runnable allowHeaderPull = new Runnable() {
        @Override
        public void run() {
            headerPullAllowed = true;
        }
    };
    
    
    public RankXList(Context context) {
        super(context);
        init(context);
    }

    public RankXList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RankXList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public static interface RankScrollCallback {
        public void onDragDown();
        public void onDragUp();
    }
    public void setIxListViewScrollListener(RankScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private boolean scrollingDown;
    public void setRankListHeightAction(RankHeightListener heightListener){
    	this.heightListener = heightListener;
    }
    
    public void setTopView(View topView) {
        this.topView = topView;
        // Uses the same dimension as the header's minimum height, so at rest the header fills
        // exactly this height and the thresholds below are measured on top of it.
        topViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_fragment_rank_head_height);
        topViewMarginTop = topViewHeight;
        Logger2.debug(TAG, "RankXList----------------------topViewHeight:"+topViewHeight);
    }
    
    public RankXLHeader getmHeaderView() {
		return headerView;
	}

	private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // The header is added before any adapter, so it is always position 0, which the touch code
        // relies on when checking for first visible position 0.
        headerView = new RankXLHeader(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        addHeaderView(headerView);

        // Created here but added only when the first adapter is set.
        footerView = new XListViewFooter(context);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Records the content height once on the first layout; until then it is 0,
                        // so the refresh threshold is just topViewHeight.
                        headerContentHeight = headerContent.getHeight();
                        Logger2.debug(TAG, "getFirstVisiblePosition():"+getFirstVisiblePosition());
                        RankXList.this.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only once, and before super.setAdapter, the order older ListView
        // versions require for footers.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
        // Only hides the content; dragging at the top can still stretch the header, but no state
        // change or refresh follows.
        if (!this.pullRefreshEnable) {
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnable = pullLoadEnable;
        if (!this.pullLoadEnable) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears any pending load flag and puts the footer back to state 0, the
            // same state stopLoadMore restores.
            loadingMore = false;
            footerView.show();
            footerView.setState(0);
        }
    }

    public void stopRefresh() {
        // Acts only during a refresh; because refreshing is already false, resetHeader then
        // animates the header back to topViewHeight.
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(0);
        }
    }

    public void updateTime() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
        calendar.getTime();
    }

    public XListViewFooter getFooterView() {
        return footerView;
    }

    private void notifyScrollListener() {

        // Only a ListScrollObserver hears about header and footer movement; a plain
        // OnScrollListener is skipped.
        if (scrollListener instanceof ListScrollObserver == false)
            return;
        ((ListScrollObserver) scrollListener).onListAttached(this);

    }

    // update header height while user moving scroll finger
    public void updateHeaderHeight(float delta) {
        // Adds the delta to the last laid-out height; the header clamps the result to its minimum.
        headerView.setVisiableHeight((int) delta
                + headerView.getVisiableHeight());
        if (pullRefreshEnable && !refreshing) {
            // With topViewHeight 200 and content height 60, a header taller than 260 becomes READY
            // and anything up to 260 becomes NORMAL.
            if (headerView.getVisiableHeight() > headerContentHeight + topViewHeight) {
                headerView.setState(RankXLHeader.STATE_READY);
            } else {
                headerView.setState(RankXLHeader.STATE_NORMAL);
            }
        }
        setSelection(0); // scroll to top each time
    }

    // reset header view's height
    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        // During a refresh, a header still shorter than topViewHeight is left alone.
        if (refreshing && height < topViewHeight) {
            return;
        }
        int finalHeight = topViewHeight;
        // Only a refresh started past the threshold keeps the loading content shown. With height
        // 300, content 60 and topViewMarginTop 200, the header animates from 300 to 260; otherwise
        // it returns to topViewHeight.
        if (refreshing && height > topViewHeight + headerContentHeight) {
            finalHeight = headerContentHeight + topViewMarginTop;
        }
        // Tells computeScroll to apply the scroller's Y to the header height rather than the
        // footer margin.
        scrollTarget = SCROLL_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterMargin(float delta) {
        int bottomMargin = footerView.getBottomMargin() + (int) delta;
        // States change only while loading is enabled and not already running; the margin itself
        // is always updated.
        if (pullLoadEnable && !loadingMore) {
            if (bottomMargin > FOOTER_TRIGGER_DISTANCE) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(bottomMargin);
    }
    
    private int scrollTarget;

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        // Animates the margin back to 0; nothing starts when it is already 0.
        if (bottomMargin > 0) {
            scrollTarget = SCROLL_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Starts a refresh from code: it sets the header state and notifies the listener but leaves
     * the header height as it is.
     */
    public void startRefresh() {
        refreshing = true;
        headerView.setState(RankXLHeader.STATE_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        footerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    private RankHeightListener heightListener;
    private RelativeLayout headerContent;
    
    private RankXLHeader headerView;
    
    @Override
    public boolean onInterceptTouchEvent(
            MotionEvent ev) {
    	
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Recording the start here covers gestures whose down event went to a child before the
        	// list intercepted them, so the first move delta is measured from the touch start.
        	lastY = ev.getRawY();

            Logger2.debug(TAG, "RankXList::::-----------------::::::::onInterceptTouchEvent"+downY);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose down event never reached this method.
        if (downY == -1) {
        	downY = ev.getRawY();
		}
        
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	downY = ev.getRawY();
        	lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
        	// Positive means the finger moved down since the previous event.
        	float mDeltaY = ev.getRawY()-lastY;
            Logger2.debug(TAG, "RankXList::::::::::::mDeltaY"+mDeltaY);
            Logger2.debug(TAG, "RankXList:::::::::::: ev.getRawY()"+ev.getRawY());
            Logger2.debug(TAG, "RankXList:::::::::::: lastY" + ev.getRawY());
            
            lastY = ev.getRawY();
            
      		/**
    	      * 上下滑动监听
    	      */
    	      if (mDeltaY > SCROLL_MIN_LISTENER) {
    	    	  Logger2.debug(TAG, "RankXList::::::::::::mDeltaY>SCROLL_MIN_LISTENER" + mDeltaY);
    	    	  
    	        // The flag keeps a callback that triggers more touch handling from firing again
    	        // inside itself; scrollCallback must be set before the first qualifying drag.
    	        if(show==false && !inScrollCallback){
    	          inScrollCallback = true;
    	          scrollCallback.onDragDown();
    	          inScrollCallback=false;
    	        }
    	      } else if (mDeltaY < -SCROLL_MIN_LISTENER) {
    	    	  Logger2.debug(TAG, "RankXList::::::::::::mDeltaY<-SCROLL_MIN_LISTENER" + mDeltaY);
    	        if(show==true && !inScrollCallback){
    	          inScrollCallback = true;
    	          scrollingDown = true;
    	          scrollCallback.onDragUp();
    	          inScrollCallback=false;
    	        }
    	      }
    	      
			// Moving down with topViewMarginTop outside 0 to below topViewHeight schedules header
			// pulling in 300 ms. By default the margin equals topViewHeight, so this happens. Each
			// such event posts again, while any upward move removes all pending posts.
			if(mDeltaY>0){
				if(topViewMarginTop >= 0 && topViewMarginTop < topViewHeight){
					int mHeaderDeltaHeight = Math.round(mDeltaY);
				}else{
					pullHandler.postDelayed(allowHeaderPull, 300);
				}
			}else if(mDeltaY<0){
				Logger2.debug(TAG, "RankXList::::::::::::topViewMarginTop:"+topViewMarginTop);
				
				if(topViewMarginTop > 0 && topViewMarginTop <= topViewHeight){
					Logger2.debug(TAG, "RankXList::::::::::::Math.round(mDeltaY):"+Math.round(mDeltaY));
				}
				pullHandler.removeCallbacks(allowHeaderPull);
				headerPullAllowed = false;
			}

            // This delta, not mDeltaY, decides header and footer changes.
            final float deltaY = ev.getRawY() - downY;
            downY = ev.getRawY();
            Logger2.debug(TAG, "mHeaderView.getVisiableHeight() > topViewHeight" + headerView.getVisiableHeight()+"---------"+topViewHeight);
            
            // The header grows only at the top, while moving down, after the delay has allowed it.
            // The first child must also sit within 1 px of the top, or the header must already be
            // stretched beyond topViewHeight.
            if (getFirstVisiblePosition() == 0
                    && (deltaY > 0 && (headerPullAllowed && (isChildTop(0) || headerView
                            .getVisiableHeight() > topViewHeight)))) {
                updateHeaderHeight(deltaY / OFFSET_RATIO);
                headerView.getmContainer().setVisibility(View.VISIBLE);
                notifyScrollListener();
            } else if (getLastVisiblePosition() == totalItemCount - 1
                    && (footerView.getBottomMargin() > 0 || deltaY < 0) && !headerPullAllowed) {
            	// Upward finger motion gives a negative deltaY, so the negated value grows the
            	// margin; totalItemCount includes the header and footer.
            	updateFooterMargin(-deltaY / OFFSET_RATIO);
            }
            break;
        // Every action other than down and move, including up and cancel, ends the gesture.
        default:
            downY = -1;
            if (getFirstVisiblePosition() == 0) {
                // Releasing past topViewHeight plus the content height starts a refresh; then any
                // stretch beyond topViewHeight is animated back by resetHeader.
                if (pullRefreshEnable
                        && headerView.getVisiableHeight() > topViewHeight + headerContentHeight) {
                    refreshing = true;
                    headerView.setState(RankXLHeader.STATE_REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                if (headerView.getVisiableHeight() > topViewHeight) {
                    resetHeader();
                }
            } else if (getLastVisiblePosition() == totalItemCount - 1) {
                // Loading starts only for a margin above 50 px, and the margin is animated back in
                // either case.
                if (pullLoadEnable
                        && footerView.getBottomMargin() > FOOTER_TRIGGER_DISTANCE) {
                    startLoadMore();
                }
                resetFooter();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Applies one animation step per frame and asks for the next with postInvalidate until the
        // scroller finishes; a header step that reaches the minimum switches the header back to
        // normal.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }
    /**
     * Takes a child index, not an adapter position; true only when that child's top is 0 or 1 px,
     * and false when no child exists at that index.
     */
    public boolean isChildTop(int firstVisibleItem) {

    	// mIsTop 是判读listview是否在顶部,l.getChildAt(0).getTop()<0可涵盖第一个子项目已经被阻挠而看不到得情况
      	
    	boolean mIsTop = false; 
    	
    	Logger2.debug(TAG, getFirstVisiblePosition()+":getFirstVisiblePosition()");
    	
        View topChildView = getChildAt(firstVisibleItem);
        if (topChildView != null) {
        	
           mIsTop = (topChildView.getTop() <= 1 && topChildView.getTop() >= 0);
           
           Logger2.debug(TAG, "topChildView.getTop()"+topChildView.getTop());
        }else{
        	mIsTop = false;
        }
        return mIsTop;
    }

    /**
     * Returns a distance only when position 0 is visible or the top child sits at 0, and 0
     * otherwise. With topViewHeight 200 and a top of -50, it returns 150 while show is false and
     * 50 while show is true. A top of -200 with show false, or 0 with show true, yields 200.
     */
    public int getScrollOffset() {
    	
    	int firstVisibleItem = getFirstVisiblePosition();
    	
        View topChildView = getChildAt(0);
        int result = 0;
        if (topChildView != null) {
           int top = topChildView.getTop();
           if (firstVisibleItem == 0 || top == 0) {
              
              if (show == false) {
            	  
                 if(topViewHeight - Math.abs(top) == 0) {
                    result = topViewHeight;
                 } else {
                    result = topViewHeight - Math.abs(top);
                 }
              } else {
            	  
                 if(top == 0)
                    result = topViewHeight;
                 else
            	 result = -top;
              }
           }
        }
        return result;
    }
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of registering it, because init registered the list
        // itself and the two callbacks below forward to this one.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	
        // Kept for the touch code, which treats position totalItemCount - 1 as the end of the
        // list.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        this.firstVisibleItem=firstVisibleItem;
        
        Logger2.debug(TAG, "onScroll() firstVisibleItem:"+firstVisibleItem);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setXListViewListener(
            RefreshListener l) {
        refreshListener = l;
    }
    
    public void hideHeader() {
    	// Hides the whole header, not just its content as setPullRefreshEnable does.
    	headerView.setVisibility(View.GONE);
    }


    public boolean isShow() {
        return show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    
    public  interface RefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onListAttached while header/footer scroll.
     */
    public interface ListScrollObserver extends OnScrollListener {
        public void onListAttached(View listScrollObserverHelper);
    }

	public int getTopViewMarginTop() {
		return topViewMarginTop;
	}

	public void setTopViewMarginTop(int topViewMarginTop) {
		this.topViewMarginTop = topViewMarginTop;
	}

	public int getTopViewHeight() {
		return topViewHeight;
	}

	/**
	 * Changes the thresholds used here without changing the header's own minimum height.
	 */
	public void setTopViewHeight(int topViewHeight) {
		this.topViewHeight = topViewHeight;
	}

	public Scroller getmScroller() {
		return scroller;
	}

}
