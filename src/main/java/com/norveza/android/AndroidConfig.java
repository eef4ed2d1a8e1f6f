package com.norveza.android;

/**
 * Build-wide switches of the shared framework.
 */
public class AndroidConfig {

    /** Debug mode; the Application turns it on for non-release builds or by developer setting. */
    public static boolean DEBUG = false;
}
