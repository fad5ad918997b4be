/*
 * Pages sit side by side, and the scroll position alone decides which one shows: loadBuffer picks
 * the child pages, onMeasure gives each the flow's width and onLayout puts page n at n times that
 * width. A drag moves the scroll directly. On release, endDrag picks a page and snapToScreen
 * animates toward it with a Scroller that computeScroll steps frame by frame. currentScreen
 * changes when that animation ends, or at once through setSelection, setAdapter, a data reload or
 * a width change. nextScreen holds the pending target and is INVALID_SCREEN otherwise.
 */
package com.welvidor.natives.ivp.chatroom.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter's views: one page per adapter position, each as wide as the
 * flow. Page n lies at n times the width, so the horizontal scroll tells the page. A swipe moves
 * one page (a fling) or snaps to the nearest page; setSelection jumps to a page. Only the pages
 * within mSideBuffer of the current one are kept as children. Every switch is reported to the flow
 * indicator and to the OnViewSwitchListener.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * In pixels per second, the unit endDrag asks computeCurrentVelocity for with 1000. A release
     * faster than this counts as a fling.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * -1 can never be a page, since positions start at 0, so it marks "no snap pending".
     */
    private static final int INVALID_SCREEN = -1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    public interface OnViewSwitchListener {
        /**
         * @param view     the page now shown
         * @param position its adapter position
         */
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    /**
     * With the default of 2, at most 5 pages are children: the current one and two on each side,
     * fewer near either end.
     */
    private int mSideBuffer = 2;
    private int currentScreen = 0;
    /**
     * The target of the running snap. computeScroll copies it into currentScreen once the Scroller
     * finishes.
     */
    private int nextScreen = INVALID_SCREEN;
    /**
     * Keyed by adapter position, so layout can place each page at key times width, whatever its
     * child index.
     */
    private final SparseArray<View> loadedViews = new SparseArray<>();

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchState = TOUCH_STATE_REST;
    private float lastMotionX;
    private int touchSlop;
    private int maximumVelocity;
    /**
     * Starts at -1 so the first layout always counts as a width change and scrolls to the current
     * page.
     */
    private int lastWidth = -1;

    private ViewSwitchListener indicator;
    private OnViewSwitchListener switchListener;

    /**
     * Any change drops and rebuilds every page. getView is always called with a null convertView,
     * so old views are not reused.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadAll();
        }

        @Override
        public void onInvalidated() {
            reloadAll();
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * How many pages on each side of the current one are kept loaded.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.mSideBuffer = sideBuffer;
        if (adapter != null) {
            loadBuffer();
            requestLayout();
        }
    }

    public void setFlowIndicator(ViewSwitchListener flowIndicator) {
        indicator = flowIndicator;
        // flowIndicator must not be null: it is used at once to hand over this flow.
        indicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(OnViewSwitchListener listener) {
        switchListener = listener;
    }

    public int getViewsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter starts at page 0. The running animation is stopped so it cannot move the
        // scroll after the reset.
        currentScreen = 0;
        nextScreen = INVALID_SCREEN;
        scroller.forceFinished(true);
        reloadAll();
        scrollTo(0, 0);
    }

    @Override
    public View getSelectedView() {
        // Null when no page is loaded, which is the case with no adapter or an empty one.
        return loadedViews.get(currentScreen);
    }

    @Override
    public int getSelectedItemPosition() {
        return currentScreen;
    }

    /**
     * Shows the page at position at once; positions out of range are clamped.
     */
    @Override
    public void setSelection(int position) {
        int count = getViewsCount();
        if (count == 0) {
            return;
        }
        // With 4 pages, position 7 becomes 3 and -2 becomes 0.
        position = Math.max(0, Math.min(position, count - 1));
        scroller.forceFinished(true);
        nextScreen = INVALID_SCREEN;
        currentScreen = position;
        loadBuffer();
        requestLayout();
        // Before the first layout getWidth is 0, so this scrolls to 0. onLayout then sees a new
        // width and scrolls to currentScreen times the real width.
        scrollTo(currentScreen * getWidth(), 0);
        // Listeners are told even when position equals the page already shown.
        notifySwitched();
    }

    private void reloadAll() {
        for (int i = 0; i < loadedViews.size(); i++) {
            removeViewInLayout(loadedViews.valueAt(i));
        }
        loadedViews.clear();
        int count = getViewsCount();
        // A shrunk adapter keeps a valid page: at position 4 of 5 pages, a drop to 3 pages gives
        // position 2. An empty adapter gives 0.
        if (currentScreen >= count) {
            currentScreen = Math.max(0, count - 1);
        }
        loadBuffer();
        requestLayout();
        invalidate();
    }

    /**
     * Keeps the pages from currentScreen - mSideBuffer to currentScreen + mSideBuffer as children
     * and drops the others.
     */
    private void loadBuffer() {
        int count = getViewsCount();
        // With currentScreen 1, buffer 2 and 6 pages, first is 0 and last is 3. With no pages last
        // is -1, so nothing is added and adapter.getView is never reached.
        int first = Math.max(0, currentScreen - mSideBuffer);
        int last = Math.min(count - 1, currentScreen + mSideBuffer);

        // Walks backward because removeAt shifts later entries down; walking forward would skip
        // the entry after each removal.
        for (int i = loadedViews.size() - 1; i >= 0; i--) {
            int position = loadedViews.keyAt(i);
            if (position < first || position > last) {
                removeViewInLayout(loadedViews.valueAt(i));
                loadedViews.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (loadedViews.get(position) == null) {
                View child = adapter.getView(position, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Adds without requesting layout. Every caller of loadBuffer calls requestLayout
                // itself right after.
                addViewInLayout(child, -1, params, true);
                loadedViews.put(position, child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Every page is measured exactly as wide as the flow, which is what keeps page n starting
        // at n times the width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // An unspecified height is passed on. A limited height is handed to children as a cap, and
        // as a fixed size only when the flow's own height is exact.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);

        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }

        // Only loaded pages count. Pages of 300 and 420 with padding 10 and 10 give 440; under an
        // at-most limit of 400 the result is 400.
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = maxChildHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < loadedViews.size(); i++) {
            View child = loadedViews.valueAt(i);
            // Width 720 puts page 3 at left 2160.
            int left = loadedViews.keyAt(i) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // A new width moves every page, so the scroll follows the current page.
        if (width != lastWidth) {
            lastWidth = width;
            scroller.forceFinished(true);
            // A snap still running when the width changes is cut short and its target taken as
            // current, so the scroll lands on that page at the new width.
            if (nextScreen != INVALID_SCREEN) {
                currentScreen = nextScreen;
                nextScreen = INVALID_SCREEN;
            }
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        // Every event feeds the tracker, so endDrag can measure the speed at release.
        obtainVelocityTracker(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                // A page still settling is caught by the finger and dragged on.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                if (touchState == TOUCH_STATE_SCROLLING) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastMotionX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    endDrag();
                }
                releaseVelocityTracker();
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        obtainVelocityTracker(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                lastMotionX = x;
                // A DOWN arriving here starts a drag at once, without the touchSlop wait used
                // before taking touches from a child.
                touchState = TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState != TOUCH_STATE_SCROLLING && Math.abs(x - lastMotionX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    lastMotionX = x;
                }
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // Previous x minus current x, so moving the finger left raises the scroll
                    // toward later pages.
                    int deltaX = (int) (lastMotionX - x);
                    lastMotionX = x;
                    // The drag stays between the first page and the last one.
                    int maxScroll = Math.max(0, (getViewsCount() - 1) * getWidth());
                    // With 3 pages of width 720, maxScroll is 1440; a scroll of 1400 plus a delta
                    // of 100 stops at 1440.
                    int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                    scrollTo(target, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    endDrag();
                }
                releaseVelocityTracker();
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A fast fling moves one page in its direction; a slow release snaps to the nearest page.
     */
    private void endDrag() {
        int velocityX = 0;
        if (velocityTracker != null) {
            // In pixels per second, capped at the system maximum. A positive value means the
            // finger moved right.
            velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
            velocityX = (int) velocityTracker.getXVelocity();
        }
        // A right fling goes back one page and a left fling forward one, counted from
        // currentScreen. At the first or last page the nearest-page rule below applies instead.
        if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
            snapToScreen(currentScreen - 1);
        } else if (velocityX < -SNAP_VELOCITY && currentScreen < getViewsCount() - 1) {
            snapToScreen(currentScreen + 1);
        } else {
            int width = getWidth();
            // Rounds to the nearest page: with width 720, a scroll of 1100 gives (1100+360)/720 =
            // 2 and 1000 gives 1. A width of 0 keeps the current page.
            snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
        }
    }

    private void snapToScreen(int whichScreen) {
        // Clamped so the target is a real page. With no pages, min gives -1 and max turns it into
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getViewsCount() - 1));
        nextScreen = whichScreen;
        int dx = whichScreen * getWidth() - getScrollX();
        // Takes 2 ms per pixel of travel, so 360 pixels take 720 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != INVALID_SCREEN) {
            boolean switched = nextScreen != currentScreen;
            currentScreen = nextScreen;
            nextScreen = INVALID_SCREEN;
            if (switched) {
                loadBuffer();
                requestLayout();
                notifySwitched();
            }
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        // Every scroll step, dragged or animated, reaches the indicator, so it can follow
        // positions between pages.
        if (indicator != null) {
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }

    private void notifySwitched() {
        View view = loadedViews.get(currentScreen);
        if (indicator != null) {
            // The indicator is told before the switch listener, and both get the same view and
            // position.
            indicator.onSwitched(view, currentScreen);
        }
        if (switchListener != null) {
            switchListener.onSwitched(view, currentScreen);
        }
    }

    /**
     * Created on the first event of a gesture and recycled at UP or CANCEL, so each gesture
     * measures only its own movement.
     */
    private void obtainVelocityTracker(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
