/*
 * Keeps the pull-up hint inside an inner row, contentView, and every method works on that row
 * rather than on the footer itself. setState swaps the spinner and hint text, the bottom margin
 * under the row is how far the list has pulled the footer up, and hide and show change only the
 * row's height, so the footer stays in the list while taking no space.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of the pull lists (AutoLoadListView, RankXList). setState shows the hint for
 * NORMAL, READY and LOADING; the bottom margin is the distance the footer has been pulled up; hide
 * collapses the content to height 0 and show restores it.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Any value other than STATE_READY and STATE_LOADING shows the normal hint.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private LinearLayout contentView;
    private ProgressBar progressBar;
    private TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(padding, padding, padding, padding);

        // The small spinner is shown only in STATE_LOADING.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        contentView.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setText("查看更多");
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = padding;
        contentView.addView(hintView, hintParams);

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(int state) {
        switch (state) {
            case STATE_READY:
                progressBar.setVisibility(GONE);
                hintView.setText("松开载入更多");
                break;
            case STATE_LOADING:
                progressBar.setVisibility(VISIBLE);
                hintView.setText("正在加载...");
                break;
            // Covers STATE_NORMAL and any unknown code.
            default:
                progressBar.setVisibility(GONE);
                hintView.setText("查看更多");
                break;
        }
    }

    /**
     * Negative values are ignored.
     */
    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        // The cast holds because init added contentView to this LinearLayout with LinearLayout
        // layout params.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        // Setting the params again is what makes the new margin take effect in the next layout.
        contentView.setLayoutParams(lp);
    }

    /**
     * Reads the value last set, not a measured size, so it is current right after setBottomMargin.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Height 0 leaves the row and its margin in place but hides the row.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Back to wrap content, the height the row was added with in init.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
}
