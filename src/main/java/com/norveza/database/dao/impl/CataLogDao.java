package com.norveza.database.dao.impl;

public class CataLogDao {
    private static CataLogDao sInstance;

    public static synchronized CataLogDao getInstance() {
        if (sInstance == null) {
            sInstance = new CataLogDao();
        }
        return sInstance;
    }

    /** Deletes a book's stored catalogue. */
    public int deleteCatalog(String bookId, String sourceId, String userId) {
        return BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, sourceId, userId);
    }
}
