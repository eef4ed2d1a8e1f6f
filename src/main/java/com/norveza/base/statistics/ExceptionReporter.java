package com.norveza.base.statistics;

import com.norveza.base.statistics.model.ReadRecord;

/**
 * Sends the app's error reports through the uploader that the splash screen registers; reports
 * made before that are recorded as statistics events only.
 */
public class ExceptionReporter {

    /** Uploads one report's text. */
    public interface ExceptionCallback {
        void uploadLog(String content);
    }

    private static ExceptionCallback sCallback;

    public static void setCallback(ExceptionCallback callback) {
        sCallback = callback;
    }

    public static void uploadLog(String content) {
        StatisticsAgent.onEvent("exception", "an_exception_log");
        ExceptionCallback callback = sCallback;
        if (callback != null) {
            callback.uploadLog(content);
        }
    }

    public static void report(String message) {
        uploadLog(message);
    }

    public static void report(String data, String message) {
        uploadLog(message + "\n" + data);
    }

    public static void report(int type, ReadRecord record) {
        uploadLog("type=" + type + "\n" + record);
    }

    public static void reportCatalogNeedBuy(String bookId) {
        uploadLog("catalog needs buying, book " + bookId);
    }

    public static void reportCurChapterNeedBuy(String bookId) {
        uploadLog("current chapter needs buying, book " + bookId);
    }
}
