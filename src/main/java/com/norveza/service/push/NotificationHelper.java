/*
 * Builds and posts the notification for a pushed message, and cancels it by id. The tap is wired
 * as a broadcast back to PushReceiver carrying the whole AgooPushInfo, so the receiver can route
 * the tap without parsing again. The caller picks the notification id, which also decides which
 * earlier notification a new one replaces.
 */
package com.norveza.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norveza.controller.TaobaoIntentService;

/**
 * Posts a pushed message in the notification bar; a tap comes back to {@link PushReceiver}
 * as {@link TaobaoIntentService#ACTION_CLICK} with the message.
 */
class NotificationHelper {

    static void showNotification(Context context, AgooPushInfo info, int notificationId, Runnable onShown) {
        // This is an explicit intent to PushReceiver, so only that receiver gets the tap. The
        // serialized message rides along as the extra.
        Intent click = new Intent(TaobaoIntentService.ACTION_CLICK);
        click.setClass(context, PushReceiver.class);
        click.putExtra(TaobaoIntentService.EXTRA_PUSH_INFO, info);
        // The notification id doubles as the request code, so each id has its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest message when the same id is reused, so a tap
        // routes the latest message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A value of 0 means no icon was configured. The code then falls back to the app icon, and
        // to a system icon if the app has none.
        int smallIcon = OpPushConfig.getSmallIconRes();
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon != 0
                    ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        }
        // An empty or missing title shows the app's label instead. Auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(TextUtils.isEmpty(info.getTitle()) ? context.getApplicationInfo()
                        .loadLabel(context.getPackageManager()) : info.getTitle())
                .setContentText(info.getContent())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        nm.notify(notificationId, notification);
        // Runs on the calling thread only after notify has been called.
        if (onShown != null) {
            onShown.run();
        }
    }

    static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }
}
