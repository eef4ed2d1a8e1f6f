/*
 * Wraps a ranking list and turns a null list into an empty one, so getBookList never returns null.
 */
package com.norveza.data.bean;

import com.norveza.database.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/** A ranking list's books, best first. */
public class RankResponse {

    private final List<BookInfo> bookList;

    public RankResponse(List<BookInfo> bookList) {
        this.bookList = bookList == null ? new ArrayList<BookInfo>() : bookList;
    }

    public List<BookInfo> getBookList() {
        return bookList;
    }
}
