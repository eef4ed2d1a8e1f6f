package com.norveza.security;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Digests and the password encryption that the account requests use. Digests are MD5 in hex,
 * upper-case when asked. encrypt gives the M9 text of its input, which the back end reverses.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    public static String encode(byte[] data, boolean upperCase) {
        if (data == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(String text, boolean upperCase) {
        if (text == null) {
            return null;
        }
        try {
            return encode(text.getBytes("UTF-8"), upperCase);
        } catch (Exception e) {
            return null;
        }
    }

    public static String digest(String text, boolean upperCase) {
        return encode(text, upperCase);
    }

    public static String encrypt(String text) {
        return M9Util.m9EncodeWithoutUrlEncode(text);
    }

    /** The last path segment of the URL, or the URL's digest when it has none. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? encode(url, false) : name;
    }

    public static String urlToFileName(String url) {
        return getFileName(url);
    }
}
