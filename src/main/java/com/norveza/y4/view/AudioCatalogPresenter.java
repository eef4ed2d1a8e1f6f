/*
 * Implements the catalog presenter contract for audio books. Reader-backed queries and actions
 * pass straight to mReaderPresenter. Download, downloaded-chapter, settings and orientation
 * queries answer with constants, so this catalog offers no downloads and reports portrait.
 */
package com.norveza.y4.view;

import android.app.Activity;

import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;
import java.util.Map;

/**
 * Catalog presenter for audio books. It forwards calls to mReaderPresenter and returns fixed
 * fallbacks when that is null.
 */
public class AudioCatalogPresenter extends BasePresenter {

    public AudioCatalogPresenter(Activity activity, ReaderCallback readerCallback) {
        super(activity, readerCallback);
    }

    @Override
    public void batchDownload(Y4BookInfo bookInfo, List<Y4CatalogInfo> downloadChapters, int downloadType, boolean needBackGroundTask) {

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
     * Always false, whatever book is passed.
     */
    @Override
    public boolean canDownload(Y4BookInfo bookInfo) {
        return false;
    }

    /**
     * With no reader presenter this reports tips as showing (true), unlike the boolean queries
     * below, which fall back to false.
     */
    @Override
    public boolean isTipsShowing() {
        return mReaderPresenter != null ? mReaderPresenter.isTipsShowing() : true;
    }

    @Override
    public void onCatalogViewOpen() {
    }

    @Override
    public void onCatalogViewClose() {
    }

    @Override
    public List<Y4CatalogInfo> getCatalogList() {
        return mReaderPresenter != null ? mReaderPresenter.getCatalogList() : null;
    }

    /**
     * Returns a fixed null rather than a delegated list, so callers must accept a null result.
     */
    @Override
    public List<Y4CatalogInfo> getDownloadedChapters() {
        return null;
    }

    /**
     * The chained null checks make a missing presenter, book or current chapter return 0.
     * Otherwise it subtracts one from getChapterIndex(), so a chapter index of 5 returns 4.
     */
    @Override
    public int getCurChapterIndex() {
        return mReaderPresenter != null && mReaderPresenter.getBookInfo() != null && mReaderPresenter.getBookInfo().getCurChapter() != null ?
                mReaderPresenter.getBookInfo().getCurChapter().getChapterIndex() - 1 : 0;
    }

    @Override
    public boolean isSubscribed() {
        return mReaderPresenter != null ? mReaderPresenter.isSubscribed() : false;
    }

    /**
     * Returns a fixed null; the settings are not delegated here.
     */
    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return null;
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
        return false;
    }

    /**
     * Tags statistics events with the AudioActivity page name, where the text and comic presenters
     * use ReadActivity.
     */
    @Override
    void logStatEvent(String event, Map<String, String> args) {
        StatisticsAgent.onEvent("AudioActivity", event, args);
    }
}
