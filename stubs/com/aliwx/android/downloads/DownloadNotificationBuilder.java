// Stand-in for the maker's downloads library: builds a download's notification on Android's own
// Notification.Builder, in a channel of its own where the system needs one.
package com.aliwx.android.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class DownloadNotificationBuilder {

    private static final String CHANNEL_ID = "downloads";

    private final Notification.Builder builder;

    private DownloadNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    public static DownloadNotificationBuilder create(Context context) {
        return new DownloadNotificationBuilder(context);
    }

    public void setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
    }

    public void setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
    }

    public void setContentTitle(String title) {
        builder.setContentTitle(title);
    }

    public void setContentText(String text) {
        builder.setContentText(text);
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
    }

    public void setTicker(String ticker) {
        builder.setTicker(ticker);
    }

    public void setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
    }

    public Notification build() {
        return builder.build();
    }
}
