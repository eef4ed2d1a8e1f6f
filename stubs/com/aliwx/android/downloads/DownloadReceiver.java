// Stand-in for the maker's downloads library: the receiver of a download notification's click,
// which hands the click on to the app as a local broadcast carrying the download's URI and category.
package com.aliwx.android.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.aliwx.android.downloads.api.DownloadManager;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Intent clicked = new Intent(Downloads.ACTION_NOTIFICATION_CLICKED, intent.getData());
        String category = DownloadManager.getInstance(context).getCategory(intent.getData());
        if (category != null) {
            clicked.addCategory(category);
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(clicked);
    }
}
