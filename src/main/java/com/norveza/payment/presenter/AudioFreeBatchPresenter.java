/*
 * Queues for download the free chapters of an audio book, from a given chapter to the end of its
 * stored catalog, while a loading dialog is shown. startBatchDownload reads the catalog from
 * BookCatalogDataHelper and keeps each chapter at or after chapterId whose state is non-zero and
 * whose pay mode is 0 or 3. It then wraps the chapter ids in a DownloadTask of type "1002" and
 * hands it to AudioContentDownloaderImpl. Both listener outcomes lead to closeDownloadDialog,
 * which dismisses and drops the shared mDialog.
 */
package com.norveza.payment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.y4.audio.download.AudioDownloadCallback;
import com.norveza.android.app.AppContext;
import com.norveza.y4.audio.AudioContentDownloaderImpl;
import com.norveza.y4.download.core.DownloadChapterItem;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads, from a chapter on, the free (and gift) chapters of an audio book, with a dialog
 * while they are queued.
 */
public class AudioFreeBatchPresenter {

    private final Context mContext;
    private AudioDownloadCallback mCallback;
    private LoadingDialog mDialog;

    public AudioFreeBatchPresenter(Context context) {
        mContext = context;
    }

    public void setCallback(AudioDownloadCallback callback) {
        mCallback = callback;
    }

    public void startBatchDownload(String bookId, String userId, String chapterId) {
        List<BookCatalogBean> catalog = BookCatalogDataHelper.getInstance().getAllCatalog(userId, bookId, "");
        List<String> free = new ArrayList<String>();
        // An empty chapterId starts selection at the first catalog entry; otherwise selection
        // waits for the matching id.
        boolean reached = TextUtils.isEmpty(chapterId);
        if (catalog != null) {
            for (BookCatalogBean chapter : catalog) {
                // Once the start chapter is seen, reached stays true, so it and every later entry
                // are checked. For catalog [c1, c2, c3] and chapterId c2, only c2 and c3 are
                // checked; an id not in the catalog selects nothing.
                reached = reached || TextUtils.equals(chapterId, chapter.getChapterId());
                if (reached && chapter.getChapterState() != 0 && (chapter.getPayMode() == 0 || chapter.getPayMode() == 3)) {
                    free.add(chapter.getChapterId());
                }
            }
        }
        // With nothing to download, no dialog is shown and no task is created.
        if (free.isEmpty()) {
            return;
        }
        // Without a context no dialog is shown, and the downloader below falls back to the
        // application context.
        if (mContext != null) {
            mDialog = new LoadingDialog(mContext);
            mDialog.showLoading();
        }
        List<DownloadChapterItem> chapters = new ArrayList<DownloadChapterItem>();
        for (String id : free) {
            DownloadChapterItem item = new DownloadChapterItem();
            item.setChapterId(id);
            chapters.add(item);
        }
        DownloadTask task = new DownloadTask();
        task.setBookId(bookId);
        task.setUserId(userId);
        task.setDownloadType("1002");
        task.setChapterList(chapters);
        // The audio downloader fetches the bags' addresses and queues them; the dialog closes once
        // the chapters are queued or could not be.
        new AudioContentDownloaderImpl(mContext != null ? mContext : AppContext.getContext()).download(task,
                new DownloadListener() {
                    @Override
                    public void onReady(DownloadTask downloadTask) {
                        closeDownloadDialog();
                    }

                    @Override
                    public void onError(int errorCode, DownloadTask downloadTask) {
                        closeDownloadDialog();
                    }
                });
    }

    public void closeDownloadDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call does nothing.
        mDialog = null;
    }
}
