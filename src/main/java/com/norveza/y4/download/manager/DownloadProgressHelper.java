package com.norveza.y4.download.manager;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * Keeps how many bytes of each download had arrived when it was queued again, by download id.
 */
public class DownloadProgressHelper {

    private static final String PREF = "y4_download_progress";

    public static void saveProgress(long downloadId, long downloadedBytes) {
        PreferenceHelper.putLong(PREF, String.valueOf(downloadId), downloadedBytes);
    }
}
