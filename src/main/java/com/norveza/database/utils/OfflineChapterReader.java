package com.norveza.database.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads one chapter's text out of an offline book file: the UTF-8 bytes from indexStart up to
 * indexEnd.
 */
public class OfflineChapterReader {

    /** The chapter's text, or null when the file or the range cannot be read. */
    public static String readChapter(String path, int indexStart, int indexEnd) {
        if (indexStart < 0 || indexEnd <= indexStart) {
            return null;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            int end = (int) Math.min(indexEnd, file.length());
            if (end <= indexStart) {
                return null;
            }
            byte[] bytes = new byte[end - indexStart];
            file.seek(indexStart);
            file.readFully(bytes);
            return new String(bytes, Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
