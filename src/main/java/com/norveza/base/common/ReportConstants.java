package com.norveza.base.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reasons a reader can report a book or a writer's work for, by the id sent with the report,
 * in the order the report views list them.
 */
public class ReportConstants {

    public static final Map<Integer, String> REPORT_TYPES;
    public static final Map<Integer, String> REPORT_REASONS;

    static {
        Map<Integer, String> types = new LinkedHashMap<Integer, String>();
        types.put(1, "章节内容错乱");
        types.put(2, "章节缺失");
        types.put(3, "错别字多");
        types.put(4, "色情低俗");
        types.put(5, "政治敏感");
        types.put(6, "抄袭侵权");
        types.put(7, "其他");
        REPORT_TYPES = Collections.unmodifiableMap(types);

        Map<Integer, String> reasons = new LinkedHashMap<Integer, String>();
        reasons.put(1, "色情低俗");
        reasons.put(2, "政治敏感");
        reasons.put(3, "抄袭侵权");
        reasons.put(4, "广告骚扰");
        reasons.put(5, "其他");
        REPORT_REASONS = Collections.unmodifiableMap(reasons);
    }
}
