/*
 * Holds one open book of the typesetting engine: the handle from openBook, the chapter index to
 * lay out and the reading bookmark. SdkPagingHelper.composeChapter reads the handle and chapter
 * index, and throws when the handle is 0.
 */
package com.norveza.y4.engine;

import com.athena.android.sdk.DataObject;

import java.util.List;

/**
 * Open book handle of the typesetting engine with its current chapter and bookmark.
 */
public class BookSession {
    /**
     * A value of 0 means no book is open.
     */
    private long handle;
    private int chapterIndex;
    private DataObject.AthBookmark bookmark;
    private List<DataObject.AthBookmark> bookmarkList;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public DataObject.AthBookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(DataObject.AthBookmark bookmark) {
        this.bookmark = bookmark;
    }

    public List<DataObject.AthBookmark> getBookmarkList() {
        return bookmarkList;
    }
}
