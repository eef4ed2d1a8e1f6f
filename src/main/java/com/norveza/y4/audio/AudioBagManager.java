package com.norveza.y4.audio;

import com.norveza.android.app.AppContext;

import java.io.File;

/**
 * The audio bags of audio books on the device: one file a chapter, in a folder named after the book.
 */
public class AudioBagManager {

    public static String getChapterFilePath(String userId, String bookId, String chapterId) {
        File dir = new File(AppContext.getContext().getFilesDir(), "audio/" + userId + "/" + bookId);
        return new File(dir, chapterId + ".bag").getAbsolutePath();
    }

    public static boolean hasLocalBag(String userId, String bookId, String chapterId) {
        return new File(getChapterFilePath(userId, bookId, chapterId)).exists();
    }

    /** A stored bag is usable when it holds data. */
    public static boolean isChapterValid(String bookId, String userId, String chapterId) {
        return new File(getChapterFilePath(userId, bookId, chapterId)).length() > 0;
    }
}
