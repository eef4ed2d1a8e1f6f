package com.norveza.base.statistics;

import java.util.Map;

/**
 * The reader's recommendation page records its events through {@link StatisticsAgent}.
 */
public class StatisticsUtils {

    public static void onEvent(String page, String action) {
        StatisticsAgent.onEvent(page, action);
    }

    public static void onEventWithParams(String page, String action, Map<String, String> params) {
        StatisticsAgent.onEventWithParams(page, action, params);
    }
}
