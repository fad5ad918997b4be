package com.welvidor.natives.ivp.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a bar in or out by animating its bottom margin. A bar showing (margin 0) slides to minus
 * its height and is then hidden (GONE); a hidden bar is shown and slides back to 0. The view's
 * layout params must be MarginLayoutParams.
 */
public class BottomMarginAnimation extends Animation {

    private View view;
    private ViewGroup.MarginLayoutParams layoutParams;
    private int marginStart;
    private int marginEnd;
    private boolean wasVisible;
    private boolean ended = false;

    public BottomMarginAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        wasVisible = view.getVisibility() == View.VISIBLE;
        marginStart = layoutParams.bottomMargin;
        marginEnd = (marginStart == 0 ? (0 - view.getHeight()) : 0);

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            view.requestLayout();
        } else if (!ended) {
            layoutParams.bottomMargin = marginEnd;
            view.requestLayout();
            if (wasVisible) {
                view.setVisibility(View.GONE);
            }
            ended = true;
        }
    }
}
