/*
 * Shows a countdown in a TextView as hours:minutes:seconds, with whole days folded into the hours.
 * setRemainTime fixes an absolute end time on the wall clock. Once the view is attached, a Handler
 * task recomputes the remaining seconds, updates the text and reposts itself on the next whole
 * second of uptime. When the remaining seconds reach zero it stops and calls the listener's
 * onFinish, and detaching also stops the loop. setClockListener has to be called before the count
 * reaches zero, since onFinish is called without a null check.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Count down text showing the remaining time as hh:mm:ss
 */
public class CustomDigitalClock extends TextView {
    private Handler handler;
    private Runnable updateTask;
    /**
     * Set true on detach or when the countdown finishes; the update task checks it first and stops
     * reposting itself once it is true.
     */
    private boolean detached = false;
    private long endTimeMillis;
    private ClockListener clockListener;

    public CustomDigitalClock(Context context) {
        this(context, null);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        // Handler() binds to the looper of the thread running onAttachedToWindow, normally the UI
        // thread, so setText runs there.
        handler = new Handler();

        // Updates the time that is currently displayed on the screen.
        updateTask = new Runnable() {
            public void run() {
                if (!detached) {
                    long current = System.currentTimeMillis();
                    // Integer division truncates toward zero, so 1999 ms left gives 1, and
                    // anything between -999 ms and 999 ms gives 0 and triggers onFinish.
                    long remain = (endTimeMillis - current) / 1000;
                    if (remain == 0) {
                        detached = true;
                        clockListener.onFinish();
                    } else if (remain >= 0) {
                        setText(formatRemain(remain));
                    }
                    invalidate();

                    // Run time task each 1000 ms
                    long now = SystemClock.uptimeMillis();
                    // Rounds up to the next multiple of 1000 ms of uptime, so ticks land on
                    // whole-second boundaries and do not drift: now = 12345 gives next = 13000.
                    long next = now + (1000 - now % 1000);
                    handler.postAtTime(updateTask, next);
                }
            }
        };
        // Runs the first tick at once so the text is set on attach rather than one second later.
        updateTask.run();
    }

    /**
     * Splits total seconds into days, hours, minutes and seconds, then folds days back into hours:
     * 90061 s is 1 day, 1 h, 1 min and 1 s, and formats as 25:01:01.
     */
    public static String formatRemain(long remainSecondTotal) {
        StringBuilder remain = new StringBuilder();
        long remainDayLong = remainSecondTotal / (60 * 60 * 24);
        long remainHourLong = remainSecondTotal % (60 * 60 * 24) / (60 * 60);
        long remainMinuteLong = remainSecondTotal % (60 * 60 * 24) % (60 * 60) / 60;
        long remainSecondLong = remainSecondTotal % (60 * 60 * 24) % (60 * 60) % 60;

        String hourStr = String.valueOf(remainDayLong * 24 + remainHourLong);
        String minuteStr = String.valueOf(remainMinuteLong);
        String secondStr = String.valueOf(remainSecondLong);

        hourStr = padTwoDigits(hourStr);
        minuteStr = padTwoDigits(minuteStr);
        secondStr = padTwoDigits(secondStr);
        remain.append(hourStr).append(":").append(minuteStr).append(":").append(secondStr);
        return remain.toString();
    }

    /**
     * Pads only one-character strings, so hours of 100 or more stay three digits wide.
     */
    private static String padTwoDigits(String s) {
        if (s.length() == 1) {
            return "0" + s;
        }
        return s;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop the ticker when the view is no longer attached, such as after
        // being removed or a parent view
        // was detached.
        detached = true;
    }

    /**
     * @param remainTime remainTime in millisecond
     */
    public void setRemainTime(long remainTime) {
        // Stores a deadline rather than the duration, so each tick measures against the wall clock
        // and late ticks do not add up.
        this.endTimeMillis = System.currentTimeMillis() + remainTime;
    }

    public void setClockListener(ClockListener listener) {
        this.clockListener = listener;
    }

    public interface ClockListener {
        void onFinish();
    }
}
