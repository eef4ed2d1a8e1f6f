/*
 * Decides when to check bookmarked books for updates in the background, and posts a notification
 * when some of them have incremental updates. startJob and cancelJob use JobScheduler on API 21
 * and later, and the alarm in CheckMarksUpdateService below that. Both paths end in checkUpdate,
 * which applies the quiet-hours, app-running and interval gates in that order and reports a
 * ResultCallback code. The interval gate reads the last check time kept in ModelCheck, and only a
 * check that reports allOk refreshes it, so that time is the state shared by all entry points.
 */
package com.norveza.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.SplashActivity;
import com.norveza.android.AndroidConfig;
import com.norveza.android.app.AppInitializer;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.common.WebViewInitializer;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;
import com.norveza.model.manager.ModelCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 检查书签更新管理
 */
public class CheckMarksUpdateScheduler {

    public static final String TAG = "CheckMarksUpdateJobApi";

    /**
     * 默认检查间隔，默认每2个小时检查一次
     */
    public static final long CHECK_INTERVAL_MS = 1000 * 60 * 60 * 2;

    /**
     * scheduleJob and cancelJob must use the same id, so that a new schedule replaces the pending
     * job and cancel finds it.
     */
    private static final int JOB_ID = 2;

    /**
     * 免打扰时间： 00:00-06:00
     */
    private static final int QUIET_END_HOUR = 6;

    /**
     * Each early exit in checkUpdate sends one skip code synchronously, on the calling thread.
     * RESULT_CHECKED is sent from inside the CheckBookMarkUpdate callback, so its timing and
     * thread depend on that class.
     */
    interface ResultCallback {
        /**
         * 已经执行更新检查
         */
        public static final int RESULT_CHECKED = 1;
        /**
         * 执行更新检查跳过，当前位于免扰时间段
         */
        public static final int RESULT_QUIET_HOURS = 2;
        /**
         * 执行更新检查跳过，期间书旗上线，检查更新动作取消
         */
        public static final int RESULT_APP_OPEN = 3;
        /**
         * 执行更新检查跳过，当前距离上次检查时间没有超过 {@link CheckMarksUpdateScheduler#CHECK_INTERVAL_MS}
         */
        public static final int RESULT_NOT_DUE = 4;

        public void onResult(int resultCode);
    }

    /**
     * 开启检查书签更新
     * 根据用户设置，并启动 Job
     *
     * @param context
     */
    public static void startJob(Context context) {
        // Picks the mechanism by API level. When the check setting is off, neither path schedules
        // anything, and neither cancels a schedule that already exists.
        if (DeviceUtils.isLollipopOrAbove()) {
            // >= 21
            scheduleJob(context);
        } else {
            // < 21
            startAlarmJob(context);
        }
        if (AndroidConfig.DEBUG) {
            LogUtils.i(TAG, "startJob(): " + (DeviceUtils.isLollipopOrAbove() ? "setJobScheduler" : "setAlarmManager"));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void cancelJob(Context context) {
        // Any exception from the system service is caught and only logged, including a null
        // service. A failed cancel is therefore silent to callers.
        if (DeviceUtils.isLollipopOrAbove()) {
            // >= 21
            try {
                JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                js.cancel(JOB_ID);
            } catch (Exception e) {
                LogUtils.e(TAG, "setJobScheduler exception: " + e);
            }
        } else {
            // < 21
            CheckMarksUpdateService.cancelAlarm(context);
        }
        if (AndroidConfig.DEBUG) {
            LogUtils.i(TAG, "cancelJob(): " + (DeviceUtils.isLollipopOrAbove() ? "cancelScheduler" : "cancelAlarmManager"));
        }
    }

    /**
     * 版本 < LOLLIPOP
     *
     * @param context
     */
    private static void startAlarmJob(Context context) {
        CheckMarksUpdateService.rescheduleAlarm(context);
    }

    /**
     * 版本 >= LOLLIPOP
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJob(Context context) {
        // Nothing is scheduled while the setting is off. Because JOB_ID is reused, calling this
        // again replaces the pending periodic job with a fresh one.
        if (AppSettings.isCheckMarkUpdateEnabled(context)) {
            try {
                ComponentName componentName = new ComponentName(context.getPackageName(),
                        CheckMarksUpdateJobService.class.getName());
                JobInfo jobInfo = new JobInfo.Builder(JOB_ID, componentName)
                        .setPeriodic(CHECK_INTERVAL_MS)
                        .build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                LogUtils.e(TAG, "setJobScheduler exception: " + e);
            }
        }
    }

    /**
     * 尝试触发检查，满足以下条件才能触发：
     * 1. 软件未运行
     * 2. 书签更新检查设置为开启
     * 3. 距离上次检查时间超过 2 小时
     * 4. 非免扰时间（免扰时间为 00:00 - 06:00）
     *
     * @param context
     */
    public static void startUpdateCheck(Context context) {
        // checkUpdate repeats this test, because the app may start between this trigger and the
        // moment the check actually runs.
        if (AppInitializer.getInstance().isAppRunning()) {
            // 软件已启动，不检查更新
            return;
        }

        if (AppSettings.isCheckMarkUpdateEnabled(context) && isUpdateCheckDue() && !isQuietHours()) {
            // On API 21 and later a due check does not run here: scheduleJob only registers the
            // periodic job again, and the check happens when JobScheduler next runs
            // CheckMarksUpdateJobService. Below API 21 the service is started directly and checks
            // in onStart.
            if (DeviceUtils.isLollipopOrAbove()) {
                //版本 >= LOLLIPOP 用Job
                scheduleJob(context);
            } else {
                //这里其实去触发了 Service 中的 onStart 方法的执行
                context.startService(new Intent(context, CheckMarksUpdateService.class));
            }
        }
    }

    /**
     * 检查书签更新
     *
     * @param context        context
     * @param resultCallback 更新结果
     */
    public static void checkUpdate(final Context context, final ResultCallback resultCallback) {
        // Gate order decides the code reported. For example, at 03:10 with the app open, the
        // caller gets RESULT_QUIET_HOURS (2), not RESULT_APP_OPEN (3).
        if (isQuietHours()) {
            resultCallback.onResult(ResultCallback.RESULT_QUIET_HOURS);
            return;
        }

        // 检查更新前已开启软件，等待后续进行更新检查
        if (AppInitializer.getInstance().isAppRunning()) {
            LogUtils.e(TAG, "软件已经开启，不检查更新");
            resultCallback.onResult(ResultCallback.RESULT_APP_OPEN);
            return;
        }

        if (!isUpdateCheckDue()) {
            resultCallback.onResult(ResultCallback.RESULT_NOT_DUE);
            return;
        }

        // This path only runs while the app is not running, so when CommonParams is enabled it is
        // initialised here with the current AccountManager user's id and session.
        if (CommonParams.isEnabled()) {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            CommonParams.init(context, AppPaths.sourceId, AppPaths.getVersionInfo(), "1", "3", 0L);
            CommonParams.setUser(userInfo.getUserId(), userInfo.getSession(), AccountUtils.isUserLogin(userInfo));
        }

        LogUtils.e(TAG, "软件未开启，开始检查更新...");
        CheckBookMarkUpdate.UpdateCallback updateCallback = new CheckBookMarkUpdate.UpdateCallback() {
            @Override
            public void onResult(boolean allOk, int result, final List<CheckBookUpdateInfo> bookUpdateInfos) {
                // Only a result of 3 can lead to a notification, and the filtering and
                // notification run on the main handler.
                if (result == 3) {
                    NorvezaApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (bookUpdateInfos != null && bookUpdateInfos.size() > 0) {
                                List<CheckBookUpdateInfo> incrementBooks = new ArrayList<>();
                                int size = 0;
                                // Only infos whose update type is "1" are counted. For example,
                                // types "1", "2" and "1" give size 2 and a notification naming two
                                // books. If none is "1", size stays 0 and nothing is shown.
                                for (CheckBookUpdateInfo info : bookUpdateInfos) {
                                    if ("1".equals(info.getUpdateType())) {
                                        size++;
                                        incrementBooks.add(info);
                                    }
                                }
                                LogUtils.e(TAG, "书签书籍有增量更新:size=" + size + ", 书旗运行状态:" + AppInitializer.getInstance().isAppRunning());
                                // The app-running state is tested again, because the app may have
                                // opened while the check was in flight.
                                if (!AppInitializer.getInstance().isAppRunning() && size != 0) {
                                    EventStatistics.onEvent("291");
                                    showUpdateNotification(context, "书旗小说：" + size + "本书有更新", buildBookNames(incrementBooks), size);
                                }
                            }
                        }
                    });
                }
                // isUpdateCheckDue reads this check time: a check that went through waits 2 h.
                if (allOk) {
                    ModelCheck.getInstance().refreshCheckTime();
                }
                // RESULT_CHECKED is reported whether or not allOk, without waiting for the posted
                // notification runnable.
                resultCallback.onResult(ResultCallback.RESULT_CHECKED);
            }
        };
        CheckBookMarkUpdate.getInstance().checkUpdate(context, updateCallback, true);
    }

    /**
     * Wraps each name in 《》 and stops after five names, adding "..." when a sixth exists. For
     * example, seven books give five names followed by "...", exactly five books give no ellipsis,
     * and an empty or null list gives "".
     */
    private static String buildBookNames(List<CheckBookUpdateInfo> bookUpdateInfos) {
        StringBuilder result = new StringBuilder(20);
        if (bookUpdateInfos != null && bookUpdateInfos.size() > 0) {
            int size = bookUpdateInfos.size();
            for (int index = 0; index < size; index++) {
                if (index == 5) {
                    result.append("...");
                    break;
                }
                result.append("《").append(bookUpdateInfos.get(index).getBookName()).append("》");
            }
        }
        return result.toString();
    }

    /**
     * 免扰时间段：00:00-06:00
     *
     * @return true: 当前处于免扰时间段
     */
    private static boolean isQuietHours() {
        // Uses the hour in the device's default time zone, so hours 0 to 5 are quiet. For example,
        // 05:59 is quiet and 06:00 is not.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean result = (hour < QUIET_END_HOUR);
        if (AndroidConfig.DEBUG) {
            LogUtils.e(TAG, "check is disturbed Time hour = " + hour + ", result= " + result);
        }
        return result;
    }

    /**
     * @return true: 当前时刻应该检查更新（距离上一次检查时间超过 {@link CheckMarksUpdateScheduler#CHECK_INTERVAL_MS}）
     */
    public static boolean isUpdateCheckDue() {
        long lastTime = ModelCheck.getInstance().getLastCheckTime();
        long curTime = System.currentTimeMillis();
        long intervalms = curTime - lastTime;
        // A negative interval, meaning the last time lies in the future, also counts as due, so a
        // clock set back cannot block checks. For example, a last check at 10:00 and a time now of
        // 11:30 give 5400 s, which is not due; just past 12:00 the interval exceeds 7200 s and is
        // due; exactly 7200000 ms is not due.
        boolean due = (intervalms < 0 || intervalms > CHECK_INTERVAL_MS);
        LogUtils.e(TAG, "" + (due ? "需要" : "不需要") + "检查 更新。 lastTime=" + lastTime + " curTime=" + curTime + " intervalTime=" + (intervalms / 1000) + "秒");
        return due;
    }

    /**
     * Opens SplashActivity as a launcher MAIN intent carrying push-origin extras. The request code
     * and the notification id are both 20006. FLAG_UPDATE_CURRENT swaps in the newest extras, and
     * notifying with the same id replaces the earlier notification rather than stacking.
     */
    private static void showUpdateNotification(final Context context, String title, String summary, int size) {
        Intent intent = new Intent();
        String pkg = context.getPackageName();
        ComponentName cmp = new ComponentName(pkg, SplashActivity.class.getName());
        intent.putExtra("push_update", "open");
        intent.setComponent(cmp);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("Action_Type", 201);
        // 这个 key-value 只是用来辨认来源
        intent.putExtra("SplashExtra", "SplashExtra_from_push");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 20006, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(summary)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setAutoCancel(true);
        if (DeviceUtils.canSetPriority()) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        // Build, adaptation and notify share one try, so any failure is only logged and no
        // notification appears.
        try {
            Notification n = builder.build();
            //处理通知，适配系统
            WebViewInitializer.adaptNotification(n, context.getApplicationContext(), size);
            nm.notify(20006, n);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }
}
