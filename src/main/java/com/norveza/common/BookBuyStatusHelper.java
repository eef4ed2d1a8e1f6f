package com.norveza.common;

import android.text.TextUtils;

import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;

import java.util.List;

/**
 * Takes over a book's buy state from the server: the last buy time, and the chapters bought
 * elsewhere, which become paid in the local catalog.
 */
public class BookBuyStatusHelper {

    public static void updateBuyStatus(String bookId, String userId, String lastBuyTime, List<String> buyDiffCids) {
        if (!TextUtils.isEmpty(lastBuyTime) && TextUtils.isDigitsOnly(lastBuyTime)) {
            BookInfoProvider.getInstance().updateLastBuyTime(userId, bookId, Long.parseLong(lastBuyTime));
        }
        if (buyDiffCids != null && !buyDiffCids.isEmpty()) {
            BookCatalogDataHelper.getInstance().updateCatalogListToPaid(bookId, "", userId, buyDiffCids);
        }
    }
}
