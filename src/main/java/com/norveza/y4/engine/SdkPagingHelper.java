package com.norveza.y4.engine;

import com.athena.android.sdk.DataObject;
import com.athena.android.sdk.OperateEngine;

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
}
