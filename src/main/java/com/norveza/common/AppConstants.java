package com.norveza.common;

import com.norveza.base.common.AppPaths;

/**
 * The app's fixed ids (source, soft, log) and the folders of its downloads.
 */
public class AppConstants {

    public static final String SOURCE_ID = "10000";
    public static final String SOFT_ID = "10001";
    public static final String APP_ID = "norveza";
    public static final String LOG_CONFIG = "norveza_log";
    public static final String LOG_ACTION = "log_upload";
    public static final String SPLASH_DEFAULT_IMAGE = "splash_default";

    public static final String TXT_DOWNLOAD_PATH = AppPaths.ROOT_DIR + "txt/";
    public static final String CATALOG_DIR = AppPaths.ROOT_DIR + "catalog/";
    public static final String NESTED_CATALOG_DIR = CATALOG_DIR + "nested/";

    public static String bookBagPath = AppPaths.ROOT_DIR + "bookbag/";

    /** Puts the paths that a run may change back to their first values. */
    public static void reset() {
        bookBagPath = AppPaths.ROOT_DIR + "bookbag/";
    }
}
