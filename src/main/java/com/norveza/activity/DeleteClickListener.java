package com.norveza.activity;

import android.view.View;

import com.norveza.database.model.TxtDownload;

/** Confirms the delete prompt: the sheet closes and the download with its file goes. */
class DeleteClickListener implements View.OnClickListener {

    private final BookDownloadActivity activity;
    private final TxtDownload info;

    DeleteClickListener(BookDownloadActivity activity, TxtDownload info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDeleteDialog();
        activity.deleteDownload(info);
    }
}
