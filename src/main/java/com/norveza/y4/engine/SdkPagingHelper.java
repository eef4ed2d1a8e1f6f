package com.norveza.y4.engine;

import android.content.Context;
import android.graphics.Bitmap;

import com.athena.android.sdk.DataObject;
import com.athena.android.sdk.OperateEngine;
import com.norveza.y4.exception.ComposeException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.Y4BookInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's calls into the typesetting engine, one book handle at a time.
 */
public class SdkPagingHelper {

    private static final SdkPagingHelper sInstance = new SdkPagingHelper();

    public static SdkPagingHelper getInstance() {
        return sInstance;
    }

    /** Opens the book file; 0 when it can't be opened. */
    public static long openBook(String filePath, DataObject.AthDecryptKey key) {
        return OperateEngine.openBook(filePath, key);
    }

    /** The table of contents of an opened book, null when there is none. */
    public static List<DataObject.AthTOC> getTocList(long handle) {
        return handle == 0 ? null : OperateEngine.getTOC(handle);
    }

    public static void closeBook(long handle) {
        if (handle != 0) {
            OperateEngine.closeBook(handle);
        }
    }

    private Context context;
    private int touchX;
    private int touchY;

    /** Starts the engine with the reader's font; status 0 means it is ready. */
    public OperateEngine.InitResult init(Context context, FontData fontData) {
        this.context = context;
        return OperateEngine.init(fontData == null ? null : fontData.getFontPath());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Opens the book's file with its key; a missing file or a refused open throws. */
    public long openBook(Y4BookInfo bookInfo) throws OpenBookException, FileNotFoundException {
        String path = bookInfo.getFliePath();
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        long handle = openBook(path, null);
        if (handle == 0) {
            throw new OpenBookException("engine could not open " + path);
        }
        return handle;
    }

    /** The point a selection starts from, in page coordinates. */
    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public static DataObject.AthBookMetaData getBookMetaData(long handle) {
        return handle == 0 ? null : OperateEngine.getBookMetaData(handle);
    }

    public static void setUseDefaultStyle(boolean useDefault) {
        OperateEngine.setUseDefaultStyle(useDefault);
    }

    /** Applies the key; true when the book is encrypted. */
    public static boolean setDecryptKey(long handle, DataObject.AthDecryptKey key) {
        return handle != 0 && OperateEngine.setDecryptKey(handle, key);
    }

    public static int getChapterCount(long handle) {
        return handle == 0 ? 0 : OperateEngine.getChapterCount(handle);
    }

    public static DataObject.AthChapterInfo getChapterInfo(long handle, int chapterIndex) {
        return handle == 0 ? null : OperateEngine.getChapterInfo(handle, chapterIndex);
    }

    /** Points the chapter's inner path at a downloaded file. */
    public static void bindOnlineChapter(long handle, String innerPath, String filePath) {
        if (handle != 0) {
            OperateEngine.bindOnlineChapter(handle, innerPath, filePath);
        }
    }

    /**
     * Lays out the book's current chapter. Returns true when the layout changed, so pages drawn
     * before have to be drawn again.
     */
    public static boolean composeChapter(Y4BookInfo bookInfo, BookSession session,
                                         boolean repaginate, boolean force) throws ComposeException {
        if (session == null || session.getHandle() == 0) {
            throw new ComposeException("no open book");
        }
        int status = OperateEngine.compose(session.getHandle(), session.getChapterIndex(), repaginate || force);
        if (status < 0) {
            throw new ComposeException(String.valueOf(status));
        }
        return status > 0;
    }

    public static DataObject.AthPaginateRetInfo paginateChapter(long handle, int chapterIndex, int startOffset) {
        return handle == 0 ? null : OperateEngine.paginate(handle, chapterIndex, startOffset);
    }

    public static DataObject.AthBookmark createBookmark(long handle, int chapterIndex, int pageIndex, int offsetY) {
        return new DataObject.AthBookmark(0, chapterIndex, offsetY, String.valueOf(pageIndex));
    }

    public static int getOffsetByBookmark(long handle, DataObject.AthBookmark bookmark, int contentHeight) {
        if (bookmark == null) {
            return 0;
        }
        return Math.max(0, Math.min(bookmark.position, contentHeight));
    }

    public static int getPageIndexByBookmark(long handle, DataObject.AthBookmark bookmark) {
        if (bookmark == null) {
            return 0;
        }
        try {
            return Integer.parseInt(bookmark.chapterId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getPageIndexByUrl(long handle, String url) {
        return handle == 0 ? 0 : OperateEngine.getPageIndexByUrl(handle, url);
    }

    public static int getScrollOffsetByUrl(long handle, String url) {
        return handle == 0 ? 0 : OperateEngine.getScrollOffsetByUrl(handle, url);
    }

    /** The objects of the page at offsetY of the chapter; empty when none is laid out. */
    public static ArrayList getPageObjects(long handle, int chapterIndex, int offsetY) {
        ArrayList<DataObject.AthObject> objects = new ArrayList<>();
        if (handle != 0) {
            objects.addAll(OperateEngine.getPageObjects(handle, chapterIndex, offsetY));
        }
        return objects;
    }

    public static void drawPage(long handle, int chapterIndex, int offsetY, Bitmap bitmap) {
        if (handle != 0 && bitmap != null) {
            OperateEngine.drawPage(handle, chapterIndex, offsetY, bitmap);
        }
    }

    public static void clearCache() {
        OperateEngine.clearCache();
    }

    public static void release() {
        OperateEngine.release();
    }
}
