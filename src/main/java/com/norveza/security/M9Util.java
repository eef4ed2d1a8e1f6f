package com.norveza.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The M9 transfer encoding of request and response bodies, shared with the back end: M9 text is
 * the standard Base64 (no line breaks) of the UTF-8 bytes. Encoding for a URL also URL-encodes
 * the Base64 text. Decoding text that is not Base64 gives null.
 */
public final class M9Util {

    private static final String UTF8 = "UTF-8";

    private M9Util() {
    }

    public static String m9EncodeWithoutUrlEncode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String m9Encode(String text) {
        String encoded = m9EncodeWithoutUrlEncode(text);
        if (encoded == null) {
            return null;
        }
        try {
            return URLEncoder.encode(encoded, UTF8);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String m9decode(String m9) {
        if (m9 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(m9, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String m9Decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return m9decode(new String(data, UTF8).trim());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The text of an M9-encoded response body. */
    public static String getDecodeData(byte[] data) {
        return m9Decode(data);
    }
}
