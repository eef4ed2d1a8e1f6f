package com.norveza.data.net;

import com.norveza.base.model.store.AccountStore;

/**
 * The default server lines (mobile, unicom 1, unicom 2): for each line its three servers, each
 * with four mirrors. They all point at the back end that AccountStore's host setting names.
 */
public class ServerDefaults {
    private static final String[] SERVER_NAMES = {"andapi", "account", "spend"};

    public static final String[][][] SERVERS = build();

    private static String[][][] build() {
        String[][][] servers = new String[3][SERVER_NAMES.length][4];
        for (int line = 0; line < servers.length; line++) {
            for (int server = 0; server < SERVER_NAMES.length; server++) {
                for (int mirror = 0; mirror < 4; mirror++) {
                    servers[line][server][mirror] = AccountStore.getInstance()
                            .getServerAddresses(SERVER_NAMES[server])[0];
                }
            }
        }
        return servers;
    }
}
