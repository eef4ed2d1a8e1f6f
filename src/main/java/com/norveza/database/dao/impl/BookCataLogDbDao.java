/*
 * Reads and writes BookCataLog chapter rows through an ORMLite RuntimeExceptionDao taken from
 * NorvezaDatabaseHelper, and converts between those rows and the BookCatalogBean objects that
 * callers use. Most statements scope rows by book_id, user_id and source_id, and a missing source
 * id is stored and matched as the empty string, though each method normalises that argument a
 * little differently. Two bulk writers run their work as a Callable passed to
 * openTransactionManager. saveOrUpdateCatalog replaces a book's whole catalog while carrying over
 * download state, and updateCatalogList merges a partial list, numbering new open chapters after
 * the highest oid that getLastOid reports. The other methods are single UPDATE, DELETE, COUNT or
 * SELECT statements that catch their exceptions and fall back to a default such as 0, -1, false,
 * null or an empty list.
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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IBookCatalogDao. Each instance obtains its own DAO handle in the constructor, and no
 * method reads or writes any instance state besides mDao, so the methods can be called in any
 * order once the object exists.
 */
public class BookCataLogDbDao extends BaseDao implements IBookCatalogDao {

    private static final String TAG = CommonUtils.buildTag("BookCataLogDbDao");
    private static BookCataLogDbDao mInstance = null;
    /**
     * Column that holds a chapter's ordering number. getLastOid sorts on it in descending order,
     * and the two ChapterIndex list queries filter on it with >=.
     */
    private final String COLUMN_NAME_OID = "oid";
    /**
     * The RuntimeExceptionDao wraps create() and update() so they throw unchecked exceptions. The
     * query, update and delete builders it hands out still declare SQLException, which is why
     * every builder call sits in a try block.
     */
    private RuntimeExceptionDao<BookCataLog, Integer> mDao;

    /**
     * Gets the helper for the application context and asks it for the BookCataLog DAO, so
     * constructing this class needs NorvezaApplication's context to be available.
     */
    public BookCataLogDbDao() {
        mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
                .getRuntimeExceptionDao(BookCataLog.class);
    }

    /**
     * 由删除态转出正常态〈目录〉
     *
     * @param bookid
     * @param userId
     * @return
     */
    @Override
    public int updateNorvezaDelCatalog(String bookid, String userId) {
        // Restores the user's chapters of this book that have delete_flag 1, across every source
        // id, by setting both delete_flag and download_state back to 0. Rows whose delete_flag is
        // already 0 are left alone. Returns the number of rows changed, or 0 if the UPDATE threw.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookid);
            where.and()
                    .eq("user_id", userId);
            where.and().eq("delete_flag", 1);
            // Both columns go into the same UPDATE statement, so a restored chapter always comes
            // back as not downloaded, never as downloaded.
            updateBuilder.updateColumnValue(
                    "download_state", 0);
            updateBuilder.updateColumnValue(
                    "delete_flag", 0);
            updateNum = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    /**
     * 保存or更新目录
     *
     * @param domainName（userId）
     * @param bookId
     * @param listCatalog
     * @return
     */
    @Override
    public boolean saveOrUpdateCatalog(final String domainName,
                                       final String bookId,
                                       final String sourceId,
                                       final List<BookCatalogBean> listCatalog) {
        // Returns true once the callable finishes and false if openTransactionManager surfaces a
        // SQLException. The callable reads the old download states, deletes the user's catalog for
        // this book and source, and then inserts every bean of listCatalog. The read must come
        // before the delete, or the old states would be gone before they could be carried over.
        boolean result;
        try {
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()),
                    new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            PerformanceTimer timer = new PerformanceTimer();
                            timer.start();
                            // The book-level delete flag decides, further down, whether a
                            // downloaded chapter whose content URL changed is saved as deleted. A
                            // null book info counts as not deleted.
                            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getNorvezaBookInfo(bookId, domainName);
                            boolean isDeleted = bookInfoBean != null && bookInfoBean.getDeleteFlag() == 1;
                            //从本地查询数据为目录列表项赋予下载状态
                            List<BookCataLog> queryDownInfoList = null;
                            QueryBuilder<BookCataLog, Integer> queryBuilderdownInfo
                                    = mDao.queryBuilder();
                            try {
                                Where<BookCataLog, Integer> whereDownInfo = queryBuilderdownInfo
                                        .where();
                                whereDownInfo
                                        .eq("book_id", bookId);
                                // Both an empty sourceId and the literal string "null" are matched
                                // as "". The delete below maps them the same way.
                                whereDownInfo.and().eq(
                                        "source_id",
                                        (!TextUtils.isEmpty(sourceId) && !"null"
                                                .equals(sourceId) ? sourceId : ""));
                                whereDownInfo
                                        .and()
                                        .eq("user_id",
                                                domainName);
                                // Only these three columns are selected, so the BookCataLog
                                // objects in this list carry just chapter id, download state and
                                // content URL. They are used only for matching and comparison and
                                // are never written back.
                                queryBuilderdownInfo.selectColumns(
                                        "chapter_id",
                                        "download_state",
                                        "chapter_content_url"
                                );
                                queryDownInfoList = queryBuilderdownInfo
                                        .query();
                            } catch (SQLException e) {
                                // A failed lookup is only printed. Processing continues with no
                                // old states: the delete still runs, and every chapter is inserted
                                // with only the download state its incoming bean carries.
                                e.printStackTrace();
                            }
                            timer.record("查询旧数据" + (null == queryDownInfoList ? "null" : queryDownInfoList.size()));
                            Map<String, BookCataLog> downInfoMaps = null;
                            // Keyed by chapter id. If two old rows share a chapter id, the one
                            // that comes later in the query result overwrites the earlier one.
                            if (queryDownInfoList != null
                                    && queryDownInfoList.size() > 0) {
                                downInfoMaps = new HashMap<>();
                                // 由一个列表组装为一个map
                                for (BookCataLog catalog : queryDownInfoList) {
                                    downInfoMaps.put(catalog.getChapterId(),
                                            catalog);
                                }
                            }
                            // Only the list is emptied. The map keeps its own references to the
                            // row objects, so the lookups below still work.
                            if (queryDownInfoList != null) {
                                queryDownInfoList.clear();
                            }

                            timer.record("组装旧数据");

                            //添加目录前，先删除数据库中之前存储的目录列表
                            DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao
                                    .deleteBuilder();
                            // Every row in this scope is removed, including chapters that do not
                            // appear in listCatalog, so such chapters do not survive this call.
                            Where<BookCataLog, Integer> where = deleteBuilder
                                    .where();
                            where.eq("book_id", bookId);
                            if (TextUtils.isEmpty(sourceId) || "null".equals(sourceId)) {
                                where.and().eq("source_id", "");
                            } else {
                                where.and().eq("source_id", sourceId);
                            }
                            where.and().eq("user_id", domainName);
                            deleteBuilder.delete();
                            // has is true only when at least one old row was read. When it is
                            // false, the loop skips all matching and inserts each bean as given,
                            // apart from the source id fix.
                            boolean has = downInfoMaps != null && downInfoMaps.size() > 0;
                            timer.record("删除旧数据" + has);

                            // totalNum sums the create() results, so it counts inserted rows.
                            // hasDownNum and needDelNum only feed the log line at the end.
                            int totalNum = 0;
                            BookCatalogBean bookCatalogBean;
                            BookCataLog bookCatalog;
                            //章节下载状态为已下载，但是章节更新状态为已删除的章节数量
                            int needDelNum = 0;
                            //服务器返回的章节总数中下载了的章节数量
                            int hasDownNum = 0;
                            //将现有的目录转存到数据库
                            for (int i = 0; i < listCatalog.size(); i++) {
                                bookCatalogBean = listCatalog.get(i);
                                BookCataLog existBean = null;
                                // This writes into the caller's own bean. After the call, every
                                // bean in listCatalog that had a null or empty source id holds the
                                // empty string.
                                if (bookCatalogBean != null && TextUtils.isEmpty(bookCatalogBean.getSourceId())) {
                                    //1如果是未开放章节bookCatalogBean中对应的sourceId可能为空，需要防止数据库异常
                                    bookCatalogBean.setSourceId("");
                                }
                                //如果已经下载过，做数据库重新修改。之前下载如果是已下载删除标志要作下判断
                                if (has) {
                                    if (bookCatalogBean != null && !TextUtils.isEmpty(bookCatalogBean.getChapterId())) {
                                        if (downInfoMaps != null && downInfoMaps.containsKey(bookCatalogBean.getChapterId())) {
                                            existBean = downInfoMaps.get(bookCatalogBean
                                                    .getChapterId());
                                            // Only an old state of 1 is carried over; any other
                                            // old state leaves the bean's own downloadState in
                                            // place. Example: old rows c1=1 and c2=0, new list c1,
                                            // c2, c3. c1 is saved with state 1 and counted in
                                            // hasDownNum, while c2 and c3 keep whatever their
                                            // beans hold.
                                            Integer state = existBean
                                                    .getDownloadState();
                                            //有下载记录,赋下载状态给目录，避免后面变成未下载状态
                                            if (state != null && 1 == state) {
                                                bookCatalogBean.setDownloadState(1);
                                                hasDownNum++;
                                                Log.e(
                                                        "BookCataLogDao",
                                                        "save has download cid = " + bookCatalogBean
                                                                .getChapterId());
                                                //如果书籍整本是删除状态,章节下载地址发生了变化，需要将章节状态赋值给章节更新状态
                                                if (isDeleted && bookCatalogBean.getChapterContentUrl() != null && !bookCatalogBean.getChapterContentUrl().equals(existBean.getChapterContentUrl())) {
                                                    //该章节为下载状态下的已删除的
                                                    bookCatalogBean.setDeleteFlag(1);
                                                    // Reached only when the whole book is flagged
                                                    // deleted and a downloaded chapter's new content URL
                                                    // is non-null and differs from the stored one. A
                                                    // stored null URL next to a non-null new one counts
                                                    // as changed, and the chapter is saved with
                                                    // deleteFlag 1.
                                                    ++needDelNum;
                                                    Log.e(
                                                            "BookCataLogDao",
                                                            "save need del cid = " + bookCatalogBean
                                                                    .getChapterId());
                                                }
                                            }
                                        }
                                    }

                                }
                                // A fresh entity is built for each bean, so each create() inserts
                                // a new row instead of reusing an earlier object.
                                bookCatalog = new BookCataLog();
                                BookCataLog barCatalogLog = dealBookCataLogBeanTransformBookCataLog(
                                        bookCatalogBean, bookCatalog);
                                // create() returns the number of rows it inserted, so a successful
                                // insert adds 1 to totalNum.
                                totalNum += mDao.create(barCatalogLog);

                            }
                            timer.record("插入新数据" + totalNum);
                            timer.stop();
                            Log.i("BookCataLogDao",
                                    "saveOrUpdateCatalog() totalNum = "
                                            + totalNum + " ,hasDownNum=" + hasDownNum + ",needDelNum=" + needDelNum);
                            return null;
                        }
                    });
            // Set only when openTransactionManager returns without throwing SQLException.
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 批量更新或新增目录(增量更新)
     *
     * @param domainName（userId）
     * @param bookId
     * @param listCatalog
     * @return
     */
    @Override
    public boolean updateCatalogList(final String domainName,
                                     final String bookId,
                                     final String sourceId,
                                     final List<BookCatalogBean> listCatalog) {
        LogUtils.error("devuser", "增量更新:");
        // Merges listCatalog into the stored catalog. Chapters already stored for this user, book
        // and source are updated in place, and the rest are inserted; unlike saveOrUpdateCatalog,
        // nothing is deleted. Returns true after the callable completes and false when a
        // SQLException reaches the catch below.
        boolean result = false;
        try {
            openTransactionManager(
                    NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()),
                    new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            LogUtils.error("devuser", "需要更新的目录总条数：" + listCatalog.size());
                            // Collects every incoming chapter id, null ones included, for the IN
                            // clause, so that a single query fetches all incoming chapters that
                            // already exist.
                            List<String> chapterIdList = new ArrayList<>();
                            BookCatalogBean bookCatalogBean;
                            BookCataLog bookCatalog;
                            Map<String, BookCataLog> map = null;
                            List<BookCataLog> existBookCatalogList = null;
                            for (BookCatalogBean catalog : listCatalog) {
                                chapterIdList.add(catalog.getChapterId());
                            }
                            QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
                            // If this lookup fails, the exception ends the transaction, which
                            // rolls back, and the method returns false.
                            try {
                                Where<BookCataLog, Integer> where = qb
                                        .where();
                                where.eq("book_id", bookId);
                                where.and().eq("source_id",
                                        (!TextUtils.isEmpty(sourceId) && !"null"
                                                .equals(sourceId) ? sourceId
                                                : ""));
                                where.and()
                                        .eq("user_id",
                                                domainName);
                                where.and().in("chapter_id", chapterIdList);

                                existBookCatalogList = qb.query();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                throw e;
                            }


                            if (existBookCatalogList != null && existBookCatalogList.size() > 0) {
                                // The rows here were queried with all columns. Updating one of
                                // them therefore rewrites the full stored record, and fields that
                                // are not reassigned below keep their stored values.
                                map = new HashMap<String, BookCataLog>();
                                for (BookCataLog catalog : existBookCatalogList) {
                                    map.put(catalog.getChapterId(), catalog);
                                }
                            }
                            if (existBookCatalogList != null) {
                                existBookCatalogList.clear();
                            }

                            // When this is false, none of the incoming chapters is stored yet, and
                            // every bean goes to the insert branch.
                            boolean hasDownInfoMaps = map != null && map.size() > 0;
                            LogUtils.error("devuser", "old catalog modify size:" + (map != null ? map.size() : 0));
                            // Read once, before any insert in this transaction. New open chapters
                            // are then numbered from it with a local counter rather than by
                            // querying again.
                            int lastOid = getLastOid(domainName, bookId, sourceId);
                            LogUtils.error("devuser", "old catalog's last oid:" + lastOid);
                            int totalNum = 0;
                            int realUpdateNum = 0;
                            for (int i = 0; i < listCatalog.size(); i++) {
                                bookCatalogBean = listCatalog.get(i);
                                // Existing chapters are matched only by a non-empty chapter id. A
                                // bean with an empty chapter id always falls to the insert branch.
                                if (hasDownInfoMaps && !TextUtils.isEmpty(bookCatalogBean.getChapterId()) && map
                                        .containsKey(bookCatalogBean.getChapterId())) {
                                    // bookId, sourceId and chapterName are replaced only by
                                    // non-empty values and otherwise keep what is stored. The
                                    // fields set after them are copied as they are, so a null in
                                    // the bean overwrites the stored value.
                                    BookCataLog existLog = map.get(bookCatalogBean.getChapterId());
                                    //已存在的章节，用新数据更新原记录
                                    if (!TextUtils.isEmpty(bookCatalogBean.getBookId())) {
                                        existLog.setBookId(bookCatalogBean.getBookId());
                                    }
                                    if (!TextUtils.isEmpty(bookCatalogBean.getSourceId())) {
                                        existLog.setSourceId(bookCatalogBean.getSourceId());
                                    }
                                    if (!TextUtils.isEmpty(bookCatalogBean.getChapterName())) {
                                        existLog.setChapterName(bookCatalogBean.getChapterName());
                                    }
                                    existLog.setChapterId(bookCatalogBean.getChapterId());
                                    existLog.setVolumeId(bookCatalogBean.getVolumeId());
                                    existLog.setChapterState(bookCatalogBean.getChapterState());
                                    existLog.setPayMode(bookCatalogBean.getPayMode());
                                    existLog.setChapterPrice(bookCatalogBean.getChapterPrice());
                                    existLog.setPayState(bookCatalogBean.getPayState());
                                    existLog.setChapterContentUrl(bookCatalogBean.getChapterContentUrl());
                                    existLog.setChapterSourceUrl(bookCatalogBean.getChapterSourceUrl());
                                    existLog.setChapterWordCount(bookCatalogBean.getChapterWordCount());
                                    existLog.setReadHeadUrl(bookCatalogBean.getReadHeadUrl());
                                    existLog.setAuthorWordsUrl(bookCatalogBean.getAuthorWordsUrl());
                                    // Fields not assigned above keep their stored values through
                                    // this update(). These include download state, delete flag,
                                    // oid, readHeadDownload, mKey, comicsUrls and picQuality.
                                    realUpdateNum += mDao.update(existLog);

                                } else {
                                    // As in saveOrUpdateCatalog, this writes the empty source id
                                    // into the caller's bean before the row is built.
                                    if (TextUtils.isEmpty(bookCatalogBean.getSourceId())) {
                                        //1如果是未开放章节bookCatalogBean中对应的sourceId可能为空，需要防止数据库异常
                                        bookCatalogBean.setSourceId("");
                                    }
                                    // Only open chapters (chapterState 1) get a new oid, one past
                                    // the previous one. Example: getLastOid returned 120 and the
                                    // new beans are open, unopened, open. They are stored with oid
                                    // 121, the bean's own oid, and 122.
                                    if (bookCatalogBean.getChapterState() == 1) {
                                        ++lastOid;
                                        bookCatalogBean.setOId(lastOid);
                                    }
                                    bookCatalog = new BookCataLog();
                                    bookCatalog = dealBookCataLogBeanTransformBookCataLog(bookCatalogBean, bookCatalog);
                                    // For a new chapter nothing is carried over from the database,
                                    // so its download state, delete flag and pay fields come
                                    // straight from the bean.
                                    totalNum += mDao.create(bookCatalog);
                                }
                            }

                            LogUtils.error("devuser", "real update num:" + realUpdateNum);
                            LogUtils.error("devuser", "real create num:" + totalNum);
                            return null;
                        }
                    });
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getLastOid(String userId, String bookId, String sourceId) {
        // Returns the largest oid stored for this user, book and source by sorting oid in
        // descending order and taking one row. Example: stored oids 1 to 50 give 50. Returns 0
        // when no row exists or the query fails. A null, empty or "null" sourceId all select the
        // empty source id.
        List<BookCataLog> logList = null;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) || "null"
                            .equals(sourceId) ? "" : sourceId));
            where.and()
                    .eq("user_id",
                            userId);
            qb.orderBy(COLUMN_NAME_OID, false);
            qb.limit(1L);
            logList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int lastOid = 0;
        if (logList != null && logList.size() > 0) {
            BookCataLog bookCataLog = logList.get(0);
            lastOid = bookCataLog.getOId();
        }
        return lastOid;
    }

    /**
     * 更新目录漫画地址
     *
     * @param bookCataLogBean
     * @return
     */
    @Override
    public int updateCatalogComicsUrls(BookCataLog bookCataLogBean) {
        // Writes comicsUrls, picQuality and download_state from the given entity into the chapter
        // row that matches its book, source, user and chapter ids; all other columns are
        // untouched. Returns the number of rows changed, or 0 on failure, which is logged only at
        // debug level.
        int num = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id",
                    bookCataLogBean.getBookId());
            // This sets the empty source id on the caller's object itself, not only in the filter.
            if (TextUtils.isEmpty(bookCataLogBean.getSourceId())) {
                bookCataLogBean.setSourceId("");
            }
            where.and().eq("source_id",
                    bookCataLogBean.getSourceId());
            where.and().eq("user_id",
                    bookCataLogBean.getUserId());
            where.and().eq("chapter_id",
                    bookCataLogBean.getChapterId());
            updateBuilder.updateColumnValue("comicsUrls",
                    bookCataLogBean.getComicsUrls());
            updateBuilder.updateColumnValue("picQuality",
                    bookCataLogBean.getPicQuality());
            updateBuilder.updateColumnValue(
                    "download_state",
                    bookCataLogBean.getDownloadState());
            num = updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.debug(TAG, e.getMessage());
        }
        return num;
    }

    @Override
    public int updateCatalogAllToPaid(String userId, String bookId,
                                      String sourceId) {
        // Sets pay_state to 1 on every chapter of the book for this user whose source_id is empty,
        // whatever the chapter state. Returns the number of rows changed, or 0 if the UPDATE
        // threw.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            where.and().eq("source_id", "");
            updateBuilder.updateColumnValue(
                    "pay_state", 1);
            updateNum = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    /**
     * 更新目录章节的付费模式和内容 url
     *
     * @param bookId
     * @param contentUrl
     */
    @Override
    public int updateCatalogPayModeAndUrl(String bookId, String sourceId,
                                          String userId, String chapterId, int payMode, String contentUrl) {
        // Sets pay_mode and chapter_content_url on the one chapter identified by book, user,
        // source and chapter id, then logs how many rows changed. Returns that count, or 0 on
        // failure.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            // Only null is turned into the empty string here. Any other value is matched
            // literally, including the string "null".
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and()
                    .eq("chapter_id", chapterId);
            updateBuilder.updateColumnValue(
                    "pay_mode", payMode);
            updateBuilder.updateColumnValue(
                    "chapter_content_url", contentUrl);
            updateNum = updateBuilder.update();
            Log.d("BookCatalogDao", "update count is:" + updateNum
                    + " and pay mode is :" + payMode + " and cid is:"
                    + chapterId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    @Override
    public int updateCatalogToPaid(String bookId, String sourceId, String userId,
                                   String chapterId) {
        // Marks a single chapter as paid. Besides java.sql.SQLException, it also catches
        // net.sqlcipher.SQLException, so failures of either type are logged and give 0.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and()
                    .eq("chapter_id",
                            chapterId);
            updateBuilder.updateColumnValue(
                    "pay_state", 1);
            updateNum = updateBuilder.update();
        } catch (SQLException | net.sqlcipher.SQLException e) {
            LogUtils.error(TAG, e);
        }

        return updateNum;
    }

    @Override
    public int updateCatalogListToPaid(String bookId, String sourceId,
                                       String userId, List<String> chapterIds) {
        // Marks the listed chapters as paid in a single UPDATE with an IN clause. A null or empty
        // list skips the database and returns 0. The count can be smaller than chapterIds.size()
        // when some ids are not stored.
        int num = 0;
        if (chapterIds != null && !chapterIds.isEmpty()) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
            try {
                Where<BookCataLog, Integer> where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                if (sourceId == null) {
                    sourceId = "";
                }
                where.and().eq("source_id", sourceId);
                where.and().in("chapter_id",
                        chapterIds);
                updateBuilder.updateColumnValue(
                        "pay_state", 1);
                num = updateBuilder.update();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 更新书籍部分章节为已支付
     *
     * @param bookId
     * @param userId
     * @param chapters
     * @return
     */
    @Override
    public boolean attachUpdateCatalogToPaid(String bookId, String userId,
                                             String[] chapters) {
        // Arrays.asList gives a fixed-size list view over the same array, which is passed on
        // unchanged. A null or empty array returns false without touching the database.
        if (chapters != null && chapters.length > 0) {
            List<String> chapterIds = Arrays.asList(chapters);
            return attachUpdateCatalogToPaidOnBookCover(bookId, userId, chapterIds);
        }
        return false;
    }

    /**
     * 更新书籍部分章节为已支付
     *
     * @param bookId
     * @param userId
     * @param chapterIds
     * @return
     */
    @Override
    public boolean attachUpdateCatalogToPaidOnBookCover(String bookId, String userId,
                                                        List<String> chapterIds) {
        // true means the UPDATE ran without an exception, even if it matched no row. false means
        // the list was null or empty, or one of the two SQLException types was caught. Only rows
        // with an empty source_id are affected.
        boolean result = true;
        if (chapterIds != null && !chapterIds.isEmpty()) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
            try {
                Where<BookCataLog, Integer> where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id", userId);
                where.and().eq("source_id", "");
                where.and().in("chapter_id",
                        chapterIds);
                updateBuilder.updateColumnValue(
                        "pay_state", 1);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
                result = false;
            } catch (net.sqlcipher.SQLException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int updateCatalogToDown(String bookId, String sourceId, String userId,
                                   String chapterId) {
        // Sets download_state to 1 on a single chapter. A null sourceId maps to the empty string;
        // any other value is used as given. Returns the number of rows changed, or 0 on failure.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and()
                    .eq("chapter_id",
                            chapterId);
            updateBuilder.updateColumnValue(
                    "download_state", 1);
            updateNum = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    @Override
    public int updateCatalogReadHeadToDown(String bookId, String sourceId,
                                           String userId, String chapterId) {
        // Uses the same filter as updateCatalogToDown but sets N_READ_HEAD_DOWNLOAD to 1 instead.
        // The chapter's download_state is left as it is.
        int updateNum = 0;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", userId);
            if (sourceId == null) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and()
                    .eq("chapter_id",
                            chapterId);
            updateBuilder.updateColumnValue(
                    "N_READ_HEAD_DOWNLOAD", 1);
            updateNum = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateNum;
    }

    @Override
    public int attachUpdateCatalogToDown(String bookId, String userId,
                                         List<String> chapterIds) {
        // Marks a set of chapters as downloaded in one UPDATE, limited to the empty source id. A
        // null or empty list returns 0 without running a query.
        int num = 0;
        if (chapterIds != null && !chapterIds.isEmpty()) {
            UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
            try {
                Where<BookCataLog, Integer> where = updateBuilder.where();
                where.eq("book_id", bookId);
                where.and().eq("user_id",
                        userId);
                where.and().eq("source_id", "");
                where.and().in("chapter_id",
                        chapterIds);
                updateBuilder.updateColumnValue(
                        "download_state", 1);
                num = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    @Override
    public BookCatalogBean getBookCatalogByCid(String userId, String bookId,
                                               String sourceId, String chapterID) {
        // Looks up one chapter by book, source, user and chapter id and converts it to a bean.
        // Returns null when chapterID is empty, when nothing matches or when the query fails. A
        // null or empty sourceId matches the empty source id, but "null" is matched literally
        // here. If several rows match, the first one in the result is used.
        BookCatalogBean bookCatalogBean = null;
        if (!TextUtils.isEmpty(chapterID)) {
            List<BookCataLog> bookCataLogList = null;
            QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder
                        .where();
                where.eq("book_id", bookId);
                where.and().eq("source_id",
                        (TextUtils.isEmpty(sourceId) ? "" : sourceId));
                where.and().eq("user_id",
                        userId);
                where.and()
                        .eq("chapter_id", chapterID);
                bookCataLogList = queryBuilder.query();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (bookCataLogList != null && bookCataLogList.size() > 0) {
                bookCatalogBean = new BookCatalogBean();
                BookCataLog bookCatalog = bookCataLogList.get(0);
                bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                        bookCatalog, bookCatalogBean);
            }
        }
        return bookCatalogBean;

    }

    /**
     * Copies each stored field of the row onto the given bean and returns that same bean, or null
     * if either argument is null. This direction also copies volOrder, picCount, isNew and upTime,
     * which the reverse converter does not set.
     */
    private BookCatalogBean dealBookCataLogTransformBookCataLogBean(
            BookCataLog bookCatalog, BookCatalogBean bookCatalogBean) {
        if (bookCatalog != null && bookCatalogBean != null) {
            bookCatalogBean.setUserId(bookCatalog.getUserId());
            bookCatalogBean.setBookId(bookCatalog.getBookId());
            bookCatalogBean.setChapterId(bookCatalog.getChapterId());
            bookCatalogBean.setChapterName(bookCatalog.getChapterName());
            bookCatalogBean.setOId(bookCatalog.getOId());
            bookCatalogBean.setChapterPrice(bookCatalog.getChapterPrice());
            bookCatalogBean.setChapterContentUrl(bookCatalog
                    .getChapterContentUrl());
            bookCatalogBean.setChapterSourceUrl(bookCatalog
                    .getChapterSourceUrl());
            bookCatalogBean.setChapterState(bookCatalog.getChapterState());
            bookCatalogBean.setChapterWordCount(bookCatalog
                    .getChapterWordCount());
            bookCatalogBean.setDeleteFlag(bookCatalog.getDeleteFlag());
            bookCatalogBean.setDownloadState(bookCatalog.getDownloadState());
            bookCatalogBean.setPayMode(bookCatalog.getPayMode());
            bookCatalogBean.setPayState(bookCatalog.getPayState());
            bookCatalogBean.setSourceId(bookCatalog.getSourceId());
            bookCatalogBean.setVolumeId(bookCatalog.getVolumeId());
            bookCatalogBean.setReadHeadDownload(bookCatalog
                    .getReadHeadDownload());
            bookCatalogBean.setReadHeadUrl(bookCatalog.getReadHeadUrl());
            bookCatalogBean.setAuthorWordsUrl(bookCatalog.getAuthorWordsUrl());
            bookCatalogBean.setVolOrder(bookCatalog.getVolOrder());
            bookCatalogBean.setPicCount(bookCatalog.getPicCount());
            bookCatalogBean.setNew(bookCatalog.isNew());
            bookCatalogBean.setUpTime(bookCatalog.getUpTime());
            bookCatalogBean.setmKey(bookCatalog.getmKey());
            bookCatalogBean.setComicsUrls(bookCatalog.getComicsUrls());
            bookCatalogBean.setPicQuality(bookCatalog.getPicQuality());

        } else {
            bookCatalogBean = null;
        }
        return bookCatalogBean;
    }

    /**
     * Fills the given entity from the bean for insertion and returns it, or null if either
     * argument is null. volOrder, picCount, isNew and upTime are not copied, so rows created
     * through this path hold whatever a new BookCataLog starts with for those fields.
     */
    private BookCataLog dealBookCataLogBeanTransformBookCataLog(
            BookCatalogBean bookCatalogBean, BookCataLog bookCatalog) {
        if (bookCatalog != null && bookCatalogBean != null) {
            bookCatalog.setUserId(bookCatalogBean.getUserId());
            bookCatalog.setBookId(bookCatalogBean.getBookId());
            bookCatalog.setChapterId(bookCatalogBean.getChapterId());
            bookCatalog.setChapterName(bookCatalogBean.getChapterName());
            bookCatalog.setOId(bookCatalogBean.getOId());
            bookCatalog.setChapterPrice(bookCatalogBean.getChapterPrice());
            bookCatalog.setChapterContentUrl(bookCatalogBean
                    .getChapterContentUrl());
            bookCatalog.setChapterSourceUrl(bookCatalogBean
                    .getChapterSourceUrl());
            bookCatalog.setChapterState(bookCatalogBean.getChapterState());
            bookCatalog.setChapterWordCount(bookCatalogBean
                    .getChapterWordCount());
            bookCatalog.setDeleteFlag(bookCatalogBean.getDeleteFlag());
            bookCatalog.setDownloadState(bookCatalogBean.getDownloadState());
            bookCatalog.setPayMode(bookCatalogBean.getPayMode());
            bookCatalog.setPayState(bookCatalogBean.getPayState());
            bookCatalog.setSourceId(bookCatalogBean.getSourceId());
            bookCatalog.setVolumeId(bookCatalogBean.getVolumeId());
            bookCatalog.setReadHeadUrl(bookCatalogBean.getReadHeadUrl());
            bookCatalog.setAuthorWordsUrl(bookCatalogBean.getAuthorWordsUrl());
            bookCatalog.setReadHeadDownload(bookCatalogBean
                    .getReadHeadDownload());
            bookCatalog.setmKey(bookCatalogBean.getmKey());
            bookCatalog.setComicsUrls(bookCatalogBean.getComicsUrls());
            bookCatalog.setPicQuality(bookCatalogBean.getPicQuality());

        } else {
            bookCatalog = null;
        }
        return bookCatalog;
    }

    @Override
    public BookCatalogBean getBookCatalogBeanByCid(String userId, String bookId,
                                                   String sourceId, String chapterID) {
        // Runs the same query and conversion as getBookCatalogByCid. It returns null in the same
        // cases: an empty chapterID, no matching row or a failed query.
        BookCatalogBean bookCatalogBean = null;
        if (!TextUtils.isEmpty(chapterID)) {
            List<BookCataLog> bookCataLogList = null;
            QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder
                        .where();
                where.eq("book_id", bookId);
                where.and().eq("source_id",
                        (TextUtils.isEmpty(sourceId) ? "" : sourceId));
                where.and().eq("user_id",
                        userId);
                where.and()
                        .eq("chapter_id", chapterID);
                bookCataLogList = queryBuilder.query();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (bookCataLogList != null && bookCataLogList.size() > 0) {
                bookCatalogBean = new BookCatalogBean();
                BookCataLog bookCatalog = bookCataLogList.get(0);
                bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                        bookCatalog, bookCatalogBean);
            }
        }
        return bookCatalogBean;
    }

    public List<BookCatalogBean> getCatalogsByCids(String userId, String bookId, String sourceId, List<String> cids) {
        // Fetches every stored chapter whose id is in cids with one IN query that has no ordering
        // clause, so the result follows the database's order, not the order of cids. Ids that are
        // not stored are simply absent. Returns null for a null or empty cids, no match or a
        // failed query.
        List<BookCatalogBean> bookCatalogBeanList = null;
        if (null != cids && !cids.isEmpty()) {
            List<BookCataLog> bookCataLogList = null;
            QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = queryBuilder
                        .where();
                where.eq("book_id", bookId);
                where.and().eq("source_id",
                        (TextUtils.isEmpty(sourceId) ? "" : sourceId));
                where.and().eq("user_id",
                        userId);
                where.and()
                        .in("chapter_id", cids);
                bookCataLogList = queryBuilder.query();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (bookCataLogList != null && bookCataLogList.size() > 0) {
                bookCatalogBeanList = new ArrayList<>();
                for (BookCataLog bookCatalog : bookCataLogList) {
                    BookCatalogBean bookCatalogBean = new BookCatalogBean();
                    bookCatalogBeanList.add(dealBookCataLogTransformBookCataLogBean(bookCatalog, bookCatalogBean));
                }
            }
        }
        return bookCatalogBeanList;
    }


    @Override
    public BookCatalogBean getBookCatalogByChapterIndex(String userId, String bookId,
                                                        String sourceId, int chapterIndex) {
        // Treats chapterIndex as a 1-based position among open chapters (chapter_state 1) ordered
        // by _id and reads that single row with LIMIT 1 and OFFSET chapterIndex - 1. Index 0 is
        // treated as 1. Example: chapterIndex 3 gives offset 2, which is the third open chapter.
        // An index past the last open chapter returns null.
        BookCatalogBean bookCatalogBean = null;
        chapterIndex = chapterIndex == 0 ? 1 : chapterIndex;
        List<BookCataLog> bookCataLogList = null;
        QueryBuilder<BookCataLog, Integer> queryBuilder = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = queryBuilder
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and().eq("user_id",
                    userId);
            where.and()
                    .eq("chapter_state",
                            1);
            queryBuilder.orderBy("_id", true);
            queryBuilder.limit(1L);
            queryBuilder.offset((long) (chapterIndex - 1));
            bookCataLogList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (bookCataLogList != null && bookCataLogList.size() > 0) {
            bookCatalogBean = new BookCatalogBean();
            BookCataLog bookCatalog = bookCataLogList.get(0);
            bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                    bookCatalog, bookCatalogBean);
        }
        return bookCatalogBean;
    }

    /**
     * 从指定章节，获取指定数量目录
     *
     * @param bookId
     */
    @Override
    public List<BookCatalogBean> getBookCatalogListFromChapterIndex(String userId,
                                                                    String bookId, String sourceId, int oId, int num) {
        // Returns up to num chapters of any state whose oid is at least oId, ordered by _id.
        // Example: oId 10 and num 5 yield at most five rows with oid of 10 or more. Returns null
        // when nothing matches or the query fails.
        List<BookCatalogBean> bookCatalogBeanList = null;
        List<BookCataLog> listCatalog = null;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and().eq("user_id",
                    userId);
            where.and().ge(COLUMN_NAME_OID, oId);
            qb.orderBy("_id", true);
            qb.limit((long) num);
            listCatalog = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        BookCatalogBean bookCatalogBean;
        if (listCatalog != null && listCatalog.size() > 0) {
            bookCatalogBeanList = new ArrayList<BookCatalogBean>();
            for (BookCataLog bookCataLog : listCatalog) {
                bookCatalogBean = new BookCatalogBean();
                bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                        bookCataLog, bookCatalogBean);
                bookCatalogBeanList.add(bookCatalogBean);
            }
        }
        return bookCatalogBeanList;
    }

    @Override
    public List<BookCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId,
                                                                        String bookId, String sourceId, int oId, int num) {
        // Runs the same query and conversion as getBookCatalogListFromChapterIndex: up to num rows
        // with oid at least oId, in _id order, or null when none are found.
        List<BookCatalogBean> bookCatalogBeanList = null;
        List<BookCataLog> listCatalog = null;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and().eq("user_id",
                    userId);
            where.and().ge(COLUMN_NAME_OID, oId);
            qb.orderBy("_id", true);
            qb.limit((long) num);
            listCatalog = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        BookCatalogBean bookCatalogBean = null;
        if (listCatalog != null && listCatalog.size() > 0) {
            bookCatalogBeanList = new ArrayList<>();
            for (BookCataLog bookCataLog : listCatalog) {
                bookCatalogBean = new BookCatalogBean();
                bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                        bookCataLog, bookCatalogBean);
                bookCatalogBeanList.add(bookCatalogBean);
            }
        }
        return bookCatalogBeanList;
    }

    /**
     * 获取指定书籍的所有的目录，包括未开放的章节
     *
     * @param bookId
     * @return
     */
    @Override
    public List<BookCatalogBean> getAllCatalog(String userId, String bookId, String sourceId) {
        // Returns every chapter of the book for this user and source, open or not, in _id order.
        // The result is a CopyOnWriteArrayList, whose iterators work on a snapshot and do not
        // throw when the list changes during iteration. Returns null, not an empty list, when
        // there are no rows or the query fails.
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        List<BookCatalogBean> bookCatalogBeanList = null;
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and().eq("user_id",
                    userId);
            qb.orderBy("_id", true);
            List<BookCataLog> listCatalog = qb.query();
            if (listCatalog != null && listCatalog.size() > 0) {
                bookCatalogBeanList = new CopyOnWriteArrayList<>();
                BookCatalogBean bookCatalogBean = null;
                for (BookCataLog catalog : listCatalog) {
                    bookCatalogBean = new BookCatalogBean();
                    bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                            catalog, bookCatalogBean);
                    bookCatalogBeanList.add(bookCatalogBean);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bookCatalogBeanList;
    }

    /**
     * 获取指定书籍的所有的开放的章节
     *
     * @param bookId
     * @return
     */
    @Override
    public List<BookCatalogBean> getAllChapterCatalog(String userId, String bookId, String sourceId) {
        // Returns only open chapters (chapter_state 1) in _id order. Unlike getAllCatalog, the
        // result is a plain ArrayList and is never null: no rows and a failed query both give an
        // empty list.
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        List<BookCatalogBean> bookCatalogBeanList = new ArrayList<BookCatalogBean>();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and()
                    .eq("chapter_state",
                            1);
            where.and().eq("user_id",
                    userId);
            qb.orderBy("_id", true);
            List<BookCataLog> listCatalog = qb.query();
            if (listCatalog != null && listCatalog.size() > 0) {
                BookCatalogBean bookCatalogBean = null;
                for (BookCataLog catalog : listCatalog) {
                    bookCatalogBean = new BookCatalogBean();
                    bookCatalogBean = dealBookCataLogTransformBookCataLogBean(
                            catalog, bookCatalogBean);
                    bookCatalogBeanList.add(bookCatalogBean);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bookCatalogBeanList;
    }

    @Override
    public long getChapterCount(String userId, String bookId, String sourceId) {
        // Counts open chapters (chapter_state 1) for this user, book and source with a COUNT
        // query. Returns 0 on failure, the same value as for an empty catalog.
        long ret = 0;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id",
                    (TextUtils.isEmpty(sourceId) ? "" : sourceId));
            where.and().eq("user_id",
                    userId);
            where.and()
                    .eq("chapter_state",
                            1);
            ret = qb.countOf();

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return ret;
    }

    /**
     * 获取已存储的开放章节目录数，用于判断全书目录是否已请求下来
     *
     * @param bookId
     * @return
     */
    @Override
    public long isDownLoadNorvezaBookCatalog(String userId, String bookId) {

        // Returns a count, not a flag: the number of open chapters stored under the empty source
        // id for this user and book. It is 0 both when no catalog is stored and when the query
        // fails.
        long count = 0;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id", "");
            where.and().eq("user_id",
                    userId);
            where.and()
                    .eq("chapter_state",
                            1);
            count = qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return count;

    }

    @Override
    public int updateAllCatalogToDown(String bookId, String userId) {
        // Sets download_state to 1 on every open chapter of the book under the empty source id.
        // num starts at -1, so a failed UPDATE returns -1, which differs from 0 rows matched; the
        // log line records that value.
        int num = -1;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id",
                    userId);
            where.and().eq("source_id", "");
            where.and()
                    .eq("chapter_state",
                            1);
            updateBuilder.updateColumnValue(
                    "download_state", 1);
            num = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.info("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid=" + userId + " num = " + num);
        return num;
    }

    @Override
    public int updateAllCatalogToUnDown(String bookId, String userId) {
        // Resets download_state to 0 on the same rows that updateAllCatalogToDown marks. -1 again
        // means the UPDATE threw.
        int num = -1;
        UpdateBuilder<BookCataLog, Integer> updateBuilder = mDao.updateBuilder();
        try {
            Where<BookCataLog, Integer> where = updateBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id",
                    userId);
            where.and().eq("source_id", "");
            where.and()
                    .eq("chapter_state",
                            1);
            updateBuilder.updateColumnValue(
                    "download_state", 0);
            num = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.info("BookCatalogDao", "updateAllCatalogToDown() bookId=" + bookId + " uid=" + userId + " num = " + num);
        return num;
    }

    /**
     * 获取已经下载的章节数
     *
     * @param bookId
     * @return
     */
    @Override
    public long getChapterDownLoadCount(String userId, String bookId) {

        // Counts rows with download_state 1 under the empty source id. Unlike getChapterCount, it
        // does not filter on chapter_state. Returns 0 on failure.
        long count = 0;
        QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
        try {
            Where<BookCataLog, Integer> where = qb
                    .where();
            where.eq("book_id", bookId);
            where.and().eq("source_id", "");
            where.and().eq("user_id",
                    userId);
            where.and()
                    .eq("download_state",
                            1);
            count = qb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取未下载的cid
     *
     * @param bookId
     * @param chapterIds
     * @return
     */
    @Override
    public List<String> getNeedDownLoadCidList(String userId, String sourceId,
                                               String bookId, List<String> chapterIds) {
        // Returns the ids from chapterIds whose stored row has download_state 0. Ids with no
        // stored row, or with any other state, are left out. Example: a stored as 1, b stored as 0
        // and c not stored give [b]. Returns null for empty input, when nothing qualifies or when
        // the query fails.
        List<String> needDownLoadCidList = null;
        if (chapterIds != null && !chapterIds.isEmpty()) {
            QueryBuilder<BookCataLog, Integer> qb = mDao.queryBuilder();
            try {
                Where<BookCataLog, Integer> where = qb
                        .where();
                String scribe_id = "";
                where.eq("book_id", bookId);
                where.and().eq("user_id",
                        userId);
                if (sourceId == null) {
                    sourceId = scribe_id;
                }
                where.and().eq("source_id", sourceId);
                where.and()
                        .eq("download_state",
                                0);
                where.and().in("chapter_id",
                        chapterIds);
                List<BookCataLog> bookCatalogList = qb.query();
                if (bookCatalogList != null && !bookCatalogList.isEmpty()) {
                    needDownLoadCidList = new ArrayList<String>();
                    for (BookCataLog barCatalog : bookCatalogList) {
                        needDownLoadCidList.add(barCatalog.getChapterId());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return needDownLoadCidList;
    }

    /**
     * 删除目录
     *
     * @param bookId
     * @return
     */
    @Override
    public int deleteBookCatalogByBookId(String bookId, String sourceId, String userId) {
        // Deletes the user's catalog rows for one book and source and returns how many were
        // removed. Only a null sourceId is mapped to the empty source id. Any exception is
        // swallowed and gives -1.
        int num = -1;
        DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao
                .deleteBuilder();
        Where<BookCataLog, Integer> where = deleteBuilder
                .where();
        try {
            where.eq("book_id", bookId);
            if (sourceId == null) {
                where.and().eq("source_id", "");
            } else {
                where.and().eq("source_id", sourceId);
            }
            where.and().eq("user_id",
                    userId);
            num = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 删除目录
     *
     * @return
     */
    @Override
    public int deleteBookCatalogByList(List<BookMarkInfo> bookTags) {
        // Deletes the catalog rows of every book in bookTags with a single statement. An empty
        // list returns -1 without touching the database, and any exception while deleting also
        // gives -1.
        if (bookTags.isEmpty()) {
            return -1;
        }

        int num = -1;
        // The first tag's user id is applied to every book in the list. Rows are removed under
        // every source id, not just the empty one.
        String uid = bookTags.get(0).getUserId();
        DeleteBuilder<BookCataLog, Integer> deleteBuilder = mDao.deleteBuilder();
        Where<BookCataLog, Integer> where = deleteBuilder.where();
        List<String> bookIds = new ArrayList<>();
        for (BookMarkInfo bookMarkInfo : bookTags) {
            bookIds.add(bookMarkInfo.getBookId());
        }
        try {
            where.in("book_id", bookIds);
            where.and().eq("user_id", uid);
            num = deleteBuilder.delete();
        } catch (Exception e) {
        }

        return num;
    }

}
