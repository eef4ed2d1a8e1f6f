package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;

/** The download screen's handler on the main thread; it keeps no hold on the screen. */
class DownloadHandler extends Handler {

    DownloadHandler(BookDownloadActivity activity) {
        super(Looper.getMainLooper());
    }
}
