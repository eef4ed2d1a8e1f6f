/*
 * Declares three static native methods whose string results come from native code.
 */
package com.norveza.application;

public class PasswordProcess {
    public static native String getLgPassword(final String imei);

    public static native String getDbPassword();

    public static native String getDbAESEncryKey();
}
