/*
 * Maps each recommended book to a new BookMarkInfo for the given user. It copies the id, name,
 * author, cover and class and marks the book as an online store book, but does not copy the tags.
 * Nothing is saved here; the list is only returned.
 */
package com.norveza.activity.bookshelf.recommend;

import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns recommended books into shelf bookmarks of the user.
 */
public class RecommendBookManager {

    /** The book type of an online store book. */
    private static final int BOOK_TYPE_ONLINE = 9;

    private static final RecommendBookManager INSTANCE = new RecommendBookManager();

    public static RecommendBookManager getInstance() {
        return INSTANCE;
    }

    public List<BookMarkInfo> convertToBookMarks(List<RecommendBookInfo> books, String userId) {
        List<BookMarkInfo> marks = new ArrayList<BookMarkInfo>();
        // A null input gives an empty list rather than null, so callers can loop over the result
        // directly.
        if (books == null) {
            return marks;
        }
        for (RecommendBookInfo book : books) {
            BookMarkInfo mark = new BookMarkInfo();
            mark.setUserId(userId);
            mark.setBookId(book.getBookId());
            mark.setBookName(book.getBookName());
            mark.setAuthor(book.getAuthorName());
            mark.setBookCoverImgUrl(book.getCover());
            mark.setBookClass(book.getClassId());
            mark.setBookType(BOOK_TYPE_ONLINE);
            marks.add(mark);
        }
        return marks;
    }
}
