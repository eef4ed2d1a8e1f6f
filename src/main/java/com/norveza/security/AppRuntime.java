package com.norveza.security;

/**
 * The push service's app key and secret for each build variant. They belong to the maker's push
 * account and are not part of this build: each is empty, so the push SDK's registration fails.
 */
public final class AppRuntime {

    private static final String NONE = "";

    private AppRuntime() {
    }

    public static String getAppKeyDebug() {
        return NONE;
    }

    public static String getAppKeyReleaseGoogle() {
        return NONE;
    }

    public static String getAppKeyRelease() {
        return NONE;
    }

    public static String getAppSecretDebug() {
        return NONE;
    }

    public static String getAppSecretReleaseGoogle() {
        return NONE;
    }

    public static String getAppSecretRelease() {
        return NONE;
    }
}
