package com.norveza.application;

import com.norveza.database.model.BookCataLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paid catalogues that the classic reader has loaded, kept while it is open, by book,
 * source and user.
 */
public class CataLogCache {
    private static CataLogCache sInstance;

    private final Map<String, List<BookCataLog>> cache = new HashMap<String, List<BookCataLog>>();

    public static synchronized CataLogCache getInstance() {
        if (sInstance == null) {
            sInstance = new CataLogCache();
        }
        return sInstance;
    }

    public synchronized void put(String bookId, String sourceId, String userId, List<BookCataLog> cataLogs) {
        cache.put(bookId + "/" + sourceId + "/" + userId, cataLogs);
    }

    public synchronized List<BookCataLog> get(String bookId, String sourceId, String userId) {
        return cache.get(bookId + "/" + sourceId + "/" + userId);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
