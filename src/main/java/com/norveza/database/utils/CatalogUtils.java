package com.norveza.database.utils;

import com.norveza.database.model.SMCatalogInfo;
import com.norveza.security.SecurityUtils;

import java.util.List;

/**
 * Keys of books that come from the search partner's source, which have no id of their own, and
 * chapter lookups in their catalogs.
 */
public final class CatalogUtils {

    private CatalogUtils() {
    }

    /** The book's key: the digest of its name and author, usable as an id and a folder name. */
    public static String buildBookKey(String bookName, String author) {
        return SecurityUtils.encode(bookName + "_" + author, false);
    }

    public static String buildBookId(String bookName, String author) {
        return buildBookKey(bookName, author);
    }

    public static String buildShenMaBookId(String bookName, String author) {
        return buildBookKey(bookName, author);
    }

    /**
     * The position of the chapter in the catalog: by chapter id, else by content key, else by
     * its index; -1 when none matches.
     */
    public static int findChapterPosition(List<SMCatalogInfo> catalog, String chapterId, int index,
                                          String contentKey) {
        for (int i = 0; i < catalog.size(); i++) {
            if (chapterId != null && chapterId.equals(catalog.get(i).getChapterId())) {
                return i;
            }
        }
        for (int i = 0; i < catalog.size(); i++) {
            if (contentKey != null && contentKey.equals(catalog.get(i).getContentKey())) {
                return i;
            }
        }
        for (int i = 0; i < catalog.size(); i++) {
            if (catalog.get(i).getItemIndex() == index) {
                return i;
            }
        }
        return -1;
    }
}
