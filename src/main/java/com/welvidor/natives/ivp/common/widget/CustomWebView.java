package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView that consumes a click coming within 500 ms of the previous one, preventing repeated
 * clicks from opening several pages. A thin horizontal progress bar sits at its top; the pages
 * drive it through getBar() from their WebChromeClient.
 */
public class CustomWebView extends android.webkit.WebView {
    public CustomWebView(Context context) {
        super(context);
        addProgressBar(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressBar(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addProgressBar(context);
    }

    private long lastClickTime = 0;

    private ProgressBar progressBar;

    private void addProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp tall across the full width, pinned to the top left of the page.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
    }

    public ProgressBar getBar() {
        return progressBar;
    }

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
