/*
 * Hands an installer's download to the shared DownloadManager, saving it under AppPaths.APK_PATH
 * with the "apk" category and the package name as its group id, and may show a toast once the
 * request is given.
 */
package com.norveza.download.core;

import android.content.Context;
import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadRequest;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.ToastUtils;

/**
 * Downloads apps' installers that web pages offer into the app's APK folder.
 */
public class DownApkManager {

    private static final String CATEGORY_APK = "apk";

    private static DownApkManager sInstance;

    private final Context mContext;

    /**
     * Keeps the application context, so an Activity passed in is not held by the singleton.
     */
    private DownApkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized lazy creation: the first caller's context builds the one instance, and later
     * contexts are ignored.
     */
    public static synchronized DownApkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownApkManager(context);
        }
        return sInstance;
    }

    /** Starts the download, telling the user with the start message if there is one. */
    public void download(String url, String fileName, String packageName, String runningMsg, String startMsg) {
        DownloadManager.getInstance(mContext).startDownload(new DownloadRequest.Builder()
                .setUrl(url)
                .setDestination(AppPaths.APK_PATH, fileName)
                .setCategory(CATEGORY_APK)
                .setGroupId(packageName));
        // A null or empty start message shows no toast.
        if (!TextUtils.isEmpty(startMsg)) {
            ToastUtils.showToast(startMsg);
        }
    }

    /**
     * Forwards every argument unchanged to download.
     */
    public void downloadApk(String url, String fileName, String packageName, String runningMsg, String startMsg) {
        download(url, fileName, packageName, runningMsg, startMsg);
    }
}
