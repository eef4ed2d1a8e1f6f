/*
 * Lists the books and archives in folders up to six levels below the external storage root. It
 * walks them on a background thread, then sorts and shows them on the UI thread. orderBy holds the
 * order, newest first by default; sort changes it and reports it to the host.
 */
package com.norveza.localimport;

import android.os.Environment;

import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.localimport.model.FileModel;
import com.norveza.localimport.model.LocalFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the books and archives on the external storage, and sorts them.
 */
class SmartScanPage extends ImportPage {

    /** Folders deeper than this below the storage root are not searched. */
    private static final int MAX_DEPTH = 6;

    private int orderBy = LocalImportMangementAcitvity.SortType.SORT_TIME;

    SmartScanPage(LocalImportMangementAcitvity activity) {
        super(activity);
    }

    @Override
    public void reloadData() {
        final File root = Environment.getExternalStorageDirectory();
        // The walk runs off the UI thread; sorting and showFiles run back on it, since they touch
        // the adapter and views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileModel> files = new ArrayList<FileModel>();
                scan(root, 0, files);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sortFiles(files);
                        showFiles(files);
                    }
                });
            }
        }).start();
    }

    private static void scan(File dir, int depth, List<FileModel> out) {
        File[] children = dir.listFiles();
        // An unreadable folder gives null and is skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                // Depth counts from the root at 0, so files in a folder six levels down are still
                // listed, but its subfolders are not entered.
                if (depth < MAX_DEPTH) {
                    scan(child, depth + 1, out);
                }
            } else {
                // Only files are added here; null marks a type that the import doesn't show.
                FileModel model = LocalFileUtils.buildFileModel(child);
                if (model != null) {
                    out.add(model);
                }
            }
        }
    }

    /** Sorts by one of LocalImportMangementAcitvity.SortType; another id keeps the order. */
    public void sort(int orderBy) {
        if (orderBy >= LocalImportMangementAcitvity.SortType.SORT_TIME
                && orderBy <= LocalImportMangementAcitvity.SortType.SORT_TYPE) {
            this.orderBy = orderBy;
            // Re-sorts the rows already shown without scanning again.
            sortFiles(adapter.getList());
            refreshList();
        }
        // The host hears the order in force, which for an unknown id is the previous one.
        host.onSortChanged(this.orderBy);
    }

    private void sortFiles(List<FileModel> files) {
        final int by = orderBy;
        Collections.sort(files, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel a, FileModel b) {
                if (by == LocalImportMangementAcitvity.SortType.SORT_TIME) {
                    // Newest first: times 200 and 100 put the 200 file first, and equal times keep
                    // their order because the sort is stable.
                    return Long.compare(b.getLastModified(), a.getLastModified());
                }
                if (by == LocalImportMangementAcitvity.SortType.SORT_TYPE) {
                    FileType ta = a.getFileType();
                    FileType tb = b.getFileType();
                    if (ta != tb) {
                        // Orders by the FileType enum's declaration order, then by name within a
                        // type.
                        return ta.compareTo(tb);
                    }
                }
                // Any other order, and ties within a type, fall to a case-insensitive name order.
                return a.getFileName().compareToIgnoreCase(b.getFileName());
            }
        });
    }
}
