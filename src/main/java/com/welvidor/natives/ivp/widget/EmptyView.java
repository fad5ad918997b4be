/*
 * Placeholder layout that switches among an empty message, a no-network message, a loading
 * animation, a login prompt and a logo screen. Its children come from the layout it is inflated
 * with. Each public method finds tv_empty, iv_loading and the ll_new_empty_tip group by id, stops
 * or starts the loading animation, and sets which views are visible. The iv_loading and mLoading
 * fields carry the animation between calls, so a later state can stop what showLoading started.
 */
package com.welvidor.natives.ivp.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class EmptyView extends LinearLayout {

    /**
     * Set by startRefreshAnim, so it stays null until showLoading first runs; stopRefreshAnim does
     * nothing while it is null.
     */
    private AnimationDrawable mLoading;
    /**
     * Looked up again in every public method before the animation helpers run, because both
     * helpers use it.
     */
    private ImageView iv_loading;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The string resource is parsed as HTML, so markup in it is rendered as styled text.
     */
    public void showEmptyText(int text) {
        showEmptyHtml(Html.fromHtml(getResources().getString(text)));
    }

    public void showEmptyHtml(Spanned text) {
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        stopRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        //设置文字内容
        emptyIndicator.setText(text);
        //设置图标
        emptyIndicator.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.ivp_common_list_empty, 0, 0);
        // Clearing the click handler keeps a retry handler set by an earlier showNoNetwork from
        // firing on the plain empty message.
        emptyIndicator.setOnClickListener(null);
        llNewEmptyTip.setVisibility(GONE);
        emptyIndicator.setVisibility(VISIBLE);
    }

    public void showNoNetwork(OnClickListener l) {
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        stopRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        //设置文字内容
        emptyIndicator.setText(Html.fromHtml(
                getResources().getString(R.string.imi_common_empty_no_network)));

        // Of these states, only the no-network message makes the text itself clickable.
        emptyIndicator.setOnClickListener(l);
        //设置无网络图标
        emptyIndicator.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.ivp_common_no_connection_indicator, 0, 0);

        llNewEmptyTip.setVisibility(GONE);
        emptyIndicator.setVisibility(VISIBLE);
    }

    /**
     * 加载前显示屏
     */
    public void showLoading() {
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        // Each call builds a fresh animation from the resource and starts it before the loading
        // image is made visible.
        startRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        llNewEmptyTip.setVisibility(GONE);
        iv_loading.setVisibility(VISIBLE);
        emptyIndicator.setVisibility(GONE);
    }

    /**
     * 加载后隐藏
     */
    public void hideEmptyState(){
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        stopRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        llNewEmptyTip.setVisibility(GONE);
        emptyIndicator.setVisibility(GONE);
    }

    /**
     * 显示登录提示
     */
    public void showLoginPrompt(int resId,OnClickListener l) {
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        stopRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        ImageView ivEmptyViewLogo = (ImageView) findViewById(R.id.iv_empty_view_logo);
        ivEmptyViewLogo.setImageResource(resId);

        emptyIndicator.setVisibility(GONE);
        llNewEmptyTip.setVisibility(VISIBLE);
        btnLogin.setVisibility(VISIBLE);
        // A null listener keeps whatever click handler the login button already had.
        if(l != null) {
            btnLogin.setOnClickListener(l);
        }
    }

    private void startRefreshAnim() {
        mLoading = (AnimationDrawable) getResources().getDrawable(
                R.drawable.ivp_loading_refresh);
        iv_loading.setBackgroundDrawable(mLoading);
        mLoading.start();
    }

    private void stopRefreshAnim() {
        // Once an animation has been started, every later stop also hides the loading image.
        // Before that, the image's visibility is left as it was.
        if (mLoading != null) {
            mLoading.stop();
            iv_loading.setVisibility(GONE);
        }
    }

    /**
     * 显示logo背景，隐藏登录按钮
     */
    public void showLogoBackground(int resId) {
        TextView emptyIndicator = (TextView) findViewById(R.id.tv_empty);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        stopRefreshAnim();

        LinearLayout llNewEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        ImageView ivEmptyViewLogo = (ImageView) findViewById(R.id.iv_empty_view_logo);

        // Unlike showLoginPrompt, the logo goes on the background. The login button is made
        // INVISIBLE, not GONE, so it still keeps its space.
        ivEmptyViewLogo.setBackgroundResource(resId);

        emptyIndicator.setVisibility(GONE);
        llNewEmptyTip.setVisibility(VISIBLE);
        btnLogin.setVisibility(INVISIBLE);
    }
}
