package com.norveza.base.statistics;

import com.norveza.base.statistics.log.LogUtils;

/**
 * Counts what is read in one reader session: the chapter being read and since when, and the
 * pages loaded and turned.
 */
public class ReadStatistics {
    private static final String TAG = "ReadStatistics";
    private static final ReadStatistics sInstance = new ReadStatistics();
    private String chapter;
    private long chapterStart;
    private int pageLoads;
    private int pageTurns;

    public static ReadStatistics getInstance() {
        return sInstance;
    }

    public synchronized void onChapterStart(String chapter) {
        this.chapter = chapter;
        chapterStart = System.currentTimeMillis();
    }

    /** Logs the time spent in the chapter that ends. */
    public synchronized void onChapterEnd() {
        if (chapter != null) {
            LogUtils.d(TAG, "chapter " + chapter + " read " + (System.currentTimeMillis() - chapterStart)
                    + " ms, pages loaded " + pageLoads + ", turned " + pageTurns);
        }
        chapter = null;
        pageLoads = 0;
        pageTurns = 0;
    }

    public synchronized void onPageLoad() {
        pageLoads++;
    }

    public synchronized void onPageTurn() {
        pageTurns++;
    }
}
