/*
 * Catalog presenter for comics. batchDownload hands a DownloadTask to a ComicsDownloadManager,
 * then turns the manager's state changes into mDownloadState values before notifying
 * mReaderCallback. The manager and the listener are created on the first batchDownload and reused
 * afterwards, so every task started here reports through the same listener. Other methods delegate
 * to mReaderPresenter, falling back to null, false, 0 or true.
 */
package com.norveza.y4.view;

import android.app.Activity;

import com.norveza.android.utils.ListenerWrapper;
import com.norveza.account.manager.AccountUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.y4.comics.ComicsDownloadManager;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadManager;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;
import java.util.Map;

public class ComicCatalogPresenter extends BasePresenter {

    public static final String TAG = "NorvezaCatalogViewPresenter";

    public ComicCatalogPresenter(Activity activity, ReaderCallback readerCallback) {
        super(activity, readerCallback);
    }

    /**
     * Both fields stay null until the first batchDownload creates them.
     */
    private DownloadManager comicsDownloadManager;
    private DownloadListener comicsDownloadListener;

    @Override
    public void batchDownload(Y4BookInfo bookInfo, List<Y4CatalogInfo> downloadChapters, int downloadType, boolean showToast) {

        if (comicsDownloadManager == null) {
            comicsDownloadManager = new ComicsDownloadManager(mActivity);
        }

        if (comicsDownloadListener == null) {
            comicsDownloadListener = new DownloadListener() {

                // Progress updates are ignored; only state changes reach the reader.
                @Override
                public void onTaskUpdate(DownloadTask task) {
                    // do nothing
                }

                @Override
                public void onTaskStateChanged(int state, DownloadTask task) {
                    // Maps task state 8 to 5, state 7 to 0 and any other state to -1 in
                    // mDownloadState. It always calls onBookDownloading with -1 and 0, so only
                    // mDownloadState carries the mapped value.
                    if (mReaderCallback != null) {
                        if (mDownloadState != null) {
                            if (state == 8) {
                                mDownloadState.state = 5;
                            } else if (state == 7) {
                                mDownloadState.state = 0;
                            } else {
                                mDownloadState.state = -1;
                            }
                        }

                        mReaderCallback.onBookDownloading(-1, 0);
                    }

                }

            };
        }

        // Each call builds a new task, and bookInfo must be non-null.
        DownloadTask task = new DownloadTask();
        task.setBookId(bookInfo.getBookID());
        // The task's user is the signed-in account from AccountUtils, not bookInfo.getUserID().
        task.setUserId(AccountUtils.getUserId());
        task.setBookName(bookInfo.getBookName());
        // Type 0 requests download type "2" with the batch_downloading_whole label. Any other type
        // requests "3" with the batch_downloading_try_free label.
        task.setDownloadType(downloadType == 0 ? "2" : "3");

        if (downloadType == 0) {
            task.setBookDetails(mActivity.getResources().getString(R.string.batch_downloading_whole));
        } else {
            task.setBookDetails(mActivity.getResources().getString(R.string.batch_downloading_try_free));
        }
        comicsDownloadManager.startDownload(task, ListenerWrapper.wrap(comicsDownloadListener));

        // Sets state 1 and notifies once startDownload returns. Later state changes from the
        // listener overwrite this value.
        if (mDownloadState != null) {
            mDownloadState.state = 1;
            mReaderCallback.onBookDownloading(1, 0);
        }
    }

    @Override
    public Y4BookInfo getBookInfo() {
        return mReaderPresenter != null ? mReaderPresenter.getBookInfo() : null;
    }

    @Override
    public void jumpToPage(int position) {
        if(mReaderPresenter != null){
            mReaderPresenter.jumpToPage(position);
        }
    }

    /**
     * Takes download permission from the reader presenter, and returns false without one.
     */
    @Override
    public boolean canDownload(Y4BookInfo bookInfo) {
        return mReaderPresenter != null ? mReaderPresenter.canDownload(bookInfo) : false;
    }

    @Override
    public boolean isTipsShowing() {
        // Reports tips as showing (true) when there is no reader presenter.
        return mReaderPresenter != null ? mReaderPresenter.isTipsShowing() : true;
    }

    @Override
    public void onCatalogViewOpen() {
        if(mReaderPresenter != null){
            mReaderPresenter.onCatalogViewOpen();
        }
    }

    @Override
    public void onCatalogViewClose() {
        if(mReaderPresenter != null){
            mReaderPresenter.onCatalogViewClose();
        }
    }

    @Override
    public List<Y4CatalogInfo> getCatalogList() {
        return mReaderPresenter != null ? mReaderPresenter.getCatalogList() : null;
    }

    @Override
    public List<Y4CatalogInfo> getDownloadedChapters() {
        return mReaderPresenter != null ? mReaderPresenter.getDownloadedChapters() : null;
    }

    /**
     * Passes the index through as is, without the minus-one the audio presenter applies.
     */
    @Override
    public int getCurChapterIndex() {
        return mReaderPresenter != null ? mReaderPresenter.getCurChapterIndex() : 0;
    }

    @Override
    public boolean isSubscribed() {
        return mReaderPresenter != null ? mReaderPresenter.isSubscribed() : false;
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return mReaderPresenter != null ? mReaderPresenter.getSettingsData() : null;
    }

    @Override
    public void onJumpBatchDownloadPage() {
        if(mReaderPresenter != null){
            mReaderPresenter.onJumpBatchDownloadPage();
        }
    }

    @Override
    public void onReaderResume() {
        if(mReaderPresenter != null){
            mReaderPresenter.onReaderResume();
        }
    }

    @Override
    public void setKeepScreenOn(boolean set) {
        if(mReaderPresenter != null){
            mReaderPresenter.setKeepScreenOn(set);
        }
    }

    @Override
    public boolean isLandscape() {
        return mReaderPresenter != null ? mReaderPresenter.isLandscape() : false;
    }

    /**
     * Uses the same ReadActivity tag as the text catalog presenter.
     */
    @Override
    void logStatEvent(String event, Map<String, String> args) {
        StatisticsAgent.onEvent("ReadActivity", event, args);
    }



}
