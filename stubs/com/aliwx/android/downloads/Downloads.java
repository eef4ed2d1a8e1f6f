// Stand-in for the maker's downloads library (com.aliwx, not served by any registry): the content
// URIs of downloads, their status codes and the broadcasts that this replacement sends.
package com.aliwx.android.downloads;

import android.net.Uri;

public final class Downloads {

    /** Actions that the app's receivers listen for (see UpdateChecker). */
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.norveza.controllerpad.intent.action.DOWNLOAD_COMPLETED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.norveza.controllerpad.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_UNKNOWN_ERROR = 491;

    public static final class Table {
        public static final Uri CONTENT_URI = Uri.parse("content://com.aliwx.android.downloads/all_downloads");

        private Table() {
        }
    }

    private Downloads() {
    }
}
