/*
 * Works as two nested layers: an outer container whose height the list sets as the finger pulls,
 * and inside it the 60dp content row, pinned to the bottom, holding the spinner and hint. setState
 * drives the hint text and the frame animation, ignoring repeated states, while setVisiableHeight
 * and getVisiableHeight only move the container's height, so state and height can change
 * independently of each other.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

/**
 * Pull-to-refresh header of AutoLoadListView. Its visible height is set by the list while the
 * finger pulls; the content (id xlistview_header_content) has a fixed height, which the list reads
 * as the distance a pull must pass to refresh.
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Any value other than STATE_READY and STATE_REFRESHING acts as the normal state.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    /**
     * At density 2 this is 120 px, the pull distance the list reads from the content.
     */
    private static final int CONTENT_HEIGHT_DP = 60;

    private LinearLayout container;
    private ImageView loadingView;
    private TextView hintView;
    private AnimationDrawable loadingAnim;
    /**
     * Starting at STATE_NORMAL makes a first setState(STATE_NORMAL) a no-op.
     */
    private int state = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout content = new RelativeLayout(context);
        // The id is how the list finds this view to read its fixed height.
        content.setId(R.id.xlistview_header_content);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        loadingView = new ImageView(context);
        loadingView.setVisibility(GONE);
        row.addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setText("下拉刷新");
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = (int) (8 * density);
        row.addView(hintView, hintParams);

        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(row, rowParams);

        // The container starts at height 0, so the header is hidden until pulled; gravity BOTTOM
        // keeps the content against the list while the container grows.
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CONTENT_HEIGHT_DP * density)));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The outer layout also aligns to the bottom, so growth shows above the content rather
        // than below it.
        setGravity(Gravity.BOTTOM);
    }

    public void setState(int state) {
        // The list may send the same state on every move event; returning early stops startLoading
        // from building a new drawable each time.
        if (state == this.state) {
            return;
        }
        switch (state) {
            case STATE_READY:
                stopLoading();
                hintView.setText("松开刷新数据");
                break;
            case STATE_REFRESHING:
                startLoading();
                hintView.setText("正在加载...");
                break;
            default:
                stopLoading();
                hintView.setText("下拉刷新");
                break;
        }
        // Stored only after the switch, so the comparison above always sees the state last
        // applied.
        this.state = state;
    }

    /**
     * Negative heights count as 0.
     */
    public void setVisiableHeight(int height) {
        // For example -30 is stored as 0, which hides the header.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    /**
     * The height last set, which is current even before the next layout pass.
     */
    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }

    /**
     * A fresh drawable is loaded and started on each refresh, and the cast needs the resource to
     * be a frame animation.
     */
    private void startLoading() {
        loadingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ivp_loading_refresh);
        loadingView.setBackgroundDrawable(loadingAnim);
        loadingView.setVisibility(VISIBLE);
        loadingAnim.start();
    }

    private void stopLoading() {
        // Null until the first refresh, so stopping before then only hides the view.
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
        loadingView.setVisibility(GONE);
    }
}
