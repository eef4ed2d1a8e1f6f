package com.norveza.download.batch;

import java.util.HashMap;
import java.util.Map;

/**
 * The batch-purchase offers fetched for the reader, kept in memory by book/user/chapter key.
 */
public class BatchInfoCache {

    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    public static synchronized Object getCachedBatchInfo(String key) {
        return CACHE.get(key);
    }

    public static synchronized void cacheBatchInfo(String key, Object info) {
        CACHE.put(key, info);
    }

    public static synchronized void clearCache() {
        CACHE.clear();
    }
}
