/*
 * Listens to the reading core. When a catalog sync finishes for the book held here, it loads the
 * stored book details for that source, book and user and copies them into the held Y4BookInfo.
 */
package com.norveza.y4;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.reader.ReadCore;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * Keeps the open book's details up to date when the reading core has synced its catalog.
 */
public class CoreDataListener implements ReadCore.DataListener {

    private final Y4BookInfo mBookInfo;

    /**
     * The core argument is not kept.
     */
    public CoreDataListener(Y4BookInfo bookInfo, ReadCore core) {
        mBookInfo = bookInfo;
    }

    @Override
    public void onCatalogSynced(String userId, String bookId, String sourceId) {
        // Events for other books are dropped. bookId must be non-null, since equals is called on
        // it.
        if (mBookInfo == null || !bookId.equals(mBookInfo.getBookID())) {
            return;
        }
        BookInfoBean bean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
        ChapterInfoConverter.fillBookInfo(mBookInfo, bean);
    }
}
