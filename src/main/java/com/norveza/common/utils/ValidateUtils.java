package com.norveza.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the account's inputs and clean-ups of the texts that are shared, copied or read.
 */
public class ValidateUtils {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern ACCOUNT_ID = Pattern.compile("\\d{5,12}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    /** Printable ASCII without spaces; the length is checked by the caller. */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]+");
    private static final Pattern CONTROL = Pattern.compile("[\\p{Cntrl}&&[^\\n]]");

    public static boolean isValidMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isValidMobile(text);
    }

    public static boolean isAccountId(String text) {
        return text != null && ACCOUNT_ID.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /** The text without control characters and with its line ends as "\n"; trimmed if asked. */
    public static String cleanText(String text, boolean trim) {
        if (text == null) {
            return "";
        }
        String clean = CONTROL.matcher(text.replace("\r\n", "\n").replace('\r', '\n')).replaceAll("");
        return trim ? clean.trim() : clean;
    }

    /** Like cleanText; without allowNewLines the lines are joined by spaces. */
    public static String sanitize(String text, boolean allowNewLines) {
        String clean = cleanText(text, true);
        return allowNewLines ? clean : clean.replace('\n', ' ');
    }

    /** A chapter's text with "\n" line ends and its HTML line breaks as new lines. */
    public static String formatContent(String content) {
        return cleanText(content.replaceAll("(?i)<br\\s*/?>", "\n"), false);
    }

    public static String escapeText(String text) {
        return TextUtils.htmlEncode(text == null ? "" : text);
    }

    /** Undoes escapeText. */
    public static String unescapeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
