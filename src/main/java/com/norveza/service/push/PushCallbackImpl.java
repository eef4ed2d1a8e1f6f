/*
 * Supplies the app's state to the push package and decides what happens to a push. The daily limit
 * comes from soft config, the mode and call checks from AppSettings, and the user from
 * AccountUtils. Showing a ticket push depends on a per-user remind preference, and opening a push
 * goes either to the splash screen or through ExternalActionHandler.
 */
package com.norveza.service.push;

import android.content.Context;
import android.content.Intent;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.SplashActivity;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.douticket.DouTicketRemindPrefs;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.service.external.ExternalAction;
import com.norveza.service.external.ExternalActionHandler;

public class PushCallbackImpl implements PushCallback {
    @Override
    public int getDailyPushLimit() {
        // Falls back to 3 pushes a day when the soft-config key is absent.
        return SoftConfigSpUtils.getInt("configParams_pushDayMax", 3);
    }

    @Override
    public boolean isInReadingMode() {
        return AppSettings.isInReadingMode(NorvezaApplication.getContext());
    }

    @Override
    public boolean isInListenMode() {
        return AppSettings.isInListenMode();
    }

    @Override
    public boolean isInCall() {
        return AppSettings.isInCall(NorvezaApplication.getContext());
    }

    @Override
    public boolean isDoNotDisturb() {
        return AppSettings.isDoNotDisturb();
    }

    @Override
    public String getUserId() {
        return AccountUtils.getUserId();
    }

    @Override
    public void handlePushDisplay(Context context, AgooPushInfo info, boolean show) {
        // show=false reports p_c_m4; show=true displays a notification with operation type 20004
        // and saves a remind count of 1 when the user may be reminded, and otherwise reports
        // p_c_m5.
        if (show) {
            final String uid = AccountUtils.getUserId();
            final boolean isShouldShow = DouTicketRemindPrefs.shouldRemindPush(uid);
            if (PushConfig.DEBUG) {
                LogUtils.debug(PushConfig.TAG, "    ticket push: uid= " + uid + ", isShouldShow= " + isShouldShow);
            }
            if (isShouldShow) {
                PushStats.showNotification(context, info, 20004);
                DouTicketRemindPrefs.saveRemindTimes(uid, 1);
            } else {
                PushStats.reportPushAction(info, "p_c_m5");
            }
        } else {
            PushStats.reportPushAction(info, "p_c_m4");
        }
    }

    @Override
    public void routePushToApp(Context context, AgooPushInfo info) {
        final int infoType = info.getType();
        // Local pushes try the splash screen first; the external action runs for every other type,
        // and also when the splash launch returns false.
        if (infoType != PushType.TYPE_LOCAL_PUSH
                || !launchSplashActivity(context)) {
            final ExternalAction externalAction = new ExternalAction();
            externalAction.setPushInfo(info);
            externalAction.setFrom("push");
            ExternalActionHandler.launch(context, externalAction);
        }
    }

    private boolean launchSplashActivity(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(context, SplashActivity.class);
                // NEW_TASK is needed because the context may not be an Activity; with the launcher
                // action and category and RESET_TASK_IF_NEEDED this mirrors a start from the
                // launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // A failed start is printed and reported as false, so routePushToApp falls back to
                // the external action.
                e.printStackTrace();
            }
        }
        return false;
    }
}
