package com.norveza.model.download;

import com.norveza.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Downloaded chapter files ("cid.sqc", UTF-8 text) in a book's cache folder.
 */
public class DownloadFileHelper {

    private static final String SUFFIX = ".sqc";

    /**
     * Deletes the chapter files of the folder from startCid to endCid; numeric ids compare as
     * numbers, others must equal one of the two.
     */
    public static void deleteChapterFiles(File dir, String userId, String startCid, String endCid) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(SUFFIX)
                    && inRange(name.substring(0, name.length() - SUFFIX.length()), startCid, endCid)) {
                FileUtils.deleteFile(file);
            }
        }
    }

    private static boolean inRange(String cid, String startCid, String endCid) {
        if (cid.equals(startCid) || cid.equals(endCid)) {
            return true;
        }
        try {
            long id = Long.parseLong(cid);
            return Long.parseLong(startCid) <= id && id <= Long.parseLong(endCid);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The chapter text, or null when the file is missing or unreadable. */
    public static String readChapterFile(File file, String userId) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(FileUtils.toByteArray(file.getPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
