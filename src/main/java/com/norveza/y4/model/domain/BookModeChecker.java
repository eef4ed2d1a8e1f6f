/*
 * Answers reading-mode questions for one Y4BookInfo by combining two BookTypeUtils checks: whether
 * its book type is restricted and whether the book is a special format.
 */
package com.norveza.y4.model.domain;

import com.norveza.y4.common.utils.BookTypeUtils;

public class BookModeChecker {
    private Y4BookInfo bookInfo;

    public BookModeChecker(Y4BookInfo mBookInfo) {
        bookInfo = mBookInfo;
    }

    public boolean isReadableFully() {
        boolean bookTypeFlag = BookTypeUtils.isRestrictedType(bookInfo.getBookType());
        boolean bookFlag = BookTypeUtils.isSpecialFormat(bookInfo);
        return !bookTypeFlag && !bookFlag;
    }

    public boolean isRestrictedRead() {
        boolean bookTypeFlag = BookTypeUtils.isRestrictedType(bookInfo.getBookType());
        boolean bookFlag = BookTypeUtils.isSpecialFormat(bookInfo);
        // True when the type is restricted or the book is not a special format. For example, an
        // unrestricted, non-special book gives true here and also from isReadableFully.
        return bookTypeFlag || !bookFlag;
    }

    /**
     * 不是特殊格式书
     *
     * @return true：不是，false：是
     */
    public boolean isNotSpecialFormat() {
        return !BookTypeUtils.isSpecialFormat(bookInfo);
    }
}
