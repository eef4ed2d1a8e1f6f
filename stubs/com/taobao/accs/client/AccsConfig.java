// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): its settings, kept for the SDK's other stand-ins.
package com.taobao.accs.client;

public class AccsConfig {

    public enum SECURITY_TYPE {
        SECURITY_OFF, SECURITY_TAOBAO, SECURITY_OPEN
    }

    public static SECURITY_TYPE securityType = SECURITY_TYPE.SECURITY_OPEN;
    public static boolean tnetLogEnabled = true;

    public static void a(SECURITY_TYPE type) {
        securityType = type;
    }

    public static void mG(boolean enabled) {
        tnetLogEnabled = enabled;
    }
}
