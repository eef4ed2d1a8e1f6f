// Stand-in for the Athena typesetting engine's entry (a native renderer, not rebuilt): the result
// of starting the engine, 0 meaning success, and the book calls, which open no book (handle 0)
// and so have no table of contents, no chapters, no layout and no pages to draw.
package com.athena.android.sdk;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;

public class OperateEngine {

    /** A handle of the opened book, 0 when the engine could not open it. */
    public static long openBook(String path, DataObject.AthDecryptKey key) {
        return 0;
    }

    /** The book's table of contents, null when there is none. */
    public static List<DataObject.AthTOC> getTOC(long handle) {
        return null;
    }

    public static void closeBook(long handle) {
    }

    /** Starting the engine with the given font file succeeds (status 0). */
    public static InitResult init(String fontPath) {
        return new InitResult();
    }

    public static DataObject.AthBookMetaData getBookMetaData(long handle) {
        return null;
    }

    public static void setUseDefaultStyle(boolean useDefault) {
    }

    public static boolean setDecryptKey(long handle, DataObject.AthDecryptKey key) {
        return false;
    }

    public static int getChapterCount(long handle) {
        return 0;
    }

    public static DataObject.AthChapterInfo getChapterInfo(long handle, int chapterIndex) {
        return null;
    }

    public static void bindOnlineChapter(long handle, String innerPath, String filePath) {
    }

    /** Layout status: negative on failure, 1 when the layout changed. No book, so -1. */
    public static int compose(long handle, int chapterIndex, boolean repaginate) {
        return -1;
    }

    public static DataObject.AthPaginateRetInfo paginate(long handle, int chapterIndex, int startOffset) {
        return null;
    }

    public static int getPageIndexByUrl(long handle, String url) {
        return 0;
    }

    public static int getScrollOffsetByUrl(long handle, String url) {
        return 0;
    }

    public static List<DataObject.AthObject> getPageObjects(long handle, int chapterIndex, int offsetY) {
        return Collections.emptyList();
    }

    public static void drawPage(long handle, int chapterIndex, int offsetY, Bitmap bitmap) {
    }

    public static void clearCache() {
    }

    public static void release() {
    }

    public static class InitResult {
        public int initResultStatus;
    }
}
