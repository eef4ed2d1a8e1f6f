package com.norveza.common.utils;

import android.text.TextUtils;

import com.norveza.security.M9Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers of the requests: null-safe values, the transfer encodings and splits.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** The value, or "" for null. */
    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static String notNull(String value) {
        return emptyIfNull(value);
    }

    public static String safeString(String value) {
        return emptyIfNull(value);
    }

    public static String toSafeString(String value) {
        return emptyIfNull(value);
    }

    public static String toParamValue(String value) {
        return emptyIfNull(value);
    }

    public static String encodeParam(String value) {
        return emptyIfNull(value);
    }

    /** The value in the M9 transfer encoding of the back end. */
    public static String encode(String value) {
        return M9Util.m9Encode(emptyIfNull(value));
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(emptyIfNull(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The parts between the separators; none for an empty text. */
    public static String[] split(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    /** The text's number without trailing zeros ("8.50" gives "8.5"), or "" when it has none. */
    public static String parseNumber(String text) {
        try {
            return new java.math.BigDecimal(text.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return "";
        }
    }
}
