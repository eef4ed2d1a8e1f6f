/*
 * Catalog presenter for text books. batchDownload uses DownloadBookManager to start, restart or
 * pause a book download, depending on the existing download record. updateDownloadState keeps only
 * the updates that match the open book, stores them in mDownloadState and forwards them to
 * mReaderCallback. The remaining methods delegate to mReaderPresenter and, when it is missing,
 * fall back to null, false, 0, or true for isTipsShowing.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;
import java.util.Map;

public class CatalogPresenter extends BasePresenter {

    public static final String TAG = "NorvezaCatalogViewPresenter";

    public CatalogPresenter(Activity activity, ReaderCallback readerCallback) {
        super(activity, readerCallback);
    }

    @Override
    public void batchDownload(Y4BookInfo bookInfo, List<Y4CatalogInfo> downloadChapters, int downloadType, boolean needBackGroundTask) {
        // bookInfo must be non-null. Its user id and book id are held in finals so the restart
        // callback can use them.
        final String userId = bookInfo.getUserID();
        final String bookId = bookInfo.getBookID();
        // The serialize state defaults to 1 when blank; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        int bookStatus = 1;
        if (!TextUtils.isEmpty(bookInfo.getBookSerializeState())) {
            bookStatus = Integer.valueOf(bookInfo.getBookSerializeState());
        }

        // A null or empty chapter list does nothing. Only the first chapter's id is sent to the
        // manager.
        if(downloadChapters != null && downloadChapters.size() > 0){
            final String firstChapterId = downloadChapters.get(0).getChapterId();
            String tempDownloadParam;
            String groupKey;
            String downloadName;
            // Type 0 uses the plain book id as the group key and request parameter "2". Any other
            // type uses the "free" download key and "1".
            if(downloadType == 0){
                groupKey = bookInfo.getBookID();
                downloadName = mActivity.getResources().getString(R.string.batch_downloading_whole);
                tempDownloadParam = "2";
            } else {
                groupKey = DownloadKeyUtils.getDownloadKey(bookInfo.getBookID(), "free");
                downloadName = mActivity.getResources().getString(R.string.batch_downloading_try_free);
                tempDownloadParam = "1";
            }

            DownloadBookManager manager = DownloadBookManager.getInstance();
            // The existing record for this user, book, type and key decides whether to start
            // fresh, restart or pause.
            DownloadInfo downloadInfo = manager.getDownloadInfo(userId, bookId, downloadType, groupKey);
            GeneralDownloadObject objectInfo = new GeneralDownloadObject();
            // With no record yet, it starts the download, and the result callback does nothing.
            if (downloadInfo == null) {
                objectInfo.setUserId(userId);
                objectInfo.setBookId(bookId);
                objectInfo.setBookName(bookInfo.getBookName());
                objectInfo.setFirstChapterId(firstChapterId);
                objectInfo.setBookStatus(String.valueOf(bookStatus));
                objectInfo.setDownLoadType(downloadType);
                objectInfo.setDownloadKey(groupKey);
                objectInfo.setBookDetails(downloadName);
                objectInfo.setShowToast(needBackGroundTask);
                // The format is "2" for published EPUB books and "1" otherwise.
                objectInfo.setFormat(bookInfo.getBookSubType() == BookTypeUtils.SUB_TYPE_PUBLISH_EPUB ? "2" : "1");

                manager.download(tempDownloadParam, objectInfo, new DownloadBookManager.ResultCallback(){
                    @Override
                    public void onResult(boolean result, String msg) {
                    }
                });
            }else {
                int status = downloadInfo.getDownloadStatus();
                // Statuses not listed below leave the switch without any action.
                switch (status){
                    case -2:
                    case -1:
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        // The restart branch builds the same object as a new download would.
                        objectInfo.setUserId(userId);
                        objectInfo.setBookId(bookId);
                        objectInfo.setBookName(bookInfo.getBookName());
                        objectInfo.setFirstChapterId(firstChapterId);
                        objectInfo.setBookStatus(String.valueOf(bookStatus));
                        objectInfo.setDownLoadType(downloadType);
                        objectInfo.setDownloadKey(groupKey);
                        objectInfo.setBookDetails(downloadName);
                        objectInfo.setShowToast(needBackGroundTask);
                        objectInfo.setFormat(bookInfo.getBookSubType() == BookTypeUtils.SUB_TYPE_PUBLISH_EPUB ? "2" : "1");

                        manager.download(tempDownloadParam, objectInfo, new DownloadBookManager.ResultCallback(){
                            @Override
                            public void onResult(boolean result, String msg) {
                                // On failure the message is shown as a toast, and state 2 with
                                // progress -1 is reported.
                                if (!result) {
                                    ToastUtils.showToast(msg);
                                    updateDownloadState(bookInfo,
                                            userId, bookId, downloadType,"", 2, -1);
                                }
                            }
                        });
                        // This runs right after download() is called, whatever its result, and
                        // reports state 0 with the record's stored percent. For example, 37.5
                        // shows as progress 37.
                        updateDownloadState(bookInfo,
                                userId, bookId, downloadType,"", 0,
                                downloadInfo.getDownloadPercent());
                        break;
                    case 1:
                    case 3:
                        // Statuses 1 and 3 pause the download instead, then report state 2 with
                        // progress -1.
                        manager.pauseDownload(userId, bookId, downloadType,
                                "", true);
                        // Sets mDownloadState.state to 2 before the update call, which sets it to
                        // 2 again if the ids match.
                        mDownloadState.state = 2;
                        updateDownloadState(bookInfo, userId, bookId, downloadType,"", mDownloadState.state,
                                -1);
                        break;
                }
            }
        }
    }

    /**
     * Accepts an update only when it matches the open book; for any other book it returns without
     * touching state. State 5 turns downloadEnabled off and state 3 pins progress at 99. Any other
     * state stores the speed argument, truncated, as progress, so 42.9 becomes 42. type is always
     * reset to 0, and downloadKey is never read.
     */
    public void updateDownloadState(Y4BookInfo bookInfo, String userId, String bookId, int downloadType, String downloadKey,
                                    int state, float speed) {

        // 本地书按书名和作者匹配
        if (bookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA) {
            // The name and author values arrive through the userId and bookId parameters. A null
            // userId is rejected before equals is called.
            if (userId == null || !userId.equals(bookInfo.getBookName())) {
                return;
            }
            if (!bookId.equals(bookInfo.getBookAuthor())) {
                return;
            }
            mDownloadState.downloadEnabled = state != 5;
            mDownloadState.state = state;

            if (state == 3) {
                mDownloadState.progress = 99;
            } else {
                mDownloadState.progress = (int)speed;
            }
            mDownloadState.type = 0;

            // Returning here keeps the id-based check below from running for these books.
            mReaderCallback.onBookDownloading(state, speed);
            return;
        }

        // Other books match on the account user id and the book id.
        if(userId == null || !userId.equals(bookInfo.getUserID())){
            return;
        }
        if(!bookId.equals(bookInfo.getBookID())){
            return;
        }

        mDownloadState.downloadEnabled = state != 5;
        mDownloadState.state = state;

        if(state == 3){
            mDownloadState.progress = 99;
        }else{
            mDownloadState.progress = (int)speed;
        }
        mDownloadState.type = 0;

        // Forwards the raw state and speed, not the 99 stored for state 3.
        mReaderCallback.onBookDownloading(state, speed);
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
     * Unlike the audio presenter, this delegates download permission to the reader presenter.
     */
    @Override
    public boolean canDownload(Y4BookInfo bookInfo) {
        return mReaderPresenter != null ? mReaderPresenter.canDownload(bookInfo) : false;
    }

    @Override
    public boolean isTipsShowing() {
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

    @Override
    public int getCurChapterIndex() {
        return mReaderPresenter != null ? mReaderPresenter.getCurChapterIndex() : 0;
    }

    @Override
    public boolean isSubscribed() {
        if(mReaderPresenter != null){
            return mReaderPresenter.isSubscribed();
        }
        return false;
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
     * Tags events with the ReadActivity page name.
     */
    @Override
    void logStatEvent(String event, Map<String, String> args) {
        StatisticsAgent.onEvent("ReadActivity", event, args);
    }

}
