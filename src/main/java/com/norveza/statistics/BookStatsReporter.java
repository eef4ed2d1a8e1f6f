/*
 * Sends one book_status event under ReadActivity whose string params carry the status, book id,
 * user id and source.
 */
package com.norveza.statistics;

import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.model.domain.Y4BookInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that a book was opened (status 1) or left (status 2) in the reader.
 */
public class BookStatsReporter {

    public static void reportBookStatus(int status, Y4BookInfo bookInfo, String userId, String from) {
        if (bookInfo == null) {
            // A null book sends no event.
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The status goes out as text; status 1 becomes "1".
        params.put("status", String.valueOf(status));
        params.put("bid", bookInfo.getBookID());
        params.put("uid", userId);
        params.put("from", from);
        StatisticsAgent.onEvent("ReadActivity", "book_status", params);
    }
}
