/*
 * Posts a notification whose tap sends a broadcast to NotificationReceiver, carrying the caller's
 * intent and the notification id, instead of launching that intent directly. Each call takes a
 * fresh id from a static counter. The id also serves as the PendingIntent request code, so earlier
 * notifications keep their own intents. Devices above API 16 use Notification.Builder, and older
 * ones set the content through a reflected setLatestEventInfo call.
 */
package com.welvidor.natives.ivp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtils {

    /**
     * Next id to hand out. It starts at 100 and grows by one per show() call, so the first
     * notifications get ids 100, 101 and 102.
     */
    public static int BASE_NOTIFICATION = 100;


    public static void show(String contentTitle, String contentText, Context context, final Intent clickIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int id = BASE_NOTIFICATION++;

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("realIntent", clickIntent);
        intent.putExtra("notificationId", id);
        // FLAG_CANCEL_CURRENT replaces any pending broadcast already registered under the same
        // request code with this one's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSmallIcon(R.drawable.ivp_common_app_icon);

            builder.setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(id, builder.getNotification());

        } else {
            // Reached on API 16 and below. The method is looked up by reflection so this compiles
            // against SDKs that no longer declare it. Any lookup or call failure is only logged,
            // and the notification is then not posted.
            Notification notification = new Notification();
            notification.icon = R.drawable.ivp_common_app_icon;
            try {
                final Method setLatestEventInfo = notification.getClass()
                                                              .getMethod("setLatestEventInfo", Context.class, CharSequence.class,
                                                                      CharSequence.class, PendingIntent.class);
                setLatestEventInfo.invoke(notification, context, contentTitle, contentText, pendingIntent);
                notificationManager.notify(id, notification);
            } catch (NoSuchMethodException e) {
                Logger2.debug(Push.TAG, e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Logger2.debug(Push.TAG, e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Logger2.debug(Push.TAG, e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Logger2.debug(Push.TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    private static void initGePushActionMap(final Context context, final int id) {
    }
}
