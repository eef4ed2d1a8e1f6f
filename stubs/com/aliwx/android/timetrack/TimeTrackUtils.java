// Stand-in for the maker's start-up time tracker (com.aliwx, not served by any registry): keeps a
// timeline of named points from init on, and writes it to the log when debugging is on.
package com.aliwx.android.timetrack;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TimeTrackUtils {

    private static final String TAG = "TimeTrack";
    private static final int MAX_POINTS = 500;
    private static final List<String> sPoints = new ArrayList<>();
    private static long sStart = SystemClock.elapsedRealtime();
    private static boolean sDebug;
    private static String sProcess;

    private TimeTrackUtils() {
    }

    public static synchronized void init(Context context, boolean debug, String processName, int pid) {
        sDebug = debug;
        sProcess = processName + ":" + pid;
        sStart = SystemClock.elapsedRealtime();
        sPoints.clear();
    }

    public static void record(String name) {
        record(name, null);
    }

    public static synchronized void record(String name, String tag) {
        String point = (SystemClock.elapsedRealtime() - sStart) + "ms " + name + (tag != null ? " " + tag : "");
        if (sPoints.size() < MAX_POINTS) {
            sPoints.add(point);
        }
        if (sDebug) {
            Log.d(TAG, sProcess + " " + point);
        }
    }

    /** Marks the point where the activity's first screen is set; with dump, logs the timeline so far. */
    public static synchronized void alignTimeline(Activity activity, boolean dump) {
        record(activity.getClass().getSimpleName() + ".align");
        if (dump && sDebug) {
            for (String point : sPoints) {
                Log.d(TAG, point);
            }
        }
    }
}
