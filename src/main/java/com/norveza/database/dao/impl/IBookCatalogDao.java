/*
 * Declares the operations on stored chapter catalogues keyed by user, book and source: writing
 * whole catalogue lists, marking chapters paid or downloaded, reading chapters by id, by position
 * or as a range, counting, and deleting. Implementations carry the behaviour, and only the
 * signatures are fixed here.
 */
package com.norveza.database.dao.impl;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

/**
 * The chapter catalog store, in one table or in a table per book.
 */
public interface IBookCatalogDao {

    int updateNorvezaDelCatalog(String bookId, String userId);

    boolean saveOrUpdateCatalog(String userId, String bookId, String sourceId, List<BookCatalogBean> catalogList);

    boolean updateCatalogList(String userId, String bookId, String sourceId, List<BookCatalogBean> catalogList);

    /**
     * The third key is named inBookId here, in getBookCatalogByCid and in the getAll and count
     * reads, where other methods call it sourceId; it keeps the same position.
     */
    int getLastOid(String userId, String bookId, String inBookId);

    int updateCatalogComicsUrls(BookCataLog cataLog);

    int updateCatalogAllToPaid(String userId, String bookId, String sourceId);

    /**
     * The chapter-level updates take bookId, sourceId, userId, while the saves and reads take
     * userId first. Swapping two String arguments still compiles, so callers must follow each
     * signature.
     */
    int updateCatalogPayModeAndUrl(String bookId, String sourceId, String userId, String chapterId, int payMode, String downloadUrl);

    int updateCatalogToPaid(String bookId, String sourceId, String userId, String chapterId);

    int updateCatalogListToPaid(String bookId, String sourceId, String userId, List<String> chapterIdList);

    /**
     * Chapter ids come as an array here but as a List in the other batch methods, and the attach
     * variants take no sourceId.
     */
    boolean attachUpdateCatalogToPaid(String bookId, String userId, String[] cid);

    boolean attachUpdateCatalogToPaidOnBookCover(String bookId, String userId, List<String> idList);

    int updateCatalogToDown(String bookId, String sourceId, String userId, String chapterId);

    int updateCatalogReadHeadToDown(String bookId, String sourceId, String userId, String chapterId);

    int attachUpdateCatalogToDown(String bookId, String userId, List<String> idList);

    BookCatalogBean getBookCatalogByCid(String userId, String bookId, String inBookId, String chapterId);

    BookCatalogBean getBookCatalogBeanByCid(String userId, String bookId, String sourceId, String chapterId);

    /**
     * Chapters are addressed either by a chapterId string or by an int chapterOId; the range reads
     * take a starting chapterOId and a count.
     */
    BookCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String sourceId, int chapterOId);

    List<BookCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId, String sourceId, int beginChapterOId, int count);

    List<BookCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId, String bookId, String sourceId, int beginChapterOId, int count);

    List<BookCatalogBean> getAllCatalog(String userId, String bookId, String inBookId);

    List<BookCatalogBean> getAllChapterCatalog(String userId, String bookId, String inBookId);

    long getChapterCount(String userId, String bookId, String inBookId);

    long isDownLoadNorvezaBookCatalog(String userId, String bookId);

    int updateAllCatalogToDown(String bookId, String userId);

    int updateAllCatalogToUnDown(String bookId, String userId);

    long getChapterDownLoadCount(String userId, String bookId);

    /**
     * Takes userId, sourceId, bookId, an order no other method here uses.
     */
    List<String> getNeedDownLoadCidList(String userId, String sourceId, String bookId, List<String> cList);

    int deleteBookCatalogByBookId(String bookId, String sourceId, String userId);

    int deleteBookCatalogByList(List<BookMarkInfo> bookMarks);
}
