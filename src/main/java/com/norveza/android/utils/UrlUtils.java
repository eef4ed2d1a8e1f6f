package com.norveza.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * URL helpers: query parameters and a validity check.
 */
public class UrlUtils {

    /** Appends key=value (encoded) to the query of the URL. */
    public static String appendParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        int hash = url.indexOf('#');
        String fragment = "";
        if (hash >= 0) {
            fragment = url.substring(hash);
            sb.setLength(hash);
        }
        char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : 0;
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        sb.append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(value));
        return sb.append(fragment).toString();
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = appendParam(url, entry.getKey(), entry.getValue());
            }
        }
        return url;
    }

    /** True for a URL with a scheme and a host: a web page, or an app link that a page hands on. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(uri.getHost());
    }
}
