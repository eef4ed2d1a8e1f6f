package com.norveza.controller2;

import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * The installers that the app has downloaded into its APK folder.
 */
public class TraverseAppUtils {

    public static boolean isApkDownloaded(String fileName) {
        return new File(AppPaths.APK_PATH, fileName).isFile();
    }

    public static boolean deleteApk(String fileName) {
        return new File(AppPaths.APK_PATH, fileName).delete();
    }
}
