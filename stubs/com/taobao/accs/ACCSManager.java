// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): no connection is made; it only keeps the bound user.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {

    private static String sUserId;

    /** Would start the channel in the given environment; there is no server to reach. */
    public static void P(Context context, int env) {
    }

    public static synchronized void o(Context context, String userId, boolean force) {
        sUserId = userId;
    }

    public static synchronized void gJ(Context context) {
        sUserId = null;
    }

    public static synchronized String boundUser() {
        return sUserId;
    }
}
