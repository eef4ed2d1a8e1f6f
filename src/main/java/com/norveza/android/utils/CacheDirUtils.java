/*
 * Returns the app's cache directory, creating it if it is absent. The external directory is used
 * when StorageUtils reports the card available and the context supplies one; otherwise the
 * internal one is used. The forms without a context use AppContext's context.
 */
package com.norveza.android.utils;

import android.content.Context;

import com.norveza.android.app.AppContext;

import java.io.File;

/**
 * The app's cache directory: external when mounted, else internal.
 */
public class CacheDirUtils {

    public static File getCacheDir(Context context) {
        // The external cache directory can be null even with the card reported available, which is
        // why the null check follows.
        File dir = StorageUtils.isSdCardAvailable() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDir() {
        return getCacheDir(AppContext.getContext());
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }

    public static String getCacheRootPath() {
        return getCacheDir().getAbsolutePath();
    }
}
