package com.norveza.base.common;

/**
 * The share platforms' app keys. The first commit holds no WeChat key, so it is empty until
 * {@link com.norveza.controller.share.PlatformConfig#setWeixin} is given one.
 */
public class ShareConfig {

    public static String WEIXIN_APP_ID = "";
}
