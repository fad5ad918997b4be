// Stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler): what the app does when
// the user taps one of its push notifications.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** Called for a tap on a notification; every message is handled as a custom action here. */
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
