package com.norveza.model.download;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Where downloaded comic chapters are unpacked, and the chapter details kept with a download.
 */
public class DownloadFileManager {

    private static File getUserDir(String uid) {
        return new File(AppContext.getContext().getFilesDir(), "comics/" + uid);
    }

    public static String getChapterUnzipDir(String bookId, String uid, String chapterId) {
        return new File(getUserDir(uid), bookId + "/" + chapterId).getAbsolutePath();
    }

    /** The stored chapter details (JSON by chapter id) of a download mode, or null. */
    public static String getDetailInfo(String mode, String uid) {
        File file = new File(getUserDir(uid), "detail_" + mode);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(FileUtils.toByteArray(file.getAbsolutePath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
