package com.norveza.activity.bookcoverweb.share;

import com.norveza.controller.share.PlatformConfig.PLATFORM;

import java.util.EnumMap;
import java.util.Map;

/**
 * The server's code for each share platform; "0" (MORE, NONE) asks for no per-platform URL.
 */
public class ShareCodeMap {

    public static final Map<PLATFORM, String> PLATFORM_CODES = new EnumMap<PLATFORM, String>(PLATFORM.class);

    static {
        PLATFORM_CODES.put(PLATFORM.WEIXIN, "1");
        PLATFORM_CODES.put(PLATFORM.WEIXIN_CIRCLE, "2");
        PLATFORM_CODES.put(PLATFORM.QQ, "3");
        PLATFORM_CODES.put(PLATFORM.QZONE, "4");
        PLATFORM_CODES.put(PLATFORM.SINA, "5");
        PLATFORM_CODES.put(PLATFORM.MORE, "0");
        PLATFORM_CODES.put(PLATFORM.NONE, "0");
    }
}
