package com.norveza.common;

import com.norveza.database.model.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the search page's ranking lists in memory, one list a key, while the app runs. */
public class BookCache {

    private static final BookCache sInstance = new BookCache();

    private final Map<String, List<BookInfo>> lists = new HashMap<String, List<BookInfo>>();

    public static BookCache getInstance() {
        return sInstance;
    }

    /** A copy of the list kept under the key; empty when there is none. */
    public synchronized List<BookInfo> get(String key) {
        List<BookInfo> books = lists.get(key);
        return books == null ? new ArrayList<BookInfo>() : new ArrayList<BookInfo>(books);
    }

    public synchronized void save(List<BookInfo> books, String key) {
        lists.put(key, new ArrayList<BookInfo>(books));
    }

    public String getRankKey() {
        return "rank_hot";
    }

    public String getManRankKey() {
        return "rank_man";
    }

    public String getWomanRankKey() {
        return "rank_woman";
    }

    public String getAllRankKey() {
        return "rank_finished";
    }
}
