/*
 * Records book events under the page "book", each carrying the user and book ids. The two
 * recommendation-linked events also carry the recommendation id. Every event goes straight into
 * StatisticsAgent's queue.
 */
package com.norveza.base.statistics.log;

import com.norveza.base.statistics.StatisticsAgent;

import java.util.HashMap;

/**
 * Statistics of a book's source, opening and recommendation, with the user and the book.
 */
public class BookStatistics {

    /**
     * Page name shared by every event of this class.
     */
    private static final String PAGE = "book";

    public static HashMap<String, String> buildParams(String userId, String bookId) {
        // A new map on each call, so adding rid to one event's params never reaches another's.
        // Null ids are stored as null values.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("bk", bookId);
        return params;
    }

    /**
     * Same result as buildParams.
     */
    public static HashMap<String, String> buildBookParams(String userId, String bookId) {
        return buildParams(userId, bookId);
    }

    public static void bindBookSource(String userId, String bookId) {
        StatisticsAgent.onEvent(PAGE, "bind_source", buildParams(userId, bookId));
    }

    /** Records the recommendation (rid) that led to the book. */
    public static void updateSourceRid(String userId, String bookId, String rid) {
        HashMap<String, String> params = buildParams(userId, bookId);
        // Added after the base keys, so this event carries user_id, bk and rid.
        params.put("rid", rid);
        StatisticsAgent.onEvent(PAGE, "source_rid", params);
    }

    public static void recordBookOpen(String userId, String bookId) {
        StatisticsAgent.onEvent(PAGE, "open", buildParams(userId, bookId));
    }

    public static void onRecommendBookRead(String userId, String bookId) {
        StatisticsAgent.onEvent(PAGE, "recommend_read", buildParams(userId, bookId));
    }

    public static void onRecommendBookClicked(String userId, String bookId, String rid) {
        // Same three keys as source_rid; only the action name differs.
        HashMap<String, String> params = buildParams(userId, bookId);
        params.put("rid", rid);
        StatisticsAgent.onEvent(PAGE, "recommend_click", params);
    }

    /** Records a purchase of (chapters of) the book. */
    public static void recordBuy(String userId, String bookId) {
        StatisticsAgent.onEvent(PAGE, "buy", buildParams(userId, bookId));
    }
}
