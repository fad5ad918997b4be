/*
 * Shows one badge's image plus its name, description and how-to-get text, read from a preference
 * string stored under "badgeId_" followed by the badge id. setBadgeId stores the id and then
 * builds the content and views, while onCreate only calls super. Both the close image and the OK
 * button dismiss the dialog.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.sdk.R;

import app.image.ImageLoader;

public class UserBadgeDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String TAG = "UserBadgeDialog";

    private Context context;
    private ImageView closeView;
    private ImageButton okButton;
    
    private String badgeId;

    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView getView;

    public UserBadgeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;

        // The layout is set and the views are bound only here. The constructor that takes a
        // badgeId only stores it.
        setContentView(R.layout.ivp_common_userinfo_badge);
        initViews();
    }

    public UserBadgeDialog(BaseChatroomActivity context, int theme, String badgeId) {
        super(context, theme);

        this.context = context;
        this.badgeId = badgeId;
    }

    public UserBadgeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_badge_avatar);
        // The image URL is the directory plus the id plus ".png", so badge "12" loads "12.png"
        // from that directory.
        String url = CommonDataManager.badgePngBigUrlDir + badgeId + ".png";
        loadImage(avatarView, url);

        String badgeInfo = PreferenceHelper.getString3("badgeId_" + badgeId, context);
        Logger2.error(TAG, "badgeInfo: " + badgeInfo);
        nameView = (TextView) findViewById(R.id.tv_badge_name);
        descView = (TextView) findViewById(R.id.tv_badge_desc);
        getView = (TextView) findViewById(R.id.tv_badge_get);

        // The stored value is split on "_", and parts 1 to 3 fill the name, description and
        // how-to-get text. For example, "x_Gold_Top fan_Send gifts" shows Gold, Top fan and Send
        // gifts. With fewer than four parts the text views are left unchanged.
        String[] infos = badgeInfo.split("_");
        if (infos.length > 3) {
            nameView.setText(infos[1]);
            descView.setText(infos[2]);
            getView.setText(infos[3]);
        }

        closeView = (ImageView) findViewById(R.id.iv_badge_close);
        closeView.setOnClickListener(this);

        okButton = (ImageButton) findViewById(R.id.ib_badge_ok);
        okButton.setOnClickListener(this);
    }

    public void loadImage(ImageView imageView, String url) {
        ImageLoader.loadWithTransform(context, imageView, url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_badge_close || v.getId() == R.id.ib_badge_ok) {
            this.dismiss();
        }
    }

}
