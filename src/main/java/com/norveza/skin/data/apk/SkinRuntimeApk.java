package com.norveza.skin.data.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * A downloaded skin package loaded for use: its resources and its package name.
 */
public class SkinRuntimeApk {

    private final Resources mResources;
    private final String mPackageName;

    private SkinRuntimeApk(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    /** Loads the package at that path, or returns null when it can't be read. */
    public static SkinRuntimeApk load(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        app.sourceDir = path;
        app.publicSourceDir = path;
        try {
            return new SkinRuntimeApk(pm.getResourcesForApplication(app), info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Resources getResources() {
        return mResources;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
