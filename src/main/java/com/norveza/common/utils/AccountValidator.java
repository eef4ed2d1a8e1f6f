package com.norveza.common.utils;

/**
 * Checks of what a user types as an account or a password.
 */
public class AccountValidator {

    public static boolean isEmail(String text) {
        return ValidateUtils.isEmail(text);
    }

    public static boolean isMobile(String text) {
        return ValidateUtils.isValidMobile(text);
    }

    /** 6 to 16 characters. */
    public static boolean isValidPassword(String text) {
        return text != null && text.length() >= 6 && text.length() <= 16;
    }
}
