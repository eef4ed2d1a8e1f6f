package com.norveza.model.bean;

import com.norveza.core.bean.BookCatalogBean;

import java.util.List;

/**
 * A book's catalog as a catalog request returns it, one entry a chapter.
 */
public class CatalogResult {
    private final List<BookCatalogBean> chapters;

    public CatalogResult(List<BookCatalogBean> chapters) {
        this.chapters = chapters;
    }

    public List<BookCatalogBean> getCatalogList() {
        return chapters;
    }

    public List<BookCatalogBean> getChapterList() {
        return chapters;
    }
}
