package com.welvidor.natives.ivp.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvidor.natives.ivp.common.util.Logger2;

/**
 * Receives the tap on a notification from NotificationUtils.show: removes that notification
 * ("notificationId") and starts the room or page intent it carries ("realIntent"). An intent that
 * names no screen, left when the room was not opened, starts nothing.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", -1);
        if (notificationId != -1) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }

        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null && realIntent.getComponent() != null) {
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(realIntent);
        } else {
            Logger2.debug(Push.TAG, "notification without a target, id " + notificationId);
        }
    }
}
