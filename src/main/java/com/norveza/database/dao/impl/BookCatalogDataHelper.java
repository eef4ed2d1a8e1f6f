/*
 * Sits between callers and the catalog DAO and caches whole-catalog reads per user, book and
 * source. Each method that writes through the DAO then calls invalidate, which drops the cached
 * entries of that user and book for any source and raises a generation counter. getAllCatalog
 * stores a read only if no invalidation ran during its query, so a write racing a read cannot
 * leave the older list cached. The one listener hears only successful saveOrUpdateCatalog calls.
 * Single-chapter, ranged and download queries go straight to the DAO and never touch the cache.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.y4.audio.bean.AudioBagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's way to the stored catalogs: it hands on to the catalog DAO, keeps the whole
 * catalogs it has read until they change, and tells the registered listener when a book's
 * catalog is saved anew.
 */
public class BookCatalogDataHelper {
    private static BookCatalogDataHelper sInstance;

    private final IBookCatalogDao mDao = new BookCataLogDbDao();
    /**
     * Holds only non-empty lists. A hit returns the very list stored, so a caller that changes it
     * changes what later callers get.
     */
    private final Map<String, List<BookCatalogBean>> mCache = new HashMap<String, List<BookCatalogBean>>();
    private CatalogChangerListener mListener;
    /**
     * Raised by every invalidate; a read compares it before and after its DAO query to decide
     * whether it may cache.
     */
    private long mGeneration;

    public static synchronized BookCatalogDataHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BookCatalogDataHelper();
        }
        return sInstance;
    }

    private static String key(String userId, String bookId, String sourceId) {
        // Null and empty source ids share one entry: user u1, book b9 and a null source give
        // "u1|b9|".
        return userId + "|" + bookId + "|" + (sourceId == null ? "" : sourceId);
    }

    public synchronized void registerCataLogListener(CatalogChangerListener listener) {
        mListener = listener;
    }

    public synchronized void unRegisterCataLogListener() {
        mListener = null;
    }

    /** The reader's catalog screen listens through the same listener, so this drops it too. */
    public synchronized void unRegisterCatalogActivity() {
        // Same effect as unRegisterCataLogListener: the field is cleared whichever screen
        // registered last.
        mListener = null;
    }

    public synchronized void clearCache() {
        mCache.clear();
    }

    private synchronized void invalidate(String userId, String bookId) {
        // The counter is shared by all books, so any read that overlaps this call skips caching,
        // even a read of another book.
        mGeneration++;
        // Because the prefix ends with the separator, invalidating u1 and b9 removes "u1|b9|" and
        // "u1|b9|s2" but keeps "u1|b90|s2".
        String prefix = userId + "|" + bookId + "|";
        for (String k : new ArrayList<String>(mCache.keySet())) {
            if (k.startsWith(prefix)) {
                mCache.remove(k);
            }
        }
    }

    public List<BookCatalogBean> getAllCatalog(String userId, String bookId, String sourceId) {
        return getAllCatalog(userId, bookId, sourceId, true);
    }

    /** The whole catalog, from the cache when asked and held there. */
    public List<BookCatalogBean> getAllCatalog(String userId, String bookId, String sourceId, boolean useCache) {
        String key = key(userId, bookId, sourceId);
        long generation;
        synchronized (this) {
            if (useCache && mCache.containsKey(key)) {
                return mCache.get(key);
            }
            generation = mGeneration;
        }
        // The query runs outside the lock, so a slow read does not block other callers of this
        // helper.
        List<BookCatalogBean> list = mDao.getAllCatalog(userId, bookId, sourceId);
        // Null or empty results are not cached, so a book with no stored catalog is queried again
        // on every call.
        if (list != null && !list.isEmpty()) {
            synchronized (this) {
                // Example: a read takes generation 4 and a save raises it to 5 meanwhile; the read
                // still returns its list but does not cache it.
                if (generation == mGeneration) {
                    mCache.put(key, list);
                }
            }
        }
        return list;
    }

    /** The chapters of the catalog whose ids are listed, in catalog order. */
    public List<BookCatalogBean> getCatalogListByIdList(String userId, String bookId, String sourceId,
                                                        List<String> chapterIds) {
        List<BookCatalogBean> result = new ArrayList<BookCatalogBean>();
        List<BookCatalogBean> all = getAllCatalog(userId, bookId, sourceId);
        if (all == null || chapterIds == null) {
            return result;
        }
        // Duplicate ids collapse in the set; each chapter appears at most once and in catalog
        // order, and ids with no chapter are skipped.
        Set<String> ids = new HashSet<String>(chapterIds);
        for (BookCatalogBean bean : all) {
            if (ids.contains(bean.getChapterId())) {
                result.add(bean);
            }
        }
        return result;
    }

    /** Replaces the book's stored catalog, then tells the listener. */
    public boolean saveOrUpdateCatalog(String userId, String bookId, String sourceId, List<BookCatalogBean> list) {
        boolean saved = mDao.saveOrUpdateCatalog(userId, bookId, sourceId, list);
        // Runs whatever the DAO returned, so even a failed save clears the cached entries.
        invalidate(userId, bookId);
        CatalogChangerListener listener;
        synchronized (this) {
            // The listener is read under the lock and called outside it, so the callback runs
            // without this helper's lock held.
            listener = mListener;
        }
        if (saved && listener != null) {
            // A null or empty source id reaches the listener as "".
            listener.onCatalogChanger(userId, bookId, TextUtils.isEmpty(sourceId) ? "" : sourceId);
        }
        return saved;
    }

    /** Updates the named chapters in place and appends the new ones. */
    public boolean updateCatalogList(String userId, String bookId, String sourceId, List<BookCatalogBean> list) {
        boolean saved = mDao.updateCatalogList(userId, bookId, sourceId, list);
        invalidate(userId, bookId);
        return saved;
    }

    /** Stores each audio chapter's bag URL, duration, intro and size on its stored chapter. */
    public boolean updateCatalogAudioInfo(String userId, String bookId, String sourceId, List<AudioBagInfo> bagInfos) {
        List<BookCatalogBean> changed = new ArrayList<BookCatalogBean>();
        for (AudioBagInfo bagInfo : bagInfos) {
            // Reads each chapter straight from the DAO, not from the cache, and skips chapters
            // that are not stored; the duration goes into picCount as a decimal string.
            BookCatalogBean bean = mDao.getBookCatalogBeanByCid(userId, bookId, sourceId, bagInfo.getChapterId());
            if (bean != null) {
                bean.setChapterContentUrl(bagInfo.getBagUrl());
                bean.setPicCount(String.valueOf(bagInfo.getDuration()));
                bean.setIntro(bagInfo.getIntro());
                bean.setChapterWordCount(bagInfo.getBagSize());
                changed.add(bean);
            }
        }
        // Returns false without writing when no chapter matched; otherwise it returns the result
        // of updateCatalogList, which also clears the cache.
        return !changed.isEmpty() && updateCatalogList(userId, bookId, sourceId, changed);
    }

    public BookCatalogBean getBookCatalogByCid(String userId, String bookId, String sourceId, String chapterId) {
        return mDao.getBookCatalogByCid(userId, bookId, sourceId, chapterId);
    }

    public BookCatalogBean getBookCatalogBeanByCid(String userId, String bookId, String sourceId, String chapterId) {
        return mDao.getBookCatalogBeanByCid(userId, bookId, sourceId, chapterId);
    }

    public BookCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String sourceId, int index) {
        return mDao.getBookCatalogByChapterIndex(userId, bookId, sourceId, index);
    }

    public List<BookCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId, String bookId,
                                                                        String sourceId, int oId, int num) {
        return mDao.getBookCatalogBeanListFromChapterIndex(userId, bookId, sourceId, oId, num);
    }

    public long getChapterDownLoadCount(String userId, String bookId) {
        return mDao.getChapterDownLoadCount(userId, bookId);
    }

    public List<String> getNeedDownLoadCidList(String userId, String sourceId, String bookId, List<String> chapterIds) {
        return mDao.getNeedDownLoadCidList(userId, sourceId, bookId, chapterIds);
    }

    public long isDownLoadNorvezaBookCatalog(String userId, String bookId) {
        return mDao.isDownLoadNorvezaBookCatalog(userId, bookId);
    }

    /**
     * The write methods from here on take bookId before userId, unlike the reads above; invalidate
     * still gets them as user, then book.
     */
    public int deleteBookCatalogByBookId(String bookId, String sourceId, String userId) {
        int num = mDao.deleteBookCatalogByBookId(bookId, sourceId, userId);
        invalidate(userId, bookId);
        return num;
    }

    public int updateNorvezaDelCatalog(String bookId, String userId) {
        int num = mDao.updateNorvezaDelCatalog(bookId, userId);
        invalidate(userId, bookId);
        return num;
    }

    public int updateCatalogAllToPaid(String userId, String bookId, String sourceId) {
        int num = mDao.updateCatalogAllToPaid(userId, bookId, sourceId);
        invalidate(userId, bookId);
        return num;
    }

    public int updateCatalogListToPaid(String bookId, String sourceId, String userId, List<String> chapterIds) {
        int num = mDao.updateCatalogListToPaid(bookId, sourceId, userId, chapterIds);
        invalidate(userId, bookId);
        return num;
    }

    public int updateCatalogToPaid(String bookId, String sourceId, String userId, String chapterId) {
        int num = mDao.updateCatalogToPaid(bookId, sourceId, userId, chapterId);
        invalidate(userId, bookId);
        return num;
    }

    public int updateCatalogToDown(String bookId, String sourceId, String userId, String chapterId) {
        int num = mDao.updateCatalogToDown(bookId, sourceId, userId, chapterId);
        invalidate(userId, bookId);
        return num;
    }

    public int updateCatalogReadHeadToDown(String bookId, String sourceId, String userId, String chapterId) {
        int num = mDao.updateCatalogReadHeadToDown(bookId, sourceId, userId, chapterId);
        invalidate(userId, bookId);
        return num;
    }
}
