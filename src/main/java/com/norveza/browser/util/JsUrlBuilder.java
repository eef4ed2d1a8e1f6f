package com.norveza.browser.util;

import android.text.TextUtils;

/**
 * Builds the "javascript:" URLs through which the app calls functions of the loaded web page.
 */
public class JsUrlBuilder {

    public static final String JS_PREFIX = "javascript:";

    /** Page function that receives numbered app actions that carry no function name of their own. */
    private static final String ACTION_FUNCTION = "appAction";

    /** javascript:method(param); an empty or null param calls method(). */
    public static String buildJsCall(String method, String param) {
        if (TextUtils.isEmpty(method)) {
            return "";
        }
        String call = method.startsWith(JS_PREFIX) ? method : JS_PREFIX + method;
        return call + "(" + (param == null ? "" : param) + ")";
    }

    public static String build(String method, String param) {
        return buildJsCall(method, param);
    }

    public static String buildJsUrl(String method, String param) {
        return buildJsCall(method, param);
    }

    public static String buildCallbackUrl(String method, String param) {
        return buildJsCall(method, param);
    }

    /**
     * A numbered action: the named page function when there is one, else the page's action function
     * with the action number and params.
     */
    public static String buildJsUrl(int action, String method, String param) {
        if (!TextUtils.isEmpty(method)) {
            return buildJsCall(method, param);
        }
        String args = String.valueOf(action);
        if (!TextUtils.isEmpty(param)) {
            args += "," + param;
        }
        return buildJsCall(ACTION_FUNCTION, args);
    }

    public static String buildActionUrl(int action, String method, String param) {
        return buildJsUrl(action, method, param);
    }

    public static String buildUrl(int action, String method, String param) {
        return buildJsUrl(action, method, param);
    }

    public static String buildUrlWithParams(int action, String param) {
        return buildJsUrl(action, null, param);
    }
}
