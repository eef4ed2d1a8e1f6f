/*
 * Small helpers for unit conversion, date arithmetic, manifest meta-data and one
 * shared-preferences file. The save and get methods all use that same file, under the keys "Date"
 * and "ApkPath". saveTodayDate and getSavedDate pair with daysSince to measure how many days ago a
 * date was stored.
 */
package com.uc.browser.competeincsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppPrefs {

    /**
     * 根据手机的分辨率将px(像素)单位转成sp
     */
    public static int pxToSp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest value: 31 px at scaledDensity 2.0
        // gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取距离现在天数
     */
    public static long daysSince(String sqlDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date sqlDate = new java.util.Date();
        java.util.Date todayDate = new java.util.Date();
        try {
            String curString = sdf.format(new java.util.Date());
            // Formatting and then parsing today's date drops the time of day, so today's value
            // sits at local midnight, like a parsed date string.
            todayDate = sdf.parse(curString);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        try {
            sqlDate = sdf.parse(sqlDateString);
        } catch (ParseException e) {
            // If the string does not parse, sqlDate keeps the current instant and the result is 0
            // or -1 instead of a day count.
            e.printStackTrace();
        }
        long diff = todayDate.getTime() - sqlDate.getTime();
        // Rounding absorbs days of 23 or 25 hours around clock changes; a date three days back
        // gives about 3 × 86,400,000 ms, which rounds to 3.
        long days = Math.round(diff / (1000.0 * 60 * 60 * 24));
        return days;
    }

    /**
     * 获取当前时间
     */
    public static String currentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     * 保存今天的日期
     */
    public static void saveTodayDate(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = Calendar.getInstance().getTime();
        String todayString = formatter.format(todayDate);
        SharedPreferences sp = context.getSharedPreferences("com.UCMobile",
                Context.MODE_PRIVATE);
        // commit writes synchronously before returning, so a following getSavedDate sees the new
        // value.
        sp.edit().putString("Date", todayString).commit();
    }

    /**
     * 保存apk路径
     */
    public static void saveApkPath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("com.UCMobile",
                Context.MODE_PRIVATE);
        sp.edit().putString("ApkPath", path).commit();
    }

    /**
     * 获取保存的日期
     */
    public static String getSavedDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.UCMobile",
                Context.MODE_PRIVATE);
        if (sp.getString("Date", null) != null) {
            // Returns null when "Date" was never saved, which onAppStart treats as a first run.
            return sp.getString("Date", null);
        }
        return null;
    }

    /**
     * 获取APP版本号
     */
    public static String getApkVersionName(Context context, String apkPath) {
        String pkgVerName = null;
        PackageManager pm = context.getPackageManager();
        // Parses the archive file at the path rather than an installed package; a missing or
        // unreadable file yields null.
        PackageInfo pckInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (pckInfo != null) {
            ApplicationInfo appInfo = pckInfo.applicationInfo;
            pkgVerName = pckInfo.versionName;
        }
        return pkgVerName;
    }

    public static String getSavedApkPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.UCMobile",
                Context.MODE_PRIVATE);
        if (sp.getString("ApkPath", null) != null) {
            // null when nothing was saved; otherwise the stored path.
            return sp.getString("ApkPath", "");
        }
        return null;
    }

    /**
     * 获取应用信息配置参数
     */
    public static String getMetaData(Context mContext, String name) {
        ApplicationInfo appInfo = null;
        try {
            // Reads this app's own manifest meta-data; NameNotFoundException is logged and leaves
            // appInfo null.
            appInfo = mContext
                    .getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String msg = null;
        if (appInfo != null && appInfo.metaData != null) {
            msg = appInfo.metaData.getString(name);
        }
        // Never returns null: a missing key, a non-string value or no meta-data bundle all yield
        // "".
        if (msg == null) {
            msg = "";
        }
        return msg;
    }
}
