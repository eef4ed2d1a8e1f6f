package com.norveza.base.statistics;

import com.norveza.base.statistics.model.StatResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the outcome of a request (its id, parameters, URL and user) as a statistics event.
 */
public class StatisticsReporter {

    public static void report(StatResult stat) {
        Map<String, String> params = new HashMap<>();
        if (stat.getParams() != null) {
            params.putAll(stat.getParams());
        }
        params.put("url", stat.getResult());
        params.put("uid", stat.getUid());
        if (stat.getException() != null) {
            params.put("exception", stat.getException().toString());
        }
        StatisticsAgent.onEvent("request", stat.getEventId(), params);
    }
}
