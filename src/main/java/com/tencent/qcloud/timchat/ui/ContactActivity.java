/*
 * Screen that shows the contact layout under the private-message title; start() is the way to open
 * it.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.sdk.R;

public class ContactActivity extends BaseActivity2 {

    public static void start(Context context) {
        // The Intent carries no extras, so the screen gets no data from the caller.
        Intent intent = new Intent(context, ContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_im_activity_contact);
        setTitle(getString(R.string.imi_im_title_pri_msg));
    }

}
