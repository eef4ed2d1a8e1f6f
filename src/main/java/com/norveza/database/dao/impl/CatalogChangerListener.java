package com.norveza.database.dao.impl;

/**
 * Told when a book's stored catalog has been replaced.
 */
public interface CatalogChangerListener {
    void onCatalogChanger(String userId, String bookId, String sourceId);
}
