/*
 * Reads device identifiers and properties through a static application Context that init must set
 * first; checkInitialized throws when it is missing. The MAC address is cached after the first
 * non-empty read and the CPU ABI after the first call, while the IMEI is re-read on every call.
 */
package com.uc.browser.competeincsdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DeviceInfo {
    private static Context appContext = null;
    /**
     * Set once a non-empty MAC address has been read; later calls return macAddr without querying
     * WifiManager.
     */
    private static boolean getOneFlag = false;

    private static String macAddr = "";

    private static String imei = "";

    /**
     * Set after the first getCpuAbi call, whatever it found, so later calls reuse cpuAbi.
     */
    private static boolean getOneCpuFlag = false;
    private static String cpuAbi = "";

    public static String getMacAddress2() {
        checkInitialized();
        if (getOneFlag || appContext == null) {
            return macAddr;
        }
        try {
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Any failure here, such as a missing service, is logged and leaves macAddr as it was.
            macAddr = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macAddr == null) {
            macAddr = "";
        } else if (!TextUtils.isEmpty(macAddr)) {
            getOneFlag = true;
        }
        return macAddr;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the given one, so the static field does not
        // hold an Activity; a null context is ignored.
        if (context != null)
            appContext = context.getApplicationContext();
    }

    public static String getImei() {
        checkInitialized();
        if (appContext == null) {
            return imei;
        }
        imei = readImei();
        if (TextUtils.isEmpty(imei)) {
            // An empty or null IMEI becomes the four-letter string "null", never a Java null.
            imei = "null";
        }
        return imei;
    }

    public static String readImei() {
        TelephonyManager telephonyManager = null;
        String imei = null;
        try {
            telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null from getDeviceId, or any exception such as a missing phone permission or no
            // init, yields null.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取CPU指令集
     */
    public static String getCpuAbi() {
        if (getOneCpuFlag) {
            return cpuAbi;
        }
        // getprop is skipped on API 14 to 16, where only the os.arch fallback below runs.
        if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT > 16) {
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String read = bufferedReader.readLine();
                // Only the first output line is read; "x86" is tested before "armeabi-v7a", and
                // any other ABI leaves cpuAbi empty for the fallback.
                if (read != null && read.contains("x86")) {
                    cpuAbi = "x86";
                } else if (read != null && read.contains("armeabi-v7a")) {
                    cpuAbi = "armv7";
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) bufferedReader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Closing the reader and destroying the process run even when exec or readLine
                // fails.
                if (process != null) process.destroy();
            }
        }
        if (TextUtils.isEmpty(cpuAbi))
            try {
                // os.arch is lowercased; "i686" maps to "x86", and any other value such as
                // "aarch64" is returned as is.
                cpuAbi = System.getProperty("os.arch").toLowerCase();
                if (cpuAbi != null) {
                    if (cpuAbi.contains("i686")) {
                        cpuAbi = "x86";
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        if (cpuAbi == null)
            cpuAbi = "";
        getOneCpuFlag = true;
        return cpuAbi;
    }

    public static int getSmallerScreenSide() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns the shorter side, so the result does not depend on orientation: 1080 x 1920
        // gives 1080 either way. It does not call checkInitialized, so without init appContext is
        // null and this throws NullPointerException.
        if (width >= height) {
            return height;
        } else {
            return width;
        }
    }

    public static int getLargerScreenSide() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Mirror of getSmallerScreenSide: 1080 x 1920 gives 1920.
        if (width <= height) {
            return height;
        } else {
            return width;
        }
    }

    /**
     * 确保已经初始化
     */
    private static void checkInitialized() {
        if (appContext == null) {
            throw new RuntimeException(
                    "context has not been initialized!" +
                            " You MUST call this only after initialize() is invoked.");
        }
    }
}
