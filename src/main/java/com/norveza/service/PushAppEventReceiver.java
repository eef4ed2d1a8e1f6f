package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.model.prefs.PushAppPrefs;

/**
 * 接收 push 的点击等事件
 */
public class PushAppEventReceiver extends BroadcastReceiver {
    private static final String TAG = "CheckPushAppTransation";

    private static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
    private static final String MEIZU_MARKET_PACKAGE = "com.meizu.mstore";
    private static final String MEIZU_MARKET_ACTIVITY = "com.meizu.mstore.MStoreMainPlusActivity";

    public static final String ACTION_CLICK = "com.norveza.pushApp.action.CLICK";
    public static final String ACTION_CLEAR = "com.norveza.pushApp.action.CLEAR";
    public static final String EXTRA_MARKET_PACKAGE = "marketPackage";
    public static final String EXTRA_APP_PACKAGE = "appPackage";

    public static final int CLICK_CODE = 10;
    public static final int CLEAR_CODE = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and logged, including the one startActivity throws when no
        // activity handles the intent. Because startActivity runs first, a failed launch also
        // skips the statistics and preference writes.
        if (intent != null) {
            try {
                String action = intent.getAction();
                String marketPackage = intent.getStringExtra(EXTRA_MARKET_PACKAGE);
                String appPackage = intent.getStringExtra(EXTRA_APP_PACKAGE);

                if (ACTION_CLICK.equals(action)) {
                    //点击通知栏，跳转应用市场去下载应用。
                    context.startActivity(buildMarketIntent(marketPackage, appPackage));
                    StatisticsAgent.onPageEvent("ReadActivity", "r_pa66");
                    PushAppPrefs.saveAppPackage(appPackage);
                    PushAppPrefs.saveClickTime(System.currentTimeMillis());
                } else if (ACTION_CLEAR.equals(action)) {
                    StatisticsAgent.onPageEvent("ReadActivity", "r_pa67");
                } else {
                    LogUtils.e(TAG, "error action: " + action);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    private Intent buildMarketIntent(String marketPackage, String appPackage) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // setPackage limits resolution to the given store. A null store package lifts the limit,
        // so any market handler may match.
        marketIntent.setPackage(marketPackage);

        if (OPPO_MARKET_PACKAGE.equals(marketPackage)) {
            //OPPO手机有单独的 scheme
            marketIntent.setData(Uri.parse("oppomarket://details?packagename=" + appPackage));
        } else if (MEIZU_MARKET_PACKAGE.equals(marketPackage) && isMeizuStoreAvailable()) {
            //魅族应用商店
            marketIntent.setClassName(MEIZU_MARKET_PACKAGE, MEIZU_MARKET_ACTIVITY);
            // The explicit class is set only after the availability check below has resolved it.
            // Otherwise the generic market URI is used.
            marketIntent.setData(Uri.parse("mstore:http://app.meizu.com/phone/apps/" + appPackage));
            marketIntent.setAction(Intent.ACTION_VIEW);

        } else {
            //按系统指定默认第三方应用商店
            marketIntent.setData(Uri.parse("market://details?id=" + appPackage));
        }

        // NEW_TASK is required because the activity is started from a receiver context, not an
        // activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return marketIntent;
    }

    private boolean isMeizuStoreAvailable() {
        Intent meizuIntent = new Intent();
        meizuIntent.setAction(Intent.ACTION_VIEW);
        meizuIntent.setClassName(MEIZU_MARKET_PACKAGE, MEIZU_MARKET_ACTIVITY);
        // MATCH_DEFAULT_ONLY accepts only activities that take implicit default-category intents.
        // The check is true only when a named activity resolves.
        ResolveInfo info = NorvezaApplication.getContext().getPackageManager().resolveActivity(meizuIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return ((info != null) && (info.activityInfo != null) && (info.activityInfo.name != null));
    }
}
