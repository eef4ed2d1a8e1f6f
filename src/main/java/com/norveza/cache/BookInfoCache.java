/*
 * Keeps loaded book rows in one map under keys of the form kind|userId|bookId|bookSource, with one
 * kind for the plain row, one for the bean and one for the norveza bean. Reads and writes meet
 * through two thread-local slots and a generation counter. lookup records the missed key and the
 * generation it saw, and keep stores only if that generation is still current. invalidate raises
 * the counter before dropping matching keys. All map access runs in synchronized methods of the
 * single instance.
 */
package com.norveza.cache;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Memory cache in front of the book info table. A read that misses remembers its key on the
 * calling thread, and the next cache() call on that thread keeps the row read from the database
 * under that key, unless a write came in between. Every write drops the cached rows of the books it touches, so that the next
 * read loads them from the database again.
 */
public class BookInfoCache {

    private static final String INFO = "info";
    private static final String BEAN = "bean";
    private static final String NORVEZA = "norveza";

    private static final BookInfoCache sInstance = new BookInfoCache();

    /**
     * Holds BookInfo and BookInfoBean values alike; the kind prefix of the key decides which cast
     * a getter applies.
     */
    private final Map<String, Object> mEntries = new HashMap<String, Object>();
    /**
     * Set by each lookup: the key on a miss, null on a hit, so a cache() call after a hit stores
     * nothing.
     */
    private final ThreadLocal<String> mMissedKey = new ThreadLocal<String>();
    private final ThreadLocal<Long> mMissedGeneration = new ThreadLocal<Long>();
    /**
     * Raised by every invalidate, so a miss recorded under an older value can no longer be stored
     * by keep.
     */
    private long mGeneration;

    public static BookInfoCache getInstance() {
        return sInstance;
    }

    private static String key(String kind, String userId, String bookId, String bookSource) {
        // For example key(INFO, "u1", "b9", "src") gives "info|u1|b9|src"; a null part becomes the
        // text "null".
        return kind + "|" + userId + "|" + bookId + "|" + bookSource;
    }

    private synchronized Object lookup(String key) {
        Object value = mEntries.get(key);
        mMissedKey.set(value == null ? key : null);
        // Recorded on hits too; keep compares it with the counter at store time.
        mMissedGeneration.set(mGeneration);
        return value;
    }

    private synchronized void keep(String kind, Object value) {
        String key = mMissedKey.get();
        // Both slots are cleared before the check, so each miss can be kept at most once.
        mMissedKey.remove();
        Long generation = mMissedGeneration.get();
        mMissedGeneration.remove();
        // Stores only when the value is present, the pending miss has the same kind and no
        // invalidate ran since the lookup. For example, a miss on info|u1|b9|src followed by
        // cache(BookInfoBean) stores nothing, since the key does not start with bean|.
        if (value != null && key != null && key.startsWith(kind + "|")
                && generation != null && generation.longValue() == mGeneration) {
            mEntries.put(key, value);
        }
    }

    /** Drops the cached rows of a book: of one user, or of every user when userId is null. */
    private synchronized void invalidate(String userId, String bookId) {
        // Raised before the scan, so a read that missed before this write cannot later put back
        // the row it loaded then.
        mGeneration++;
        Iterator<String> keys = mEntries.keySet().iterator();
        while (keys.hasNext()) {
            // The limit -1 keeps a trailing empty part, so norveza keys, whose source is "", still
            // split into four parts, with the book id at index 2.
            String[] parts = keys.next().split("\\|", -1);
            // String.valueOf lets a null bookId match keys built from a null id, whose part reads
            // "null".
            if (parts[2].equals(String.valueOf(bookId)) && (userId == null || parts[1].equals(userId))) {
                keys.remove();
            }
        }
    }

    public BookInfo getBookInfo(String userId, String bookId, String bookSource) {
        return (BookInfo) lookup(key(INFO, userId, bookId, bookSource));
    }

    /** Called as (bookSource, bookId, userId), as every caller passes them. */
    public BookInfoBean getBookInfoBean(String bookSource, String bookId, String userId) {
        return (BookInfoBean) lookup(key(BEAN, userId, bookId, bookSource));
    }

    public BookInfoBean getNorvezaBookInfo(String userId, String bookId) {
        return (BookInfoBean) lookup(key(NORVEZA, userId, bookId, ""));
    }

    /** The ShenMa rows are not cached. */
    public BookInfoBean getShenMaBookInfoBean(String userId, String bookId) {
        return null;
    }

    /** Lists are not cached. */
    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIds) {
        return null;
    }

    public void cache(BookInfo bookInfo) {
        keep(INFO, bookInfo);
    }

    public void cache(BookInfoBean bookInfoBean) {
        // Picks the kind from this thread's pending miss: a key starting norveza| is kept as
        // NORVEZA, any other as BEAN, and keep then checks the key against that kind.
        String key = mMissedKey.get();
        keep(key != null && key.startsWith(NORVEZA + "|") ? NORVEZA : BEAN, bookInfoBean);
    }

    public synchronized void clearCache() {
        mEntries.clear();
    }

    public void saveOrUpdateBookInfo(BookInfoBean bookInfo) {
        if (bookInfo != null) {
            // Drops this user's rows of the book across every kind and source.
            invalidate(bookInfo.getUserId(), bookInfo.getBookId());
        }
    }

    public void saveBookInfo(BookDetailBean bookDetailBean) {
        if (bookDetailBean != null) {
            // A detail bean carries no user, so the book's rows of every user are dropped.
            invalidate(null, bookDetailBean.getBookId());
        }
    }

    public void clearEpubKey(String userId, String bookId) {
        invalidate(userId, bookId);
    }

    public void delBookInfo(String userId, String bookId, String bookSource) {
        invalidate(userId, bookId);
    }

    public void updateNorvezaDelCatalogFlag(String userId, String bookId) {
        invalidate(userId, bookId);
    }

    /** The auto-buy writes are called as (bookId, bookSource, userId), as every caller passes them. */
    public void updateAutoBuyBookState(String bookId, String bookSource, String userId, int autoBuyState) {
        invalidate(userId, bookId);
    }

    public void updateAutoBuyUIBookState(String bookId, String bookSource, String userId, int autoBuyState) {
        invalidate(userId, bookId);
    }

    public void updateAutoBuyBookAllState(String bookId, String bookSource, String userId, int state, int lastValue) {
        invalidate(userId, bookId);
    }

    public void updateAutoBuyBookState(String userId, String bookId, int state, int lastValue) {
        invalidate(userId, bookId);
    }

    public void updateAutoBuyBookListAllState(List<String> bookIdList, String userId, int state, int lastValue) {
        if (bookIdList != null) {
            for (String bookId : bookIdList) {
                // Each id raises the generation separately; an empty list drops nothing.
                invalidate(userId, bookId);
            }
        }
    }

    public void updateDownCount(String userId, String bookId, int type) {
        invalidate(userId, bookId);
    }

    public void updateLastBuyTime(String userId, String bookId, long lastBuyTime) {
        invalidate(userId, bookId);
    }

    public void resetUpdateTime(String userId, String bookId, String bookSource) {
        invalidate(userId, bookId);
    }

    public void callBookCatalogNeedUpdate(String userId, String bookId) {
        invalidate(userId, bookId);
    }

    public void callBookCatalogNeedUpdate(String userId, List<CheckBookUpdateInfo> bookUpdateInfos) {
        if (bookUpdateInfos != null) {
            for (CheckBookUpdateInfo info : bookUpdateInfos) {
                invalidate(userId, info.getBookId());
            }
        }
    }

    public void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> bookDiscountDatas,
            List<BookInfoBean> bookInfoBeans) {
        // Invalidation follows the discount entries only; null entries are skipped.
        if (bookDiscountDatas != null) {
            for (BookDiscountAndPrivilegeData data : bookDiscountDatas) {
                if (data == null) {
                    continue;
                }
                invalidate(userId, data.getBookId());
            }
        }
    }
}
