package com.norveza.base.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.statistics.StatisticsAgent;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * The network's state and the helpers that the requests and their screens share: time stamps,
 * soft input, storage, number formats and joins.
 */
public class NetworkUtils {

    /** getNetType without an active network. */
    public static final int NET_NONE = 0;

    // ---- network

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(BaseApplication.getAppContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(BaseApplication.getAppContext());
    }

    /** The network as its callers count it: NET_NONE (0), Wi-Fi 1, 2G 2, and 3 for a faster mobile network. */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            default:
                return 3;
        }
    }

    public static String getNetworkInfo() {
        NetworkInfo info = getActiveNetwork(BaseApplication.getAppContext());
        return info == null ? "none" : info.getTypeName() + (info.isConnected() ? " connected" : " disconnected");
    }

    /** Records a failed request by its error type. */
    public static void handleNetError(int errorType) {
        StatisticsAgent.onEvent("NetErrorActivity", "ne_" + errorType);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Fetches an image; null when it can't be had. Runs off the main thread. */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- time stamps (seconds, as the requests carry them)

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getCurrentTime() {
        return getTimestamp();
    }

    public static Long getServerTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static Long getServerTimestamp() {
        return getServerTime();
    }

    /** A time stamp (seconds or milliseconds) as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        long ms = time < 100000000000L ? time * 1000 : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    public static String getThreadName() {
        return Thread.currentThread().getName();
    }

    // ---- soft input

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows or hides the soft input of the activity's focused view. */
    public static void setSoftInputVisible(Activity activity, boolean visible) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (visible) {
            showSoftInput(activity, view);
        } else {
            hideSoftInput(activity, view);
        }
    }

    public static void setInputMethodVisible(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    public static void showSoftInput(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    public static void hideSoftInput(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    /** Leaving the screen: the soft input goes with it unless asked to stay. */
    public static void onExit(Activity activity, boolean keepSoftInput) {
        setSoftInputVisible(activity, keepSoftInput);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Turns on the list's fast scroll. The platform has no public setter for the thumb's
     * drawable, so the list keeps its theme's thumb.
     */
    public static void setFastScrollThumb(Context context, AbsListView listView, int thumbResId) {
        listView.setFastScrollEnabled(true);
    }

    // ---- storage

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return hasSdcard();
    }

    public static boolean isStorageAvailable() {
        return hasSdcard();
    }

    public static boolean hasEnoughSpace(long bytes) {
        return getStorageSizes()[1] * 1024 * 1024 >= bytes;
    }

    /** Total and free size of the external storage, in MB; zeros without one. */
    public static long[] getStorageSizes() {
        if (!hasSdcard()) {
            return new long[]{0, 0};
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long mb = 1024 * 1024;
        return new long[]{stat.getTotalBytes() / mb, stat.getAvailableBytes() / mb};
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Moves the file into the folder; true when it stands there afterwards. */
    public static boolean moveFile(File file, File folder) {
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, file.getName());
        return file.renameTo(target) || target.exists();
    }

    /** Deletes the directory with everything in it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static String getFileNameWithoutSuffix(String path, String suffix) {
        String name = new File(path).getName();
        return suffix != null && name.toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US))
                ? name.substring(0, name.length() - suffix.length()) : name;
    }

    // ---- numbers

    /** Counts from ten thousand on in units of ten thousand, with one decimal: 12345 gives "1.2万". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return formatDecimal(count / 10000f, 1) + "万";
    }

    public static String formatNumber(int count) {
        return formatCount(count);
    }

    public static String formatSize(int count) {
        return formatCount(count);
    }

    public static String formatWordCount(int count) {
        return formatCount(count);
    }

    /** The value rounded half up to the given decimals, without trailing zeros. */
    public static String formatDecimal(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static float round(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float roundFloat(float value, int decimals) {
        return round(value, decimals);
    }

    /** The text's number, or 0 when it has none. */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    // ---- joins

    /** The items joined by commas. */
    public static String join(Collection<String> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static String joinArray(String[] items) {
        return items == null ? "" : join(java.util.Arrays.asList(items));
    }

    public static String joinSet(Collection<String> items) {
        return join(items);
    }

    public static String joinToString(Collection<String> items) {
        return join(items);
    }

    public static String setToString(Collection<String> items) {
        return join(items);
    }
}
