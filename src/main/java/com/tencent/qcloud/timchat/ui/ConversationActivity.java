/*
 * Hosts the conversation list layout under a fixed title, and adds an action-bar item whose custom
 * text view opens the contact screen.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

public class ConversationActivity extends BaseActivity2 {
    /**
     * Starts this activity from any context with a plain explicit intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_im_activity_conversation);
        setTitle(R.string.imi_im_conversation_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.im_launch_pri_msg, menu);

        // The menu item's action view is used as a TextView and styled by hand instead of showing
        // a default menu item.
        TextView tv = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.launch_pri_msg));
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundResource(R.drawable.ivp_common_list_item_selectable_background);
        tv.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding is 10 multiplied by CommonDataManager.screenScale, so a scale of 3 gives 30
        // pixels on each side.
        int padding = (int) (10.0F * CommonDataManager.screenScale);
        tv.setPadding(padding, 0, padding, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(getString(R.string.imi_im_launch_pri_msg));
        // Clicks are handled by the action view's own listener rather than through
        // onOptionsItemSelected.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.start(ConversationActivity.this);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
