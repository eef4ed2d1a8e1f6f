/*
 * Forwards to BookCatalogDataHelper through a singleton made on first use. One call marks a
 * chapter of a user's book as downloaded in the stored catalog, and the other counts that book's
 * downloaded chapters.
 */
package com.norveza.migu.download;

import com.norveza.database.dao.impl.BookCatalogDataHelper;

/**
 * Download marks of Migu chapters in the stored catalog (source id "").
 */
public class MiguChapterDownloadHelper {

    private static MiguChapterDownloadHelper sInstance;

    public static synchronized MiguChapterDownloadHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MiguChapterDownloadHelper();
        }
        return sInstance;
    }

    public void addDownloadedChapter(String bookId, String userId, String chapterId) {
        // The empty source id matches the one DownloadMiguCatalogManager uses for the same catalog
        // rows.
        BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, "", userId, chapterId);
    }

    public long getChapterDownLoadCount(String userId, String bookId) {
        return BookCatalogDataHelper.getInstance().getChapterDownLoadCount(userId, bookId);
    }
}
