/*
 * Reads and writes the book_info table through one lazily obtained ORMLite RuntimeExceptionDao,
 * converting rows to and from BookInfoBean with fill and toBean. Most lookups go through query,
 * which filters by user and optionally by book and source. The others use queryWhere, which
 * filters by one column and optionally by user. Both return an empty list when the SQL fails, so a
 * failure looks like no match to every caller. Update methods load the matching rows, change one
 * or a few fields in memory and write each row back, so they do nothing when no row matches. The
 * source helper makes null and the text "null" both mean the program's own source "".
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.norveza.android.app.AppContext;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The book info table (book_info): one row a user's book of a source ("" for the program's own
 * books). updateCatalog 1 or 2 asks for the catalog to be fetched again; bookType "-2" marks a
 * third-party-source book, "migu" a Migu book.
 */
public class BookInfoDao {
    /**
     * Value of book_type checked by getShenMaBookInfoBean.
     */
    private static final String SHENMA_TYPE = "-2";
    /**
     * Value of book_type matched by getMiguUselessBookInfoList.
     */
    private static final String MIGU_TYPE = "migu";

    private static BookInfoDao sInstance;

    /**
     * Set on the first dao() call and reused for the life of the instance.
     */
    private RuntimeExceptionDao<BookInfo, Integer> mDao;

    public static synchronized BookInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookInfoDao();
        }
        return sInstance;
    }

    /**
     * Synchronized, so concurrent first calls fetch the helper's DAO only once.
     */
    private synchronized RuntimeExceptionDao<BookInfo, Integer> dao() {
        if (mDao == null) {
            mDao = NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(BookInfo.class);
        }
        return mDao;
    }

    /**
     * Example: null and "null" both give "". Any other value, "" included, is returned unchanged.
     */
    private static String source(String bookSource) {
        return bookSource == null || "null".equals(bookSource) ? "" : bookSource;
    }

    /**
     * A null userId matches the empty user id, while a null bookId or bookSource drops that
     * condition, so a null source matches rows of every source. A non-null source goes through
     * source again, and each value is bound as a SelectArg rather than written into the SQL text.
     */
    private List<BookInfo> query(String userId, String bookId, String bookSource) {
        try {
            QueryBuilder<BookInfo, Integer> builder = dao().queryBuilder();
            Where<BookInfo, Integer> where = builder.where();
            where.eq("user_id", new SelectArg(userId == null ? "" : userId));
            if (bookId != null) {
                where.and().eq("book_id", new SelectArg(bookId));
            }
            if (bookSource != null) {
                where.and().eq("source_id", new SelectArg(source(bookSource)));
            }
            return builder.query();
        } catch (SQLException e) {
            // An SQL failure returns an empty list, which callers cannot tell apart from no match.
            return new ArrayList<BookInfo>();
        }
    }

    private List<BookInfo> queryWhere(String column, Object value, String userId) {
        try {
            QueryBuilder<BookInfo, Integer> builder = dao().queryBuilder();
            Where<BookInfo, Integer> where = builder.where();
            where.eq(column, value instanceof String ? new SelectArg(value) : value);
            if (userId != null) {
                where.and().eq("user_id", new SelectArg(userId));
            }
            return builder.query();
        } catch (SQLException e) {
            // As in query, a failure gives an empty list.
            return new ArrayList<BookInfo>();
        }
    }

    public BookInfo getBookInfo(String userId, String bookId, String bookSource) {
        // The source is normalised before query sees it, so a null bookSource here means the own
        // source "" rather than any source. When several rows match, only the first is returned.
        List<BookInfo> rows = query(userId, bookId, source(bookSource));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Called as (bookSource, bookId, userId), as every caller passes them. */
    public BookInfoBean getBookInfoBean(String bookSource, String bookId, String userId) {
        // toBean passes a missing row through as null.
        return toBean(getBookInfo(userId, bookId, bookSource));
    }

    public BookInfoBean getNorvezaBookInfo(String userId, String bookId) {
        // Fixed to the own source "".
        return toBean(getBookInfo(userId, bookId, ""));
    }

    public List<BookInfoBean> getNorvezaBookInfoList(String userId) {
        // A null bookId lists all of the user's own-source books.
        return toBeans(query(userId, null, ""));
    }

    public List<BookInfoBean> getNorvezaBookInfoList() {
        // Own-source rows of every user, since no user filter is added.
        return toBeans(queryWhere("source_id", "", null));
    }

    public BookInfoBean getShenMaBookInfoBean(String userId, String bookId) {
        // Looks through the book's rows of every source and returns the first whose book_type is
        // SHENMA_TYPE, or null when none is.
        for (BookInfo info : query(userId, bookId, null)) {
            if (SHENMA_TYPE.equals(info.getBookType())) {
                return toBean(info);
            }
        }
        return null;
    }

    public List<BookInfoBean> getBrowsingHistorys(String userId) {
        List<BookInfoBean> list = new ArrayList<BookInfoBean>();
        // Rows of the user whose book_history_state equals 1.
        for (BookInfo info : queryWhere("book_history_state", 1, userId)) {
            list.add(toBean(info));
        }
        return list;
    }

    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIds) {
        List<BookInfoBean> list = new ArrayList<BookInfoBean>();
        for (BookInfo info : query(userId, null, "")) {
            // Matching is done in memory over all of the user's own-source rows. A null id list
            // gives an empty result, and ids absent from the table are simply not returned.
            if (bookIds != null && bookIds.contains(info.getBookId())) {
                list.add(toBean(info));
            }
        }
        return list;
    }

    public List<BookInfoBean> getMiguUselessBookInfoList(String userId) {
        List<BookInfoBean> list = new ArrayList<BookInfoBean>();
        // Only rows of MIGU_TYPE whose book_history_state is 0 are kept.
        for (BookInfo info : queryWhere("book_type", MIGU_TYPE, userId)) {
            if (info.getBookHistoryState() == 0) {
                list.add(toBean(info));
            }
        }
        return list;
    }

    /** Stores the bean's values on its row (created when missing); the number of rows written. */
    public int saveOrUpdateBookInfo(BookInfoBean bean) {
        // A null bean or one without a book id writes nothing and reports zero rows.
        if (bean == null || TextUtils.isEmpty(bean.getBookId())) {
            return 0;
        }
        // Looked up by the bean's user, book and source, so an existing row is updated in place
        // rather than duplicated.
        BookInfo info = getBookInfo(bean.getUserId(), bean.getBookId(), bean.getSourceId());
        if (info == null) {
            info = new BookInfo();
        }
        // fill overwrites every mapped field from the bean, except price and last buy time when
        // the bean leaves them null.
        fill(info, bean);
        // createOrUpdate updates when the row's id is already stored and inserts otherwise.
        return dao().createOrUpdate(info).getNumLinesChanged();
    }

    /** Stores the values the caller set on the user's row of the book (created when missing); its other values stay. */
    public void saveBookInfo(BookInfo info) {
        // A null source is stored as "", so the lookup below and the stored row agree on the own
        // source.
        if (info.getSourceId() == null) {
            info.setSourceId("");
        }
        BookInfo row = getBookInfo(info.getUserId(), info.getBookId(), info.getSourceId());
        try {
            // With no existing row, the loop runs over an empty array and info itself is stored
            // below as a new row.
            for (Field field : row == null ? new Field[0] : BookInfo.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(info);
                // Only values that are non-null and differ from a freshly built BookInfo's value
                // are copied. Setting a field to its default therefore leaves the stored value
                // unchanged.
                if (value != null && !value.equals(field.get(new BookInfo()))) {
                    field.set(row, value);
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection access errors are rethrown unchecked, and nothing is written.
            throw new IllegalStateException(e);
        }
        dao().createOrUpdate(row == null ? info : row);
    }

    /** Stores the book's details on each user's row of it, or on a new row without a user. */
    public void saveBookInfo(BookDetailBean detail) {
        if (detail == null || TextUtils.isEmpty(detail.getBookId())) {
            return;
        }
        // Every row of the book is changed, across all users and sources.
        List<BookInfo> rows = queryWhere("book_id", detail.getBookId(), null);
        if (rows.isEmpty()) {
            // With no row yet, one is created with an empty user and source, so the details are
            // kept until a user's row appears.
            BookInfo info = new BookInfo();
            info.setBookId(detail.getBookId());
            info.setUserId("");
            info.setSourceId("");
            rows.add(info);
        }
        for (BookInfo info : rows) {
            info.setBookName(detail.getBookName());
            info.setBookAuthorName(detail.getAuthor());
            info.setBookCoverImgUrl(detail.getImageUrl());
            info.setFormat(detail.getFormat());
            info.setBookStatus(detail.getBookStateCode());
            // The two booleans are stored as 1 for true and 0 for false.
            info.setCoverHideState(detail.isCoverHide() ? 1 : 0);
            info.setReadHideState(detail.isReadIsOpen() ? 1 : 0);
            // A pay mode that is null or not an integer keeps the row's current value, e.g. "abc"
            // leaves 2 as 2.
            info.setBookPayMode(parseInt(detail.getPayMode(), info.getBookPayMode()));
            dao().createOrUpdate(info);
        }
    }

    public boolean clearEpubKey(String userId, String bookId) {
        boolean cleared = false;
        for (BookInfo info : query(userId, bookId, null)) {
            info.setUnSecritKey(null);
            // Rows of every source are cleared. The result is true when at least one update
            // reported a changed row.
            cleared |= dao().update(info) > 0;
        }
        return cleared;
    }

    public void delBookInfo(String userId, String bookId, String bookSource) {
        // Deletes only the rows matching user, book and normalised source, so a null source means
        // "" here.
        dao().delete(query(userId, bookId, source(bookSource)));
    }

    public List<BookInfoBean> getAllAutoBuyBook(String userId, boolean uiState) {
        return toBeans(getAllAutoBuyBookInfo(userId, uiState));
    }

    /** The books set to buy chapters on their own (uiState: as the checkbox shows it). */
    public List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean uiState) {
        // uiState true filters on buy_checkbox_select_state and false on book_auto_buy_state. Both
        // match the value 1.
        return queryWhere(uiState ? "buy_checkbox_select_state" : "book_auto_buy_state", 1, userId);
    }

    /** The book's deleted catalog has been dealt with: the delete flag is cleared. */
    public void updateNorvezaDelCatalogFlag(String userId, String bookId) {
        // Only the own source "" is affected.
        for (BookInfo info : query(userId, bookId, "")) {
            info.setDeleteFlag(0);
            dao().update(info);
        }
    }

    /** The auto-buy writes are called as (bookId, bookSource, userId), as every caller passes them. */
    public void updateAutoBuyBookState(String bookId, String bookSource, String userId, int autoBuyState) {
        // Changes only the auto-buy state and leaves the checkbox state as it is.
        for (BookInfo info : query(userId, bookId, source(bookSource))) {
            info.setBookAutoBuyState(autoBuyState);
            dao().update(info);
        }
    }

    public void updateAutoBuyUIBookState(String bookId, String bookSource, String userId, int autoBuyState) {
        for (BookInfo info : query(userId, bookId, source(bookSource))) {
            // Changes only the checkbox state that the UI shows.
            info.setBuyCheckboxSelectState(autoBuyState);
            dao().update(info);
        }
    }

    /** Sets the auto-buy state and, as lastValue, the checkbox state. */
    public void updateAutoBuyBookAllState(String bookId, String bookSource, String userId, int state, int lastValue) {
        for (BookInfo info : query(userId, bookId, source(bookSource))) {
            info.setBookAutoBuyState(state);
            info.setBuyCheckboxSelectState(lastValue);
            dao().update(info);
        }
    }

    public void updateAutoBuyBookState(String userId, String bookId, int state, int lastValue) {
        // Same write as updateAutoBuyBookAllState for the own source.
        updateAutoBuyBookAllState(bookId, "", userId, state, lastValue);
    }

    public void updateAutoBuyBookListAllState(List<String> bookIdList, String userId, int state, int lastValue) {
        if (bookIdList != null) {
            for (String bookId : bookIdList) {
                // Each id is queried and written separately. A null list does nothing.
                updateAutoBuyBookAllState(bookId, "", userId, state, lastValue);
            }
        }
    }

    /** type 1 counts one more download of the book, any other type starts the count again. */
    public int updateDownCount(String userId, String bookId, int type) {
        int rows = 0;
        for (BookInfo info : query(userId, bookId, null)) {
            // Example: a count of 3 with type 1 becomes 4, while type 0 or 2 sets it to 0. Rows of
            // every source are counted in the result.
            info.setBookDownCount(type == 1 ? info.getBookDownCount() + 1 : 0);
            rows += dao().update(info);
        }
        return rows;
    }

    public void callBookCatalogNeedUpdate(String userId, List<CheckBookUpdateInfo> bookUpdateInfos) {
        if (bookUpdateInfos != null) {
            for (CheckBookUpdateInfo updateInfo : bookUpdateInfos) {
                // Delegates per item, so each listed book gets its own query and writes.
                callBookCatalogNeedUpdate(userId, updateInfo.getBookId());
            }
        }
    }

    public void callBookCatalogNeedUpdate(String userId, String bookId) {
        for (BookInfo info : query(userId, bookId, null)) {
            // Every source's row of the book gets updateCatalog 1.
            info.setUpdateCatalog(1);
            dao().update(info);
        }
    }

    /** A book whose discount data came in gets its catalog (with the new prices) fetched again. */
    public void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> bookDiscountDatas,
                                                 List<BookInfoBean> bookInfoBeans) {
        if (bookDiscountDatas == null || bookInfoBeans == null) {
            return;
        }
        for (BookDiscountAndPrivilegeData data : bookDiscountDatas) {
            if (data == null) {
                continue;
            }
            for (BookInfoBean bean : bookInfoBeans) {
                // Only books found in both lists are marked, with updateCatalog 2. Each matching
                // bean triggers a query and write of the book's rows of every source.
                if (TextUtils.equals(bean.getBookId(), data.getBookId())) {
                    for (BookInfo info : query(userId, data.getBookId(), null)) {
                        info.setUpdateCatalog(2);
                        dao().update(info);
                    }
                }
            }
        }
    }

    public boolean hasShenMaCatalogToUpdate(String userId, String bookId) {
        for (BookInfo info : query(userId, bookId, null)) {
            // True as soon as any source's row has the flag set, and false when no row exists.
            if (info.isUpdateShenMaCatalog()) {
                return true;
            }
        }
        return false;
    }

    public int setUpdateShenMaCatalog(String userId, String bookId, boolean state) {
        int rows = 0;
        for (BookInfo info : query(userId, bookId, null)) {
            info.setUpdateShenMaCatalog(state);
            // Sums the rows written across all sources.
            rows += dao().update(info);
        }
        return rows;
    }

    public int updateLastBuyTime(String userId, String bookId, long lastBuyTime) {
        int rows = 0;
        for (BookInfo info : query(userId, bookId, null)) {
            info.setLastBuyTime(lastBuyTime);
            // Only the time is changed, and the number of rows written is returned.
            rows += dao().update(info);
        }
        return rows;
    }

    public void resetUpdateTime(String userId, String bookId, String bookSource) {
        for (BookInfo info : query(userId, bookId, source(bookSource))) {
            // Stores a zero book update time on each matching row.
            info.setBookUpdateTime(0);
            dao().update(info);
        }
    }

    /**
     * Null or non-numeric text, e.g. "abc" or "1.5", gives the default instead of throwing.
     */
    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void fill(BookInfo info, BookInfoBean bean) {
        // A null user id is stored as "", matching how query looks up a null user.
        info.setUserId(bean.getUserId() == null ? "" : bean.getUserId());
        info.setBookId(bean.getBookId());
        // Normalised like lookups, so "null" from the bean is stored as "".
        info.setSourceId(source(bean.getSourceId()));
        info.setSourceType(bean.getSourceType());
        info.setBookName(bean.getBookName());
        info.setBookAuthorName(bean.getBookAuthorName());
        info.setBookCoverImgUrl(bean.getBookCoverImgUrl());
        info.setBookHideState(bean.getBookHideState());
        // The bean holds this state as text and the row as an int; text that is not an integer
        // becomes 0.
        info.setCoverHideState(parseInt(bean.getCoverHideState(), 0));
        info.setReadHideState(bean.getReadHideState());
        info.setBookPayMode(bean.getBookPayMode());
        // A null price keeps the row's stored price, which matters when fill updates an existing
        // row.
        if (bean.getBookPrice() != null) {
            info.setBookPrice(bean.getBookPrice());
        }
        info.setBuyCheckboxSelectState(bean.getBuyCheckboxSelectState());
        info.setBookAutoBuyState(bean.getBookAutoBuyState());
        info.setUpdateCatalog(bean.getUpdateCatalog());
        info.setBookUpdateTime(bean.getBookUpdateTime());
        info.setBookType(bean.getBookType());
        info.setBookIntro(bean.getBookIntro());
        info.setBookMaxOid(bean.getBookMaxOid());
        info.setBookStatus(bean.getBookStatus());
        info.setBookWordCount(bean.getBookWordCount());
        info.setCatalogUpdateTime(bean.getCatalogUpdateTime());
        info.setTitlePageIntro(bean.getTitlePageIntro());
        info.setRecommendTicketState(bean.getRecommendTicketState());
        info.setMonthTicketState(bean.getMonthTicketState());
        info.setMonthlyPaymentFlag(bean.getMonthlyPaymentFlag());
        info.setUnSecritKey(bean.getUnSecritKey());
        info.setDeleteFlag(bean.getDeleteFlag());
        info.setBookDownCount(bean.getBookDownCount());
        info.setBookClass(bean.getBookClass());
        info.setExternalId(bean.getExternalId());
        info.setFormat(bean.getFormat());
        info.setDisType(bean.getDisType());
        info.setFsize(bean.getFsize());
        if (bean.getLastBuyTime() != null) {
            // A null last buy time keeps the stored value, and text that is not a whole number
            // stores 0.
            info.setLastBuyTime(parseLong(bean.getLastBuyTime()));
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static List<BookInfoBean> toBeans(List<BookInfo> rows) {
        List<BookInfoBean> list = new ArrayList<BookInfoBean>();
        for (BookInfo info : rows) {
            list.add(toBean(info));
        }
        return list;
    }

    private static BookInfoBean toBean(BookInfo info) {
        // A missing row maps to a null bean.
        if (info == null) {
            return null;
        }
        BookInfoBean bean = new BookInfoBean();
        bean.setUserId(info.getUserId());
        bean.setBookId(info.getBookId());
        bean.setSourceId(info.getSourceId());
        bean.setSourceType(info.getSourceType());
        bean.setBookName(info.getBookName());
        bean.setBookAuthorName(info.getBookAuthorName());
        bean.setBookCoverImgUrl(info.getBookCoverImgUrl());
        bean.setBookHideState(info.getBookHideState());
        // The int states go back to text with String.valueOf, so a stored 1 becomes "1".
        bean.setCoverHideState(String.valueOf(info.getCoverHideState()));
        bean.setReadHideState(info.getReadHideState());
        bean.setBookPayMode(String.valueOf(info.getBookPayMode()));
        bean.setBookPrice(info.getBookPrice());
        bean.setBuyCheckboxSelectState(info.getBuyCheckboxSelectState());
        bean.setBookAutoBuyState(info.getBookAutoBuyState());
        bean.setUpdateCatalog(info.getUpdateCatalog());
        bean.setBookUpdateTime(info.getBookUpdateTime());
        bean.setBookType(info.getBookType());
        bean.setBookIntro(info.getBookIntro());
        bean.setBookMaxOid(info.getBookMaxOid());
        bean.setBookStatus(info.getBookStatus());
        bean.setBookWordCount(info.getBookWordCount());
        bean.setCatalogUpdateTime(info.getCatalogUpdateTime());
        bean.setTitlePageIntro(info.getTitlePageIntro());
        bean.setRecommendTicketState(info.getRecommendTicketState());
        bean.setMonthTicketState(info.getMonthTicketState());
        bean.setMonthlyPaymentFlag(info.getMonthlyPaymentFlag());
        bean.setUnSecritKey(info.getUnSecritKey());
        bean.setDeleteFlag(info.getDeleteFlag());
        bean.setBookDownCount(info.getBookDownCount());
        bean.setBookClass(info.getBookClass());
        bean.setExternalId(info.getExternalId());
        bean.setFormat(info.getFormat());
        bean.setDisType(info.getDisType());
        bean.setFsize(info.getFsize());
        // String.valueOf turns the stored time into text, so the bean's last buy time is never
        // null after this.
        bean.setLastBuyTime(String.valueOf(info.getLastBuyTime()));
        return bean;
    }
}
