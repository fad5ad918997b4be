/*
 * Title bar for the chat dialog. The constructor inflates im_title and sets the name from the
 * titleText XML attribute. init then applies room styling and wires the back area to dismiss the
 * given ChatFragmentDialog, so the back area does nothing until init has run. setProfileListener
 * attaches the profile click handler and shows the icon for non-hosts.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.sdk.R;

/**
 * IM标题栏
 */
public class TemplateTitle extends RelativeLayout {

    private boolean canBack;
    private String titleText;
    private ChatFragmentDialog chatFragmentDialog;
    private boolean isRoomBoolean;

    /**
     * Must be called before the back area is used, since it stores the dialog that a back click
     * dismisses. isRoom is unboxed, so it must not be null.
     */
    public void init(Boolean isRoom, ChatFragmentDialog chatFragmentDialog) {
        this.chatFragmentDialog = chatFragmentDialog;
        isRoomBoolean = isRoom;
        resetView();
    }

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_title, this);
        // The attribute array is recycled in finally, so it is released even if reading the title
        // fails.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TemplateTitle, 0, 0);
        try {
            titleText = a.getString(R.styleable.TemplateTitle_titleText);
        } finally {
            a.recycle();
        }
        ((TextView) findViewById(R.id.im_tv_name)).setText(titleText);
    }

    private void setUpView() {

        // A listener is attached on every init call and replaces the previous one.
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                chatFragmentDialog.dismiss();

            }
        });
    }

    private void resetView() {
        // Room mode uses a 16sp name, hides the profile icon and sets the title height from
        // imi_im_title.
        if (isRoomBoolean) {
            ((TextView) findViewById(R.id.im_tv_name)).setTextSize(16);
            ((TextView) findViewById(R.id.im_tv_name)).setTextColor(getResources().getColor(R.color.imi_text_color));
            findViewById(R.id.im_iv_profile).setVisibility(View.GONE);
            ScreenUtil.setViewSize(findViewById(R.id.parent), 0, getContext().getResources().getDimensionPixelOffset(R.dimen.imi_im_title));
        }
        setUpView();
    }


    public void setTitleText(String text) {
        titleText = text;
        ((TextView) findViewById(R.id.im_tv_name)).setText(text);
    }

    public void setProfileListener(View.OnClickListener listener, boolean isHost) {
        ImageView profile = (ImageView) findViewById(R.id.im_iv_profile);
        // Hosts keep the icon's current visibility, which is GONE after room mode, while non-hosts
        // see it. The click listener is attached in both cases.
        if (!isHost) {
            profile.setVisibility(View.VISIBLE);
        }
        profile.setOnClickListener(listener);
    }
}
