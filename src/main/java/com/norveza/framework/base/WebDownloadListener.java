/*
 * Turns a WebView download into a view intent for its URL, started from the fragment's activity,
 * so that the system picks an app for it.
 */
package com.norveza.framework.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a page's download to the system, which opens the link in a browser.
 */
class WebDownloadListener implements DownloadListener {

    private final BaseWebFragment mFragment;

    WebDownloadListener(BaseWebFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        Activity activity = mFragment.getActivity();
        // A fragment that is no longer attached has no activity to start from, so the download is
        // dropped.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
