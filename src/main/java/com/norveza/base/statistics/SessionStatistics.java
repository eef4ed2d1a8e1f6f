package com.norveza.base.statistics;

import android.content.Context;

import com.norveza.base.statistics.log.LogUtils;

/**
 * Times one reading session: which book, user and chapter, from the reader's resume to its pause.
 */
public class SessionStatistics {
    private static final String TAG = "SessionStatistics";
    private static final SessionStatistics sInstance = new SessionStatistics();
    private String bookId;
    private String userId;
    private String chapterId;
    private long start;

    public static SessionStatistics getInstance() {
        return sInstance;
    }

    public synchronized void startSession(String bookId, String userId, Context context) {
        this.bookId = bookId;
        this.userId = userId;
        start = System.currentTimeMillis();
    }

    public synchronized void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /** Logs the length of the session that ends. */
    public synchronized void endSession() {
        if (start > 0) {
            LogUtils.d(TAG, "book " + bookId + " user " + userId + " chapter " + chapterId + " read "
                    + (System.currentTimeMillis() - start) + " ms");
        }
        start = 0;
    }
}
