/*
 * Creates one high-importance notification channel on Android O and later and sets its id on
 * notification builders. Both methods use the same literal channel id, so the two must be changed
 * together; on older versions both do nothing.
 */
package com.pritevik.navi.keyguard.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.smart.system.keyguard.R;

public class NotificationChannelUtils {

    public static void createDefaultNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.notification_channel_name);
            NotificationChannel channel = new NotificationChannel("com.smart.system.keyguard.DEFAULT_NOTIFICATION_CHANNEL_ID", name,
                    NotificationManager.IMPORTANCE_HIGH);

            // VISIBILITY_PUBLIC shows the full notification content on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void setDefaultChannelId(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.smart.system.keyguard.DEFAULT_NOTIFICATION_CHANNEL_ID");
        }
    }

}
