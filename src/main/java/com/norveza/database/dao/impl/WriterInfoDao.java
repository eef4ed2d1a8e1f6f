/*
 * Reads and writes writer book rows in T_WRITER_BOOK_INFO through one ORMLite RuntimeExceptionDao,
 * which the lazily built singleton gets from NorvezaDatabaseHelper. Most query helpers take a
 * QueryBuilder, add an N_STATUS != WriterConstants.STATE_DELETED condition and run it, returning
 * null or a 0/-1 count when ORMLite throws SQLException. Two map-driven methods copy string
 * key/value pairs onto a WriterBookInfo: one updates an existing row by id and the other inserts a
 * new row. upgradeLabelInfo rewrites class ids with raw SQL, then remaps single values inside the
 * comma-separated C_TAGS strings through replaceTags.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.android.app.BaseApplication;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.writer.WriterConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 作家书籍信息
 */
public class WriterInfoDao extends BaseDao {
    private static final String TAG = "WriterInfoDao";
    /**
     * Created on first getInstance call and reused afterwards; access is guarded only by the
     * synchronized getInstance.
     */
    private static WriterInfoDao mInstance;
    /**
     * RuntimeExceptionDao wraps ORMLite's SQLException in RuntimeException, so calls made directly
     * on it, such as queryForId, create and update, throw unchecked exceptions instead of the
     * checked SQLException.
     */
    private RuntimeExceptionDao<WriterBookInfo, Integer> mDao;

    private WriterInfoDao(Context context) {
        // The context parameter is not used; the helper is always looked up with
        // NorvezaApplication.getContext().
        mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()).getRuntimeExceptionDao(WriterBookInfo.class);
    }

    public static synchronized WriterInfoDao getInstance() {
        if (mInstance == null) {
            mInstance = new WriterInfoDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    private List<WriterBookInfo> getMyWriterBooks(
            QueryBuilder<WriterBookInfo, Integer> queryBuilder, Where<WriterBookInfo, Integer> where) {
        try {
            // Sorts newest server update time first; this is the only difference from
            // getWriterInfo.
            queryBuilder.orderBy("N_SERVER_UTIME", false);
            // A caller-supplied where must already hold a condition, since and() joins the
            // deleted-status filter onto it; with null a fresh where is started on the builder.
            if (where != null) {
                where.and().ne("N_STATUS", WriterConstants.STATE_DELETED);
            }
            else {
                queryBuilder.where().ne("N_STATUS", WriterConstants.STATE_DELETED);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Runs the caller's query with deleted rows excluded and no ordering imposed. The where passed
     * in should come from the same queryBuilder's where(), otherwise the added condition would not
     * reach the executed query.
     */
    public List<WriterBookInfo> getWriterInfo(QueryBuilder<WriterBookInfo, Integer> queryBuilder, Where<WriterBookInfo, Integer> where) {
        try {
            if (where != null) {
                where.and().ne("N_STATUS", WriterConstants.STATE_DELETED);
            }
            else {
                queryBuilder.where().ne("N_STATUS", WriterConstants.STATE_DELETED);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        return null;
    }


    /** 查找所有已经修改未同步的书 **/
    public List<WriterBookInfo> getAllModifyWriters(){
        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        queryBuilder.orderBy("N_UTIME", false);
        List<WriterBookInfo> writerBookInfos = null;
        try {
            // No N_STATUS filter here, so rows in STATE_DELETED with a non-zero modify flag are
            // returned too; the result is null if the query throws.
            queryBuilder.where().ne("N_MODIFY_FLAG",0);
            writerBookInfos = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return writerBookInfos;
    }

    public List<WriterBookInfo> getWriterInfoViaBookId(String bookId) {
        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        Where<WriterBookInfo, Integer> where = queryBuilder.where();

        try {
            where.eq("C_BOOK_ID", bookId);
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        return getWriterInfo(queryBuilder, where);
    }



    /**
     * Lists every non-deleted book, newest N_SERVER_UTIME first, or null on SQLException.
     */
    public List<WriterBookInfo> getMyWriterBooks() {
        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        return getMyWriterBooks(queryBuilder, null);
    }

    public long getOfflineBookCount() {
        long count = 0;

        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        Where<WriterBookInfo, Integer> where = queryBuilder.where();

        try {
            where.ne("N_STATUS", WriterConstants.STATE_DELETED).and().eq(
                    "C_BOOK_ID", "");
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        return count;
    }

    public long getBookCount() {
        long count = 0;

        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        Where<WriterBookInfo, Integer> where = queryBuilder.where();

        try {
            where.ne("N_STATUS", WriterConstants.STATE_DELETED);
            // Returns 0 both when no rows match and when the count query throws.
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        return count;
    }

    public WriterBookInfo getWriter(int writerBookId) {
        // Returns null when no row has this id.
        return mDao.queryForId(writerBookId);
    }

    public void createOrUpdateWriter(WriterBookInfo writerInfo) {
        // createOrUpdate decides between insert and update from the object's id, so an object with
        // an id already in the table overwrites that row.
        mDao.createOrUpdate(writerInfo);
    }

    public void createWriter(WriterBookInfo writerInfo) {
        mDao.create(writerInfo);
    }

    public int updateWriter(WriterBookInfo writerInfo) {
        return mDao.update(writerInfo);
    }

    /**
     * Loads the row by id, applies each recognised map key to the matching setter, then writes the
     * whole object back. Unknown keys are ignored. Note "uTime" feeds the server update time,
     * while the local update time is taken from currentTime. For example,
     * {"status":"2","tags":"1,4"} sets status 2, tags "1,4" and UTime = currentTime, then returns
     * the row count from update. It returns -1 when the id is missing (bookInfo is null) or a
     * numeric value fails to parse, since both raise RuntimeExceptions caught below.
     */
    public int updateWriterBookInfo(Integer id, Map<String, String> map, long currentTime) {
        int result = -1;
        try {
            WriterBookInfo bookInfo = mDao.queryForId(id);
            Set<Entry<String, String>> value = map.entrySet();
            for (Iterator<Entry<String, String>> i = value.iterator(); i.hasNext();) {
                Entry<String, String> entry = i.next();
                String key = entry.getKey();
                String vals = entry.getValue();
                if ("status".equals(key)) {
                    bookInfo.setStatus(Integer.valueOf(vals));
                }
                else if ("flag".equals(key)) {
                    bookInfo.setModifyFlag(Integer.valueOf(vals));
                }
                else if ("cover".equals(key) || "coverUrl".equals(key)) {
                    bookInfo.setCoverUrl(vals);
                }
                else if ("failureInfo".equals(key)) {
                    bookInfo.setFailureInfo(vals);
                }
                else if ("bookId".equals(key)) {
                    bookInfo.setBookId(vals);
                }
                else if ("state".equals(key)) {
                    bookInfo.setState(Integer.valueOf(vals));
                }
                else if ("size".equals(key)) {
                    bookInfo.setSize(vals);
                }
                else if ("uTime".equals(key)) {
                    bookInfo.setServerUTime(Long.valueOf(vals));
                }
                else if ("rTime".equals(key)) {
                    bookInfo.setRTime(Long.valueOf(vals));
                }
                else if ("size".equals(key)) {
                    bookInfo.setSize(vals);
                }
                else if ("bookName".equals(key)) {
                    bookInfo.setBookName(vals);
                }
                else if ("bindBookId".equals(key)) {
                    bookInfo.setBindBookId(vals);
                }
                else if ("bindBookName".equals(key)) {
                    bookInfo.setBindBookName(vals);
                }
                else if ("bindIntro".equals(key)) {
                    bookInfo.setBindIntro(vals);
                }
                else if ("norveZaBookId".equals(key)) {
                    bookInfo.setNorveZaBookId(vals);
                }
                else if ("classId".equals(key)) {
                    bookInfo.setClassId(Integer.valueOf(vals));
                }
                else if ("coverType".equals(key)) {
                    bookInfo.setCoverType(Integer.valueOf(vals));
                }
                else if ("description".equals(key)) {
                    bookInfo.setDescription(vals);
                }
                else if ("contentPart".equals(key)) {
                    bookInfo.setContentPart(vals);
                }
                else if ("tags".equals(key)) {
                    bookInfo.setTags(vals);
                }
                else if ("isOnline".equals(key)) {
                    bookInfo.setIsOnLine(Integer.valueOf(vals));
                }
                else if ("readNum".equals(key)) {
                    bookInfo.setReadNum(Integer.valueOf(vals));
                }
                else if ("readNumUrl".equals(key)) {
                    bookInfo.setReadNumUrl(vals);
                }
                else if ("isDigest".equals(key)) {
                    bookInfo.setIsDigest(Integer.valueOf(vals));
                }
                else if ("digestStatus".equals(key)) {
                    bookInfo.setDigestStatus(Integer.valueOf(vals));
                }
                else if ("digestFailureInfo".equals(key)) {
                    bookInfo.setDigestFailureInfo(vals);
                }
                else if ("newestChapterId".equals(key)) {
                    bookInfo.setNewestChapterId(Integer.valueOf(vals));
                }
                else if ("newestChapterName".equals(key)) {
                    bookInfo.setNewestChapterName(vals);
                }
                else if ("newestChapterStatus".equals(key)) {
                    bookInfo.setNewestChapterStatus(Integer.valueOf(vals));
                }
            }
            // Any non-empty map stamps the local update time, even if every key in it was
            // unrecognised.
            if (!map.isEmpty()) {
                bookInfo.setUTime(currentTime);
            }
            int update = mDao.update(bookInfo);
            result = update;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e);

        }

        return result;
    }
    
    /**
     * Writes rTime into N_CHAPTER_R_TIME only when it is non-empty. It returns the affected row
     * count, or -1 when rTime is empty or on SQLException.
     */
    public int updateWriterBookInfoRTime(Integer bookId, String rTime) {
    	UpdateBuilder<WriterBookInfo, Integer> ubd = mDao.updateBuilder();

    	int row = -1;
    	try {
    	    if (!TextUtils.isEmpty(rTime)) {
                // The value is written as the given string; the WHERE clause matches the row by
                // its primary _ID column.
                ubd.updateColumnValue("N_CHAPTER_R_TIME", rTime);
                ubd.where().eq(BaseColumns._ID, bookId);
                row = ubd.update();
    	    }
    	} catch (SQLException e) {
    		LogUtils.d(TAG, e.getMessage());
    	}
    	
    	return row;
    }

    /**
     * Builds a new WriterBookInfo from the map using the same keys as updateWriterBookInfo, plus
     * "cTime" for the creation time. It then inserts the row and returns the object that was
     * passed to create. There is no catch here, so a non-numeric value for a numeric key throws
     * NumberFormatException before anything is inserted, and insert failures surface as
     * RuntimeException from the RuntimeExceptionDao.
     */
    public WriterBookInfo saveWriterBookInfo(Map<String, String> map, long uTime) {
        WriterBookInfo bookInfo = new WriterBookInfo();
        Set<Entry<String, String>> value = map.entrySet();
        for (Iterator<Entry<String, String>> i = value.iterator(); i.hasNext();) {
            Entry<String, String> entry = i.next();
            String key = entry.getKey();
            String vals = entry.getValue();
            if ("status".equals(key)) {
                bookInfo.setStatus(Integer.valueOf(vals));
            }
            else if ("flag".equals(key)) {
                bookInfo.setModifyFlag(Integer.valueOf(vals));
            }
            else if ("cover".equals(key) || "coverUrl".equals(key)) {
                bookInfo.setCoverUrl(vals);
            }
            else if ("failureInfo".equals(key)) {
                bookInfo.setFailureInfo(vals);
            }
            else if ("bookId".equals(key)) {
                bookInfo.setBookId(vals);
            }
            else if ("state".equals(key)) {
                bookInfo.setState(Integer.valueOf(vals));
            }
            else if ("size".equals(key)) {
                bookInfo.setSize(vals);
            }
            else if ("uTime".equals(key)) {
                bookInfo.setServerUTime(Long.valueOf(vals));
            }
            else if ("rTime".equals(key)) {
                bookInfo.setRTime(Long.valueOf(vals));
            }
            else if ("bookName".equals(key)) {
                bookInfo.setBookName(vals);
            }
            else if ("bindBookId".equals(key)) {
                bookInfo.setBindBookId(vals);
            }
            else if ("bindBookName".equals(key)) {
                bookInfo.setBindBookName(vals);
            }
            else if ("bindIntro".equals(key)) {
                bookInfo.setBindIntro(vals);
            }
            else if ("norveZaBookId".equals(key)) {
                bookInfo.setNorveZaBookId(vals);
            }
            else if ("classId".equals(key)) {
                bookInfo.setClassId(Integer.parseInt(vals));
            }
            else if ("coverType".equals(key)) {
                bookInfo.setCoverType(Integer.parseInt(vals));
            }
            else if ("description".equals(key)) {
                bookInfo.setDescription(vals);
            }
            else if ("contentPart".equals(key)) {
                bookInfo.setContentPart(vals);
            }
            else if ("tags".equals(key)) {
                bookInfo.setTags(vals);
            }
            else if ("isOnline".equals(key)) {
                bookInfo.setIsOnLine(Integer.parseInt(vals));
            }
            else if ("cTime".equals(key)) {
                bookInfo.setCTime(Long.parseLong(vals));
            }
            else if ("readNum".equals(key)) {
                bookInfo.setReadNum(Integer.valueOf(vals));
            }
            else if ("readNumUrl".equals(key)) {
                bookInfo.setReadNumUrl(vals);
            }
            else if ("isDigest".equals(key)) {
                bookInfo.setIsDigest(Integer.valueOf(vals));
            }
            else if ("digestStatus".equals(key)) {
                bookInfo.setDigestStatus(Integer.valueOf(vals));
            } else if ("digestFailureInfo".equals(key)) {
                bookInfo.setDigestFailureInfo(vals);
            }
            else if ("newestChapterId".equals(key)) {
                bookInfo.setNewestChapterId(Integer.valueOf(vals));
            }
            else if ("newestChapterName".equals(key)) {
                bookInfo.setNewestChapterName(vals);
            }
            else if ("newestChapterStatus".equals(key)) {
                bookInfo.setNewestChapterStatus(Integer.valueOf(vals));
            }
        }
        // With an empty map, UTime stays at the model's default and an otherwise empty row is
        // still created.
        if (!map.isEmpty()) {
            bookInfo.setUTime(uTime);
        }
        mDao.create(bookInfo);
        return bookInfo;
    }

    public int deleteWriters() {
        int row = -1;

        try {
            // A DeleteBuilder with no where clause removes every row in the table; the return
            // value is the number of rows removed, or -1 on SQLException.
            DeleteBuilder<WriterBookInfo, Integer> db = mDao.deleteBuilder();
            row = db.delete();
        } catch (SQLException e) {
            LogUtils.d(TAG, e.getMessage());
        }
        return row;
    }

    public int deleteWriter(int writerBookId) {
        int row = -1;

        try {
            DeleteBuilder<WriterBookInfo, Integer> db = mDao.deleteBuilder();
            // Matches the primary _ID column, so at most one row is removed; 0 means the id did
            // not exist.
            db.where().eq(BaseColumns._ID, writerBookId);
            row = db.delete();
        } catch (SQLException e) {
            LogUtils.d(TAG, e.getMessage());
        }

        return row;
    }

    /**
     * 返回最近更新的一本活跃的书
     */
    public WriterBookInfo getLastBook() {
        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        // Newest local update time first; the limit of 5 only caps the fetch, because just the
        // first row is returned.
        queryBuilder.orderBy("N_UTIME", false);
        queryBuilder.limit(5L);
        try {
            // Only rows with N_STATE equal to 1 qualify; null is returned when none match or the
            // query throws.
            queryBuilder.where().eq("N_STATE", 0x01);
            List<WriterBookInfo> list = queryBuilder.query();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The class-id rewrites run first, then two tag remaps in order: tag 3 becomes 6, then tag 4
     * becomes 1. A row tagged "3,4" therefore ends as "6,1".
     */
    public void upgradeLabelInfo() {
        String updateSql = "UPDATE T_WRITER_BOOK_INFO SET N_CLASS_ID = 111 WHERE N_CLASS_ID IN (101, 102, 103)";
        mDao.updateRaw(updateSql);

        updateSql = "UPDATE T_WRITER_BOOK_INFO SET N_CLASS_ID = 105 WHERE N_CLASS_ID = 104";
        mDao.updateRaw(updateSql);

        replaceTags("6", "3");
        replaceTags("1", "4");
    }

    /**
     * Finds rows whose C_TAGS list contains src as a whole element and replaces that element with
     * dest. The four patterns cover src at the start ("3,%"), in the middle ("%,3,%"), at the end
     * ("%,3") or as the only tag, so a tag such as 13 is not matched by these patterns. The
     * rewrites all happen inside one callable.
     */
    private void replaceTags(final String dest, final String src) {
        QueryBuilder<WriterBookInfo, Integer> queryBuilder = mDao.queryBuilder();
        Where<WriterBookInfo, Integer> where = queryBuilder.where();
        List<WriterBookInfo> list = new ArrayList<WriterBookInfo>();
        try {
            where.like("C_TAGS", src + ",%");
            where.or().like("C_TAGS", "%," + src + ",%");
            where.or().like("C_TAGS", "%," + src);
            where.or().eq("C_TAGS", src);
            // On SQLException the list stays empty, and the callable below then updates nothing.
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final List<WriterBookInfo> finalList = list;

        Callable<Void> callable = new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (WriterBookInfo info : finalList) {
                    String[] tagArray = StringUtils.split(info.getTags(), ",");
                    StringBuilder tags = new StringBuilder();
                    // Compares whole elements, so with src "3" and dest "6" the string "3,13,3"
                    // splits to [3,13,3] and is rebuilt as "6,13,6,".
                    for (int i = 0; i < tagArray.length; i++) {
                        if (StringUtils.equals(tagArray[i], src)) {
                            tagArray[i] = dest;
                        }
                        tags.append(tagArray[i]).append(",");
                    }
                    // Drops the trailing comma left by the loop.
                    info.setTags(tags.substring(0, tags.length() - 1));
                    UpdateBuilder<WriterBookInfo, Integer> updateBuilder = mDao.updateBuilder();
                    // Only C_TAGS is written for each matched row, by its _ID, so other columns
                    // changed meanwhile are not overwritten.
                    updateBuilder.where().eq(BaseColumns._ID, info.getId());
                    updateBuilder.updateColumnValue("C_TAGS", info.getTags());
                    updateBuilder.update();
                }

                return null;
            }
        };

        try {
            // The callable is handed to BaseDao's openTransactionManager together with
            // NorvezaDatabaseHelper, and that method runs all the per-row updates; a failure there
            // is only logged.
            this.openTransactionManager(NorvezaDatabaseHelper.getHelper(BaseApplication.getAppContext()), callable);
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

}
