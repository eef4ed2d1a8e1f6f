/*
 * Writes debug log lines and crash reports to dated files under the app's log and crash
 * directories. A lazily created shared instance holds an on/off switch, off at start, that gates
 * ordinary logs; those are appended on a single background thread so writes keep submission order,
 * while crash logs are written at once on the caller's thread and ignore the switch.
 */
package com.norveza.base.statistics.log;

import android.text.TextUtils;

import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogWriter {

    private static final String LOG_SUFFIX = ".log";

    private static final String CRASH_SUFFIX = ".crash";

    private static volatile LogWriter instance;

    private ExecutorService mSingleExecutor;

    private boolean logSwitch;

    public LogWriter() {
        mSingleExecutor = Executors.newSingleThreadExecutor();
        logSwitch = false;
    }

    /**
     * Double-checked locking on the volatile field yields one instance through this path; the
     * public constructor still allows separate instances with their own switch and thread.
     */
    public static LogWriter getInstance() {
        if (instance == null) {
            synchronized (LogWriter.class) {
                if (instance == null) {
                    instance = new LogWriter();
                }
            }
        }
        return instance;
    }

    public void toggleLogSwitch() {
        logSwitch = !logSwitch;
        LogUtils.e("", "changeAndGetLogSwitch: " + logSwitch);


    }

    public boolean isLogSwitchOn() {
        return logSwitch;
    }

    public boolean writeCrashLog(String log) {
        boolean result = false;
        if (NetworkUtils.isStorageAvailable()) {
            // One file per FORMAT_5 time tag; returns false without writing when storage is
            // unavailable.
            String path = AppPaths.crashDir + getCrashDateTag() + CRASH_SUFFIX;
            File file = new File(path);
            result = FileUtils.saveToFile(file, log);
        }
        return result;
    }

    public void writeLog(final String log) {
        // A disabled switch, unavailable storage or empty text drops the line silently.
        if (logSwitch && NetworkUtils.isStorageAvailable() && !TextUtils.isEmpty(log)) {
            mSingleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Path and timestamp are computed when the task runs, not when writeLog is
                    // called, so a queued line lands in the file for its write time.
                    String path = AppPaths.logDir + getLogDateTag() + LOG_SUFFIX;
                    File logFile = new File(path);
                    String time = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_14);
                    FileUtils.writeToFile(logFile, time + "  " + log, true, true);
                }
            });
        }
    }

    private String getCrashDateTag() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
    }

    private String getLogDateTag() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_15);
    }
}
