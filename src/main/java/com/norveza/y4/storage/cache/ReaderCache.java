package com.norveza.y4.storage.cache;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * The reader's caches on the storage: the chapter text and the chapter images.
 */
public class ReaderCache {

    /** Makes the reader's cache folders, so that the first chapter can be saved at once. */
    public static void init() {
        new File(AppPaths.CHAPTER_CACHE_DIR).mkdirs();
        new File(AppPaths.chapterImageDir).mkdirs();
    }

    /**
     * The download state code that the download lists show: -2 not downloaded, 1 running,
     * 6 paused, 5 done, 2 failed.
     */
    public static int convertState(DownloadState.State state) {
        if (state == null) {
            return -2;
        }
        switch (state) {
            case DOWNLOADING:
                return 1;
            case DOWNLOAD_PAUSED:
                return 6;
            case DOWNLOADED:
                return 5;
            case DOWNLOAD_FAILED:
                return 2;
            default:
                return -2;
        }
    }

    /** Whether a download's error code is 3: the download addresses could not be had. */
    public static boolean isUrlError(int errorCode) {
        return errorCode == 3;
    }

    /** An address that a download can use: http or https, with a known size. */
    public static boolean isUrlValid(String url, long size) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && size > 0;
    }
}
