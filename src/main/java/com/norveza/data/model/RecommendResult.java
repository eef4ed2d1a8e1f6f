package com.norveza.data.model;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * One page of a recommended column: its books and the column's total count.
 */
public class RecommendResult {

    private final String totalCount;
    private final List<BookInfo> bookList;

    public RecommendResult(String totalCount, List<BookInfo> bookList) {
        this.totalCount = totalCount;
        this.bookList = bookList;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public List<BookInfo> getBookList() {
        return bookList;
    }
}
