/*
 * Asks the server, at an interval the server chooses, for an app to promote. When the device lacks
 * that app but has one of the listed markets, it posts a notification that points to the market.
 * checkPushApp checks the stored last-check time and the checking flag, runs CheckPushAppRequest
 * in the background, and reports back through UiHandler: handleMessage treats what 100 as a result
 * carried under "data" and -100 as a failure. A successful result goes back to a background task
 * in handlePushAppInfo, which stores the interval, compares per-package notification counts with
 * the server limit, and builds the notification. checkInstallTime reads the click record kept in
 * PushAppPrefs on its own and reports whether the clicked app was installed within an hour of the
 * click.
 */
package com.norveza.net.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norveza.android.net.NetResponse;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.RemoteViewsUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.model.bean.gson.CheckPushAppInfo;
import com.norveza.model.prefs.PushAppPrefs;
import com.norveza.net.CheckPushAppRequest;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class CheckPushAppTransation implements UiHandler.HandlerCallback {
    private static final String TAG = "CheckPushAppTransation";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile CheckPushAppTransation instance;

    /**
     * Created once in the constructor; messages sent through it arrive in handleMessage.
     */
    private UiHandler handler;

    /**
     * True from the start of a request until either message arrives or onDestroy runs, so repeated
     * checkPushApp calls do not start parallel requests.
     */
    private boolean checking = false;


    private CheckPushAppTransation() {
        handler = new UiHandler(this);
    }


    public static CheckPushAppTransation getInstance() {
        if (instance == null) {
            synchronized (CheckPushAppTransation.class) {
                if (instance == null) {
                    instance = new CheckPushAppTransation();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while a request is outstanding or while the interval since the last check has
     * not passed.
     */
    public void checkPushApp() {
        if (!checking) {
            if (needCheck()) {
                checking = true;
                MyTask.runInBackground(new Runnable() {
                    @Override
                    public void run() {

                        CheckPushAppRequest vipHttpTransaction = new CheckPushAppRequest();
                        NetResponse<CheckPushAppInfo> vipInfo = vipHttpTransaction.execute();
                        boolean handled = false;
                        // Only HTTP 200 with a non-null body is forwarded. Every other outcome,
                        // including 200 with an empty result, sends -100 so that checking is
                        // cleared.
                        if (vipInfo.getCode() == 200) {
                            final CheckPushAppInfo result = vipInfo.getResult();
                            if (result != null) {
                                handled = true;
                                vipHttpTransaction.sendResult(handler, result);
                            }
                        }
                        if (!handled) {
                            handler.sendEmptyMessage(-100);
                        }
                    }
                }, false);
            }
        }

    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // The check time is saved for any result that arrives, even one that reports
                // failure, so the next check waits a full interval.
                checking = false;
                PushAppPrefs.saveLastCheckTime();
                Bundle bundle = msg.getData();
                // A message without "data", or with null info, ends here after the flag and the
                // time have been updated.
                if (bundle.containsKey("data")) {
                    final CheckPushAppInfo info = (CheckPushAppInfo) bundle.getSerializable("data");
                    if (info == null) {
                        return;
                    }
                    if (info.isSuccess()) {
                        // Moves the package lookups and icon loading in handlePushAppInfo off the
                        // handler's thread.
                        MyTask.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                handlePushAppInfo(info);
                            }
                        }, true);
                    }

                }
                break;
            }
            case -100: {
                checking = false;
                // For the empty -100 message sent by checkPushApp the bundle has no entries, so
                // the log shows null strings and a code of 0.
                Bundle bundle = msg.getData();
                String action = bundle.getString("action");
                int code = bundle.getInt("code");
                String message = bundle.getString("message");
                String url = bundle.getString("url");
                LogUtils.e(TAG, "onErrorResponse() action=" + action + ",code=" + code
                        + ",message=" + message + ",url= " + url);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Uses only the first entry of data. It requires a target package and at least one market, and
     * notifies only if all three hold: the per-package limit is not yet reached, the target is not
     * installed, and some listed market is installed.
     */
    private void handlePushAppInfo(CheckPushAppInfo appInfo) {
        long starTime = System.currentTimeMillis();

        if (appInfo != null && appInfo.isSuccess()) {
            if (appInfo.data == null || appInfo.data.isEmpty()) {
                LogUtils.i(TAG, "onResponse() not found push app data");
                return;
            }
            CheckPushAppInfo.PushAppInfo pushAppInfo = appInfo.data.get(0);
            if (pushAppInfo != null
                    && pushAppInfo.notifyApp != null
                    && !TextUtils.isEmpty(pushAppInfo.notifyApp.appPackage)
                    && pushAppInfo.markets != null
                    && !pushAppInfo.markets.isEmpty()) {
                LogUtils.i(TAG, "current push App packageName = " + pushAppInfo.notifyApp.appPackage);
                Context context = NorvezaApplication.getContext();

                // The server interval is stored before the notify decision, so later needCheck
                // calls use it even when no notification is shown.
                PushAppPrefs.setCheckInterval(pushAppInfo.notifyApp.intervalMillis);

                boolean need = isNeedNotify(pushAppInfo.notifyApp.appPackage, pushAppInfo.notifyApp.notifyTimes);
                boolean isInstalledApp = isAppInstalled(context, pushAppInfo.notifyApp.appPackage);
                CheckPushAppInfo.MarketInfo inStalledMarket = findInstalledMarket(context, pushAppInfo.markets);

                LogUtils.e(TAG, "isNeedNotify=" + need + ", isInstalledApp=" + isInstalledApp
                        + ",inStalledMarket= " + (inStalledMarket == null ? "uninstalled" : inStalledMarket.marketPackage));

                if (need
                        && !isInstalledApp
                        && inStalledMarket != null) {

                    PackageInfo marketPackageInfo = getPackageInfoSafe(context, inStalledMarket.marketPackage);
                    if (marketPackageInfo != null && marketPackageInfo.applicationInfo != null) {

                        // 获取图标失败不推送
                        Drawable d = marketPackageInfo.applicationInfo.loadIcon(context
                                .getPackageManager());
                        if (d == null) {
                            return;
                        }


                        // 获取图标失败不推送
                        Bitmap bitmap = AppUtils.getAppIcon(context, inStalledMarket.marketPackage);
                        if (bitmap == null) {
                            return;
                        }
                        // The local bitmap variable still holds a strong reference, so get() on
                        // the next line returns that same bitmap.
                        SoftReference<Bitmap> iconRef = new SoftReference<>(bitmap);

                        showNotification(context, R.drawable.icon_app_market,
                                iconRef.get(), inStalledMarket.title,
                                inStalledMarket.message, inStalledMarket.marketPackage,
                                pushAppInfo.notifyApp.appPackage);

                        // 更新推送次数
                        int times = PushAppPrefs.getNotifyTimes(pushAppInfo.notifyApp.appPackage);
                        PushAppPrefs.setNotifyTimes(pushAppInfo.notifyApp.appPackage, ++times);
                    }
                }
            }
        }



        // Logs how long the processing took, in milliseconds.
        long endTime = System.currentTimeMillis();
        LogUtils.i(TAG, "after response the check app time: " + (endTime - starTime) + " ms");
    }


    /**
     * 判断是否需要检查
     *
     * @return true ，需要检查。否则，false
     */
    public boolean needCheck() {
        // Uses the absolute gap, so a clock set back before the last check also triggers a check.
        // For example, last check 1000, now 5000, interval 3000: 4000 > 3000, so it returns true.
        long currentTime = System.currentTimeMillis();
        long lastOnlineTime = PushAppPrefs.getLastCheckTime();
        long intervalTime = PushAppPrefs.getCheckInterval();
        boolean result = (Math.abs(currentTime - lastOnlineTime) > intervalTime);
        LogUtils.i(TAG, "last check online Time ：" +
                new Date(lastOnlineTime).toLocaleString() + "[ " + lastOnlineTime + " ms]");
        LogUtils.i(TAG, "server send interval time = " + intervalTime
                + " ms, The next check online has need time: "
                + (intervalTime - (currentTime - lastOnlineTime)) + " ms");
        LogUtils.e(TAG, "check result: " + (result ? "need" : "need Not ") + " to check");
        return result;
    }

    /**
     * Strictly greater: when the stored count equals the server limit, no notification is sent.
     */
    private boolean isNeedNotify(String packageName, int notifyTimes) {
        int hasNotifyTimes = PushAppPrefs.getNotifyTimes(packageName);
        return notifyTimes > hasNotifyTimes;
    }

    /**
     * Only clears the flag; a request already running still delivers its message to handleMessage.
     */
    public void onDestroy() {
        checking = false;
    }

    /**
     * Returns null instead of throwing when the package cannot be found.
     */
    private PackageInfo getPackageInfoSafe(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            LogUtils.e(TAG, packageName + " not installed");
        }
        return pkgInfo;
    }


    /**
     * Any exception from the lookup, including a missing package, counts as not installed.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            LogUtils.e(TAG, packageName + " is installed, iconRes = " + pkgInfo.applicationInfo.icon);
            result = true;
        } catch (Exception e) {
            LogUtils.w(TAG, packageName + " not installed");
        }
        return result;
    }

    /**
     * Markets are tried in list order, and the first one installed wins.
     */
    private CheckPushAppInfo.MarketInfo findInstalledMarket(Context context, List<CheckPushAppInfo.MarketInfo> markets) {
        if (markets == null || markets.isEmpty()) {
            return null;
        }
        int size = markets.size();
        for (int i = 0; i < size; i++) {
            CheckPushAppInfo.MarketInfo verifyMarket = markets.get(i);
            if (isAppInstalled(context, verifyMarket.marketPackage)) {
                LogUtils.i(TAG, "find installed market: " + verifyMarket.marketPackage);
                return verifyMarket;
            }
        }
        return null;
    }

    /**
     * Uses a custom RemoteViews layout, and also sets the title and text on the builder. The
     * notification id is iconId, so each new push replaces the last one.
     */
    private void showNotification(Context context, int iconId,
                                  Bitmap icon, String title, String message,
                                  String marketPackage,
                                  String targetPackage) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notifycation_push_app);
        mRemoteViews.setImageViewBitmap(R.id.notifycation_icon,
                icon);
        mRemoteViews.setTextViewText(R.id.notifycation_title,
                title);
        mRemoteViews.setTextViewText(R.id.notifycation_message,
                message);
        RemoteViewsUtils.applyTextStyle(context,
                mRemoteViews, R.id.notifycation_title);
        RemoteViewsUtils.applyTextStyle(context,
                mRemoteViews, R.id.notifycation_message);

        builder.setContent(mRemoteViews)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(createClickIntent(context, marketPackage, targetPackage))
                .setDeleteIntent(createClearIntent(context, marketPackage, targetPackage))
                .setWhen(System.currentTimeMillis())
                .setTicker(message)
                .setOngoing(true)
                .setSmallIcon(iconId);

        if (DeviceUtils.supportsNotificationPriority()) {
            // A value of 2 is NotificationCompat's highest priority level.
            builder.setPriority(2);
        }

        Notification notify = builder.build();
        // flags and defaults are assigned, not OR-ed, so these fields keep only auto-cancel and
        // the default sound.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.defaults = Notification.DEFAULT_SOUND;
        try {
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.notify(iconId, notify);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even if notify threw, because the call comes after the catch.
        StatisticsAgent.onEvent("ReadActivity", "r_pa65");
    }

    private PendingIntent createClickIntent(Context context, String marketPackage,
                                            String targetPackage) {
        // The click and clear broadcasts use different actions and request codes (10 and 11), so
        // their PendingIntents are kept apart. Both carry the market package and the target
        // package.
        Intent intent = new Intent("com.norveza.pushApp.action.CLICK");
        intent.putExtra("marketPackage",
                marketPackage);
        intent.putExtra("appPackage",
                targetPackage);
        return PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createClearIntent(Context context, String marketPackage,
                                            String targetPackage) {
        Intent intent = new Intent("com.norveza.pushApp.action.CLEAR");
        intent.putExtra("marketPackage",
                marketPackage);
        intent.putExtra("appPackage",
                targetPackage);
        // FLAG_UPDATE_CURRENT keeps an existing clear intent and replaces its extras with the new
        // packages.
        return PendingIntent.getBroadcast(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 校验是否安装了点击推送的应用
     * 1.从本地获取点击安装的应用包名与时间
     * 2.校验安装时间与点击时间是否在一小时内，并清空本地记录
     * 3.点击12小时后清空本地记录
     */
    public void checkInstallTime(Context context) {
        String clickPackageName = PushAppPrefs.getClickPackageName();
        long clickAppTime = PushAppPrefs.getClickAppTime();
        // Returns early when no click has been recorded.
        if (TextUtils.isEmpty(clickPackageName) || clickAppTime <= 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long installTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            long firstInstallTime = 0;
            long lastUpdateTime = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(clickPackageName, PackageManager.GET_META_DATA);
                // The install times are read by reflection. If anything fails, the fallback is the
                // last-modified time of the app's /data/data directory, which File.lastModified
                // reports as 0 when the directory cannot be read.
                Field firstInstallTimeField = PackageInfo.class.getDeclaredField("firstInstallTime");
                firstInstallTime = firstInstallTimeField.getLong(packageInfo);


                Field lastUpdateTimeField = PackageInfo.class.getDeclaredField("lastUpdateTime");
                lastUpdateTime = lastUpdateTimeField.getLong(packageInfo);
            } catch (Exception e) {
                String fileStr = "/data/data/" + clickPackageName;
                File fatherFile = new File(fileStr);
                lastUpdateTime = fatherFile.lastModified();
                LogUtils.e(TAG, "/data/data/" + clickPackageName + "File.lastModified():  lastUpdateTime=" + lastUpdateTime);

            }

            // The first install time is preferred; the last update time is used only when the
            // first is 0.
            if (firstInstallTime > 0) {
                installTime = firstInstallTime;
            } else if (lastUpdateTime > 0) {
                installTime = lastUpdateTime;
            }
            LogUtils.i(TAG, "firstInstallTime=" + firstInstallTime + ",lastUpdateTime=" + lastUpdateTime);
            if (installTime > 0) {
                LogUtils.e(TAG, clickPackageName + " install Time：" +
                        new Date(installTime).toLocaleString());
                // For example, a click at t and an install at t+2,400,000 ms gives 2,400,000 ≤
                // 3,600,000, which counts as within an hour. A negative difference, an install
                // before the click, also passes. Both branches clear the record once an install
                // time is known.
                if (installTime - clickAppTime <= 60 * 60 * 1000) {//一小时内
                    //统计
                    StatisticsAgent.onEvent("ReadActivity", "r_pa68");

                    LogUtils.i(TAG, "interval time <= one hours, install success ");
                    PushAppPrefs.clearClickPushAppData();
                } else {
                    //统计
                    StatisticsAgent.onEvent("ReadActivity", "r_pa69");
                    LogUtils.i(TAG, "interval time in 1-12 hours, cant use ours number. ");
                    PushAppPrefs.clearClickPushAppData();
                }
            } else {
                // With no install time the record is kept, unless the 12-hour check below removes
                // it.
                LogUtils.e(TAG, "cant find installTime= " + installTime);
            }

            // 43,200,000 ms is 12 hours. This check uses clickAppTime as read at the start, so it
            // still runs, and can log r_pa70, after a branch above has already cleared the record.
            if (currentTime - clickAppTime > 12 * 60 * 60 * 1000) {
                //统计
                StatisticsAgent.onEvent("ReadActivity", "r_pa70");
                PushAppPrefs.clearClickPushAppData();
                LogUtils.i(TAG, "more than 12h, clear click push app data");
            } else {
                LogUtils.i(TAG, "less than 12h, wait for next check");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
