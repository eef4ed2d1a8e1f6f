// Stand-in for the maker's downloads library: names a download by the query id the app keeps
// (its numeric id or its content URI).
package com.aliwx.android.downloads.api;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.aliwx.android.downloads.Downloads;

public class DownloadQuery {

    final Uri uri;

    private DownloadQuery(Uri uri) {
        this.uri = uri;
    }

    public static DownloadQuery fromQueryId(String queryId) {
        if (TextUtils.isDigitsOnly(queryId)) {
            return new DownloadQuery(ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, Long.parseLong(queryId)));
        }
        return new DownloadQuery(Uri.parse(queryId));
    }
}
