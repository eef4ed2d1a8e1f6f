package com.norveza.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.io.File;

/**
 * The older screens' helper: the app's signature, the request key, sizes of the screen and the
 * text, the soft input, the network and the storage.
 */
public class SignUtil {

    /** The hash of the maker's signing certificate, the value the Application's check uses. */
    private static final int SIGNATURE_HASH = -1936262660;

    private static final String PREFS = "sign_util";

    private static Context sContext;
    private static Boolean sSignatureValid;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The hash of the app's first signing certificate, or 0 when the app has none. */
    public static int getSignInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return info.signatures[0].hashCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether the screen must close because the app is not signed by its maker. */
    public static synchronized boolean needClose(Context context) {
        if (sSignatureValid == null) {
            sSignatureValid = getSignInfo(context) == SIGNATURE_HASH;
        }
        return !sSignatureValid;
    }

    public static boolean shouldExit(Context context) {
        return needClose(context);
    }

    /** Forgets the checked signature and the flag, so that both are read again. */
    public static synchronized void clearSign(Context context) {
        sSignatureValid = null;
        setFlag(context, false);
    }

    public static void setFlag(Context context, boolean flag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("flag", flag).apply();
    }

    /** The key of an account request: the content signed with the account's secret. */
    public static String sign(String content) {
        return SecuritySigner.sign(content, GeneralSignType.BEFORE_ACCOUNT_KEY_TYPE);
    }

    /** Whether the current account is signed in (not a guest). */
    public static boolean isLoggedIn() {
        return AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo());
    }

    /** The reader's display mode that the user chose (0 the default). */
    public static int getDisplayMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt("display_mode", 0);
    }

    /** Shows the system bars again over the reader. */
    public static void prepareSystem(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** The height of the status bar, the reader's top bar. */
    public static int getDefaultValue() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The bookshelf list has one header, the recommendation notice. */
    public static int getHeaderCount(Context context) {
        return 1;
    }

    public static void loadUrl(Activity activity, WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    public static void setFastScrollBar(Context context, AbsListView listView, int thumbResId) {
        NetworkUtils.setFastScrollThumb(context, listView, thumbResId);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int dipToPx(Context context, float dip) {
        return dip2px(context, dip);
    }

    public static float getDensity(Context context) {
        Context c = context == null ? sContext : context;
        return (c == null ? Resources.getSystem() : c.getResources()).getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The height of a line of text of the given size, in pixels. */
    public static int getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasSdCard() {
        return NetworkUtils.hasSdcard();
    }

    public static boolean isSdCardAvailable() {
        return NetworkUtils.hasSdcard();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static void hideSoftInput(Context context, View view) {
        NetworkUtils.hideSoftInput(context, view);
    }

    public static void showSoftInput(Activity activity, boolean visible) {
        NetworkUtils.setSoftInputVisible(activity, visible);
    }

    public static boolean deleteFile(File dir) {
        return NetworkUtils.deleteDirectory(dir);
    }
}
