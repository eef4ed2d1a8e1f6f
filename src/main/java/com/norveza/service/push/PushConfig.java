/*
 * Holds the push package's constants: SDK credentials chosen once at class load by build variant,
 * the intent action and extra keys, the expiry period and SDK version bounds.
 */
package com.norveza.service.push;

import android.os.Build;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.AppVariant;
import com.norveza.security.AppRuntime;

public class PushConfig {

    // 阿里 ACCS /  Push ---------------------------------------- start

    public final static String TAG = "PushAgent";

    /**
     * These calls run during class initialisation although the literals they return are declared
     * further down; this works because those literals are compile-time constants, which Java sets
     * before any static initialiser code runs.
     */
    final static String XIAOMI_APP_ID = selectXiaomiAppId();
    final static String XIAOMI_APP_KEY = selectXiaomiAppKey();

    /**
     * Picked once when the class loads, so a later change in AppVariant is not seen; PushAgent2
     * passes both values to TaobaoRegister.register.
     */
    final static String APPKEY = getAppKey();
    final static String appSecret = getAppSecret();

    public static final String CHANNEL_EXTRA = "channel";

    private final static String XIAOMI_APP_ID_RELEASE = "<xiaomi-app-id-release>";
    private final static String XIAOMI_APP_KEY_RELEASE = "<xiaomi-app-key-release>";
    private final static String XIAOMI_APP_ID_DEBUG = "<xiaomi-app-id-debug>";
    private final static String XIAOMI_APP_KEY_DEBUG = "<xiaomi-app-key-debug>";

    // 阿里 ACCS / Push ----------------------------------------- end

    public static final boolean DEBUG = AndroidConfig.DEBUG;

    // 五天 （单位：毫秒）
    public final static long PUSH_EXPIRE_MS = 5 * 24 * 60 * 60 * 1000L;

    /**
     * JELLY_BEAN_MR2 is API level 18 and LOLLIPOP is API level 21.
     */
    public static final int SDK_MIN_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final int SDK_LOLLIPOP_VERSION = Build.VERSION_CODES.LOLLIPOP;

    public static final String PUSH_RECEIVER_ACTION = "com.norveza.push.receiver";
    public static final String EXTRA_MESSAGE_ID = "extra_push_message_id";
    public static final String EXTRA_MESSAGE = "extra_push_message";
    public static final String EXTRA_MESSAGE_INFO = "extra_push_message_info";


    /**
     * 根据实机环境获取对应的 AppKey
     */
    private static String getAppKey() {
        // Debug takes priority: a debug build gets the debug key even if it is also a Google
        // release; otherwise a Google release gets its own key, and anything else gets the plain
        // release key.
        if (AppVariant.isDebug()) {
            return AppRuntime.getAppKeyDebug();
        } else if (AppVariant.isGoogleRelease()) {
            return AppRuntime.getAppKeyReleaseGoogle();
        } else {
            return AppRuntime.getAppKeyRelease();
        }
    }

    /**
     * 根据实机环境获取对应的 AppSecret
     */
    private static String getAppSecret() {
        if (AppVariant.isDebug()) {
            return AppRuntime.getAppSecretDebug();
        } else if (AppVariant.isGoogleRelease()) {
            return AppRuntime.getAppSecretReleaseGoogle();
        } else {
            return AppRuntime.getAppSecretRelease();
        }
    }

    private static String selectXiaomiAppId() {
        final String appId;
        if (AppVariant.isDebug()) {
            appId = XIAOMI_APP_ID_DEBUG;
        } else {
            appId = XIAOMI_APP_ID_RELEASE;
        }
        return appId;
    }

    private static String selectXiaomiAppKey() {
        final String appKey;
        if (AppVariant.isDebug()) {
            appKey = XIAOMI_APP_KEY_DEBUG;
        } else {
            appKey = XIAOMI_APP_KEY_RELEASE;
        }
        return appKey;
    }
}
