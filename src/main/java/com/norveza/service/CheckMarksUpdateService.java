/*
 * Alarm-driven path for the bookmark update check below API 21. Each start runs
 * CheckMarksUpdateScheduler.checkUpdate, and then, depending on the result code, sets the next
 * ELAPSED_REALTIME alarm two hours ahead and stops itself. The alarm's PendingIntent starts this
 * same service again, so the chain continues only while runs keep resetting the alarm. cancelAlarm
 * ends the chain by cancelling a matching PendingIntent.
 */
package com.norveza.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;

/**
 * 检查书签更新的时间通过 AlarmManager 进行启动，
 * 执行完检查更新后，再重置定时任务
 */
public class CheckMarksUpdateService extends Service {

    private static final String TAG = "CheckMarksUpdateService";

    /**
     * The same two hours as CHECK_INTERVAL_MS, measured from the moment resetAlarm runs.
     */
    private static final long RESTART_INTERVAL_MS = 1000 * 60 * 60 * 2;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets null.
        return null;
    }

    /**
     * The default onStartCommand calls this onStart callback. The check is asynchronous, so
     * stopSelf comes from the result callback and not from here.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.e(TAG, "service start");

        CheckMarksUpdateScheduler.checkUpdate(this, new CheckMarksUpdateScheduler.ResultCallback() {

            @Override
            public void onResult(int resultCode) {
                switch (resultCode) {
                    // For this code the service stops without calling resetAlarm, so this run sets
                    // no new alarm.
                    case CheckMarksUpdateScheduler.ResultCallback.RESULT_NOT_DUE:
                        stopSelf();
                        break;

                    case CheckMarksUpdateScheduler.ResultCallback.RESULT_CHECKED:
                    case CheckMarksUpdateScheduler.ResultCallback.RESULT_QUIET_HOURS:
                    case CheckMarksUpdateScheduler.ResultCallback.RESULT_APP_OPEN:
                    default:
                        // 经过后台检查，在重置 alarm 让其下次 intervalMs 启动
                        resetAlarm(CheckMarksUpdateService.this);
                        stopSelf();
                        break;
                }
            }
        });

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "service服务结束");
        super.onDestroy();
    }

    /**
     * Cancels any alarm for an equal PendingIntent (same component, request code 0) before setting
     * one, so only one alarm of this kind is pending. ELAPSED_REALTIME does not wake the device,
     * so the alarm fires once the device is awake after that time. Returns false, with no alarm
     * set, while the setting is off.
     */
    private static boolean resetAlarm(Context context) {
        LogUtils.i(TAG, "reset alarm service");
        Intent intent = new Intent(context, CheckMarksUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarm.cancel(pendingIntent);
        } catch (Exception e) {
            LogUtils.d(TAG, "取消旧闹钟失败");
        }

        boolean result = false;
        if (AppSettings.isCheckMarkUpdateEnabled(context)) {
            // For example, an elapsedRealtime of 1,000,000 ms gives a next alarm at 8,200,000 ms.
            long triggerAtMillis = SystemClock.elapsedRealtime();
            // 每隔7200 秒启动
            long nextAlarmMs = RESTART_INTERVAL_MS + triggerAtMillis;
            alarm.set(AlarmManager.ELAPSED_REALTIME, nextAlarmMs, pendingIntent);
            LogUtils.i(TAG, "reset service success 当前时间 " + triggerAtMillis + " 下次启动时间" + nextAlarmMs + " 大约 7200 秒之后启动");
            result = true;
        }

        return result;
    }

    /** Runs a check now; the service then sets its alarm for the next one. */
    public static void start(Context context) {
        context.startService(new Intent(context, CheckMarksUpdateService.class));
    }

    public static boolean rescheduleAlarm(Context context) {
        return resetAlarm(context);
    }

    /**
     * Builds a PendingIntent equal to the one from resetAlarm, so AlarmManager matches and cancels
     * that alarm. Returns true unless cancel throws.
     */
    public static boolean cancelAlarm(Context context) {
        boolean result = false;
        Intent intent = new Intent(context, CheckMarksUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarm.cancel(pendingIntent);
            LogUtils.d(TAG, "取消书籍检查更新提醒功能成功");
            result = true;
        } catch (Exception e) {
            LogUtils.d(TAG, "取消书籍检查更新提醒功能失败");
        }

        return result;
    }
}
