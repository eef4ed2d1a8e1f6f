/*
 * Stand-in for the ad SDK's placement config (ad services are not rebuilt): no placement has
 * an ad network, so every type is "".
 */
package com.norveza.ad.banner;

public class AdTypeConfig {

    private static final AdTypeConfig INSTANCE = new AdTypeConfig();

    public static AdTypeConfig getInstance() {
        return INSTANCE;
    }

    /** The ad network of the placement ("gdt", "afp", "bd", ...); none here. */
    public String getAdType(String placement) {
        return "";
    }
}
