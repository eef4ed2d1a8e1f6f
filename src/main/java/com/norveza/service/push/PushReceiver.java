/*
 * Handles two broadcasts: pushed messages are parsed and passed through the display rules in
 * onMessage, and notification taps hand the stored message to the app. Arrival is always reported
 * before any filtering. Ticket messages are decided by PushCallbackHolder; other messages are
 * reported and may get a notification.
 */
package com.norveza.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.TaobaoIntentService;

/**
 * Receives the messages that TaobaoIntentService re-broadcasts ({@link PushConfig#PUSH_RECEIVER_ACTION})
 * and applies the display rules, and the taps on the notifications that they post.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Ordinary pushes share one id, so each new one replaces the last. Local pushes use their own
     * id, so the two kinds never replace each other.
     */
    static final int NOTIFICATION_ID_PUSH = 20002;
    static final int NOTIFICATION_ID_LOCAL_PUSH = 20008;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConfig.PUSH_RECEIVER_ACTION.equals(action)) {
            // parse yields null for an empty body or bad JSON, and onMessage then stops at once.
            onMessage(context, AgooPushInfo.parse(intent.getStringExtra(PushConfig.EXTRA_MESSAGE_ID),
                    intent.getStringExtra(PushConfig.EXTRA_MESSAGE)));
        } else if (TaobaoIntentService.ACTION_CLICK.equals(action)) {
            AgooPushInfo info = (AgooPushInfo) intent.getSerializableExtra(TaobaoIntentService.EXTRA_PUSH_INFO);
            if (info != null) {
                PushCallbackHolder.routePushToApp(context, info);
            }
        }
    }

    static void onMessage(Context context, AgooPushInfo info) {
        if (info == null) {
            return;
        }
        // Reporting comes before the type check, so unsupported types are still counted as
        // arrived.
        PushStats.reportPushArrived(info);
        if (!PushStats.isSupportedType(info.getType())) {
            LogUtils.error(PushConfig.TAG, "unsupported push type " + info.getType());
            return;
        }
        // The notification is shown only if pushes are allowed, do-not-disturb is off and today's
        // allowance is not used up.
        boolean show = PushStats.isPushAllowed(context) && !PushCallbackHolder.isDoNotDisturb()
                && PushStats.canShowNotificationToday();
        // For tickets, showing is left to PushCallbackHolder, and reportPushEvent below is
        // skipped.
        if (info.getType() == PushType.TYPE_TICKET) {
            PushCallbackHolder.handlePushDisplay(context, info, show);
            return;
        }
        PushStats.reportPushEvent(info, show);
        if (show) {
            PushStats.showNotification(context, info, info.getType() == PushType.TYPE_LOCAL_PUSH
                    ? NOTIFICATION_ID_LOCAL_PUSH : NOTIFICATION_ID_PUSH);
        }
    }
}
