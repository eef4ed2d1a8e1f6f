/*
 * Returns a string unchanged unless its bytes include an ASCII control character, the backtick or
 * DEL; in that case it logs a warning and returns the Base64 of those bytes.
 */
package com.uc.base.wa.utils;

import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;

public class StringSanitizer {
    private static Method cachedMethod = null;
    private static boolean initialized = false;

    public static String sanitize(String str) {
        boolean ret = false;
        if (str != null) {
            byte[] bytes = str.getBytes();
            // Bytes of non-ASCII characters are negative as Java bytes, so they never match the
            // checks below and pass through as they are.
            for (byte bVar : bytes) {
                // Control characters, '`' and DEL are not allowed as-is
                if ((bVar >= (byte) 0 && bVar <= (byte) 31) || bVar == (byte) 96 || bVar == Byte.MAX_VALUE) {
                    Log.w("gzm_wa_WaEntry", str + " cotains invalid char");
                    ret = true;
                    break;
                }
            }
            if (ret) {
                // Flag 2 is Base64.NO_WRAP, so the result has no line breaks. For example, "a\tb"
                // contains byte 9 and comes back encoded.
                str = Base64.encodeToString(bytes, 2);
            }
        }
        return str;
    }
}
