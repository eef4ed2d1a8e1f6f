package com.norveza.activity.bookshelf.util;

import com.norveza.activity.bookshelf.BookShelfConstant;
import com.norveza.database.model.BookMarkInfo;

/** Helpers for bookshelf entries. */
public class BookShelfUtils {

    /** The local file type of a shelf entry, from its file path; null for online books. */
    public static BookShelfConstant.LocalBookTypeEnum getLocalBookType(BookMarkInfo info) {
        return info == null ? null : BookShelfConstant.LocalBookTypeEnum.fromFileName(info.getFilePath());
    }
}
