package com.welvidor.natives.ivp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * Pull-to-refresh header of the recycler lists (MultiRecyclerView, xRecyclerView). The list moves
 * it with onMove while the finger pulls; on release, releaseAction starts a refresh when it was
 * pulled past its content height and settles at that height (or at 0 otherwise); reset hides it
 * again once the data has arrived. States: 0 pull to refresh, 1 release to refresh, 2 refreshing,
 * 3 done.
 */
public class xRecyclerViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_RELEASE_TO_REFRESH = 1;
    public final static int STATE_REFRESHING = 2;
    public final static int STATE_DONE = 3;

    private static final int CONTENT_HEIGHT_DP = 60;

    private LinearLayout container;
    private ImageView loadingView;
    private TextView hintView;
    private AnimationDrawable loadingAnim;
    private int state = STATE_NORMAL;
    /**
     * The height a pull must pass to refresh, and the height the header keeps while refreshing.
     */
    private int refreshHeight;

    public xRecyclerViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public xRecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (CONTENT_HEIGHT_DP * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        loadingView = new ImageView(context);
        loadingView.setVisibility(GONE);
        content.addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setText("下拉刷新");
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = (int) (8 * density);
        content.addView(hintView, hintParams);

        // The container starts at height 0; gravity BOTTOM keeps the content against the list
        // while it grows.
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        // RecyclerView.LayoutParams lets the header be used as a RecyclerView item at full width.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        if (state == STATE_REFRESHING) {
            startLoading();
        } else {
            stopLoading();
        }
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                hintView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                hintView.setText("正在刷新...");
                break;
            case STATE_DONE:
                hintView.setText("刷新完成");
                break;
            default:
                hintView.setText("下拉刷新");
                break;
        }
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    /**
     * Grows or shrinks the header by delta pixels; a header that is hidden only grows.
     */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (state <= STATE_RELEASE_TO_REFRESH) {
                if (getVisibleHeight() > refreshHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    /**
     * Called when the finger lifts. Returns true when this release starts a refresh.
     */
    public boolean releaseAction() {
        boolean refresh = false;
        int height = getVisibleHeight();
        if (height > refreshHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        // While refreshing the header settles at its content height, otherwise it closes.
        int destHeight = state == STATE_REFRESHING ? refreshHeight : 0;
        if (state == STATE_REFRESHING && height <= refreshHeight) {
            return refresh;
        }
        smoothScrollTo(destHeight);
        return refresh;
    }

    /**
     * Closes the header and returns it to the pull state.
     */
    public void reset() {
        if (state == STATE_REFRESHING) {
            setState(STATE_DONE);
        }
        smoothScrollTo(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 300);
    }

    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void startLoading() {
        loadingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ivp_loading_refresh);
        loadingView.setBackgroundDrawable(loadingAnim);
        loadingView.setVisibility(VISIBLE);
        loadingAnim.start();
    }

    private void stopLoading() {
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
        loadingView.setVisibility(GONE);
    }
}
