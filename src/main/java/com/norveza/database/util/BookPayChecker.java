package com.norveza.database.util;

import android.text.TextUtils;

import com.norveza.core.bean.BookInfoBean;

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
}
