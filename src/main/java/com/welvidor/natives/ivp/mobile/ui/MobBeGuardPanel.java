/*
 * Builds a sliding FrameLayout panel showing the host's avatar, nickname with level icon and
 * introduction, plus two buttons. Construction inflates the layout and finds the child views.
 * setup must run before slideIn or slideOut, because it stores the slide distance and builds both
 * animations from it. setData fills the host fields, and clicks on the two buttons pass through
 * onClick to the listener given to setup.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.mobile.bean.MobHostBean;
import com.welvidor.natives.ivp.sdk.R;

public class MobBeGuardPanel extends FrameLayout implements View.OnClickListener {

    private Context context;
    private View.OnClickListener clickListener;

    private ImageView hostAvatarView;
    private TextView hostNickView;
    private TextView hostDescView;

    private float slideOffset = 0;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    public MobBeGuardPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MobBeGuardPanel(Context context) {
        this(context, null);
    }

    public MobBeGuardPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = CommonDataManager.getUid(this.context);
        // Inflated without a parent and then added as this view's only child, so the layout root's
        // own layout_ attributes are not applied.
        View v = LayoutInflater.from(this.context).inflate(
                R.layout.ivp_mob_become_guard, null);
        // addView must come before bindViews, which finds the two buttons through this view rather
        // than through v.
        addView(v);
        bindViews(v);
    }

    private void bindViews(View v) {
        hostAvatarView = (ImageView) v.findViewById(R.id.iv_mob_host_avatar);
        hostNickView = (TextView) v.findViewById(R.id.tv_mob_host_nick);
        hostDescView = (TextView) v.findViewById(R.id.tv_mob_host_desc);
        findViewById(R.id.btn_be_guard_month).setOnClickListener(this);
        findViewById(R.id.btn_be_guard_year).setOnClickListener(this);
    }

    /**
     * Sets the slide distance and the click listener, builds the slide animations
     * and makes the panel consume all touches.
     */
    public void setup(int panelHeight, View.OnClickListener clickListener) {
        this.slideOffset = panelHeight;
        this.clickListener = clickListener;
        createAnimations();

        // Returning true consumes touches that reach the panel itself, so they do not pass through
        // to views behind it; the buttons still receive theirs first.
        MobBeGuardPanel.this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    int screenWidth;

    public void setData(MobHostBean hostBean) {
        ImageLoader.loadWithTransform(context, hostAvatarView, hostBean.getUserAvatarUrl());
        hostNickView.setText(hostBean.getUserNickname());
        int levelIconResId = LevelIconUtils.getHostLevelIcon(hostBean.getLevel());
        Drawable levelIcon = getResources().getDrawable(levelIconResId);
        // setCompoundDrawables draws the icon at its set bounds, so they are fixed here to a 15dp
        // square in pixels, with 6dp of padding before the text.
        int width = DensityUtil.dip2px(context, 15.0F);
        levelIcon.setBounds(0, 0, width, width);
        hostNickView.setCompoundDrawables(levelIcon, null, null, null);
        hostNickView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 6.0F));
        String desc = hostBean.getIntroduce();
        // An empty introduction falls back to the welcome string resource.
        if (desc.isEmpty()) {
            hostDescView.setText(R.string.imi_mob_guard_welcome);
        } else {
            hostDescView.setText(desc);
        }
    }

    private void createAnimations() {
        // Offsets are absolute pixels on Y: with a panel height of 600, slide-in starts 600px
        // below the resting place and reaches 0 in 500 ms at a constant rate.
        slideInAnimation = new TranslateAnimation(0, 0, slideOffset, 0);
        slideInAnimation.setInterpolator(new LinearInterpolator());
        slideInAnimation.setDuration(500);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Makes the panel visible as the slide-in starts, so it can open from the GONE
                // state left by slideOut or hide.
                MobBeGuardPanel.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        slideOutAnimation = new TranslateAnimation(0, 0, 0, slideOffset);
        slideOutAnimation.setInterpolator(new LinearInterpolator());
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter, the view snaps back to its resting place when the animation
                // ends, so setting GONE here keeps it hidden after it slides down.
                MobBeGuardPanel.this.setVisibility(View.GONE);
            }
        });
    }

    public void slideIn() {
        startAnimation(slideInAnimation);
    }

    public void slideOut() {
        startAnimation(slideOutAnimation);
    }

    /**
     * Hides at once, with no animation.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Skips forwarding when setup has not yet supplied a listener.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
