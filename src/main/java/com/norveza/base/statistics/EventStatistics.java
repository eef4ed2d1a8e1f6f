package com.norveza.base.statistics;

import android.content.Context;

/**
 * Numbered events ("402", ...) and page views of the reader and the tabs, recorded through
 * {@link StatisticsAgent} once {@link #init()} has run.
 */
public class EventStatistics {

    private static final String PAGE = "event";

    private static volatile boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }

    /** The user agreed to the privacy terms: recording starts and what is queued goes out. */
    public static void onPrivacyAgreed() {
        sInitialized = true;
        StatisticsAgent.upload();
    }

    public static void onEvent(String eventId) {
        if (sInitialized) {
            StatisticsAgent.onEvent(PAGE, eventId);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (sInitialized) {
            StatisticsAgent.onEvent(context == null ? PAGE : context.getClass().getSimpleName(), eventId);
        }
    }

    public static void onPageResume(Object page) {
        if (sInitialized) {
            StatisticsAgent.onPageStart(page.getClass().getSimpleName());
        }
    }

    public static void onPagePause(Object page) {
        if (sInitialized) {
            StatisticsAgent.onPageEnd(page.getClass().getSimpleName());
        }
    }

    public static void onResume(Context activity) {
        onPageResume(activity);
    }

    public static void onPause(Context activity) {
        onPagePause(activity);
    }

    public static void enterPage(Context activity) {
        onPageResume(activity);
    }

    public static void leavePage(Context activity) {
        onPagePause(activity);
    }
}
