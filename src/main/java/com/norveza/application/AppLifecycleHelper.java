/*
 * Records which activity is in front and, when used as the uncaught-exception handler, turns a
 * crash into a text log before handing the crash on. The log names the thread, that activity and
 * the stack trace. The activity sits in a static weak reference that track and setCurrentActivity
 * replace and untrack, release and clearCurrentActivity drop. uncaughtException reads that
 * reference at crash time. The single instance keeps whatever default handler was set when
 * getInstance first ran.
 */
package com.norveza.application;

import android.app.Activity;
import android.util.Log;

import com.norveza.base.statistics.log.LogWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

/**
 * Keeps the activity in the foreground, and, as the default uncaught-exception handler, writes
 * the crash log before the previous handler ends the process.
 */
public class AppLifecycleHelper implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppLifecycleHelper";
    private static AppLifecycleHelper sInstance;
    /**
     * Weak, so a finished activity can still be collected; the crash log then just leaves out the
     * activity line.
     */
    private static WeakReference<Activity> sCurrentActivity;

    private final Thread.UncaughtExceptionHandler mPrevious;

    private AppLifecycleHelper() {
        // Captured once, when getInstance first creates the instance; a default handler set later
        // is never seen here.
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized AppLifecycleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AppLifecycleHelper();
        }
        return sInstance;
    }

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = new WeakReference<Activity>(activity);
    }

    public static void clearCurrentActivity() {
        sCurrentActivity = null;
    }

    public static void track(Activity activity) {
        setCurrentActivity(activity);
    }

    public static void untrack() {
        clearCurrentActivity();
    }

    /** Lets go of the foreground activity on exit. */
    public static void release() {
        clearCurrentActivity();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Activity activity = sCurrentActivity != null ? sCurrentActivity.get() : null;
        String log = "thread=" + thread.getName()
                + (activity != null ? "\nactivity=" + activity.getClass().getName() : "")
                + "\n" + trace;
        // A failed write is only logged, so the crash still reaches the previous handler.
        try {
            LogWriter.getInstance().writeCrashLog(log);
        } catch (Throwable e) {
            Log.e(TAG, "crash log not written", e);
        }
        // Handing on lets the earlier handler finish the crash; the check keeps the call from
        // looping back into this method.
        if (mPrevious != null && mPrevious != this) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
