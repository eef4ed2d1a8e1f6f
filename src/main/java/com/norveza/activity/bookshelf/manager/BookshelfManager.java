package com.norveza.activity.bookshelf.manager;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.data.BookshelfRefreshEvent;
import com.norveza.android.utils.event.EventBus;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's bookshelf: the bookmarks kept by {@link BookMarkDao}, with the shelf list
 * cached until a save marks it for refresh.
 */
public class BookshelfManager {

    /** How many books the shelf holds. */
    public static final int SHELF_CAPACITY = 300;

    /** Change type of a bookmark whose book was taken off the shelf. */
    private static final int CHANGE_TYPE_DELETED = 3;
    /** Change type of a save that puts a book on the shelf. */
    private static final int CHANGE_TYPE_ADDED = 1;

    private static final BookshelfManager sInstance = new BookshelfManager();

    private List<BookMarkInfo> mShelf;
    private String mShelfUserId;
    private volatile boolean mNeedRefresh = true;

    public static BookshelfManager getInstance() {
        return sInstance;
    }

    // Lookups among all of the user's bookmarks

    public BookMarkInfo getBookMark(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(AccountUtils.getUserId())) {
            if (bookId.equals(info.getBookId())) {
                return info;
            }
        }
        return null;
    }

    public BookMarkInfo getBookMarkByBookId(String bookId) {
        return getBookMark(bookId);
    }

    public BookMarkInfo getBookMarkInfo(String bookId) {
        return getBookMark(bookId);
    }

    public BookMarkInfo findBookMark(String bookId) {
        return getBookMark(bookId);
    }

    public BookMarkInfo findBook(String bookId) {
        return getBookMark(bookId);
    }

    public BookMarkInfo getBookMarkByFilePath(String filePath) {
        for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(AccountUtils.getUserId())) {
            if (TextUtils.equals(filePath, info.getFilePath())) {
                return info;
            }
        }
        return null;
    }

    /** A book of another source, known by its author and its name or id. */
    public BookMarkInfo getShenMaBookMark(String author, String bookNameOrId, String userId) {
        for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(userId)) {
            if (TextUtils.equals(author, info.getAuthor())
                    && (TextUtils.equals(bookNameOrId, info.getBookId())
                    || TextUtils.equals(bookNameOrId, info.getBookName()))) {
                return info;
            }
        }
        return null;
    }

    // The shelf: the user's bookmarks that were not taken off it, the latest first

    public synchronized List<BookMarkInfo> getBookMarkList() {
        String userId = AccountUtils.getUserId();
        if (mNeedRefresh || mShelf == null || !TextUtils.equals(userId, mShelfUserId)) {
            mNeedRefresh = false;
            List<BookMarkInfo> shelf = new ArrayList<BookMarkInfo>();
            for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(userId)) {
                if (info.getChangeType() != CHANGE_TYPE_DELETED) {
                    shelf.add(info);
                }
            }
            mShelf = shelf;
            mShelfUserId = userId;
        }
        return new ArrayList<BookMarkInfo>(mShelf);
    }

    public List<BookMarkInfo> getBookMarkList(int limit) {
        List<BookMarkInfo> shelf = getBookMarkList();
        return shelf.size() > limit ? new ArrayList<BookMarkInfo>(shelf.subList(0, limit)) : shelf;
    }

    /**
     * The user's shelf books for the update check: of the latest {@code range} that are on the
     * shelf, at most {@code limit}.
     */
    public List<BookMarkInfo> getUpdateBookMarkList(String userId, int range, int limit) {
        List<BookMarkInfo> list = new ArrayList<BookMarkInfo>();
        int max = Math.min(range, limit);
        for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(userId)) {
            if (list.size() >= max) {
                break;
            }
            if (info.getChangeType() != CHANGE_TYPE_DELETED) {
                list.add(info);
            }
        }
        return list;
    }

    /** How many more books fit on the shelf. */
    public int getRemainingCount() {
        return Math.max(0, SHELF_CAPACITY - getBookMarkList().size());
    }

    /** A refresh is also told to the shelf screen (BookshelfRefreshEvent). */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
        if (needRefresh) {
            EventBus.post(new BookshelfRefreshEvent());
        }
    }

    /** Reads the shelf again from the database. */
    public void refreshBookshelf() {
        setNeedRefresh(true);
        getBookMarkList();
    }

    // Saving

    /**
     * Saves the bookmark for its user (the current one when it names none). Change type 1 puts the
     * book on the shelf now; with notifyShelf the shelf is read again on its next use.
     */
    public void saveBookMark(BookMarkInfo info, boolean notifyShelf, int changeType) {
        if (TextUtils.isEmpty(info.getUserId())) {
            info.setUserId(AccountUtils.getUserId());
        }
        if (changeType == CHANGE_TYPE_ADDED) {
            info.setAddTime(System.currentTimeMillis());
            info.setChangeType(changeType);
        }
        BookMarkDao.getInstance().saveBookMark(info);
        if (notifyShelf) {
            setNeedRefresh(true);
        }
    }

    public void addBookMark(BookMarkInfo info, boolean notifyShelf, int changeType) {
        saveBookMark(info, notifyShelf, changeType);
    }

    public void updateBookShelf(BookMarkInfo info, boolean notifyShelf, int changeType) {
        saveBookMark(info, notifyShelf, changeType);
    }

    public void saveBookMarks(String userId, List<BookMarkInfo> infos, boolean notifyShelf, int changeType) {
        for (BookMarkInfo info : infos) {
            info.setUserId(userId);
            saveBookMark(info, notifyShelf, changeType);
        }
    }

    /** Flags the user's book as having new chapters. */
    public void markBookUpdate(String userId, String bookId) {
        for (BookMarkInfo info : BookMarkDao.getInstance().getBookMarks(userId)) {
            if (TextUtils.equals(bookId, info.getBookId())) {
                info.setUpdateFlag(1);
                BookMarkDao.getInstance().saveBookMark(info);
                setNeedRefresh(true);
            }
        }
    }
}
