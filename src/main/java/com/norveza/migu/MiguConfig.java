/*
 * Supplies the Migu integration settings: feature switches, WAP URLs with an optional host
 * override, signed common query parameters, and WebView cookie clearing. Each switch is read from
 * the static fields when configOverride is true, and otherwise from the downloaded soft config
 * with a per-switch default. buildMiguUrl combines the account's access token with the fixed app
 * key, channel code and secret into a sign code, then appends it with the other common parameters
 * to a URL.
 */
package com.norveza.migu;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norveza.android.utils.UrlUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.security.SecurityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MiguConfig {
    //当读取配置的时候，以开关配置优先，如果configOverride为false，读取后台配置。
    private static boolean miguBookEnabled = true;
    private static boolean miguServerLinkEnabled = true;
    private static boolean convertSmMarkEnabled = true;
    /**
     * When true, the three enabled flags above are used instead of the soft config; setting it
     * does not change the flags' own values.
     */
    private static boolean configOverride = false;//开关配置是否有效的标识

    public static void setConfigOverride(boolean config) {
        configOverride = config;
    }

    public static boolean getConfigOverride() {
        return configOverride;
    }

    public static void setMiguBookEnabled(boolean enabled) {
        miguBookEnabled = enabled;
    }

    public static void setMiguServerLinkEnabled(boolean enabled) {
        miguServerLinkEnabled = enabled;
    }

    public static void setConvertSmMarkEnabled(boolean enabled) {
        convertSmMarkEnabled = enabled;
    }

    public static final String APP_KEY = "YOUR_MIGU_APP_KEY";
    public static final String MIGU_CM_CODE = "YOUR_MIGU_CM_CODE";
    public static final String SIGN_SECRET = "YOUR_MIGU_SIGN_SECRET";
    public static final String MIGU_WAP_HOST = "https://wap.cmread.com";
    public static final String VIEW_DATA_URL = MIGU_WAP_HOST + "/r/p/viewdata.jsp";
    public static final String CATALOG_DATA_URL = MIGU_WAP_HOST + "/r/p/catalogdata.jsp?";
    public static final String BACK_SITE_URL = "http://m.novel.example";
    /** System property that points the Migu WAP host at another server (runs and tests). */
    public static final String HOST_PROPERTY = "norveza.migu";

    /** The Migu WAP URL as given, or on the host that {@link #HOST_PROPERTY} names when set. */
    public static String toWapUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        // With no property, or with a null URL, the input is returned unchanged.
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        // Only a leading http or https wap.cmread.com prefix is replaced; quoteReplacement keeps
        // any "$" or backslash in the host literal, and other URLs pass through untouched.
        return url.replaceFirst("^https?://wap\\.cmread\\.com", java.util.regex.Matcher.quoteReplacement(host));
    }

    /**
     * 远程控制咪咕书城是否可用。
     * 不可用且showToast为true时，提示书籍已下架。
     */
    public static boolean checkBookAvailable(boolean showToast) {
        boolean bookEnabled = isMiguBookEnabled();
        if (showToast && !bookEnabled) {
            ToastUtils.showMessage("抱歉，此书籍已下架");
        }
        return bookEnabled;
    }

    /**
     * 是否存在显示咪咕书城的配置。
     *
     * @return true, 打开以显示书籍，false，关闭不显示。
     */
    public static boolean isMiguBookEnabled() {
        if (configOverride) {
            return miguBookEnabled;
        } else {
            // The soft-config defaults differ per switch: true here and for server links, false
            // for SmMark conversion.
            return SoftConfigSpUtils.getBoolean("configParams_miguBook", true);
        }
    }

    /**
     * 是否开启咪咕地址解析功能。
     */
    public static boolean isMiguServerLinkEnabled() {
        if (configOverride) {
            return miguServerLinkEnabled;
        } else {
            return SoftConfigSpUtils.getBoolean("configParams_miguServerLink", true);
        }
    }

    /**
     * 是否开启SmMark转换
     */
    public static boolean isConvertSmMarkEnabled() {
        if (configOverride) {
            return convertSmMarkEnabled;
        } else {
            return SoftConfigSpUtils.getBoolean("configParams_convertSmMark", false);
        }
    }

    /**
     * 获取后台配置的更新书籍数目
     */
    public static int getCheckUpdateNum() {
        // Not affected by configOverride; returns 20 when the soft config has no value.
        return SoftConfigSpUtils.getInt("configParams_checkMiguUpdateNum", 20);
    }

    /**
     * 为url拼接咪咕公共参数。
     */
    public static String buildMiguUrl(String url) {
        HashMap<String, String> mgParams = new HashMap<>();

        // The token may be null; it is stored as is in the parameter map, while signing treats it
        // as empty.
        String mgToken = MiguAccountManager.getInstance().getAccessToken();
        mgParams.put("appkey", APP_KEY);
        mgParams.put("cm", MIGU_CM_CODE);
        // backurl is URL-encoded here, before being appended.
        mgParams.put("backurl", getBackUrl());
        mgParams.put("third_accesstoken", mgToken);
        mgParams.put("sign_code", buildSignCode(mgToken));
        mgParams.put("vt", "9");

        return UrlUtils.appendParams(url, mgParams);
    }

    private static String buildSignCode(String token) {
        // The sign source order is app key, token, channel code, secret; changing the order
        // changes the sign code.
        StringBuilder src = new StringBuilder();
        src.append(APP_KEY);
        src.append(nullToEmpty(token));
        src.append(MIGU_CM_CODE);
        src.append(SIGN_SECRET);

        return SecurityUtils.digest(src.toString(), true);
    }

    private static String getBackUrl() {
        String backUrl = "";
        try {
            // Falls back to an empty string if encoding fails, though Java platforms always
            // support UTF-8.
            backUrl = URLEncoder.encode(BACK_SITE_URL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return backUrl;
    }

    private static String nullToEmpty(String s) {
        return s == null? "" : s;
    }

    /**
     * 根据资源的来源的判断是否允许使用
     */
    public static boolean isAvailableForSource(String source) {
        // Only the "migu" source is gated; any other source, including null, is allowed without
        // checking the switch.
        if (!TextUtils.equals(source, "migu")) {
            return true;
        }
        return checkBookAvailable(true);
    }


    /**
     * 清除cookies
     */
    public static boolean clearCookies(){
        try {
            // The sync manager is created first on the application context; any failure in these
            // steps is logged and reported as false.
            CookieSyncManager.createInstance(NorvezaApplication.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            cookieManager.removeAllCookie();

            return true;
        } catch (Exception e){
            LogUtils.error("MiguSettings", "clearCookies error: " + e);
        } catch (NoClassDefFoundError e){
            LogUtils.error("MiguSettings", "clearCookies error: " + e);
            return false;
        }

        return false;
    }
}
