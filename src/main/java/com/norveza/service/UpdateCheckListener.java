package com.norveza.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.norveza.activity.SplashActivity;
import com.norveza.controllerpad.R;
import com.norveza.data.push.PushTimeStore;
import com.norveza.service.update.UpdateChecker;

/**
 * The end of the hourly check: the check time is kept and, when a newer version exists, the
 * service posts a notification that opens the app; then the service stops.
 */
public class UpdateCheckListener {

    private final CheckPushMessageService mService;

    public UpdateCheckListener(CheckPushMessageService service) {
        mService = service;
    }

    public void onChecked(UpdateChecker checker) {
        PushTimeStore.getInstance().refreshCheckTime();
        if (checker.hasNewVersion(false)) {
            Intent intent = new Intent(mService, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(mService, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mService.showNotification(mService.getString(R.string.update_dialog_title),
                    mService.getString(R.string.app_name), contentIntent, R.drawable.icon);
        }
        mService.stopSelf();
    }
}
