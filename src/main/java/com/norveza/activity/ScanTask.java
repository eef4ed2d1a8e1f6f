/*
 * Lists the file browser's current folder again on the calling thread, writing straight into the
 * activity's file list, and then refreshes the empty view and the grid.
 */
package com.norveza.activity;

import com.norveza.common.utils.FileScanner;

/**
 * Lists the file browser's current folder again, e.g. after books arrived by Wi-Fi.
 */
class ScanTask implements Runnable {

    private final BookShelfFileMangementAcitvity activity;

    ScanTask(BookShelfFileMangementAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is done before the file list exists or while the browser is in any mode other
        // than browse.
        if (activity.fileList == null || activity.scanMode != BookShelfFileMangementAcitvity.MODE_BROWSE) {
            return;
        }
        // The scanner is reset before each scan.
        FileScanner.reset();
        FileScanner.scan(activity.rootPath, activity.currentPath, activity.scanFilter,
                activity.scanMode, activity.fileList, activity);
        activity.updateEmptyView();
        activity.fileAdapter.notifyDataSetChanged();
    }
}
