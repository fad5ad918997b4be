/*
 * Reports the horizontal scroll position to a listener during touch and while the view keeps
 * moving after the finger lifts. onTouchEvent reports the current scrollX on each touch event. On
 * ACTION_UP, it starts a 5 ms poll on scrollHandler that re-posts itself while scrollX keeps
 * changing and reports each value, so the listener also receives the final resting position.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 自定义带回调的HorizontalScrollView
 *
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private OnScrollListener scrollListener;
    /**
     * Last position read, shared by the touch path and the poll. The poll stops when two reads
     * taken 5 ms apart are equal.
     */
    private int lastScrollX;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            // Read before super.onTouchEvent runs, so the reported value is the position before
            // this event's movement is applied.
            lastScrollX = getScrollX();
            scrollListener.onScrolled(lastScrollX);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Starts the poll that follows any fling after the finger lifts.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollX = getScrollX();
            if (lastScrollX != scrollX) {
                lastScrollX = scrollX;
                // Re-posts only while the position is still changing. The final unchanged read is
                // still reported below and then ends the chain.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }
            if (scrollListener != null) {
                scrollListener.onScrolled(scrollX);
            }
        }
    };

    public interface OnScrollListener {
        /**
         * 滑动的回调
         *
         * @param scrollX :水平方向上的距离
         */
        void onScrolled(int scrollX);
    }
}
