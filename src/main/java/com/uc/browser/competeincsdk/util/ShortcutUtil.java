/*
 * Adds a home-screen shortcut that fires a custom action, and checks the launcher's favorites
 * table for it. onAppStart drives the flow: it combines the date saved by AppPrefs, an
 * installed-package check and isShortcutInstalled to decide whether to call createShortcut.
 * createShortcut broadcasts the request and schedules ShortcutCheckTask to report the outcome. The
 * launcher's content authority is found by scanning installed providers for a READ_SETTINGS
 * permission. The authority found through the standard permission is cached in a static field.
 */
package com.uc.browser.competeincsdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.uc.browser.competeincsdk.R;
import com.uc.browser.competeincsdk.CompeteStats;

import java.util.List;

public class ShortcutUtil {

    private static String launcherAuthority = null;
    /**
     * Used by createShortcut as the shortcut name and by isShortcutInstalled as the title filter,
     * so both rely on the same value.
     */
    private static String shortcutTitle = "百度";

    /**
     * 判断快捷方式是否已经存在
     */
    public static boolean isShortcutInstalled(Context ctx) {
        boolean result = false;
        try {
            ContentResolver resolver = ctx.getContentResolver();

            StringBuilder AUTHORITY = new StringBuilder();
            // The local variable shadows the static field, so an authority found through the home
            // launcher's permission below is not cached.
            String launcherAuthority = getLauncherAuthority(ctx);
            if (launcherAuthority == null || launcherAuthority.trim().equals("")) {
                String permission = getHomeLauncherPackage(ctx)
                        + ".permission.READ_SETTINGS";
                launcherAuthority = findProviderAuthority(ctx, permission);
            }
            AUTHORITY.append("content://");
            if (!TextUtils.isEmpty(launcherAuthority)) {
                AUTHORITY.append(launcherAuthority);
            } else {
                // Fallback authorities by API level: below 8, 8 to 18, and 19 or later.
                if (Build.VERSION.SDK_INT < 8) {
                    AUTHORITY.append("com.android.launcher.settings");
                } else if (Build.VERSION.SDK_INT < 19) {
                    AUTHORITY.append("com.android.launcher2.settings");
                } else {
                    AUTHORITY.append("com.android.launcher3.settings");
                }
            }
            AUTHORITY.append("/favorites?notify=true");
            Uri CONTENT_URI = Uri.parse(AUTHORITY.toString());

            // Selects favorites rows whose title equals shortcutTitle; a row counts only if its
            // intent string contains the custom action set in createShortcut, so a shortcut from
            // another app with the same title does not match.
            Cursor cursor = resolver.query(CONTENT_URI,
                    new String[]{"intent"}, "title = ?", new String[]{shortcutTitle},
                    null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String intent = cursor.getString(cursor
                                .getColumnIndex("intent"));
                        if (intent != null
                                && intent.contains("com.uc.baidu.v1.action.SHORTCUT")) {
                            result = true;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing provider, a denied read permission or any query error is reported as not
            // installed.
            result = false;
        }

        return result;
    }

    /**
     * 创建快捷方式
     */
    public static boolean createShortcut(Context ctx, String channelId) {
        boolean result = false;
        int iconId = R.mipmap.baidu_desktop;
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);// 不允许重复创建
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);// 快捷方式的标题
        //快捷方式的意图
        Intent shortcut_intent = new Intent();
        shortcut_intent.setAction("com.uc.baidu.v1.action.SHORTCUT");
        // Carries the channel id as an intent category, so the launched intent identifies the
        // channel.
        shortcut_intent.addCategory(channelId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
        //快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx,
                iconId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        try {
            ctx.sendBroadcast(shortcut);
            // new Handler() binds to the calling thread's Looper; on a thread without one the
            // constructor throws, which is caught below and returns false even though the
            // broadcast has already been sent.
            Handler handler = new Handler();
            // The 3000 ms delay gives the launcher time to write the shortcut before
            // ShortcutCheckTask queries for it.
            handler.postDelayed(new ShortcutCheckTask(ctx), 3000);
            // true means only that the broadcast was sent, not that the launcher created the
            // shortcut.
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断UC是否已安装
     */
    public static boolean isUcInstalled(Context context, boolean needCheckVersion) {
        boolean result = false;
        // 获取PackageManager对象
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.packageName.equals("com.UCMobile")) {
                if (!needCheckVersion) {
                    result = true; //UC已安装
                    break;
                }
                String tmp_info = packageInfo.versionName;
                if (tmp_info != null && tmp_info.length() > 5) {
                    String ucVersion = tmp_info.substring(0, 6).replace(".", "");
                    if (Integer.valueOf(ucVersion) >= 1090) {
                        result = true; //UC已安装
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static String getLauncherAuthority(Context ctx) {
        if (!TextUtils.isEmpty(launcherAuthority)) {
            return launcherAuthority;
        }
        // Only a non-empty result is reused; an empty result is looked up again on the next call.
        launcherAuthority = findProviderAuthority(ctx,
                "com.android.launcher.permission.READ_SETTINGS");
        return launcherAuthority;
    }

    /**
     * 获取home launch包名
     */
    private static String getHomeLauncherPackage(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
        String packageName = "";
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
            // resolveActivity returns the "android" package when no default launcher is chosen, so
            // that case is treated as unknown.
            if (packageName.equals("android")) {
                packageName = "";
            }
        }
        return packageName;
    }

    private static String findProviderAuthority(Context ctx, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String result = "";
        try {
            List<PackageInfo> packageinfos = ctx.getPackageManager()
                    .getInstalledPackages(8);
            if (packageinfos == null) {
                return "";
            }
            for (PackageInfo packageinfo : packageinfos) {
                ProviderInfo[] providers = packageinfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        // Returns the authority of the first provider whose read or write
                        // permission matches; the result is "" if none matches or the scan fails.
                        if (permission.equals(provider.readPermission)
                                || permission.equals(provider.writePermission)) {
                            result = provider.authority;
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 在UC未安装且快捷方式不存在时创建快捷方式，并保存apk路径
     */
    public static void onAppStart(Context context, String apkPath) {
        String savedDate = AppPrefs.getSavedDate(context);
        if (savedDate != null) {
            // The date is saved on every start, so this counts days since the previous start: a
            // 20-day gap gives 20 and may create the shortcut, while a start yesterday gives 1 and
            // does nothing.
            if (AppPrefs.daysSince(savedDate) >= 14
                    && !ShortcutUtil.isUcInstalled(context, false) && !ShortcutUtil.isShortcutInstalled(context)) {
                CompeteStats.reportShortcutCreated(context);
                ShortcutUtil.createShortcut(context, AppPrefs.getMetaData(context,
                        "channel_id"));
            }
            AppPrefs.saveTodayDate(context);
        } else {
            // On a first run the date is saved only when the package is absent; while it is
            // present, getSavedDate stays null and every start repeats this branch.
            if (!ShortcutUtil.isUcInstalled(context, false)) {
                if (!ShortcutUtil.isShortcutInstalled(context)) {
                    CompeteStats.reportShortcutCreated(context);
                    ShortcutUtil.createShortcut(context, AppPrefs.getMetaData(context,
                            "channel_id"));
                }
                AppPrefs.saveTodayDate(context);
            }
        }
        if (apkPath != null) {
            String versionName = AppPrefs.getApkVersionName(context, apkPath);
            // The path is stored only when the file parses as an APK with a version name.
            if (versionName != null) {
                AppPrefs.saveApkPath(context, apkPath);
            }
        }
    }
}
