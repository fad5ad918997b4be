package com.welvidor.natives.ivp.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.bean.GiftTrackBean;

import listener.ListenerRegistry;

/**
 * One runner on the gift track (GiftTrackView): a single line with the bean's message, and the gift
 * picture when the bean has one, that enters at the track's right edge and runs out at its left
 * edge at a steady speed. As soon as its tail has fully entered, it tells the track
 * (onRegistryReset) so the next gift can follow behind it; once it has run out it reports itself
 * idle (registerListener) and waits for bindBean to carry another gift.
 */
public class GiftTrackRunnerView extends LinearLayout {

    private static final float SPEED_DP_PER_SECOND = 100;

    private ListenerRegistry registry;
    private boolean mobMode;

    private TextView messageView;
    private ImageView giftView;

    private ValueAnimator runAnimator;
    private boolean tailEntered;

    public GiftTrackRunnerView(Context context, ListenerRegistry registry, GiftTrackBean bean, boolean mobMode) {
        super(context);
        this.registry = registry;
        this.mobMode = mobMode;
        initViews(context);
        bind(bean);
    }

    private void initViews(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        messageView = new TextView(context);
        messageView.setSingleLine(true);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Over the video the text is white with a shadow; in the web room the message's own colours
        // show on a dark default.
        if (mobMode) {
            messageView.setTextColor(Color.WHITE);
            messageView.setShadowLayer(2, 1, 1, Color.BLACK);
        } else {
            messageView.setTextColor(Color.DKGRAY);
        }
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        giftView = new ImageView(context);
        giftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int giftSize = (int) (24 * density);
        LayoutParams giftParams = new LayoutParams(giftSize, giftSize);
        giftParams.leftMargin = (int) (4 * density);
        addView(giftView, giftParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
        setVisibility(INVISIBLE);
    }

    /**
     * Binds another gift to this idle runner and starts its run.
     */
    public void bindBean(GiftTrackBean bean) {
        bind(bean);
        startAnimation();
    }

    private void bind(GiftTrackBean bean) {
        messageView.setText(bean.getMessage());

        Bitmap giftBitmap = null;
        if (!TextUtils.isEmpty(bean.getGiftPath())) {
            giftBitmap = BitmapFactory.decodeFile(bean.getGiftPath());
        }
        if (giftBitmap != null) {
            giftView.setImageBitmap(giftBitmap);
            giftView.setVisibility(VISIBLE);
        } else {
            giftView.setImageDrawable(null);
            giftView.setVisibility(GONE);
        }

        // The whole line is kept on the runner, however long, by fixing its width to the
        // unconstrained measure of its content.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        params.width = getMeasuredWidth();
        setLayoutParams(params);
    }

    /**
     * Starts the run once the runner has been laid out in the track.
     */
    public void startAnimation() {
        if (runAnimator != null) {
            runAnimator.cancel();
        }
        setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                startRun();
            }
        });
    }

    private void startRun() {
        View track = (View) getParent();
        if (track == null) {
            return;
        }
        final int trackWidth = track.getWidth();
        final int width = getWidth();
        float density = getResources().getDisplayMetrics().density;
        long duration = (long) ((trackWidth + width) * 1000 / (SPEED_DP_PER_SECOND * density));

        tailEntered = false;
        runAnimator = ValueAnimator.ofFloat(trackWidth, -width);
        runAnimator.setDuration(duration);
        runAnimator.setInterpolator(new LinearInterpolator());
        runAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                setTranslationX(x);
                if (!tailEntered && x + width <= trackWidth) {
                    tailEntered = true;
                    registry.onRegistryReset();
                }
            }
        });
        runAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setVisibility(INVISIBLE);
                if (!tailEntered) {
                    tailEntered = true;
                    registry.onRegistryReset();
                }
                registry.registerListener(GiftTrackRunnerView.this);
            }
        });
        setTranslationX(trackWidth);
        setVisibility(VISIBLE);
        runAnimator.start();
    }
}
