/*
 * Reads and writes chapter catalog rows for one user's book.
 * BookCatalogTableManager.getDao(userId, bookId) supplies the table-specific ORMLite DAO, and
 * nearly every public method returns a default (0, -1, false or null) when that DAO is null. Rows
 * are selected by book_id, user_id and source_id, and a null or empty source id is stored and
 * matched as the empty string, so writers and readers have to normalize it the same way.
 * Single-statement changes use an UpdateBuilder directly; saveOrUpdateCatalog, updateCatalogList
 * and the batch comic and audio updates run their work in a Callable passed to
 * openTransactionManager, where a SQLException reaching the outer catch becomes a false or zero
 * result. Two private mappers copy fields between the caller-facing BookCatalogBean and the stored
 * BookCataLog, and chapter order lives both in the auto _id used for ordering and paging and in
 * the oid column that range queries filter on.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.PerformanceTimer;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.y4.audio.bean.AudioBagInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BookCataLog 分表 DAO
 */
public class BookCataLogSubTableDao extends BaseDao implements IBookCatalogDao {

    /**
     * Tag for the LogUtils calls that pass TAG; several other log lines in this class use literal
     * tag strings instead.
     */
    private static final String TAG = CommonUtils.makeLogTag("BookCataLogDbDao");

    /**
     * Column holding each chapter's order id; getLastOid sorts on it, and the index and range
     * queries filter or sort on it.
     */
    private final String COLUMN_NAME_OID = "oid";

    /**
     * Clears the deletion mark for one book and user. Rows with delete_flag 1 get delete_flag 0
     * and download_state 0. No source_id condition is applied, so rows of every source in this
     * table are reset. Returns the number of rows changed, or 0 when the DAO is missing or the
     * update fails.
     */
    @Override
    public int updateNorvezaDelCatalog(String bookId, String userId) {
        int num = 0;
        // The DAO is looked up per user and book, so each call may land on a different table; null
        // means no table is available and the method returns 0.
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp != null) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
            Where<BookCataLog, Integer> where;
            try {
                where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                where.and().eq("delete_flag", 1);
                // Both columns are set in the same UPDATE statement, so a marked row never ends up
                // unmarked but still counted as downloaded.
                updateBuilder.updateColumnValue("download_state", 0);
                updateBuilder.updateColumnValue("delete_flag", 0);
                num = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Replaces the whole catalog of one book, source and user with catalogList while keeping the
     * download state of chapters that existed before. It reads the old rows, indexes them by
     * chapter id, deletes them all, then inserts each bean in list order. Returns true when the
     * callable finished without a SQLException, and false when the DAO is null or a SQLException
     * is caught. catalogList must not be null, because it is iterated without a check.
     */
    @Override
    public boolean saveOrUpdateCatalog(final String userId, final String bookId, final String sourceId, final List<BookCatalogBean> catalogList) {
        boolean isSuc = false;
        try {
            final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(userId, bookId);
            if (mDao == null) {
                return false;
            }
            // The read, delete and insert steps all run inside this callable handed to
            // openTransactionManager with the application database helper.
            openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    PerformanceTimer performanceTimer = new PerformanceTimer();
                    performanceTimer.start();

                    // isDown is true only when the book's info exists and its delete flag is 1; it
                    // gates the re-marking of changed chapters below.
                    BookInfoBean norvezaBookInfo = BookInfoProvider.getInstance().getNorvezaBookInfo(bookId, userId);
                    boolean isDown = norvezaBookInfo != null && norvezaBookInfo.getDeleteFlag() == 1;

                    /*--------查询原有的目录--------*/
                    List<BookCatalogBean> newCataList = BookCatalogDataHelper.getInstance().getAllCatalog(userId, bookId, sourceId, false);
                    performanceTimer.mark("查询旧数据" + (newCataList == null ? "null" : newCataList.size()));

                    // The map stays null when there were no old rows. If two old rows share a
                    // chapter id, the later one in the list wins.
                    Map<String, BookCatalogBean> dao = null;
                    if (newCataList != null && newCataList.size() > 0) {
                        dao = new HashMap<String, BookCatalogBean>();
                        for (BookCatalogBean bean : newCataList) {
                            dao.put(bean.getChapterId(), bean);
                        }
                    }

                    // The list is cleared once its beans are indexed; the map keeps the references
                    // needed for the comparison below.
                    if (newCataList != null) {
                        newCataList.clear();
                    }

                    performanceTimer.mark("组装旧数据");

                    /*--------清除原有的目录--------*/
                    DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao.deleteBuilder();
                    // A null or empty sourceId matches rows stored with the empty string. Unlike
                    // updateCatalogList, the literal text "null" is used as given here.
                    Where<BookCataLog, Integer> deleteWhere = deleteBuilder.where();
                    deleteWhere.eq("book_id", bookId);
                    if (TextUtils.isEmpty(sourceId)) {
                        deleteWhere.and().eq("source_id", "");
                    } else {
                        deleteWhere.and().eq("source_id", sourceId);
                    }
                    deleteWhere.and().eq("user_id", userId);
                    // This removes every old row for this book, source and user, so chapters
                    // missing from catalogList disappear from the table after the inserts.
                    deleteBuilder.delete();

                    boolean hasOldData = dao != null && dao.size() > 0;
                    performanceTimer.mark("删除旧数据" + hasOldData);

                    /*--------创建新的目录--------*/
                    int num = 0;
                    // Both counters feed only the log line at the end; they do not affect what is
                    // stored.
                    int hasDownNum = 0; // 需要保存的已下载数
                    int needDelNum = 0; // 需要保存的已封面跟新的已下载数
                    for (BookCatalogBean bean : catalogList) {
                        // The source id is normalized to the empty string before insertion, so the
                        // stored row matches the empty-source filters used by the readers.
                        if(bean != null && TextUtils.isEmpty(bean.getSourceId())) {
                            bean.setSourceId("");
                        }
                        // Download state is carried over only when the new chapter id is non-empty
                        // and the chapter existed in the old catalog.
                        if (hasOldData && bean != null && !TextUtils.isEmpty(bean.getChapterId()) && dao != null && dao.containsKey(bean.getChapterId())) {
                            BookCatalogBean newBean = dao.get(bean.getChapterId());
                            Integer downLoadState = newBean.getDownloadState();
                            // For example, if old chapter c5 had download_state 1 and the incoming
                            // bean has 0 or null, the row is saved with 1 and hasDownNum goes up
                            // by one.
                            if (downLoadState != null && 1 == downLoadState) {
                                bean.setDownloadState(1);
                                ++hasDownNum;
                                Log.e("BookCataLogDao", "save has download cid = " + bean.getChapterId());
                                // 对比封面跟新地址是否有变化
                                if (isDown && bean.getChapterContentUrl() != null && !bean.getChapterContentUrl().equals(newBean.getChapterContentUrl())) {
                                    bean.setDeleteFlag(1);
                                    ++needDelNum;
                                    Log.e("BookCataLogDao", "save need del cid = " + bean.getChapterId());
                                }
                            }
                        }
                        // Each bean is copied into a fresh entity. create returns the number of
                        // rows inserted, and that number is summed into num for the log.
                        BookCataLog desBook = new BookCataLog();
                        BookCataLog cataLog = dealBookCataLogBeanTransformBookCataLog(bean, desBook);
                        num += mDao.create(cataLog);
                    }

                    performanceTimer.mark("插入新数据" + num);
                    performanceTimer.finish();
                    Log.i("BookCataLogDao", "saveOrUpdateCatalog() totalNum = " + num
                            + " ,hasDownNum=" + hasDownNum + ",needDelNum=" + needDelNum);

                    return null;
                }

            });
            // This line is reached only if openTransactionManager returned without throwing a
            // SQLException.
            isSuc = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Merges catalogList into the stored catalog instead of replacing it. Chapters already present
     * are updated in place, and the rest are inserted. New chapters with chapter_state 1 get oids
     * continuing after the current highest oid. Returns true when the callable completed, and
     * false when the DAO is null or a SQLException is caught.
     */
    @Override
    public boolean updateCatalogList(final String userId, final String bookId, final String sourceId, final List<BookCatalogBean> catalogList) {
        LogUtils.e("devuser", "增量更新:");
        boolean isSuc = false;
        try {
            final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(userId, bookId);
            if (mDao == null) {
                return false;
            }

            openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    LogUtils.e("devuser", "需要更新的目录总条数：" + catalogList.size());
                    // The chapter ids, null ones included, become the IN list of the lookup query,
                    // so only rows touched by this batch are loaded.
                    List<String> chapterList = new ArrayList<String>();
                    for (BookCatalogBean bean : catalogList) {
                        chapterList.add(bean.getChapterId());
                    }
                    QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
                    Where<BookCataLog, Integer> where = queryBuilder.where();
                    List<BookCataLog> oldList = null;
                    try {
                        where.eq("book_id", bookId);
                        // Both an empty source id and the literal text "null" map to the
                        // empty-string source, matching how getLastOid treats the same argument.
                        if (TextUtils.isEmpty(sourceId) || "null".equals(sourceId)) {
                            where.and().eq("source_id", "");
                        } else {
                            where.and().eq("source_id", sourceId);
                        }
                        where.and().eq("user_id", userId);
                        where.and().in("chapter_id", chapterList);
                        oldList = queryBuilder.query();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // The exception is rethrown so it leaves call() and reaches the outer
                        // catch, which makes the method return false instead of continuing with no
                        // old rows.
                        throw e;
                    }

                    // Existing rows are indexed by chapter id. If several stored rows share an id,
                    // the last one returned is the one updated.
                    Map<String, BookCataLog> dao = null;
                    if (oldList != null && oldList.size() > 0) {
                        dao = new HashMap<String, BookCataLog>();
                        for (BookCataLog bean : oldList) {
                            dao.put(bean.getChapterId(), bean);
                        }
                    }

                    if (oldList != null) {
                        oldList.clear();
                    }

                    // update is true only when at least one requested chapter already exists;
                    // otherwise every bean takes the insert branch.
                    boolean update = false;
                    if (dao != null && dao.size() > 0) {
                        update = true;
                    }
                    LogUtils.e("devuser", "old catalog modify size:" + (dao != null ? dao.size() : 0));

                    // The highest stored oid for the same book, source and user is read before any
                    // inserts. For example, with a last oid of 120 and two new state-1 chapters,
                    // those chapters get 121 and 122.
                    int lastOId = getLastOid(userId, bookId, sourceId);
                    LogUtils.e(TAG, "old catalog's last oid:" + lastOId);
                    int updateNum = 0;
                    int createNum = 0;
                    for (BookCatalogBean bean : catalogList) {
                        // An existing row keeps its _id, oid, user id, download state, delete
                        // flag, read-head download state, mKey, comics URLs, picture quality and
                        // picture count. Only the fields set below are replaced.
                        if (update && !TextUtils.isEmpty(bean.getChapterId()) && dao.containsKey(bean.getChapterId())) {
                            BookCataLog catalog = dao.get(bean.getChapterId());
                            // Book id, source id and chapter name are overwritten only when the
                            // incoming value is non-empty. The fields after them are copied even
                            // when null.
                            if (!TextUtils.isEmpty(bean.getBookId())) {
                                catalog.setBookId(bean.getBookId());
                            }
                            if (!TextUtils.isEmpty(bean.getSourceId())) {
                                catalog.setSourceId(bean.getSourceId());
                            }
                            if (!TextUtils.isEmpty(bean.getChapterName())) {
                                catalog.setChapterName(bean.getChapterName());
                            }
                            catalog.setChapterId(bean.getChapterId());
                            catalog.setVolumeId(bean.getVolumeId());
                            catalog.setChapterState(bean.getChapterState());
                            catalog.setPayMode(bean.getPayMode());
                            catalog.setChapterPrice(bean.getChapterPrice());
                            catalog.setPayState(bean.getPayState());
                            catalog.setChapterContentUrl(bean.getChapterContentUrl());
                            catalog.setChapterSourceUrl(bean.getChapterSourceUrl());
                            catalog.setChapterWordCount(bean.getChapterWordCount());
                            catalog.setReadHeadUrl(bean.getReadHeadUrl());
                            catalog.setAuthorWordsUrl(bean.getAuthorWordsUrl());
                            catalog.setOriginalPrice(bean.getOriginalPrice());

                            // The update is keyed by the primary key of the row loaded above, and
                            // the returned count is summed only for the log.
                            updateNum += mDao.update(catalog);
                        } else {
                            // New rows get the empty-string source when none was supplied, like
                            // saveOrUpdateCatalog does.
                            if (TextUtils.isEmpty(bean.getSourceId())) {
                                bean.setSourceId("");
                            }

                            // Only chapters with state 1 are renumbered. Other new chapters keep
                            // whatever oid the bean carried, and lastOId does not advance for
                            // them.
                            if (bean.getChapterState() == 1) {
                                bean.setOId(++lastOId);
                            }
                            BookCataLog desBook = new BookCataLog();
                            BookCataLog cataLog = dealBookCataLogBeanTransformBookCataLog(bean, desBook);
                            createNum += mDao.create(cataLog);
                        }
                    }
                    LogUtils.e("devuser", "real update num:" + updateNum);
                    LogUtils.e("devuser", "real create num:" + createNum);
                    return null;
                }

            });
            isSuc = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    @Override
    public int getLastOid(String userId, String bookId, String inBookId) {
        int lastOId = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(inBookId) || "null".equals(inBookId)) {
                    where.and().eq("source_id", "");
                } else {
                    where.and().eq("source_id", inBookId);
                }
                where.and().eq("user_id", userId);
                // Sorting by oid descending and taking one row gives the maximum without loading
                // the whole catalog.
                queryBuilder.orderBy(COLUMN_NAME_OID, false);
                queryBuilder.limit(1L);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                lastOId = chapterList.get(0).getOId();
            }
            return lastOId;
        }
        return lastOId;
    }

    @Override
    public int updateCatalogComicsUrls(BookCataLog cataLog) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(cataLog.getUserId(), cataLog.getBookId());
        if (daoTmp != null) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
            Where<BookCataLog, Integer> where;
            try {
                where = updateBuilder.where();
                where.eq("book_id", cataLog.getBookId());
                if (TextUtils.isEmpty(cataLog.getSourceId())) {
                    cataLog.setSourceId("");
                }
                where.and().eq("source_id", cataLog.getSourceId());
                where.and().eq("user_id", cataLog.getUserId());
                where.and().eq("chapter_id", cataLog.getChapterId());
                updateBuilder.updateColumnValue("comicsUrls", cataLog.getComicsUrls());
                updateBuilder.updateColumnValue("picQuality", cataLog.getPicQuality());
                num = updateBuilder.update();
            } catch (SQLException e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
        return num;
    }

    /**
     * Batch form of the comic URL update. Each entry gets its own UPDATE statement inside the
     * transaction callable. The table comes from the userId and bookId arguments, but each
     * statement filters on the entry's own book and user ids. Returns 0 for a missing DAO, a null
     * or empty list, or a failure.
     */
    public int updateCatalogComicsUrls(String bookId, final String sourceId, String userId, final List<BookCataLog> catalogList) {
        int num = 0;
        final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(userId, bookId);
        if (mDao == null || catalogList == null || catalogList.isEmpty()) {
            return num;
        }
        try {
            openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    try {
                        for (BookCataLog cataLog : catalogList) {
                            UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
                            Where<BookCataLog, Integer> where = updateBuilder.where();
                            where.eq("book_id", cataLog.getBookId());
                            // The sourceId argument decides normalization. When it is empty, every
                            // entry's source is forced to the empty string; otherwise each entry's
                            // own source id is used unchanged.
                            if (TextUtils.isEmpty(sourceId)) {
                                cataLog.setSourceId("");
                            }
                            where.and().eq("source_id", cataLog.getSourceId());
                            where.and().eq("user_id", cataLog.getUserId());
                            where.and().eq("chapter_id", cataLog.getChapterId());

                            updateBuilder.updateColumnValue("comicsUrls", cataLog.getComicsUrls());
                            updateBuilder.updateColumnValue("picQuality", cataLog.getPicQuality());
                            updateBuilder.update();
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        // Rethrowing lets the outer catch log the failure and return 0 instead of
                        // the list size.
                        throw e1;
                    }
                    return null;
                }
            });
            // The result is the number of entries processed, not the number of rows matched; an
            // entry whose chapter is not in the table still counts.
            num = catalogList.size();
        } catch (SQLException e2) {
            LogUtils.d(TAG, e2.getMessage());
        }
        return num;
    }

    @Override
    public int updateCatalogAllToPaid(String userId, String bookId, String sourceId) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp != null) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
            Where<BookCataLog, Integer> where;
            try {
                where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                where.and().eq("source_id", "");
                updateBuilder.updateColumnValue("pay_state", 1);
                num = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    @Override
    public int updateCatalogPayModeAndUrl(String bookId, String sourceId, String userId, String chapterId, int payMode, String downloadUrl) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp != null) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
            Where<BookCataLog, Integer> where;
            try {
                where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                // Only null is converted; an empty string already equals the stored empty source,
                // and any other value is matched as given.
                if (sourceId == null) sourceId = "";
                where.and().eq("source_id", sourceId);
                where.and().eq("chapter_id", chapterId);
                updateBuilder.updateColumnValue("pay_mode", payMode);
                updateBuilder.updateColumnValue("chapter_content_url", downloadUrl);
                num = updateBuilder.update();
                Log.d("BookCatalogDao", "update count is:" + num + " and pay mode is :" + payMode + " and cid is:" + chapterId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    @Override
    public int updateCatalogToPaid(String bookId, String sourceId, String userId, String chapterId) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp == null) {
            return num;
        }
        UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
        Where<BookCataLog, Integer> where;
        try {
            where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().eq("chapter_id", chapterId);

            updateBuilder.updateColumnValue("pay_state", 1);
            num = updateBuilder.update();
        } catch (SQLException | net.sqlcipher.SQLException e) {
            LogUtils.e(TAG, e);
        }
        return num;
    }

    @Override
    public int updateCatalogListToPaid(String bookId, String sourceId, String userId, List<String> chapterIdList) {
        int num = 0;
        if (chapterIdList == null || chapterIdList.isEmpty()) {
            // An empty id list returns before any DAO lookup, so no statement with an empty IN
            // list is built.
            return num;
        }
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp == null) {
            return num;
        }
        UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
        Where<BookCataLog, Integer> where;
        try {
            where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().in("chapter_id", chapterIdList);
            updateBuilder.updateColumnValue("pay_state", 1);
            num = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }

    //音频书籍，更新章节链接，大小和时长
    public boolean updateCatalogAudioInfo(final String bookId, final String sourceId, final String userId, final List<AudioBagInfo> bagList) {
        if (bagList == null || bagList.isEmpty()) {
            return false;
        }
        boolean isSuc = false;
        final RuntimeExceptionDao<BookCataLog, Integer> mDao = BookCatalogTableManager.getDao(userId, bookId);
        if (mDao == null) {
            return false;
        }

        try {
            openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    try {
                        for (AudioBagInfo bagInfo : bagList) {
                            UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
                            Where<BookCataLog, Integer> where = updateBuilder.where();
                            where.eq("book_id", bookId);
                            where.and().eq("user_id", userId);
                            where.and().eq("source_id", sourceId == null ? "" : sourceId);
                            where.and().eq("chapter_id", bagInfo.getChapterId());

                            updateBuilder.updateColumnValue("chapter_content_url", bagInfo.getBagUrl());
                            updateBuilder.updateColumnValue("chapter_word_count", bagInfo.getBagSize());
                            updateBuilder.updateColumnValue("picCount", bagInfo.getDuration());
                            updateBuilder.update();
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        throw e1;
                    }
                    return null;
                }
            });
            isSuc = true;
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        return isSuc;
    }

    @Override
    public boolean attachUpdateCatalogToPaid(String bookId, String userId, String[] cid) {
        if (cid != null && cid.length > 0) {
            return attachUpdateCatalogToPaidOnBookCover(bookId, userId, Arrays.asList(cid));
        }
        return false;
    }

    @Override
    public boolean attachUpdateCatalogToPaidOnBookCover(String bookId, String userId, List<String> idList) {
        boolean state = false;
        if (idList != null && !idList.isEmpty()) {
            RuntimeExceptionDao<BookCataLog, Integer> dao = BookCatalogTableManager.getDao(userId, bookId);
            if (dao != null) {
                UpdateBuilder<BookCataLog, Integer> builder = dao.updateBuilder();
                try {
                    Where<BookCataLog, Integer> where = builder.where();
                    where.eq("book_id", bookId);
                    where.and().eq("user_id", userId);
                    where.and().eq("source_id", "");
                    where.and().in("chapter_id", idList);
                    builder.updateColumnValue("pay_state", 1);
                    builder.update();
                    // state is set from the absence of an exception, not from the row count
                    // returned by update, which is discarded.
                    state = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (net.sqlcipher.SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    @Override
    public int updateCatalogToDown(String bookId, String sourceId, String userId, String chapterId) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        UpdateBuilder<BookCataLog, Integer> updateBuilder;
        Where<BookCataLog, Integer> where;
        if (daoTmp != null) {
            updateBuilder = daoTmp.updateBuilder();
            try {
                where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                if (sourceId == null) sourceId = "";
                where.and().eq("source_id", sourceId);
                where.and().eq("chapter_id", chapterId);
                updateBuilder.updateColumnValue("download_state", 1);
                num = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    @Override
    public int updateCatalogReadHeadToDown(String bookId, String sourceId, String userId, String chapterId) {
        int num = 0;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        UpdateBuilder<BookCataLog, Integer> updateBuilder;
        Where<BookCataLog, Integer> where;
        if (daoTmp != null) {
            updateBuilder = daoTmp.updateBuilder();
            try {
                where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                if (sourceId == null) sourceId = "";
                where.and().eq("source_id", sourceId);
                where.and().eq("chapter_id", chapterId);
                updateBuilder.updateColumnValue("N_READ_HEAD_DOWNLOAD", 1);
                num = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    @Override
    public int attachUpdateCatalogToDown(String bookId, String userId, List<String> idList) {
        int num = 0;
        if (idList != null && !idList.isEmpty()) {
            RuntimeExceptionDao<BookCataLog, Integer> dao = BookCatalogTableManager.getDao(userId, bookId);
            if (dao != null) {
                UpdateBuilder<BookCataLog, Integer> builder = dao.updateBuilder();
                try {
                    Where<BookCataLog, Integer> where = builder.where();
                    where.eq("book_id", bookId);
                    where.and().eq("user_id", userId);
                    where.and().eq("source_id", "");
                    where.and().in("chapter_id", idList);
                    builder.updateColumnValue("download_state", 1);
                    num = builder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return num;
    }

    /**
     * Reverse of attachUpdateCatalogToDown for a given source: sets download_state to 0 for the
     * listed chapters, with a null source treated as the empty string. Returns rows changed, or 0.
     */
    public int batchUpdateCatalogToUnDown(String userId, String bookId, String sourceId, List<String> idList) {
        int num = 0;
        if (idList != null && !idList.isEmpty()) {
            RuntimeExceptionDao<BookCataLog, Integer> dao = BookCatalogTableManager.getDao(userId, bookId);
            if (dao != null) {
                UpdateBuilder<BookCataLog, Integer> builder = dao.updateBuilder();
                try {
                    Where<BookCataLog, Integer> where = builder.where();
                    where.eq("book_id", bookId);
                    where.and().eq("user_id", userId);
                    if (sourceId == null) sourceId = "";
                    where.and().eq("source_id", sourceId);
                    where.and().in("chapter_id", idList);
                    builder.updateColumnValue("download_state", 0);
                    num = builder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return num;
    }

    @Override
    public BookCatalogBean getBookCatalogByCid(String userId, String bookId, String inBookId, String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }
        BookCatalogBean catalogBean = null;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(inBookId)) {
                    inBookId = "";
                }
                where.and().eq("source_id", inBookId);
                where.and().eq("user_id", userId);
                where.and().eq("chapter_id", chapterId);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // No ORDER BY is set, so if several rows share the chapter id, the first one the
            // database returns is the one converted.
            if (chapterList != null && chapterList.size() > 0) {
                catalogBean = new BookCatalogBean();
                catalogBean = dealBookCataLogTransformBookCataLogBean(chapterList.get(0), catalogBean);
            }
            return catalogBean;
        }
        return catalogBean;
    }

    /**
     * Copies every stored field of the entity into the given bean and returns that same bean;
     * returns null if either argument is null. Vol order, the new flag and the update time are
     * copied here, but the reverse mapper below does not write them back.
     */
    private BookCatalogBean dealBookCataLogTransformBookCataLogBean(
            BookCataLog bookCataLog, BookCatalogBean bookCatalogBean) {
        if (bookCataLog == null || bookCatalogBean == null) {
            return null;
        }
        bookCatalogBean.setUserId(bookCataLog.getUserId());
        bookCatalogBean.setBookId(bookCataLog.getBookId());
        bookCatalogBean.setChapterId(bookCataLog.getChapterId());
        bookCatalogBean.setChapterName(bookCataLog.getChapterName());
        bookCatalogBean.setOId(bookCataLog.getOId());
        bookCatalogBean.setChapterPrice(bookCataLog.getChapterPrice());
        bookCatalogBean.setChapterContentUrl(bookCataLog.getChapterContentUrl());
        bookCatalogBean.setChapterSourceUrl(bookCataLog.getChapterSourceUrl());
        bookCatalogBean.setChapterState(bookCataLog.getChapterState());
        bookCatalogBean.setChapterWordCount(bookCataLog.getChapterWordCount());
        bookCatalogBean.setDeleteFlag(bookCataLog.getDeleteFlag());
        bookCatalogBean.setDownloadState(bookCataLog.getDownloadState());
        bookCatalogBean.setPayMode(bookCataLog.getPayMode());
        bookCatalogBean.setPayState(bookCataLog.getPayState());
        bookCatalogBean.setSourceId(bookCataLog.getSourceId());
        bookCatalogBean.setVolumeId(bookCataLog.getVolumeId());
        bookCatalogBean.setReadHeadDownload(bookCataLog.getReadHeadDownload());
        bookCatalogBean.setReadHeadUrl(bookCataLog.getReadHeadUrl());
        bookCatalogBean.setAuthorWordsUrl(bookCataLog.getAuthorWordsUrl());
        bookCatalogBean.setVolOrder(bookCataLog.getVolOrder());
        bookCatalogBean.setPicCount(bookCataLog.getPicCount());
        bookCatalogBean.setNew(bookCataLog.isNew());
        bookCatalogBean.setUpTime(bookCataLog.getUpTime());
        bookCatalogBean.setmKey(bookCataLog.getmKey());
        bookCatalogBean.setComicsUrls(bookCataLog.getComicsUrls());
        bookCatalogBean.setPicQuality(bookCataLog.getPicQuality());
        bookCatalogBean.setOriginalPrice(bookCataLog.getOriginalPrice());
        return bookCatalogBean;
    }

    /**
     * Copies the bean into the given entity and returns it, or null if either argument is null.
     * The entity's _id is not set here, and vol order, the new flag and the update time are not
     * transferred, so rows inserted through this mapper carry their default values for those
     * fields.
     */
    private BookCataLog dealBookCataLogBeanTransformBookCataLog(
            BookCatalogBean bookCatalogBean, BookCataLog bookCataLog) {
        if (bookCataLog == null || bookCatalogBean == null) {
            return null;
        }
        bookCataLog.setUserId(bookCatalogBean.getUserId());
        bookCataLog.setBookId(bookCatalogBean.getBookId());
        bookCataLog.setChapterId(bookCatalogBean.getChapterId());
        bookCataLog.setChapterName(bookCatalogBean.getChapterName());
        bookCataLog.setOId(bookCatalogBean.getOId());
        bookCataLog.setChapterPrice(bookCatalogBean.getChapterPrice());
        bookCataLog.setChapterContentUrl(bookCatalogBean.getChapterContentUrl());
        bookCataLog.setChapterSourceUrl(bookCatalogBean.getChapterSourceUrl());
        bookCataLog.setChapterState(bookCatalogBean.getChapterState());
        bookCataLog.setChapterWordCount(bookCatalogBean.getChapterWordCount());
        bookCataLog.setDeleteFlag(bookCatalogBean.getDeleteFlag());
        bookCataLog.setDownloadState(bookCatalogBean.getDownloadState());
        bookCataLog.setPayMode(bookCatalogBean.getPayMode());
        bookCataLog.setPayState(bookCatalogBean.getPayState());
        bookCataLog.setSourceId(bookCatalogBean.getSourceId());
        bookCataLog.setVolumeId(bookCatalogBean.getVolumeId());
        bookCataLog.setReadHeadUrl(bookCatalogBean.getReadHeadUrl());
        bookCataLog.setAuthorWordsUrl(bookCatalogBean.getAuthorWordsUrl());
        bookCataLog.setReadHeadDownload(bookCatalogBean.getReadHeadDownload());
        bookCataLog.setmKey(bookCatalogBean.getmKey());
        bookCataLog.setComicsUrls(bookCatalogBean.getComicsUrls());
        bookCataLog.setPicQuality(bookCatalogBean.getPicQuality());
        bookCataLog.setOriginalPrice(bookCatalogBean.getOriginalPrice());
        bookCataLog.setPicCount(bookCatalogBean.getPicCount());
        return bookCataLog;
    }

    /**
     * Runs the same query and mapping as getBookCatalogByCid: one chapter by id for the given
     * source, or null when there is no chapter id, no DAO, no match or an error.
     */
    @Override
    public BookCatalogBean getBookCatalogBeanByCid(String userId, String bookId, String sourceId, String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }
        BookCatalogBean catalogBean = null;
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                where.and().eq("chapter_id", chapterId);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                catalogBean = new BookCatalogBean();
                catalogBean = dealBookCataLogTransformBookCataLogBean(chapterList.get(0), catalogBean);
            }
        }
        return catalogBean;
    }

    @Override
    public BookCatalogBean getBookCatalogByChapterIndex(
            String userId, String bookId, String sourceId, int chapterOId) {
        BookCatalogBean catalogBean = null;
        if (chapterOId == 0) {
            chapterOId = 1;
        }
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                where.and().eq("chapter_state", 1);
                queryBuilder.orderBy("_id", true);
                queryBuilder.limit(1L);
                // The offset is the position minus one because the database offset is 0-based;
                // position 1 is offset 0.
                queryBuilder.offset((long) (chapterOId - 1));
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                catalogBean = new BookCatalogBean();
                catalogBean = dealBookCataLogTransformBookCataLogBean(chapterList.get(0), catalogBean);
            }
        }
        return catalogBean;
    }

    @Override
    public List<BookCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId,
                                                                    String sourceId, int beginChapterOId, int count) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> catalogBeanList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                where.and().ge(COLUMN_NAME_OID, beginChapterOId);
                queryBuilder.orderBy("_id", true);
                queryBuilder.limit((long) count);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                catalogBeanList = new ArrayList<BookCatalogBean>();
                for (BookCataLog bookCataLog : chapterList) {
                    BookCatalogBean catalogBean = new BookCatalogBean();
                    catalogBean = dealBookCataLogTransformBookCataLogBean(bookCataLog, catalogBean);
                    catalogBeanList.add(catalogBean);
                }
            }
        }
        return catalogBeanList;
    }

    @Override
    public List<BookCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId, String bookId,
                                                                        String sourceId, int beginChapterOId, int count) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> catalogBeanList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                where.and().ge(COLUMN_NAME_OID, beginChapterOId);
                queryBuilder.orderBy("_id", true);
                queryBuilder.limit((long) count);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                catalogBeanList = new ArrayList<BookCatalogBean>();
                for (BookCataLog bookCataLog : chapterList) {
                    BookCatalogBean catalogBean = new BookCatalogBean();
                    catalogBean = dealBookCataLogTransformBookCataLogBean(bookCataLog, catalogBean);
                    catalogBeanList.add(catalogBean);
                }
            }
        }
        return catalogBeanList;
    }

    @Override
    public List<BookCatalogBean> getAllCatalog(String userId, String bookId, String inBookId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp == null) {
            return null;
        }
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> beanList = null;
        try {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            Where<BookCataLog, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId);
            if (TextUtils.isEmpty(inBookId)) {
                inBookId = "";
            }
            where.and().eq("source_id", inBookId);
            where.and().eq("user_id", userId);
            queryBuilder.orderBy("_id", true);
            // The row count decides how many pages are requested.
            long count = queryBuilder.countOf();
            // 分页读取，每页 1000 条
            long limit = 1000L;
            // One extra page is always requested. For example, 2500 rows give 3 pages at offsets
            // 0, 1000 and 2000, while exactly 2000 rows also give 3 pages, the last of which is
            // empty.
            long loopSize = (count / limit) + 1;
            beanList = new CopyOnWriteArrayList<BookCatalogBean>();
            int i = 0;
            while (i < loopSize) {
                try {
                    // Each page builds a fresh query with the same filter and order, then applies
                    // its own offset and limit.
                    queryBuilder = daoTmp.queryBuilder();
                    where = queryBuilder.where();
                    where.eq("book_id", bookId);
                    if (TextUtils.isEmpty(inBookId)) {
                        inBookId = "";
                    }
                    where.and().eq("source_id", inBookId);
                    where.and().eq("user_id", userId);
                    queryBuilder.orderBy("_id", true);
                    // i times limit is computed in long arithmetic because limit is a long, so the
                    // offset cannot overflow int.
                    queryBuilder.offset(Long.valueOf(i * limit));
                    queryBuilder.limit(Long.valueOf(limit));
                    chapterList = queryBuilder.query();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (BookCataLog bookCataLog : chapterList) {
                            BookCatalogBean catalogBean = new BookCatalogBean();
                            catalogBean = dealBookCataLogTransformBookCataLogBean(bookCataLog, catalogBean);
                            beanList.add(catalogBean);
                        }
                    }
                    i++;
                } catch (SQLException e) {
                    e.printStackTrace();
                    // On a failed page the loop stops and the pages already collected are
                    // returned, so callers cannot tell a partial catalog from a complete one.
                    return beanList;
                } catch (Throwable t) {
                    LogUtils.e(TAG, t);
                    return beanList;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return beanList;
        } catch (Throwable t) {
            LogUtils.e(TAG, t);
            return beanList;
        }
        return beanList;
    }

    @Override
    public List<BookCatalogBean> getAllChapterCatalog(String userId,
                                                      String bookId, String inBookId) {

        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> beanList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                beanList = new ArrayList<BookCatalogBean>();
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(inBookId)) {
                    inBookId = "";
                }
                where.and().eq("source_id", inBookId);
                where.and().eq("chapter_state", 1);
                where.and().eq("user_id", userId);
                queryBuilder.orderBy("_id", true);

                chapterList = queryBuilder.query();
                if (chapterList != null && chapterList.size() > 0) {
                    for (BookCataLog bookCataLog : chapterList) {
                        BookCatalogBean catalogBean = new BookCatalogBean();
                        catalogBean = dealBookCataLogTransformBookCataLogBean(
                                bookCataLog, catalogBean);
                        beanList.add(catalogBean);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return beanList;
    }

    @Override
    public long getChapterCount(String userId, String bookId, String inBookId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        long count = 0;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(inBookId)) {
                    inBookId = "";
                }
                where.and().eq("source_id", inBookId);
                where.and().eq("user_id", userId);
                where.and().eq("chapter_state", 1);
                count = queryBuilder.countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public long isDownLoadNorvezaBookCatalog(String userId, String bookId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        long count = 0;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("source_id", "");
                where.and().eq("user_id", userId);
                where.and().eq("chapter_state", 1);
                count = queryBuilder.countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public int updateAllCatalogToDown(String bookId, String userId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        // num stays -1 only if the update fails, which keeps a database error distinct from a
        // missing table that returns 0.
        int num = -1; //数据库错误返回-1
        if (daoTmp == null) {
            return 0;
        }
        UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            where.and().eq("source_id", "");
            where.and().eq("chapter_state", 1);
            updateBuilder.updateColumnValue("download_state", 1);
            num = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.i("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid=" + userId + " num = " + num);
        return num;
    }

    /**
     * 全部设置为非下载状态
     */
    @Override
    public int updateAllCatalogToUnDown(String bookId, String userId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        // The same -1 convention as updateAllCatalogToDown: -1 for a SQL error, 0 for a missing
        // DAO, otherwise the number of rows reset to download_state 0.
        int num = -1; //数据库错误返回-1
        if (daoTmp == null) {
            return 0;
        }
        UpdateBuilder<BookCataLog, Integer> updateBuilder = daoTmp.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            where.and().eq("source_id", "");
            where.and().eq("chapter_state", 1);
            updateBuilder.updateColumnValue("download_state", 0);
            num = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.i("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid=" + userId + " num = " + num);

        return num;
    }

    @Override
    public long getChapterDownLoadCount(String userId, String bookId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        long count = 0;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("source_id", "");
                where.and().eq("user_id", userId);
                where.and().eq("download_state", 1);
                count = queryBuilder.countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public List<String> getNeedDownLoadCidList(String userId, String sourceId, String bookId, List<String> cList) {
        if (cList == null || cList.isEmpty()) {
            return null;
        }
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp == null) {
            return null;
        }
        QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
        List<String> list = null;
        List<BookCataLog> chapterList = null;
        try {
            Where<BookCataLog, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().eq("download_state", 0);
            where.and().in("chapter_id", cList);
            chapterList = queryBuilder.query();
            if (chapterList != null && !chapterList.isEmpty()) {
                list = new ArrayList<String>();
                for (BookCataLog bookCataLog : chapterList) {
                    list.add(bookCataLog.getChapterId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int deleteBookCatalogByBookId(String bookId, String sourceId, String userId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        int delCount = -1;
        if (daoTmp != null) {
            DeleteBuilder<BookCataLog, Integer> deleteBuilder = daoTmp.deleteBuilder();
            Where<BookCataLog, Integer> where = deleteBuilder.where();
            try {
                where.eq("book_id", bookId);
                if (sourceId == null) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                delCount = deleteBuilder.delete();
            } catch (Exception e) {
            }
        }
        return delCount;
    }

    @Override
    public int deleteBookCatalogByList(List<BookMarkInfo> bookMarks) {
        int state = -1;
        if (bookMarks.isEmpty()) {
            return state;
        }
        state = BookCatalogTableManager.dropCatalogs(bookMarks);
        return state;
    }

    /**
     * Returns the chapters whose ids are in cidList, in no set order. Returns null for an empty
     * list, a missing DAO, no matches or an error. An IllegalStateException from the query is also
     * logged rather than passed on.
     */
    public List<BookCatalogBean> getCatalogsByCids(String userId, String bookId,
                                                   String sourceId, List<String> cidList) {
        if (cidList == null || cidList.isEmpty()) {
            return null;
        }
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        if (daoTmp == null) {
            return null;
        }
        QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> beanList = null;
        try {
            Where<BookCataLog, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().eq("user_id", userId);
            where.and().in("chapter_id", cidList);
            chapterList = queryBuilder.query();
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e);
        }
        if (chapterList != null && chapterList.size() > 0) {
            beanList = new ArrayList<BookCatalogBean>();
            for (BookCataLog bookCataLog : chapterList) {
                BookCatalogBean catalogBean = new BookCatalogBean();
                catalogBean = dealBookCataLogTransformBookCataLogBean(bookCataLog, catalogBean);
                beanList.add(catalogBean);
            }
        }
        return beanList;
    }

    /**
     * 根据开始章节和结束章节获取书籍目录的Bean列表
     */
    public List<BookCatalogBean> getBookCatalogListFromChapterId(String userId, String bookId,
                                                                 String sourceId, String beginChapterId, String endChapterId) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> catalogBeanList = null;
        if (daoTmp != null) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                BookCatalogBean beginBean = getBookCatalogByCid(userId, bookId, sourceId, beginChapterId);
                BookCatalogBean endBean = getBookCatalogByCid(userId, bookId, sourceId, endChapterId);
                int beginOid = -1;
                int endOid = -1;
                if (beginBean != null) {
                    beginOid = beginBean.getOId();
                }

                if (endBean != null) {
                    endOid = endBean.getOId();
                }

                // -1 marks an unresolved chapter. If either end is unknown, no query runs and the
                // method returns null; the same happens when the begin oid is larger than the end
                // oid, since that range matches nothing.
                if (beginOid != -1 && endOid != -1) {
                    Where<BookCataLog, Integer> where = queryBuilder.where();
                    where.eq("book_id", bookId);
                    if (TextUtils.isEmpty(sourceId)) {
                        sourceId = "";
                    }
                    where.and().eq("source_id", sourceId);
                    where.and().eq("user_id", userId);
                    where.and().ge(COLUMN_NAME_OID, beginOid);
                    where.and().le(COLUMN_NAME_OID, endOid);
                    queryBuilder.orderBy(COLUMN_NAME_OID, true);
                    chapterList = queryBuilder.query();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                catalogBeanList = new ArrayList<BookCatalogBean>();
                for (BookCataLog bookCataLog : chapterList) {
                    BookCatalogBean catalogBean = new BookCatalogBean();
                    catalogBean = dealBookCataLogTransformBookCataLogBean(bookCataLog, catalogBean);
                    catalogBeanList.add(catalogBean);
                }
            }
        }
        return catalogBeanList;
    }

    /**
     * Like getCatalogsByCids, but the result is ordered by _id and only SQLException is caught.
     * Returns null when the DAO is missing, the id list is null or empty, or no rows match.
     */
    public List<BookCatalogBean> getCatalogListByIdList(String userId, String bookId,
                                                        String sourceId, List<String> idList) {
        RuntimeExceptionDao<BookCataLog, Integer> daoTmp = BookCatalogTableManager.getDao(userId, bookId);
        List<BookCataLog> chapterList = null;
        List<BookCatalogBean> beanList = null;
        if (daoTmp != null && idList != null && !idList.isEmpty()) {
            QueryBuilder<BookCataLog, Integer> queryBuilder = daoTmp.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder.where();
                where.eq("book_id", bookId);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().eq("user_id", userId);
                where.and().in("chapter_id", idList);
                queryBuilder.orderBy("_id", true);
                chapterList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chapterList != null && chapterList.size() > 0) {
                beanList = new ArrayList<BookCatalogBean>();
                for (BookCataLog bookCataLog : chapterList) {
                    BookCatalogBean catalogBean = new BookCatalogBean();
                    catalogBean = dealBookCataLogTransformBookCataLogBean(
                            bookCataLog, catalogBean);
                    beanList.add(catalogBean);
                }
            }
        }
        return beanList;
    }
}
