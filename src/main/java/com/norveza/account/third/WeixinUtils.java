/*
 * Checks whether the WeChat package is installed by asking the package manager for its info; a
 * NameNotFoundException from that lookup means it is not.
 */
package com.norveza.account.third;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for the WeChat login.
 */
public class WeixinUtils {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
