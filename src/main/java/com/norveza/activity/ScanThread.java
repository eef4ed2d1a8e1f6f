/*
 * Scans the chosen mode into a new list on a background thread, then hands that list to the UI
 * thread in one step.
 */
package com.norveza.activity;

import com.norveza.common.utils.FileScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a scan mode of the file browser off the UI thread, then shows what it found.
 */
class ScanThread extends Thread {

    private final BookShelfFileMangementAcitvity activity;

    ScanThread(BookShelfFileMangementAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The scan fills a list of its own, so the adapter's list is not changed while the grid
        // may be drawing it.
        final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        FileScanner.reset();
        FileScanner.scan(activity.rootPath, activity.currentPath, activity.scanFilter,
                activity.scanMode, found, activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the file list is gone by the time the scan ends, the results are dropped.
                if (activity.fileList == null) {
                    return;
                }
                // The old entries are cleared and the new ones are added on the UI thread, and
                // only then is the grid told about the change.
                activity.fileList.clear();
                activity.fileList.addAll(found);
                activity.hideScanProgress();
                activity.updateTitle(activity.scanMode);
                // When updateEmptyView returns true, the grid gets the adapter set again before
                // the change is announced.
                if (activity.updateEmptyView()) {
                    activity.gridView.setAdapter(activity.fileAdapter);
                }
                activity.fileAdapter.notifyDataSetChanged();
            }
        });
    }
}
