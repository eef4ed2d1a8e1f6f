package com.norveza.common.utils;

import android.text.TextUtils;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * Saves where the reader is in a book as the book's bookmark: the book's stored mark (by id, or
 * by file for a local book) is updated, or a new one is made.
 */
public class BookMarkSaver {

    private static final int BOOK_TYPE_LOCAL = 4;

    public static void saveBookMark(Y4BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        BookshelfManager manager = BookshelfManager.getInstance();
        boolean local = TextUtils.isEmpty(bookInfo.getBookID());
        BookMarkInfo mark = local
                ? manager.getBookMarkByFilePath(bookInfo.getFliePath()) : manager.getBookMark(bookInfo.getBookID());
        if (mark == null && !local) {
            // An online book gets the type and class that the shelf opens it with again.
            mark = ReadEntryLauncher.newBookMark(bookInfo, bookInfo.getUserID());
        } else if (mark == null) {
            mark = new BookMarkInfo();
            // A local book is kept on the shelf as type 4 under its path, as the import keeps it.
            mark.setBookId(bookInfo.getFliePath());
            mark.setBookType(BOOK_TYPE_LOCAL);
            mark.setFilePath(bookInfo.getFliePath());
        }
        mark.setUserId(bookInfo.getUserID());
        mark.setSourceId(bookInfo.getSourceID());
        mark.setBookName(bookInfo.getBookName());
        mark.setAuthor(bookInfo.getBookAuthor());
        mark.setBookCoverImgUrl(bookInfo.getImageUrl());
        mark.setExternalId(bookInfo.getBookExternalId());
        Y4ChapterInfo chapter = bookInfo.getCurChapter();
        if (chapter != null) {
            mark.setChapterId(chapter.getCid());
            mark.setChapterName(chapter.getName());
            mark.setCkey(chapter.getContentKey());
            mark.setBookReadByte(chapter.getBookmarkByteOffset());
            try {
                if (!TextUtils.isEmpty(chapter.getPercent1())) {
                    mark.setPercent(Float.parseFloat(chapter.getPercent1()));
                }
            } catch (NumberFormatException e) {
                // an unreadable percent leaves the stored one
            }
        }
        mark.setUpdateTime(System.currentTimeMillis());
        manager.saveBookMark(mark, false, 0);
    }
}
