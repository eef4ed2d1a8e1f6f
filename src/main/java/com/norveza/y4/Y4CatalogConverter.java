/*
 * Maps one stored catalog bean to a reader catalog entry, field by field; toCatalogInfo simply
 * calls toY4CatalogInfo.
 */
package com.norveza.y4;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.y4.model.domain.Y4CatalogInfo;

/** Turns a stored catalog row into the reader's catalog entry. */
public class Y4CatalogConverter {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Y4CatalogConverter() {
    }

    public static Y4CatalogInfo toY4CatalogInfo(BookCatalogBean catalog) {
        Y4CatalogInfo info = new Y4CatalogInfo();
        info.setBookID(catalog.getBookId());
        info.setChapterId(catalog.getChapterId());
        info.setChapterName(catalog.getChapterName());
        // Stored order ids are 1-based and chapter indexes 0-based: oid 1 gives index 0 and read
        // order 1, while an oid of 0 gives index -1.
        info.setChapterIndex(catalog.getOId() - 1);
        info.setReadOrder(catalog.getOId());
        info.setChapterState(catalog.getChapterState());
        info.setDownloadState(catalog.getDownloadState());
        info.setPayMode(catalog.getPayMode());
        info.setPayState(catalog.getPayState());
        info.setChapterPrice(catalog.getChapterPrice());
        info.setOriginalPrice(catalog.getOriginalPrice());
        info.setChapterUrl(catalog.getChapterContentUrl());
        info.setChapterSourceUrl(catalog.getChapterSourceUrl());
        // The key comes from getmKey, the bean's own accessor name.
        info.setChapterKey(catalog.getmKey());
        info.setPicCount(catalog.getPicCount());
        return info;
    }

    public static Y4CatalogInfo toCatalogInfo(BookCatalogBean catalog) {
        return toY4CatalogInfo(catalog);
    }
}
