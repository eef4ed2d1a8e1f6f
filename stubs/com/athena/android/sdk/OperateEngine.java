// Stand-in for the Athena typesetting engine's entry (a native renderer, not rebuilt): the result
// of starting the engine, 0 meaning success, and the book calls, which open no book (handle 0)
// and so have no table of contents.
package com.athena.android.sdk;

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

    public static class InitResult {
        public int initResultStatus;
    }
}
