/*
 * Answers whether the QQ or WeChat client is on the device. QQ is checked by looking its package
 * up through the PackageManager. WeChat is checked through the WeChat SDK, and isWeixinAvailable
 * builds and registers a fresh API object through createWxApi on each call.
 */
package com.norveza.controller.share.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.norveza.base.common.ShareConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用检查器
 */
public class AppInstallChecker {

    /**
     * QQ是否安装
     */
    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 判断一个app是否已经安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent, and the catch below turns that
            // into a false result instead of passing the exception on.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installed;
    }

    /**
     * 微信是否安装，且支持该API
     */
    public static boolean isWeixinAvailable(Context context) {
        IWXAPI wxApi = createWxApi(context);
        // Both checks must pass: the client is installed, and that client supports the SDK API.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    /**
     * 注册App的key到微信
     */
    public static IWXAPI createWxApi(Context context) {
        // The API object is given the application context rather than whatever Context the caller
        // passed in.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                ShareConfig.WEIXIN_APP_ID, true);
        wxApi.registerApp(ShareConfig.WEIXIN_APP_ID);
        return wxApi;
    }

}
