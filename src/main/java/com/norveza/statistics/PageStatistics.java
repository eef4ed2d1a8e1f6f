/*
 * Forwards page views and events to StatisticsAgent under the simple class name of the screen or
 * context, or under "page" when no context is given. The registered set holds the screens that
 * opted in: onActivityResume and onActivityPause record only for those, while onPageStart,
 * onPageEnd and onPageResume record for any object. Most other methods only forward to onEvent,
 * onPageStart or onPageEnd.
 */
package com.norveza.statistics;

import android.content.Context;

import com.norveza.base.statistics.StatisticsAgent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Page views and page events of the screens, recorded through {@link StatisticsAgent} under the
 * screen's class name. A screen that registers itself has its views recorded on resume and pause.
 */
public class PageStatistics {

    private static final String PAGE = "page";

    /**
     * The weak keys let a screen drop out of the set once nothing else refers to it, even without
     * unregister; the wrapper synchronizes each call on the set.
     */
    private static final Set<Object> sRegistered =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    public static void init() {
        sRegistered.clear();
    }

    public static void register(Object page) {
        sRegistered.add(page);
    }

    public static void registerObject(Object page) {
        register(page);
    }

    public static void unregister(Object page) {
        sRegistered.remove(page);
    }

    public static void unregisterObject(Object page) {
        unregister(page);
    }

    public static void onEvent(Context context, String eventId) {
        // A null context records the event under "page".
        StatisticsAgent.onEvent(context == null ? PAGE : context.getClass().getSimpleName(), eventId);
    }

    public static void onEvent(String eventId) {
        StatisticsAgent.onEvent(PAGE, eventId);
    }

    public static void onSimpleEvent(String eventId) {
        onEvent(eventId);
    }

    public static void record(String eventId) {
        onEvent(eventId);
    }

    public static void record(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordPage(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onPageStart(Object page) {
        StatisticsAgent.onPageStart(page.getClass().getSimpleName());
    }

    public static void onPageEnd(Object page) {
        StatisticsAgent.onPageEnd(page.getClass().getSimpleName());
    }

    public static void onPageResume(Object page) {
        onPageStart(page);
    }

    public static void onPagePause(Object page) {
        onPageEnd(page);
    }

    public static void onPageResume(Object page, String eventId) {
        onPageStart(page);
        // A null or empty event id records only the page start.
        if (eventId != null && eventId.length() > 0) {
            StatisticsAgent.onEvent(page.getClass().getSimpleName(), eventId);
        }
    }

    /** Records a view of a screen that registered itself. */
    public static void onActivityResume(Object page) {
        // Objects that never registered, or have since been dropped, record nothing.
        if (sRegistered.contains(page)) {
            onPageStart(page);
        }
    }

    public static void onActivityPause(Object page) {
        if (sRegistered.contains(page)) {
            onPageEnd(page);
        }
    }
}
