package com.norveza.common.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Whether a text is a URL that the app can load.
 */
public class UrlValidator {

    /** An http(s) URL, or a file or asset page. */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url)
                || URLUtil.isAssetUrl(url));
    }

    /** Non-empty text: the shelf notice and the recharge hint pass through it too. */
    public static boolean isValid(String url) {
        return !TextUtils.isEmpty(url);
    }
}
