/*
 * Downloader callback that forwards each progress report of chapters and percent to the
 * CataLogLayout and tells the caller once loading ends.
 */
package com.norveza.activity.viewport;

import com.norveza.android.app.BaseApplication;
import com.norveza.common.utils.CataLogDownloader;
import com.norveza.data.model.CataLogItem;

import java.util.List;

/** Passes a local book's catalogue build progress to the drawer and, when done, to the caller. */
class LoadCallback implements CataLogDownloader.Callback {
    private final CataLogLayout layout;
    private final CataLogLayout.CataLogLoadCallback callback;

    LoadCallback(CataLogLayout layout, CataLogLayout.CataLogLoadCallback callback) {
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public void onProgress(final List<CataLogItem> chapters, final int percent) {
        // Posted to the main handler so the layout is touched only on the main thread, whatever
        // thread reports.
        BaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                layout.refreshChapterList(chapters, percent);
                // The caller is told only when percent is exactly 100, and gets the same chapter
                // list; a null callback is skipped.
                if (percent == 100 && callback != null) {
                    callback.onCataLogLoaded(chapters);
                }
            }
        });
    }
}
