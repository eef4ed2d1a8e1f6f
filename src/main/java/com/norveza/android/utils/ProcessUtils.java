/*
 * Finds the current process's name once, caches it in a static field, and answers from that name
 * whether this is the main process or a named sub-process. getProcessName uses the platform call
 * on Android P and later and otherwise reads /proc/self/cmdline; init just fills the cache early.
 * isProcessRunning asks ActivityManager for the running processes instead of using the cache.
 */
package com.norveza.android.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The current process: its name and which of the app's processes it is. A feature that runs in
 * its own process ("audio", "channel") is on in the process named package:feature.
 */
public class ProcessUtils {

    private static String sProcessName;

    public static void init() {
        getProcessName();
    }

    public static int getPid() {
        return Process.myPid();
    }

    /**
     * Synchronized so that concurrent first callers compute and store the name only once.
     */
    public static synchronized String getProcessName() {
        if (sProcessName == null) {
            String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName() : null;
            if (TextUtils.isEmpty(name)) {
                name = readCmdline();
            }
            // Storing "" on failure keeps the field non-null, so the lookup is not repeated; an
            // empty name counts as the main process, since it has no ':'.
            sProcessName = name == null ? "" : name;
        }
        return sProcessName;
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int count = in.read(buffer);
            int end = 0;
            // cmdline holds NUL-separated arguments, so "pkg:audio\0…" yields "pkg:audio"; on an
            // empty read the count is -1, end stays 0 and the result is "".
            while (end < count && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtils.closeSafely(in);
        }
    }

    /** The main process has no ':' suffix. */
    public static boolean isMainProcess() {
        return getProcessName().indexOf(':') < 0;
    }

    public static boolean isProcess(String suffix) {
        // "pkg:audio" matches "audio", but "pkg:audioplayer" does not, because the whole ":audio"
        // must end the name.
        return getProcessName().endsWith(":" + suffix);
    }

    public static boolean isFeatureEnabled(String feature) {
        return isProcess(feature);
    }

    public static boolean isProcessRunning(String name) {
        ActivityManager am = (ActivityManager) AppContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // This is a substring test, so "audio" matches both "pkg:audio" and
                // "pkg:audioplayer".
                if (info.processName != null && info.processName.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
