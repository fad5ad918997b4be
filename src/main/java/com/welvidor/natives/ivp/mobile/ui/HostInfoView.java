/*
 * Inflates a fixed layout into this LinearLayout and fills its avatar, nickname, audience count
 * and follow button from a HostInfoViewBean. The constructors chain down to the three-argument
 * form, which looks up the child views once. bind can then be called any number of times to
 * refresh them. The getters expose three of the children so callers can attach listeners to them
 * or change them.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.mobile.bean.HostInfoViewBean;
import com.welvidor.natives.ivp.sdk.R;

/**
 * Shows the host's avatar, nickname, audience count and follow button.
 */
public class HostInfoView extends LinearLayout {

    private Context context;

    private ImageView avatarView;

    private TextView nickView;

    private TextView audienceNumView;

    private TextView focusView;

    public HostInfoView(Context context) {
        this(context, null);
    }

    public HostInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this view and returns
        // this, so the lookups below search this view's own tree.
        View container = LayoutInflater.from(context).inflate(
                R.layout.ivp_view_host_info, this);
        avatarView = (ImageView) container.findViewById(R.id.host_avatar);
        nickView = (TextView) container.findViewById(R.id.host_nick);
        audienceNumView = (TextView) container
                .findViewById(R.id.tv_num_audience);
        focusView = (TextView) container.findViewById(R.id.tv_focus);
    }

    public void bind(HostInfoViewBean bean, boolean isVisibleFocus) {
        ImageLoader.loadWithPlaceholderTransform(context, avatarView, bean.avatarAddr,
                R.drawable.ivp_common_defualt_avatar_72);
        nickView.setText(bean.nick);
        // Converted to a string because TextView.setText(int) would treat the number as a string
        // resource id.
        audienceNumView.setText(String.valueOf(bean.audienceNum));
        // The follow button shows only when the caller allows it and the host is not yet followed;
        // every other case uses GONE, so it takes no space.
        if (isVisibleFocus) {
            if (bean.isFollowed) {
                focusView.setVisibility(View.GONE);
            } else {
                focusView.setVisibility(View.VISIBLE);
            }
        } else {
            focusView.setVisibility(View.GONE);
        }

    }

    public ImageView getIvAvatar() {
        return avatarView;
    }

    public TextView getTvAndienceNum() {
        return audienceNumView;
    }

    public TextView getTvFocus() {
        return focusView;
    }

}
