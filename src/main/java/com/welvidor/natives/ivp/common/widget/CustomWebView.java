package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that consumes a click coming within 500 ms of the previous one, preventing repeated
 * clicks from opening several pages.
 */
public class CustomWebView extends android.webkit.WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long lastClickTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long time = System.currentTimeMillis();
            // Consumed clicks also update the time. With releases at 0, 300 and 700 ms, both later
            // ones are swallowed, so continuous taps under 500 ms apart are all dropped.
            if (time - lastClickTime <= 500) {
                lastClickTime = time;
                // The ACTION_DOWN of this touch was already delivered, but the WebView never
                // receives its release.
                return true;
            }
            // remember this click for the next comparison
            lastClickTime = time;
        }
        return super.dispatchTouchEvent(ev);
    }
}
