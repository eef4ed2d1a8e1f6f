package com.norveza.y4.view;

import android.app.Activity;

import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReaderPresenter;

import java.util.List;
import java.util.Map;

/**
 * What the catalog and the download dialog ask of the reader, one kind of book each: the book
 * and its catalog, jumps, and the downloads with the state of the catalog's download button.
 */
public abstract class BasePresenter {

    protected final Activity mActivity;
    protected final ReaderCallback mReaderCallback;
    protected ReaderPresenter mReaderPresenter;
    protected CatalogBottomBarStatus mDownloadState;

    public BasePresenter(Activity activity, ReaderCallback readerCallback) {
        mActivity = activity;
        mReaderCallback = readerCallback;
    }

    public void setReaderPresenter(ReaderPresenter readerPresenter) {
        mReaderPresenter = readerPresenter;
    }

    public CatalogBottomBarStatus getCatalogBottomBarStatus() {
        return mDownloadState;
    }

    public void setCatalogBottomBarStatus(CatalogBottomBarStatus status) {
        mDownloadState = status;
    }

    /** Downloads the chapters: type 0 the whole book, 1 the free trial chapters. */
    public abstract void batchDownload(Y4BookInfo bookInfo, List<Y4CatalogInfo> downloadChapters, int downloadType,
                                       boolean needBackGroundTask);

    public abstract Y4BookInfo getBookInfo();

    public abstract void jumpToPage(int position);

    public abstract boolean canDownload(Y4BookInfo bookInfo);

    public abstract boolean isTipsShowing();

    public abstract void onCatalogViewOpen();

    public abstract void onCatalogViewClose();

    public abstract List<Y4CatalogInfo> getCatalogList();

    public abstract List<Y4CatalogInfo> getDownloadedChapters();

    public abstract int getCurChapterIndex();

    public abstract boolean isSubscribed();

    public abstract ReadSettings.SettingsData getSettingsData();

    public abstract void onJumpBatchDownloadPage();

    public abstract void onReaderResume();

    public abstract void setKeepScreenOn(boolean set);

    public abstract boolean isLandscape();

    /** Sends a statistics event under the page of this kind of book. */
    abstract void logStatEvent(String event, Map<String, String> args);
}
