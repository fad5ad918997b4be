/*
 * Shows queued spannable strings one at a time, scrolling each line horizontally from the right
 * edge until it has passed the left edge. setMarqueeText queues text and posts a delayed message
 * that shows it only when the inner ScrollHandler is idle. onDraw starts a scroll whenever none is
 * running and draws the layout shifted left by scrollOffset. ScrollHandler moves through idle,
 * preparing and running states, stepping the offset every SCROLL_INTERVAL ms. When the offset
 * passes the text width, it goes idle, hides the view and pulls the next queued text. release
 * clears the queue, removes pending messages on both handlers, and nulls the queue and both
 * handlers.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class MarqueeTextView extends TextView {

    /**
     * Passed to Layout.draw as its vertical cursor offset.
     */
    public static final int DEFAULT_OFFSET = 0;

    /**
     * Default text colour captured at construction. Each draw applies it to the paint and then
     * restores the paint's previous colour.
     */
    private int textColor = 0;
    private Paint paint = null;
    private Queue<SpannableString> textQueue = new LinkedList<>();
    private ScrollHandler scroller;
    /**
     * Runs 100 ms after each queue call and shows the next text only if the scroller is idle.
     * Otherwise the text waits until ScrollHandler pulls it at the end of the current scroll.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (scroller.isStopped() && !textQueue.isEmpty()) {
                MarqueeTextView.super.setText(textQueue.poll());
                setVisibility(View.VISIBLE);
            }
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new ScrollHandler(this);
        paint = getPaint();
        textColor = getTextColors().getDefaultColor();
    }

    public void setMarqueeText(SpannableString text) {
        textQueue.offer(text);
        Message message = messageHandler.obtainMessage(0);
        // The 100 ms delay gives a running scroll the chance to keep the view, and this message
        // does nothing while it is not idle.
        messageHandler.sendMessageDelayed(message, 100);
    }

    public void release() {
        textQueue.clear();
        textQueue = null;

        if (scroller != null) {
            scroller.removeCallbacksAndMessages(null);
            scroller = null;
        }
        
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    protected void onDraw(Canvas canvas) {
        // Each draw that finds no scroll running calls prepare. prepare does nothing until a
        // layout exists; otherwise it sets the preparing state and posts MSG_START, which switches
        // to running.
        if (scroller != null && !scroller.isRunning()) {
            scroller.prepare();
        }

        int color = paint.getColor();
        paint.setColor(textColor);
        canvas.save();

        if (scroller != null && scroller.isRunning()) {
            // Shifts the text left by the offset and up by 1 px. The offset starts at -viewWidth,
            // so the text begins just past the right edge.
            canvas.translate(-scroller.scrollOffset, -1);
            // Text is drawn only while a scroll is running, so nothing is drawn between texts.
            getLayout().draw(canvas, null, paint, DEFAULT_OFFSET);
        }

        paint.setColor(color);
        canvas.restore();
    }

    class ScrollHandler extends Handler {
        private static final int SCROLL_STEP = 40;
        private static final int SCROLL_INTERVAL = 10;
        private static final byte STATE_IDLE = 0;
        private static final byte STATE_PREPARING = 1;
        private static final byte STATE_RUNNING = 2;

        private static final int MSG_START = 1;
        private static final int MSG_SCROLL = 2;
        private static final int MSG_RESTART = 3;

        private byte state = STATE_IDLE;
        /**
         * Pixels moved per step. At 2.0 px every 10 ms, the scroll covers about 200 px per second,
         * before message latency.
         */
        private float scrollSpeed;
        /**
         * Package-visible so that onDraw can read it directly.
         */
        float scrollOffset;
        private float textWidth;
        private final WeakReference<TextView> textViewRef;

        ScrollHandler(TextView textView) {
            final float density = textView.getContext().getResources().getDisplayMetrics().density;
            this.scrollSpeed = 2.0F;
            this.textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    state = STATE_RUNNING;
                    scrollStep();
                    break;
                case MSG_RESTART:
                    // Posted 10 ms after a scroll ends. It loads the next queued text, if any, and
                    // makes the view visible again.
                    if (scroller.isStopped() && !textQueue.isEmpty()) {
                        MarqueeTextView.super.setText(textQueue.poll());
                        setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_SCROLL:
                    scrollStep();
                    // If this step ended the scroll, the pending restart is dropped and the next
                    // text is loaded at once instead of 10 ms later.
                    if (scroller.isStopped() && !textQueue.isEmpty()) {
                        removeMessages(MSG_RESTART);
                        MarqueeTextView.super.setText(textQueue.poll());
                        setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        private void scrollStep() {
            if (state == STATE_RUNNING) {
                removeMessages(MSG_SCROLL);
                final TextView textView = textViewRef.get();
                if (textView != null) {
                    // Example: a view 300 px wide with a 500 px line runs the offset from -300 to
                    // beyond 500, which is 800/2 = 400 steps, about 4 s.
                    scrollOffset += scrollSpeed;
                    if (scrollOffset > textWidth) {
                        reset();
                        sendEmptyMessageDelayed(MSG_RESTART, SCROLL_INTERVAL);
                    } else {
                        sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_INTERVAL);
                        textView.invalidate();
                    }
                }
            }
        }

        private void reset() {
            state = STATE_IDLE;
            removeMessages(MSG_START);
            removeMessages(MSG_SCROLL);
            // Hides the view between texts. It becomes visible again only when a new text is
            // loaded.
            textViewRef.get().setVisibility(View.INVISIBLE);
        }

        private void prepare() {
            final TextView textView = textViewRef.get();
            if (textView != null && textView.getLayout() != null) {
                state = STATE_PREPARING;
                final int viewWidth = textView.getWidth();
                // Only the first line's width counts, so the scroll ends once that line has moved
                // fully past the left edge.
                final float lineWidth = textView.getLayout().getLineWidth(0);
                scrollOffset = -viewWidth;
                textWidth = lineWidth;
                sendEmptyMessage(MSG_START);
            }
        }

        private boolean isRunning() {
            return state == STATE_RUNNING;
        }

        private boolean isStopped() {
            return state == STATE_IDLE;
        }
    }
}
