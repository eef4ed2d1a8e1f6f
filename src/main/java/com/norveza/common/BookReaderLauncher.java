package com.norveza.common;

import android.app.Activity;

import com.norveza.database.model.BookMarkInfo;
import com.norveza.y4.ReadEntryLauncher;

/**
 * The older screens' way into the reader; it hands on to {@link ReadEntryLauncher}, which opens
 * the reader (or the audio page) for a bookmark or a local file.
 */
public class BookReaderLauncher {

    public static void launch(Activity activity, BookMarkInfo bookMarkInfo, int requestCode) {
        ReadEntryLauncher.openBook(activity, bookMarkInfo, requestCode, null);
    }

    public static void launch(Activity activity, String path, int requestCode) {
        ReadEntryLauncher.openBookByPath(activity, path, requestCode);
    }

    public static void openBook(Activity activity, BookMarkInfo bookMarkInfo, int requestCode) {
        launch(activity, bookMarkInfo, requestCode);
    }

    public static void openBook(Activity activity, String path, int requestCode) {
        launch(activity, path, requestCode);
    }

    /** Opens the book from a page (fragment) of the activity. */
    public static void open(Object page, Activity activity, BookMarkInfo bookMarkInfo, int requestCode) {
        launch(activity, bookMarkInfo, requestCode);
    }
}
