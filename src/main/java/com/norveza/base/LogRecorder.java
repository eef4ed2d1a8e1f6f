package com.norveza.base;

import com.norveza.base.statistics.log.LogWriter;

/**
 * Copies the lines that LogUtils logs into the day's log file while the log switch is on.
 */
public class LogRecorder {

    public static void record(String tag, String msg) {
        LogWriter.getInstance().writeLog(tag + ": " + msg);
    }
}
