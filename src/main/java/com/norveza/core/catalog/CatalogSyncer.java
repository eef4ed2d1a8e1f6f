package com.norveza.core.catalog;

/**
 * Brings a book's catalog up to date with the back end around the given chapter.
 */
public interface CatalogSyncer {

    void syncCatalog(String userId, String bookId, String sourceId, String chapterId);
}
