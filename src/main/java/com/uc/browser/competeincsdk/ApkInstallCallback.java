/*
 * Handles the install action of the install dialog. It makes the search box clickable again and
 * opens the package installer on the downloaded APK, or falls back to onApkUnavailable() when
 * there is no usable APK. Every call ends by recording an install-click stat.
 */
package com.uc.browser.competeincsdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

class ApkInstallCallback implements InstallCallback {
    final BaiduActivity activity;

    ApkInstallCallback(BaiduActivity baiduAct) {
        this.activity = baiduAct;
    }

    @Override
    public void onInstall() {
        // Undoes the setClickable(false) that SearchClickListener applies, so the search box works
        // again whichever branch runs below.
        this.activity.searchView.setClickable(true);
        if (TextUtils.isEmpty(this.activity.apkPath) || !BaiduActivity.apkReady) {
            this.activity.onApkUnavailable();
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            File file = new File(this.activity.apkPath);
            Uri uri = null;
            if (file != null) {
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            }
            if (uri == null) {
                uri = Uri.parse("file://" + this.activity.apkPath);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(268435456);
            try {
                this.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.onApkUnavailable();
                CompeteStats.reportException(0, "dialog", e == null ? "" : e.toString());
            }
        }
        CompeteStats.reportInstallClick(BaiduActivity.apkExistence, BaiduActivity.apkVersion);
    }
}
