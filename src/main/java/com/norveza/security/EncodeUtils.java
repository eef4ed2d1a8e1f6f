/*
 * Base64-encodes the bytes with the given android.util.Base64 flags and reads the result as text
 * in the given charset. encode makes the same call.
 */
package com.norveza.security;

import android.util.Base64;

/**
 * Base64 text of binary data, with android.util.Base64 flags.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encodeToString(byte[] data, int flags, String charset) {
        try {
            return new String(Base64.encode(data, flags), charset);
        } catch (java.io.UnsupportedEncodingException e) {
            // An unknown charset name gives null instead of an exception.
            return null;
        }
    }

    public static String encode(byte[] data, int flags, String charset) {
        return encodeToString(data, flags, charset);
    }
}
