package com.norveza.writer.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local edits of an author's books and chapters not yet on the server: the bits that
 * WriterEditModel's mark* methods set in a bean's modify flag: for a book 0x1 (book info and
 * status), 0x10 name, 0x100 tags, 0x1000 cover, 0x10000 description, 0x100000 binding,
 * 0x1000000 state; for a chapter 0x1 content, 0x10 name, 0x100 status.
 */
public class WriterBookDao {

    private static final int BOOK_MODIFIED = 0x1;
    private static final int BOOK_NAME = 0x10;
    private static final int BOOK_TAGS = 0x100;
    private static final int BOOK_COVER = 0x1000;
    private static final int BOOK_DESCRIPTION = 0x10000;
    private static final int BOOK_BIND = 0x100000;
    private static final int BOOK_STATE = 0x1000000;
    /** The book's details that an upload of the book info sends. */
    private static final int BOOK_INFO = BOOK_NAME | BOOK_TAGS | BOOK_COVER | BOOK_DESCRIPTION | BOOK_BIND | BOOK_STATE;

    private static final int CHAPTER_CONTENT = 0x1;
    private static final int CHAPTER_NAME = 0x10;

    private static boolean has(WriterBookInfoBean book, int bits) {
        return (book.getModifyFlag() & bits) != 0;
    }

    // Any local edit not yet on the server

    public static boolean isLocalChanged(WriterBookInfoBean book) {
        return book.getModifyFlag() != 0;
    }

    public static boolean hasModification(WriterBookInfoBean book) {
        return isLocalChanged(book);
    }

    /** Details of the book (name, tags, cover, description, binding, state) wait for upload. */
    public static boolean hasPendingChanges(WriterBookInfoBean book) {
        return has(book, BOOK_INFO);
    }

    public static boolean isBookModified(WriterBookInfoBean book) {
        return has(book, BOOK_MODIFIED);
    }

    public static boolean isStatusChanged(WriterBookInfoBean book) {
        return has(book, BOOK_MODIFIED);
    }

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

    public static boolean isContentModified(WriterChapterInfoBean chapter) {
        return (chapter.getModifyFlag() & CHAPTER_CONTENT) != 0;
    }

    public static boolean isChapterNameModified(WriterChapterInfoBean chapter) {
        return (chapter.getModifyFlag() & CHAPTER_NAME) != 0;
    }
    // The rows waiting for upload (used when the network comes back)

    /** The books with local edits not yet on the server. */
    public static List<WriterBookInfo> getBookList() {
        try {
            return bookDao().queryBuilder().where().ne("N_MODIFY_FLAG", 0).query();
        } catch (SQLException e) {
            return new ArrayList<WriterBookInfo>();
        }
    }

    /** The chapters kept until they are uploaded. */
    public static List<WriterChapterInfo> getChapterList() {
        return NorvezaDatabaseHelper.getHelper(AppContext.getContext())
                .getRuntimeExceptionDao(WriterChapterInfo.class).queryForAll();
    }

    private static RuntimeExceptionDao<WriterBookInfo, Integer> bookDao() {
        return NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(WriterBookInfo.class);
    }

    public static WriterBookInfoBean toBean(WriterBookInfo info) {
        WriterBookInfoBean bean = new WriterBookInfoBean();
        bean.setLocalId(info.getId());
        bean.setBookId(info.getBookId());
        bean.setBookName(info.getBookName());
        bean.setTags(info.getTags());
        bean.setModifyFlag(info.getModifyFlag());
        return bean;
    }

    /** The book with the given local id, or null. */
    public static WriterBookInfoBean getBookBean(int localId) {
        WriterBookInfo info = bookDao().queryForId(localId);
        return info != null ? toBean(info) : null;
    }
}
