package com.norveza.security;

import java.net.URLDecoder;

/**
 * Decodes URL-encoded (UTF-8) text such as ad and push targets; text that is not validly
 * encoded comes back unchanged.
 */
public final class UrlDecoder {

    private UrlDecoder() {
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
