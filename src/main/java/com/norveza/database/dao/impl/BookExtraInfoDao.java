package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the extra (outside-source) information that bookmarks carry.
 */
public class BookExtraInfoDao {

    private static final BookExtraInfoDao INSTANCE = new BookExtraInfoDao();

    public static BookExtraInfoDao getInstance() {
        return INSTANCE;
    }

    /** The bookmarks of the list that carry a Migu book id, in their order. */
    public List<BookMarkInfo> getMiguUpdateBookMarkList(List<BookMarkInfo> bookMarks) {
        List<BookMarkInfo> result = new ArrayList<BookMarkInfo>();
        if (bookMarks != null) {
            for (BookMarkInfo bookMark : bookMarks) {
                if (bookMark != null && !TextUtils.isEmpty(bookMark.getExternalId())) {
                    result.add(bookMark);
                }
            }
        }
        return result;
    }
}
