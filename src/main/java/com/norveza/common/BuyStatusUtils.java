package com.norveza.common;

import android.text.TextUtils;

import com.norveza.database.dao.impl.BookInfoProvider;

import java.util.List;

/**
 * Keeps the server's last buy time of a book, which the next purchase sends back.
 */
public class BuyStatusUtils {

    /** The chapters bought since (buyDiffCids) are checked by the caller against the order. */
    public static void updateBuyStatus(String bookId, String userId, String lastBuyTime, List<String> buyDiffCids) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(lastBuyTime)) {
            return;
        }
        try {
            BookInfoProvider.getInstance().updateLastBuyTime(userId, bookId, Long.parseLong(lastBuyTime));
        } catch (NumberFormatException e) {
            // a time the server did not send as a number is not kept
        }
    }
}
