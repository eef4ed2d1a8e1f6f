/*
 * Receives each chapter download change from ReadDownloadManager's notifyStateChanged.
 */
package com.norveza.y4.download.manager;

import com.norveza.y4.download.bean.ChapterDownloadTask;

public interface ReadDownloadListener {

    void onDownloadStateChanged(ChapterDownloadTask task);
}
