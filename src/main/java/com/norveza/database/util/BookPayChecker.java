package com.norveza.database.util;

import android.text.TextUtils;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;

/**
 * Whether a stored book shows a purchase: only a stored last-buy time counts.
 */
public class BookPayChecker {

    public static boolean isBookPaid(BookInfoBean bookInfo) {
        if (bookInfo == null) {
            return false;
        }
        String lastBuyTime = bookInfo.getLastBuyTime();
        return !TextUtils.isEmpty(lastBuyTime) && !"0".equals(lastBuyTime);
    }

    /** Whether the stored book of the user is a published epub (format "2"). */
    public static boolean isEpubBook(String bookId, String userId) {
        BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, userId);
        return bookInfo != null && "2".equals(bookInfo.getFormat());
    }
}
