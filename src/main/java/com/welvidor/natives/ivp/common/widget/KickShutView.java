/*
 * Shows a one-off notice for a kick-out or mute action. It sets the matching animated icon and a
 * styled message naming the operator and the target, plays the icon's frame animation, then shows
 * the text for HIDE_DELAY_MS before hiding itself. isShowing blocks new show calls until the
 * current cycle ends, so calls made during a cycle are dropped, not queued. All timing runs
 * through one Handler, whose callbacks are cleared when the view hides or is detached.
 */
package com.welvidor.natives.ivp.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.SpanUtils;
import com.welvidor.natives.ivp.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 踢人禁言控件
 */
public class KickShutView extends RelativeLayout {
    public static final int TYPE_KICK_OUT = 1;
    public static final int TYPE_SHUT_UP = 2;

    /**
     * How long the message stays visible after the icon animation has finished.
     */
    private static final int HIDE_DELAY_MS = 2000;

    private Context context;

    private ImageView iconView;
    private TextView messageView;
    /**
     * Taken from the icon's drawable on each bindMessage call, so both icon resources must be
     * AnimationDrawables for the cast to succeed.
     */
    private AnimationDrawable animation;

    private boolean isShowing;
    private int nickColor;

    private Handler handler = new Handler();

    /**
     * Source-retained IntDef: it only lets tools check that show and bindMessage receive one of
     * the two type constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_KICK_OUT, TYPE_SHUT_UP})
    public @interface ACTION {
    }

    public KickShutView(Context context) {
        this(context, null);
    }

    public KickShutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KickShutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_kick_shut, this);
        iconView = (ImageView) view.findViewById(R.id.iv_skill);
        messageView = (TextView) view.findViewById(R.id.tv_skill);
        // Colour applied to both names in every message.
        nickColor = ContextCompat.getColor(this.context, R.color.imi_achieve_kick_shut_nick);
    }

    /**
     * bindMessage must run before startAnimation, because it sets the animation that
     * startAnimation plays.
     */
    public void show(@ACTION int type, String operator, String target) {
        if (!isShowing) {
            bindMessage(type, operator, target);
            setVisibility(VISIBLE);
            startAnimation();
        }
    }

    private void startAnimation() {
        animation.start();
        isShowing = true;
        scheduleHide();
    }

    /**
     * Works in two stages. After the summed frame duration, it stops the animation and reveals the
     * text. Then, after HIDE_DELAY_MS, it hides the view and clears isShowing.
     */
    private void scheduleHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                messageView.setVisibility(VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideView();
                        isShowing = false;
                    }
                }, HIDE_DELAY_MS);
            }
        }, getAnimationDuration());
    }

    private void bindMessage(@ACTION int type, String operator, String target) {
        // Any other type value leaves the icon and text as they were, and animation is still read
        // from whatever drawable the icon holds.
        switch (type) {
            case TYPE_KICK_OUT:
                iconView.setImageResource(R.drawable.ivp_achieve_kick_out);
                messageView.setText(buildKickOutMessage(operator, target));
                break;
            case TYPE_SHUT_UP:
                iconView.setImageResource(R.drawable.ivp_achieve_shut_up);
                messageView.setText(buildShutUpMessage(operator, target));
                break;
        }

        animation = (AnimationDrawable) iconView.getDrawable();
    }

    private SpannableStringBuilder buildShutUpMessage(String operator, String target) {
        SpanUtils spanUtils = new SpanUtils(context);
        // The operator and target names are each appended with a limit argument of 10 and coloured
        // with nickColor, with the fixed text placed around them.
        spanUtils.appendEllipsized(operator, 10)
                .setForegroundColor(nickColor)
                .appendText("使用封口费，")
                .appendEllipsized(target, 10)
                .setForegroundColor(nickColor)
                .appendText("5分钟内无法发言，哈哈，好爽！");
        return spanUtils.getSpannedText();
    }

    private SpannableStringBuilder buildKickOutMessage(String operator, String target) {
        SpanUtils spanUtils = new SpanUtils(context);
        // Unlike the mute message, the kick message breaks onto a new line after the operator
        // clause.
        spanUtils.appendEllipsized(operator, 10)
                .setForegroundColor(nickColor)
                .appendText("使用无影脚，")
                .appendNewLine()
                .appendText("将")
                .appendEllipsized(target, 10)
                .setForegroundColor(nickColor)
                .appendText("重重地踹出了房间。");
        return spanUtils.getSpannedText();
    }

    /**
     * Sums the per-frame durations; for example, 8 frames of 100 ms give 800 ms, which becomes the
     * delay before the text appears.
     */
    private int getAnimationDuration() {
        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        return duration;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When detached mid-cycle, the view stops and hides immediately. hideView also removes the
        // pending stage callbacks, so they never run on a detached view.
        if (isShowing) {
            animation.stop();
            hideView();
            isShowing = false;
        }
    }

    private void hideView() {
        messageView.setVisibility(INVISIBLE);
        setVisibility(GONE);
        // Clears every pending callback on this handler, including a second-stage hide that has
        // not yet run.
        handler.removeCallbacksAndMessages(null);
    }
}
