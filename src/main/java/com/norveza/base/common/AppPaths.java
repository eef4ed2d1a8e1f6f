/*
 * Fixes the app's folders under one root on the external storage, computed once when the class
 * loads. It also offers the screen density, network name and version code that their callers read
 * alongside. The constants never change; the other path fields start from the same root but any
 * code can reassign them. Density is 0 until setDensity and returns to 0 on onExit.
 */
package com.norveza.base.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.norveza.android.app.BaseApplication;
import com.norveza.common.AppConstants;

/**
 * Where the app keeps its files on the external storage, and a few values of the device that
 * the paths' callers read with them.
 */
public class AppPaths {

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/norveza/";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    public static final String BOOK_DIR = ROOT_DIR + "books/";
    public static final String CHAPTER_CACHE_DIR = ROOT_DIR + "chapters/";
    public static final String FONT_DIR = ROOT_DIR + "fonts/";
    /**
     * The same folder as FONT_DIR, so downloaded fonts land beside the others.
     */
    public static final String FONT_DOWNLOAD_DIR = FONT_DIR;
    public static final String APK_PATH = DOWNLOAD_DIR + "apk/";

    public static String bookCacheDir = ROOT_DIR + "bookcache/";
    public static String bookDirPath = BOOK_DIR;
    public static String chapterImageDir = ROOT_DIR + "chapterimages/";
    public static String crashDir = ROOT_DIR + "crash/";
    public static String logDir = ROOT_DIR + "log/";
    /**
     * Starts equal to logDir; either can be changed later without the other.
     */
    public static String logOutputPath = logDir;
    public static String sourceId = AppConstants.SOURCE_ID;

    private static float sDensity;

    public static float getDensity() {
        return sDensity;
    }

    public static void setDensity(float density) {
        sDensity = density;
    }

    public static void onExit() {
        sDensity = 0;
    }

    /** "wifi", the mobile network's APN name, or "" without a connection. */
    public static String getNetType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but isn't connected also gives "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile network is named by its extra info when present, else by its type name,
        // lowercased in the default locale.
        String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
        return name == null ? "" : name.toLowerCase();
    }

    public static String getVersionInfo() {
        Context context = BaseApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
