package com.norveza.service.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Keeps the push service running: it knows the service (set up by class name and action) and
 * starts it when asked and after a push error. The keep-alive daemon that would report an
 * uninstall to the given URL is device-level work that does not run here; keepAlive only keeps
 * its arguments.
 */
public final class PushAgent {

    private static String sServiceName;
    private static String sServiceAction;
    private static Context sContext;
    private static String sUninstallUrl;
    private static String sUninstallDir;

    private PushAgent() {
    }

    public static void setup(String serviceName, String serviceAction) {
        sServiceName = serviceName;
        sServiceAction = serviceAction;
    }

    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void keepAlive(String uninstallUrl, String uninstallDir) {
        sUninstallUrl = uninstallUrl;
        sUninstallDir = uninstallDir;
    }

    /** Starts the set-up push service; nothing happens before setup. */
    public static void startPushService(Context context) {
        if (TextUtils.isEmpty(sServiceName)) {
            return;
        }
        Intent intent = new Intent(sServiceAction);
        intent.setClassName(context.getPackageName(), sServiceName);
        context.startService(intent);
    }

    /** A push error: the service is started again. */
    public static void handleError(Context context) {
        startPushService(sContext != null ? sContext : context);
    }
}
