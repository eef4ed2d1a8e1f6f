package com.norveza.controller.share;

import com.umeng.socialize.Config;

/**
 * 平台配置兼容层，封装 UMeng 的 PlatformConfig
 */
public class PlatformConfig {

    /**
     * 分享平台
     */
    public enum PLATFORM {
        /** 无 */
        NONE,
        /** QQ */
        QQ,
        /** QQ 空间 */
        QZONE,
        /** 微信 */
        WEIXIN,
        /** 微信朋友圈 */
        WEIXIN_CIRCLE,
        /** 新浪微博 */
        SINA,
        /** 更多 */
        MORE
    }

    /**
     * 配置微信平台信息
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     */
    public static void setWeixin(String appId, String appSecret) {
        // Each setter forwards to the UMeng class of the same simple name, so the full package
        // name is needed to reach it.
        com.umeng.socialize.PlatformConfig.setWeixin(appId, appSecret);
        com.norveza.base.common.ShareConfig.WEIXIN_APP_ID = appId;
    }

    /**
     * 配置 QQ 平台信息
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     */
    public static void setQQZone(String appId, String appSecret) {
        com.umeng.socialize.PlatformConfig.setQQZone(appId, appSecret);
    }

    /**
     * 配置新浪微博平台信息
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     */
    public static void setSinaWeibo(String appId, String appSecret) {
        com.umeng.socialize.PlatformConfig.setSinaWeibo(appId, appSecret);
    }

    /**
     * 设置重定向 URL
     *
     * @param url 重定向 URL
     */
    public static void setRedirectUrl(String url) {
        // Writes a global static on UMeng's Config, so the last call applies to every later share
        // in the process.
        Config.REDIRECT_URL = url;
    }
}
