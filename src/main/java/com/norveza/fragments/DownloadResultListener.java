package com.norveza.fragments;

import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.manager.DownloadManager;

/**
 * A tile's download that could not start: the shelf tells so and redraws its tiles.
 */
class DownloadResultListener implements DownloadManager.OnStartListener {
    private final BookshelfFragment fragment;

    DownloadResultListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(boolean success) {
        if (!success) {
            fragment.pendingAction = 0;
            ToastUtil.show(fragment.mainActivity.getString(R.string.download_url_error_text));
            fragment.handler.post(new RefreshBooksRunnable(fragment));
        }
    }
}
