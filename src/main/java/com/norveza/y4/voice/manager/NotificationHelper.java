package com.norveza.y4.voice.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norveza.android.app.BaseApplication;
import com.norveza.controller.main.R;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.voice.bean.VoiceNotificationBean;

/**
 * The read-aloud notification: book and chapter, and play or pause, next and close actions that
 * reach the voice service's receiver as broadcasts carrying its marker extra; a tap on it returns
 * to the reader.
 */
public class NotificationHelper {

    public static final int ID = 0x766f;

    private static final String ACTION = "com.norveza.controller.intent.action.";
    private static final String MARK_KEY = ACTION + "VOICE_NOTIFATION_INTENT_KEY";
    private static final String MARK_VALUE = ACTION + "VOICE_NOTIFATION_INTENT_VALUE";

    private static NotificationHelper sInstance;

    private boolean mShown;

    public static synchronized NotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        return sInstance;
    }

    public boolean isNotificationShown() {
        return mShown;
    }

    /** The notification for the state ("playing", "pause"); null without a bean. */
    public Notification createNotification(VoiceNotificationBean bean, String state) {
        if (bean == null) {
            return null;
        }
        Context context = BaseApplication.getAppContext();
        boolean playing = "playing".equals(state);
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(bean.getBookName())
                .setContentText(bean.getChapterName())
                .setOngoing(playing)
                .setContentIntent(jumpTo(context, bean))
                .addAction(0, playing ? "暂停" : "播放", action(context, playing ? "VOICE_PAUSE" : "VOICE_PLAY"))
                .addAction(0, "下一段", action(context, "VOICE_NEXT"))
                .addAction(0, "关闭", action(context, "VOICE_CLOSE"))
                .build();
    }

    /** Shows the state, or removes the notification on "close". */
    public void updateNotification(VoiceNotificationBean bean, String state) {
        NotificationManager manager = (NotificationManager) BaseApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = "close".equals(state) ? null : createNotification(bean, state);
        if (notification == null) {
            manager.cancel(ID);
            mShown = false;
        } else {
            manager.notify(ID, notification);
            mShown = true;
        }
    }

    /**
     * Hands a notification action ("play", "pause", "next", "close") to the voice service, as its
     * buttons do; a null intent is built for the action.
     */
    public void dispatch(Intent intent, String state) {
        Context context = BaseApplication.getAppContext();
        if (intent == null) {
            intent = new Intent(ACTION + "VOICE_" + state.toUpperCase(java.util.Locale.ROOT));
        }
        intent.setPackage(context.getPackageName());
        intent.putExtra(MARK_KEY, MARK_VALUE);
        context.sendBroadcast(intent);
    }

    /** A tap on the notification: back to the reader, with the book read aloud. */
    private static PendingIntent jumpTo(Context context, VoiceNotificationBean bean) {
        Intent intent = new Intent(context, ReadActivity.class).setAction(ACTION + "VOICE_JUMPTO")
                .putExtra("bookinfo", bean.getBookInfo())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent action(Context context, String name) {
        Intent intent = new Intent(ACTION + name);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MARK_KEY, MARK_VALUE);
        return PendingIntent.getBroadcast(context, name.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
