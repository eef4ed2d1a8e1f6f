package com.norveza.payment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.y4.audio.download.AudioDownloadCallback;
import com.norveza.y4.download.manager.ReadDownloadManager;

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
        boolean reached = TextUtils.isEmpty(chapterId);
        if (catalog != null) {
            for (BookCatalogBean chapter : catalog) {
                reached = reached || TextUtils.equals(chapterId, chapter.getChapterId());
                if (reached && chapter.getChapterState() != 0 && (chapter.getPayMode() == 0 || chapter.getPayMode() == 3)) {
                    free.add(chapter.getChapterId());
                }
            }
        }
        if (free.isEmpty()) {
            return;
        }
        if (mContext != null) {
            mDialog = new LoadingDialog(mContext);
            mDialog.showLoading();
        }
        ReadDownloadManager.getInstance().enqueue(bookId, userId, "", free);
    }

    public void closeDownloadDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
