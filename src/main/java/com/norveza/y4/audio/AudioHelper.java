package com.norveza.y4.audio;

import java.io.File;

/** Local audio bags of audio books: whether a chapter is there, and removing bad or old ones. */
public class AudioHelper {

    private AudioHelper() {
    }

    /** A valid bag of the chapter is on the device. */
    public static boolean hasDownloaded(String userId, String bookId, String chapterId) {
        return AudioBagManager.hasLocalBag(userId, bookId, chapterId)
                && AudioBagManager.isChapterValid(bookId, userId, chapterId);
    }

    /** A bag failed to play: it is removed, so that the queued download fetches it anew. */
    public static void recordPlayError(String bookId, String userId, String chapterId) {
        String path = AudioBagManager.getChapterFilePath(userId, bookId, chapterId);
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Removes the book's bags (their folder is named after the book). */
    public static void deleteAudioData(String userId, String bookId) {
        String path = AudioBagManager.getChapterFilePath(userId, bookId, "");
        File dir = path != null ? new File(path).getParentFile() : null;
        if (dir != null && bookId != null && bookId.equals(dir.getName())) {
            deleteTree(dir);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
