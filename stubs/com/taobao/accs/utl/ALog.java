// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): its log switch.
package com.taobao.accs.utl;

public class ALog {

    static boolean logEnabled;

    public static void Y(boolean enabled) {
        logEnabled = enabled;
    }
}
