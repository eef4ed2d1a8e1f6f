package com.norveza.account.third;

import java.util.HashMap;

/**
 * The account details of the last third-party sign-in, kept for the screen that receives the
 * sign-in's broadcast.
 */
public class ThirdPartyAccount {
    private static HashMap<String, String> sLoginResult;

    /** Drops the details of an earlier sign-in before a new login screen starts. */
    public static void prepare() {
        sLoginResult = null;
    }

    public static HashMap<String, String> getLoginResult() {
        return sLoginResult;
    }
}
