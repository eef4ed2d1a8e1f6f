/*
 * Holds one report's key-value parameters and serializes them as a single JSON object, which is
 * the form ReportFileUtils writes to the cache file.
 */
package com.norveza.recharge.report;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportRecord {
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public final static String MODE_ID = "modeId";
    public final static String TYPE_ID = "typeId";
    public final static String ORDER_ID = "orderId";
    public final static String AUTHOR_ID = "authorId";
    public final static String BOOK_ID = "bookId";
    public final static String TYPE = "type";
    public final static String REWARD_ID = "rewardId";
    private Map<String, String> params = new HashMap<>();

    public void putParams(Map<String, String> params) {
        // Adds to the existing entries; when a key repeats, the later value replaces the earlier
        // one.
        this.params.putAll(params);
    }

    @Override
    public String toString() {

        return new JSONObject(params).toString();
    }
}
