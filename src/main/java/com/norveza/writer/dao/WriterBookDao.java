/*
 * Keeps the author's books and chapters in the local database through ORMLite runtime-exception
 * DAOs, which are taken from NorvezaDatabaseHelper on each call, and converts each row to a bean
 * and back. The flag predicates only test bits of a bean's modify flag, while getBookList and
 * getChapterList return the rows whose flag is nonzero so that an upload pass can find them. Saves
 * look a row up by local id and update it when it is found; otherwise they create the row and
 * write its new id back into the bean. Map-driven edits go to WriterInfoDao for books and through
 * apply for chapters. Many public methods are plain aliases of another.
 */
package com.norveza.writer.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.impl.WriterInfoDao;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.writerlist.WriterTrashItem;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local edits of an author's books and chapters not yet on the server: the bits that
 * WriterEditModel's mark* methods set in a bean's modify flag: for a book 0x1 (book info and
 * status), 0x10 name, 0x100 tags, 0x1000 cover, 0x10000 description, 0x100000 binding,
 * 0x1000000 state; for a chapter 0x1 content, 0x10 name, 0x100 status.
 */
public class WriterBookDao {

    private static final String TAG = "WriterBookDao";

    /**
     * Each bit sits in its own hex digit, so the bits combine by OR without overlap: BOOK_NAME |
     * BOOK_COVER is 0x1010. BOOK_MODIFIED is left out of BOOK_INFO, so it is seen only by
     * isBookModified, isStatusChanged and the nonzero check.
     */
    private static final int BOOK_MODIFIED = 0x1;
    private static final int BOOK_NAME = 0x10;
    private static final int BOOK_TAGS = 0x100;
    private static final int BOOK_COVER = 0x1000;
    private static final int BOOK_DESCRIPTION = 0x10000;
    private static final int BOOK_BIND = 0x100000;
    private static final int BOOK_STATE = 0x1000000;
    /** The book's details that an upload of the book info sends. */
    private static final int BOOK_INFO = BOOK_NAME | BOOK_TAGS | BOOK_COVER | BOOK_DESCRIPTION | BOOK_BIND | BOOK_STATE;

    /**
     * The chapter bits reuse the values 0x1 and 0x10 of the book bits, but they are only ever
     * tested against a chapter's own flag.
     */
    private static final int CHAPTER_CONTENT = 0x1;
    private static final int CHAPTER_NAME = 0x10;

    /**
     * True when at least one of the given bits is set, not all of them: with bits BOOK_TAGS |
     * BOOK_BIND (0x100100), a flag of 0x100 gives true and a flag of 0x10 gives false.
     */
    private static boolean has(WriterBookInfoBean book, int bits) {
        return (book.getModifyFlag() & bits) != 0;
    }

    // Any local edit not yet on the server

    public static boolean isLocalChanged(WriterBookInfoBean book) {
        // Any nonzero flag counts, including bits that no constant here names.
        return book.getModifyFlag() != 0;
    }

    public static boolean hasModification(WriterBookInfoBean book) {
        return isLocalChanged(book);
    }

    /** Details of the book (name, tags, cover, description, binding, state) wait for upload. */
    public static boolean hasPendingChanges(WriterBookInfoBean book) {
        // A flag holding only BOOK_MODIFIED (0x1) gives false here, although isLocalChanged gives
        // true for it.
        return has(book, BOOK_INFO);
    }

    /**
     * isBookModified and isStatusChanged test the same bit, so they always agree.
     */
    public static boolean isBookModified(WriterBookInfoBean book) {
        return has(book, BOOK_MODIFIED);
    }

    public static boolean isStatusChanged(WriterBookInfoBean book) {
        return has(book, BOOK_MODIFIED);
    }

    /**
     * This method and the next two test the same bit, so they always agree.
     */
    public static boolean isBookNameModified(WriterBookInfoBean book) {
        return has(book, BOOK_NAME);
    }

    public static boolean isBookNameChanged(WriterBookInfoBean book) {
        return has(book, BOOK_NAME);
    }

    public static boolean isBookNameMarked(WriterBookInfoBean book) {
        return has(book, BOOK_NAME);
    }

    public static boolean isTagsMarked(WriterBookInfoBean book) {
        return has(book, BOOK_TAGS);
    }

    public static boolean isBindMarked(WriterBookInfoBean book) {
        return has(book, BOOK_BIND);
    }

    /** Class, tags and bound book travel together. */
    public static boolean isBindInfoModified(WriterBookInfoBean book) {
        // Either bit is enough, so a tag edit on its own also reports the binding as changed.
        return has(book, BOOK_TAGS | BOOK_BIND);
    }

    public static boolean isBindInfoChanged(WriterBookInfoBean book) {
        return isBindInfoModified(book);
    }

    public static boolean needsCoverUpload(WriterBookInfoBean book) {
        return has(book, BOOK_COVER);
    }

    public static boolean isCoverMarked(WriterBookInfoBean book) {
        return has(book, BOOK_COVER);
    }

    /**
     * This method and the next two are the same test on BOOK_DESCRIPTION.
     */
    public static boolean isDescriptionModified(WriterBookInfoBean book) {
        return has(book, BOOK_DESCRIPTION);
    }

    public static boolean isDescriptionChanged(WriterBookInfoBean book) {
        return has(book, BOOK_DESCRIPTION);
    }

    public static boolean isDescriptionMarked(WriterBookInfoBean book) {
        return has(book, BOOK_DESCRIPTION);
    }

    public static boolean isStateModified(WriterBookInfoBean book) {
        return has(book, BOOK_STATE);
    }

    public static boolean isStateChanged(WriterBookInfoBean book) {
        return has(book, BOOK_STATE);
    }

    public static boolean isStateMarked(WriterBookInfoBean book) {
        return has(book, BOOK_STATE);
    }

    /**
     * Chapter flags are tested directly; a flag of 0x11 makes both this method and
     * isChapterNameModified true.
     */
    public static boolean isContentModified(WriterChapterInfoBean chapter) {
        return (chapter.getModifyFlag() & CHAPTER_CONTENT) != 0;
    }

    public static boolean isChapterNameModified(WriterChapterInfoBean chapter) {
        return (chapter.getModifyFlag() & CHAPTER_NAME) != 0;
    }
    // The rows waiting for upload (used when the network comes back)

    /** The books with local edits not yet on the server. */
    public static List<WriterBookInfo> getBookList() {
        // The flag filter runs in SQL on N_MODIFY_FLAG. If the query fails, an empty list is
        // returned, so the caller sees nothing waiting rather than an error.
        try {
            return bookDao().queryBuilder().where().ne("N_MODIFY_FLAG", 0).query();
        } catch (SQLException e) {
            return new ArrayList<WriterBookInfo>();
        }
    }

    /** The chapters kept until they are uploaded. */
    public static List<WriterChapterInfo> getChapterList() {
        // Unlike getBookList, this loads every chapter row and filters in memory. It keeps
        // chapters of any status, deleted and recycled ones included, as long as the flag is
        // nonzero. Errors from queryForAll arrive as runtime exceptions and are not caught.
        List<WriterChapterInfo> pending = new ArrayList<WriterChapterInfo>();
        for (WriterChapterInfo info : NorvezaDatabaseHelper.getHelper(AppContext.getContext())
                .getRuntimeExceptionDao(WriterChapterInfo.class).queryForAll()) {
            if (info.getModifyFlag() != 0) {
                pending.add(info);
            }
        }
        return pending;
    }

    private static RuntimeExceptionDao<WriterBookInfo, Integer> bookDao() {
        // Asked of the helper on each call rather than cached in a field.
        return NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(WriterBookInfo.class);
    }

    /**
     * Null Integer columns read as 0 through intOf, and a null server time or read time also reads
     * as 0. A null state or status leaves the bean's own default in place.
     */
    public static WriterBookInfoBean toBean(WriterBookInfo info) {
        WriterBookInfoBean bean = new WriterBookInfoBean();
        bean.setLocalId(info.getId());
        bean.setBookId(info.getBookId());
        bean.setBookName(info.getBookName());
        bean.setTags(info.getTags());
        bean.setModifyFlag(info.getModifyFlag());
        bean.setBindBookId(info.getBindBookId());
        bean.setBindBookName(info.getBindBookName());
        bean.setBindIntro(info.getBindIntro());
        bean.setcTime(info.getCTime());
        bean.setUTime(info.getUTime());
        bean.setClassId(intOf(info.getClassId()));
        bean.setContentPart(info.getContentPart());
        bean.setCoverType(intOf(info.getCoverType()));
        bean.setCoverUrl(info.getCoverUrl());
        bean.setDescription(info.getDescription());
        bean.setFailureInfo(info.getFailureInfo());
        bean.setIsOnLine(intOf(info.getIsOnLine()));
        bean.setNorveZaBookId(info.getNorveZaBookId());
        bean.setServerUTime(info.getServerUTime() == null ? 0 : info.getServerUTime());
        bean.setrTime(info.getRTime() == null ? 0 : info.getRTime());
        // Size is stored as text and parsed only when it is all digits: "1200" gives 1200, while
        // null, "" or "12k" leave the bean's default size.
        if (info.getSize() != null && info.getSize().matches("\\d+")) {
            bean.setSize(Integer.parseInt(info.getSize()));
        }
        if (info.getState() != null) {
            bean.setState(info.getState());
        }
        if (info.getStatus() != null) {
            bean.setStatus(info.getStatus());
        }
        bean.setReadNum(intOf(info.getReadNum()));
        bean.setReadNumUrl(info.getReadNumUrl());
        bean.setIsDigest(intOf(info.getIsDigest()));
        bean.setDigestStatus(intOf(info.getDigestStatus()));
        bean.setDigestFailureInfo(info.getDigestFailureInfo());
        bean.setNewestChapterId(intOf(info.getNewestChapterId()));
        bean.setNewestChapterName(info.getNewestChapterName());
        bean.setNewestChapterStatus(intOf(info.getNewestChapterStatus()));
        return bean;
    }

    /**
     * A null column and a stored 0 become the same value here.
     */
    private static int intOf(Integer value) {
        return value == null ? 0 : value;
    }

    /** Copies the bean into the row (a new row when the bean has no local id yet). */
    private static WriterBookInfo toModel(WriterBookInfoBean bean, WriterBookInfo info) {
        info.setBookId(bean.getBookId());
        info.setBookName(bean.getBookName());
        info.setTags(bean.getTags());
        info.setModifyFlag(bean.getModifyFlag());
        info.setBindBookId(bean.getBindBookId());
        info.setBindBookName(bean.getBindBookName());
        info.setBindIntro(bean.getBindIntro());
        info.setCTime(bean.getcTime());
        info.setUTime(bean.getUTime());
        info.setClassId(bean.getClassId());
        info.setContentPart(bean.getContentPart());
        info.setCoverType(bean.getCoverType());
        info.setCoverUrl(bean.getCoverUrl());
        info.setDescription(bean.getDescription());
        info.setFailureInfo(bean.getFailureInfo());
        info.setIsOnLine(bean.getIsOnLine());
        info.setNorveZaBookId(bean.getNorveZaBookId());
        info.setServerUTime(bean.getServerUTime());
        info.setRTime(bean.getrTime());
        info.setSize(String.valueOf(bean.getSize()));
        info.setState(bean.getState());
        info.setStatus(bean.getStatus());
        info.setReadNum(bean.getReadNum());
        info.setReadNumUrl(bean.getReadNumUrl());
        info.setIsDigest(bean.getIsDigest());
        info.setDigestStatus(bean.getDigestStatus());
        info.setDigestFailureInfo(bean.getDigestFailureInfo());
        info.setNewestChapterId(bean.getNewestChapterId());
        info.setNewestChapterName(bean.getNewestChapterName());
        info.setNewestChapterStatus(bean.getNewestChapterStatus());
        return info;
    }

    /** The book with the given local id, or null. */
    public static WriterBookInfoBean getBookBean(int localId) {
        // queryForId returns null when no row has this id, and that null is passed on.
        WriterBookInfo info = bookDao().queryForId(localId);
        return info != null ? toBean(info) : null;
    }

    /**
     * This method and the next four, like toBookInfoBean below, only forward to getBookBean or
     * toBean.
     */
    public static WriterBookInfoBean getBook(int localId) {
        return getBookBean(localId);
    }

    public static WriterBookInfoBean getBookInfo(int localId) {
        return getBookBean(localId);
    }

    public static WriterBookInfoBean getBookInfoById(int localId) {
        return getBookBean(localId);
    }

    public static WriterBookInfoBean getWriterBook(int localId) {
        return getBookBean(localId);
    }

    public static WriterBookInfoBean queryByLocalId(int localId) {
        return getBookBean(localId);
    }

    public static WriterBookInfoBean toBookInfoBean(WriterBookInfo info) {
        return toBean(info);
    }

    /** The stored row of the bean's book, read again (or the bean itself when it has none). */
    public static WriterBookInfoBean fillBookInfo(WriterBookInfoBean book) {
        // A local id of 0 or below means the bean was never stored. When a row is found, the
        // caller gets a new bean built from that row, not the one passed in, so edits held only in
        // the passed bean are not in the result.
        WriterBookInfoBean stored = book.getLocalId() > 0 ? getBookBean(book.getLocalId()) : null;
        return stored != null ? stored : book;
    }

    /** The row of the book with this server id, or null. */
    public static WriterBookInfo getBookByBookId(String bookId) {
        // Only the first of the rows that WriterInfoDao returns is used; a null or empty result
        // gives null.
        List<WriterBookInfo> list = WriterInfoDao.getInstance().getWriterInfoViaBookId(bookId);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static WriterBookInfo getBookInfoByBookId(String bookId) {
        return getBookByBookId(bookId);
    }

    /** A query for the book with this server id (null: a book without one); its value is a parameter. */
    public static PreparedQuery<WriterBookInfo> buildBookQuery(String bookId) {
        try {
            QueryBuilder<WriterBookInfo, Integer> builder = bookDao().queryBuilder();
            // A null server id can't be matched with eq, so it is matched with IS NULL instead. A
            // non-null id is bound through SelectArg as a query parameter.
            if (bookId == null) {
                builder.where().isNull("C_BOOK_ID");
            } else {
                builder.where().eq("C_BOOK_ID", new SelectArg(bookId));
            }
            return builder.prepare();
        } catch (SQLException e) {
            // The checked SQLException is rewrapped as an unchecked exception, so callers need no
            // try block, but a failure still stops them.
            throw new IllegalStateException(e);
        }
    }

    public static WriterBookInfoBean queryBook(PreparedQuery<WriterBookInfo> query) {
        // Only the first row that the query matches is used.
        WriterBookInfo info = bookDao().queryForFirst(query);
        return info != null ? toBean(info) : null;
    }

    /** The author's books that are not deleted (status 106). */
    public static List<WriterBookInfoBean> getAllBooks() {
        List<WriterBookInfoBean> books = new ArrayList<WriterBookInfoBean>();
        try {
            // When the query fails, the error is logged and the list is returned still empty,
            // because the query runs before the loop.
            for (WriterBookInfo info : bookDao().queryBuilder().where().ne("N_STATUS", WriterConstants.STATE_DELETED).query()) {
                books.add(toBean(info));
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return books;
    }

    public static List<WriterBookInfoBean> getWriterBookList() {
        return getAllBooks();
    }

    public static List<WriterBookInfoBean> getWriterCacheData() {
        return getAllBooks();
    }

    public static long getBookCount() {
        return WriterInfoDao.getInstance().getBookCount();
    }

    /** True when the cover is a picture on this device rather than a URL. */
    public static boolean hasLocalCover(WriterBookInfoBean book) {
        String cover = book.getCoverUrl();
        // The prefix test also matches https. A null cover, a URL, or a path whose file no longer
        // exists all give false.
        return cover != null && !cover.startsWith("http") && new File(cover).exists();
    }

    /** Stores the bean's book (a new row when it has no local id yet) and sets its local id. */
    public static void saveBook(WriterBookInfoBean book) {
        // A positive local id whose row has since been removed also falls through to create, and
        // the bean then receives a new local id.
        WriterBookInfo info = book.getLocalId() > 0 ? bookDao().queryForId(book.getLocalId()) : null;
        if (info == null) {
            info = toModel(book, new WriterBookInfo());
            bookDao().create(info);
            // Writing the new row's id back into the bean makes the next save of the same bean an
            // update rather than a second insert.
            book.setLocalId(info.getId());
        } else {
            bookDao().update(toModel(book, info));
        }
    }

    public static void updateBook(WriterBookInfoBean book) {
        saveBook(book);
    }

    public static void updateBook(int localId, Map<String, String> values) {
        // WriterInfoDao does the update itself and also receives the current time in milliseconds.
        WriterInfoDao.getInstance().updateWriterBookInfo(localId, values, System.currentTimeMillis());
    }

    public static void updateBookByLocalId(int localId, Map<String, String> values) {
        updateBook(localId, values);
    }

    public static void updateBookByBookId(String bookId, Map<String, String> values) {
        // With no row for the server id, nothing is changed and nothing is reported.
        WriterBookInfo info = getBookByBookId(bookId);
        if (info != null) {
            updateBook(info.getId(), values);
        }
    }

    // Chapters

    private static RuntimeExceptionDao<WriterChapterInfo, Integer> chapterDao() {
        // Fetched from the helper on each call, like bookDao.
        return NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(WriterChapterInfo.class);
    }

    /**
     * Copies every column straight across with no null handling; the row's writer info id becomes
     * the bean's local book id.
     */
    public static WriterChapterInfoBean toBean(WriterChapterInfo info) {
        WriterChapterInfoBean bean = new WriterChapterInfoBean();
        bean.setLocalChapterId(info.getId());
        bean.setLocalBookId(info.getWriterInfoId());
        bean.setBookId(info.getBookId());
        bean.setChapterId(info.getChapterId());
        bean.setChapterName(info.getChapterName());
        bean.setContent(info.getContent());
        bean.setContentTime(info.getContentTime());
        bean.setFailureInfo(info.getFailureInfo());
        bean.setModifyFlag(info.getModifyFlag());
        bean.setOrder(info.getOrder());
        bean.setServerUTime(info.getServerUTime());
        bean.setSize(info.getSize());
        bean.setStatus(info.getStatus());
        bean.setUTime(info.getUTime());
        bean.setCTime(info.getCTime());
        return bean;
    }

    /**
     * Copies every field except the row's own id, so saveChapter can use it for both new and
     * existing rows.
     */
    private static WriterChapterInfo toModel(WriterChapterInfoBean bean, WriterChapterInfo info) {
        info.setWriterInfoId(bean.getLocalBookId());
        info.setBookId(bean.getBookId());
        info.setChapterId(bean.getChapterId());
        info.setChapterName(bean.getChapterName());
        info.setContent(bean.getContent());
        info.setContentTime(bean.getContentTime());
        info.setFailureInfo(bean.getFailureInfo());
        info.setModifyFlag(bean.getModifyFlag());
        info.setOrder(bean.getOrder());
        info.setServerUTime(bean.getServerUTime());
        info.setSize(bean.getSize());
        info.setStatus(bean.getStatus());
        info.setUTime(bean.getUTime());
        info.setCTime(bean.getCTime());
        return info;
    }

    private static WriterChapterInfoBean beanOf(WriterChapterInfo info) {
        return info != null ? toBean(info) : null;
    }

    private static List<WriterChapterInfoBean> beansOf(List<WriterChapterInfo> list) {
        List<WriterChapterInfoBean> beans = new ArrayList<WriterChapterInfoBean>();
        for (WriterChapterInfo info : list) {
            beans.add(toBean(info));
        }
        return beans;
    }

    private static WriterChapterInfo chapterRowById(String chapterId) {
        // A null id returns null without running a query. When several rows share the id, only the
        // first is used.
        if (chapterId == null) {
            return null;
        }
        List<WriterChapterInfo> list = chapterDao().queryForEq("C_CHAPTER_ID", new SelectArg(chapterId));
        return list.isEmpty() ? null : list.get(0);
    }

    public static WriterChapterInfoBean getChapter(int localChapterId) {
        return beanOf(chapterDao().queryForId(localChapterId));
    }

    public static WriterChapterInfoBean queryChapter(int localChapterId) {
        return getChapter(localChapterId);
    }

    public static WriterChapterInfoBean getChapterById(String chapterId) {
        return beanOf(chapterRowById(chapterId));
    }

    public static WriterChapterInfoBean getChapterInfo(String chapterId) {
        return getChapterById(chapterId);
    }

    public static WriterChapterInfoBean getWriterChapterByChapterId(String chapterId) {
        return getChapterById(chapterId);
    }

    public static WriterChapterInfoBean queryChapter(String chapterId) {
        return getChapterById(chapterId);
    }

    /** The book's chapters that are not deleted, in their order. */
    public static List<WriterChapterInfoBean> getWriterChapters(int localBookId) {
        try {
            // Rows are sorted by N_ORDER in ascending order, and only deleted ones are left out,
            // so chapters in the recycle bin are still listed. On a query failure, the error is
            // logged and an empty list is returned.
            return beansOf(chapterDao().queryBuilder().orderBy("N_ORDER", true).where()
                    .eq("N_WRITER_INFO_ID", localBookId).and().ne("N_STATUS", WriterConstants.STATE_DELETED).query());
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage());
            return new ArrayList<WriterChapterInfoBean>();
        }
    }

    public static long getChapterCount(int localBookId) {
        // Counted by loading and converting every such chapter.
        return getWriterChapters(localBookId).size();
    }

    /** The book's chapter edited last, or null. */
    public static WriterChapterInfoBean getNewestChapter(int localBookId) {
        WriterChapterInfoBean newest = null;
        for (WriterChapterInfoBean chapter : getWriterChapters(localBookId)) {
            // The >= lets the later chapter in order win a tie: two chapters that both have a
            // uTime of 5000, with orders 1 and 2, give the one with order 2.
            if (newest == null || chapter.getUTime() >= newest.getUTime()) {
                newest = chapter;
            }
        }
        return newest;
    }

    /** The chapter edited last in each book. */
    public static List<WriterChapterInfoBean> getLatestChapters() {
        List<WriterChapterInfoBean> chapters = new ArrayList<WriterChapterInfoBean>();
        // Runs one chapter query per book. A book with no live chapters adds nothing, and the list
        // follows getAllBooks' order.
        for (WriterBookInfoBean book : getAllBooks()) {
            WriterChapterInfoBean newest = getNewestChapter(book.getLocalId());
            if (newest != null) {
                chapters.add(newest);
            }
        }
        return chapters;
    }

    /** The highest order among the book's other chapters (0 when there is none). */
    public static int getMaxChapterOrder(int localBookId, int localChapterId) {
        // Because max starts at 0, a negative order is never returned. The chapter passed in is
        // skipped so its own order doesn't count: with orders 1, 2 and 5 and the chapter at 5
        // excluded, the result is 2. Recycled chapters count, since getWriterChapters keeps them.
        int max = 0;
        for (WriterChapterInfoBean chapter : getWriterChapters(localBookId)) {
            if (chapter.getLocalChapterId() != localChapterId && chapter.getOrder() > max) {
                max = chapter.getOrder();
            }
        }
        return max;
    }

    /** The chapters in the recycle bin (status 102), with their books' names. */
    public static List<WriterTrashItem> queryTrashChapters() {
        List<WriterTrashItem> items = new ArrayList<WriterTrashItem>();
        for (WriterChapterInfo info : chapterDao().queryForEq("N_STATUS", WriterConstants.STATE_RECYCLED)) {
            WriterTrashItem item = new WriterTrashItem();
            item.setLocalChapterId(info.getId());
            item.setChapterId(info.getChapterId());
            item.setChapterName(info.getChapterName());
            item.setBookId(info.getBookId());
            item.setStatus(info.getStatus());
            item.setModifyFlag(info.getModifyFlag());
            item.setuTime(info.getUTime());
            // The bin shows the server's time (seconds); a chapter never on the server shows its last edit.
            item.setServerTime(info.getServerUTime() != 0 ? info.getServerUTime() : info.getUTime() / 1000);
            // The chapter's writer info id is its book's local id. When that book row is gone, the
            // item gets no book name, class or binding.
            WriterBookInfoBean book = getBookBean(info.getWriterInfoId());
            if (book != null) {
                item.setBookName(book.getBookName());
                item.setClassId(book.getClassId());
                item.setBindBookId(book.getBindBookId());
                item.setBindBookName(book.getBindBookName());
                item.setBindIntro(book.getBindIntro());
            }
            items.add(item);
        }
        return items;
    }

    /** Stores the chapter (a new row when it has no local id yet) and sets its local id. */
    public static void saveChapter(WriterChapterInfoBean chapter) {
        // As in saveBook, a local id whose row is missing leads to a new row and a new id in the
        // bean.
        WriterChapterInfo info = chapter.getLocalChapterId() > 0
                ? chapterDao().queryForId(chapter.getLocalChapterId()) : null;
        if (info == null) {
            info = toModel(chapter, new WriterChapterInfo());
            chapterDao().create(info);
            chapter.setLocalChapterId(info.getId());
        } else {
            chapterDao().update(toModel(chapter, info));
        }
    }

    public static void updateChapter(int localChapterId, Map<String, String> values) {
        // No row for the local id means nothing is written.
        WriterChapterInfo info = chapterDao().queryForId(localChapterId);
        if (info != null) {
            chapterDao().update(apply(info, values));
        }
    }

    public static void updateChapter(String chapterId, Map<String, String> values) {
        // When the server id matches no row and the values carry no localBookId, nothing is
        // written. When localBookId is present, a new row is built from the values alone.
        WriterChapterInfo info = chapterRowById(chapterId);
        if (info != null) {
            chapterDao().update(apply(info, values));
        } else if (values.containsKey("localBookId")) {
            // a chapter that the server lists for a local book and the device doesn't hold yet
            chapterDao().create(apply(new WriterChapterInfo(), values));
        }
    }

    public static void updateChapterByChapterId(String chapterId, Map<String, String> values) {
        updateChapter(chapterId, values);
    }

    /** Sets the row's fields named by the keys that the writer's requests use. */
    private static WriterChapterInfo apply(WriterChapterInfo info, Map<String, String> values) {
        // Null values are skipped, so an edit can't clear a field, and unknown keys are ignored.
        // Numeric keys are parsed here, and a non-numeric value throws NumberFormatException
        // before the caller's create or update, so the row is not written. Each key sets its own
        // field, so the order of the map doesn't matter.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                continue;
            }
            if ("chapterId".equals(key)) {
                info.setChapterId(value);
            } else if ("bookId".equals(key)) {
                info.setBookId(value);
            } else if ("chapterName".equals(key)) {
                info.setChapterName(value);
            } else if ("chapterOrd".equals(key)) {
                info.setOrder(Integer.parseInt(value));
            } else if ("contentTime".equals(key)) {
                info.setContentTime(Long.parseLong(value));
            } else if ("failureInfo".equals(key)) {
                info.setFailureInfo(value);
            } else if ("flag".equals(key)) {
                // The flag replaces the whole modify flag: a value of "0" clears every pending bit
                // at once.
                info.setModifyFlag(Integer.parseInt(value));
            } else if ("size".equals(key)) {
                info.setSize(value);
            } else if ("status".equals(key)) {
                info.setStatus(Integer.parseInt(value));
            } else if ("uTime".equals(key)) {
                // The key uTime sets the server's time, not the chapter's local uTime.
                info.setServerUTime(Long.parseLong(value));
            } else if ("cTime".equals(key)) {
                info.setCTime(Long.parseLong(value));
            } else if ("localBookId".equals(key)) {
                info.setWriterInfoId(Integer.parseInt(value));
            }
        }
        return info;
    }
}
