// Stand-in for the WA statistics SDK (its server isn't reachable here): one statistics record.
package com.uc.base.wa;

import java.util.LinkedHashMap;
import java.util.Map;

public class WaStatsEntry {

    final Map<String, String> fields = new LinkedHashMap<>();

    public static WaStatsEntry obtain() {
        return new WaStatsEntry();
    }

    /** Marks the record as an event; the calls that follow fill it. */
    public WaStatsEntry event() {
        fields.put("ev_ty", "event");
        return this;
    }

    public WaStatsEntry category(String category) {
        return put("ev_ct", category);
    }

    public WaStatsEntry action(String action) {
        return put("ev_ac", action);
    }

    public WaStatsEntry put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /** The record as one line of key=value pairs joined by '&'. */
    String toLine(String bizType) {
        StringBuilder sb = new StringBuilder("biz=").append(bizType);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
