package com.norveza.activity;

import android.content.DialogInterface;

import com.norveza.common.utils.FileScanner;

/**
 * Ends the file browser's running scan when its progress dialog goes away.
 */
class ScanProgressListener implements DialogInterface.OnDismissListener {

    ScanProgressListener(BookShelfFileMangementAcitvity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FileScanner.stop();
    }
}
