/*
 * Reads and deletes stored chapter catalogues through the BookCatalogDataHelper singleton, which
 * does the storing, and hands reads back as BookCataLog objects copied field by field in
 * toCataLog. Change listeners are wrapped in an adapter that reorders the helper's (userId,
 * bookId, sourceId) callback into the (bookId, sourceId, userId) order of CataLogUpdateListener.
 */
package com.norveza.database.dao.impl;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.model.BookCataLog;

import java.util.ArrayList;
import java.util.List;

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
        // Arguments go in bookId, sourceId, userId order, while the reads below take userId first;
        // the helper's int result is returned unchanged.
        return BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, sourceId, userId);
    }

    /** Told when a book's stored catalogue changes. */
    public interface CataLogUpdateListener {
        void onCataLogUpdated(String bookId, String sourceId, String userId);
    }

    /** Forwards the stored catalogue's changes to the listener; one listener, as the reader has one. */
    public synchronized void addListener(final CataLogUpdateListener listener) {
        // Each call registers a new adapter around the given listener, and removeListener takes no
        // argument, so it unregisters through the helper rather than by listener.
        BookCatalogDataHelper.getInstance().registerCataLogListener(new CatalogChangerListener() {
            @Override
            public void onCatalogChanger(String userId, String bookId, String sourceId) {
                listener.onCataLogUpdated(bookId, sourceId, userId);
            }
        });
    }

    public synchronized void removeListener() {
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
    }

    public List<BookCataLog> getCataLogList(String userId, String bookId, String sourceId) {
        List<BookCatalogBean> beans = BookCatalogDataHelper.getInstance().getAllCatalog(userId, bookId, sourceId);
        // A null from the helper stays null rather than becoming an empty list, so callers must
        // check for it; otherwise the chapters keep the helper's order.
        if (beans == null) {
            return null;
        }
        List<BookCataLog> list = new ArrayList<BookCataLog>(beans.size());
        for (BookCatalogBean bean : beans) {
            list.add(toCataLog(bean));
        }
        return list;
    }

    public BookCataLog getCataLog(String userId, String bookId, String sourceId, String chapterId) {
        BookCatalogBean bean = BookCatalogDataHelper.getInstance().getBookCatalogByCid(userId, bookId, sourceId, chapterId);
        return bean == null ? null : toCataLog(bean);
    }

    /**
     * Copies fourteen fields. The rest (row id, word count, download state, comics and read-head
     * data, delete flag, new mark and others) keep Java defaults such as 0 and null, so the result
     * does not describe a stored row.
     */
    private static BookCataLog toCataLog(BookCatalogBean bean) {
        BookCataLog c = new BookCataLog();
        c.setUserId(bean.getUserId());
        c.setBookId(bean.getBookId());
        c.setSourceId(bean.getSourceId());
        c.setChapterId(bean.getChapterId());
        c.setChapterName(bean.getChapterName());
        c.setChapterPrice(bean.getChapterPrice());
        c.setOriginalPrice(bean.getOriginalPrice());
        c.setChapterSourceUrl(bean.getChapterSourceUrl());
        c.setChapterContentUrl(bean.getChapterContentUrl());
        c.setChapterState(bean.getChapterState());
        c.setPayMode(bean.getPayMode());
        c.setPayState(bean.getPayState());
        c.setOId(bean.getOId());
        c.setVolumeId(bean.getVolumeId());
        return c;
    }
}
