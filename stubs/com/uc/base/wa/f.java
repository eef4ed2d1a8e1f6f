// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: its set-up calls, which keep what the app configures.
package com.uc.base.wa;

import java.util.HashMap;
import java.util.Map;

public class f {

    static String sAppId;
    static final Map<String, com.uc.base.wa.config.b> sBizConfigs = new HashMap<>();
    static String[] sHeaderKeys;
    static String[] sTimeKeys;
    static u sConfig;

    public static void a(String appId) {
        sAppId = appId;
    }

    public static void a(String bizType, com.uc.base.wa.config.b config) {
        sBizConfigs.put(bizType, config);
    }

    public static void a(String[] headerKeys, String[] timeKeys, k end, String[] weakKeys) {
        sHeaderKeys = headerKeys;
        sTimeKeys = timeKeys;
    }

    public static void a(u config) {
        sConfig = config;
    }
}
