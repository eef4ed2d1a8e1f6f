/*
 * Splits the work between the reader and its host: the reader passes the book (Y4BookInfo) on each
 * call, and for slow answers, such as a chapter or the catalog, it passes a callback that the host
 * calls later instead of returning a value. The nested interfaces are layered so that several
 * event names pass through default methods to one or two methods an implementer must write.
 * CatalogCallback, CatalogProgressCallback and PublishLoadCallback are the ends of those chains.
 */
package com.norveza.y4.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norveza.android.ui.NetImageView;
import com.norveza.y4.audio.download.AudioDownloadCallback;
import com.norveza.y4.chapter.ChapterDownloadInfo;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.ChapterItem;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.service.ImageDownloadCallback;

import java.util.List;

/**
 * What the reader asks of the app around it: chapters, catalogs, bookmarks, downloads, sharing
 * and comments. The app implements it; the nested callbacks carry the answers back.
 */
public interface ReadDataListener {

    void onInit(Context context, Y4BookInfo bookInfo);

    void setReadAutoPayListener(ReadAutoPayListener readAutoPayListener);

    void setReadCloseListener(ReadCloseListener readCloseListener);

    void onDestroy(Y4BookInfo bookInfo);

    void onInitError(Activity activity);

    /**
     * The chapter comes back through chapterInfoCallback.onChapterLoaded, not as a return value;
     * getReadHeadChapterInfo answers the same way.
     */
    void getChapterInfo(Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo, ChapterInfoCallback chapterInfoCallback, boolean autoBuy, boolean retryRequest);

    void getReadHeadChapterInfo(Y4BookInfo bookInfo, ChapterInfoCallback chapterInfoCallback);

    void saveBookMarkInfo(Y4BookInfo bookInfo, boolean hasAddShelf);

    boolean isBookMarkExist(String bookName);

    Y4BookInfo getBookInfo(Y4BookInfo bookInfo, String bookId);

    void onNoMoreNextChapter(Context context, boolean reachedEnd, Y4BookInfo bookInfo);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBookTypeError(Y4BookInfo bookInfo, int errorType);

    void hideReadCloseDialog();

    void onNormalChapterChanged(String userId, String bookId, String chapterId);

    boolean isNeedDealNormalChapterChanged();

    void onNoMorePreChapter(boolean reachedEnd);

    void onLoadingCatalog();

    /**
     * One catalog load reports on three separate callbacks: the list itself, the book size and
     * bottom-bar status, and the download state of each chapter.
     */
    void getCatalogList(Y4BookInfo bookInfo, CatalogCallback catalogCallback, CatalogProgressCallback catalogProgressCallback, CatalogStateCallback catalogStateCallback);

    void onShareTextClick(String shareText, Y4BookInfo bookInfo);

    void onShareDialogClick(String shareText, Y4BookInfo bookInfo);

    void setEpubBookCatalogCache(Y4BookInfo bookInfo, ChapterDownloadInfo[] chapterDownloadInfos);

    void donwloadEpubBookSync(Y4BookInfo bookInfo, boolean isWholeBook);

    void downLoadEpubBookKeySync(Y4BookInfo bookInfo);

    String queryEpubBookKeyFormDatabase(Y4BookInfo bookInfo);

    void onCommentClick(String summary, Y4BookInfo bookInfo, boolean isWholeBook);

    boolean hasLocalChapterContent(Y4BookInfo bookInfo);

    void saveAutoBuyState(Y4BookInfo bookInfo, boolean isAutoBuy);

    void saveUIAutoBuyState(Y4BookInfo bookInfo, boolean isAutoBuyUI);

    int initOpenGLUpdateVersion();

    void downloadImgs(Y4BookInfo bookInfo, List<ChapterItem> downloadRange, ImageDownloadCallback imageDownloadCallback);

    int loadComicsPicUrl(Y4BookInfo bookInfo, List<ComicsPicInfo> picInfos, String encryptKey, String cid, int pageIndex, boolean cachePic, NetImageView.ImageLoadCallback imageLoadCallback);

    void openBook(Activity context, String bookId, String bookType, String sourceId);

    void openDownloadDialog(String bookId, String userId, String cid, AudioDownloadCallback callback);

    void closeDownloadDialog();

    void onPlayDownloadedError(String bookId, String userId, String cid);

    void deleteRelateData(String userId, String bookId);

    String getAuthorId(String bookId);

    /**
     * The only answer path for getChapterInfo and getReadHeadChapterInfo; it has one method, so a
     * lambda can serve as the callback.
     */
    interface ChapterInfoCallback {
        void onChapterLoaded(Y4ChapterInfo chapterInfo);
    }

    /** The reader's name for {@link CatalogListener}, which the chapter sources call. */
    interface CatalogCallback extends CatalogListener {
        /**
         * The one catalog method a CatalogCallback implementer writes. onCatalogsLoaded,
         * onCatalogListLoaded and onCatalogChanged all end here through the default methods, with
         * the same list passed unchanged.
         */
        void onCatalogLoaded(List<Y4CatalogInfo> catalogInfos);

        default void onCatalogsLoaded(List<Y4CatalogInfo> catalogInfos) {
            onCatalogLoaded(catalogInfos);
        }
    }

    /** Book size and bottom-bar changes while a catalog loads; the sources report them as a {@link ProgressListener}. */
    interface CatalogProgressCallback extends LatestChapterCallback, ProgressListener {
        /**
         * Redeclaring onStatusChanged abstract settles the clash between LatestChapterCallback's
         * abstract method and ProgressListener's default, which would not compile otherwise. It
         * also breaks a loop: ProgressListener's onStatusChanged calls onBottomBarStatus, which
         * here calls onStatusChanged, so with both defaults in force each would call the other
         * without end.
         */
        void onStatusChanged(CatalogBottomBarStatus status);

        /**
         * Status reports sent as onBottomBarStatus end in the implementer's onStatusChanged.
         */
        default void onBottomBarStatus(CatalogBottomBarStatus status) {
            onStatusChanged(status);
        }

        /**
         * Ends the size chain: a report sent as onFileSizeLoaded goes to onFileSize through
         * ProgressListener, and then here to onBookSizeChanged. An implementer therefore writes
         * only onBookSizeChanged for sizes, and the three numbers pass through unchanged.
         */
        default void onFileSize(String bookId, long downloadedSize, long totalSize) {
            onBookSizeChanged(bookId, downloadedSize, totalSize);
        }
    }

    /** Download state changes while a catalog loads. */
    interface CatalogStateCallback extends DownloadStateCallback {
    }

    /**
     * Besides onBookSizeChanged and onStatusChanged, a CatalogProgressCallback implementer also
     * writes onStatusDataChanged and onStatusIntChanged, which no default covers.
     */
    interface LatestChapterCallback {
        void onBookSizeChanged(String bookId, long downloadedSize, long totalSize);

        void onStatusChanged(CatalogBottomBarStatus status);

        void onStatusDataChanged(String name, Object data, long startTime);

        void onStatusIntChanged(String name, int value);
    }

    interface DownStateListener {
        void updateDownState(String userId, String bookId, int index, String chapterId, int state,
                float percent, boolean flag);
    }

    /**
     * Adds nothing to DownStateListener, so a CatalogStateCallback is answered through
     * updateDownState alone.
     */
    interface DownloadStateCallback extends DownStateListener {
    }

    interface BookStatusListener {
        void onStatusChanged(CatalogBottomBarStatus status);

        void onFileSizeLoaded(String bookId, long downloadedSize, long totalSize);
    }

    /** The same events as {@link BookStatusListener}, which the chapter source handler reports through. */
    interface ProgressListener extends BookStatusListener {
        /**
         * A plain ProgressListener implementer writes these two methods; calls under
         * BookStatusListener's names reach them through the defaults below.
         */
        void onBottomBarStatus(CatalogBottomBarStatus status);

        void onFileSize(String bookId, long downloadedSize, long totalSize);

        default void onStatusChanged(CatalogBottomBarStatus status) {
            onBottomBarStatus(status);
        }

        default void onFileSizeLoaded(String bookId, long downloadedSize, long totalSize) {
            onFileSize(bookId, downloadedSize, totalSize);
        }
    }

    /** Progress of a download started from the catalog. */
    interface DownloadProgressListener {
    }

    /** Chapter loads started from the catalog. */
    interface ChapterLoadListener {
    }

    /** The catalog was loaded or changed; all three names hand on to {@link #onCatalogsLoaded}. */
    interface CatalogListener {
        void onCatalogsLoaded(List<Y4CatalogInfo> catalogInfos);

        default void onCatalogListLoaded(List<Y4CatalogInfo> catalogInfos) {
            onCatalogsLoaded(catalogInfos);
        }

        default void onCatalogChanged(List<Y4CatalogInfo> catalogInfos) {
            onCatalogsLoaded(catalogInfos);
        }
    }

    /** Status of opening a book: 1 opened, 2 hide the loading view, other values failed. */
    interface BookLoadCallback {
        void onBookLoaded(int status);

        boolean isLoadingShown();
    }

    /** The same callback as {@link BookLoadCallback} under the names the reader screen uses. */
    interface PublishLoadCallback extends BookLoadCallback {
        /**
         * Implementers write onPublishStatus and isLoadingVisible. Calls under BookLoadCallback's
         * names reach them through the overrides below, with the status value passed unchanged.
         */
        void onPublishStatus(int status);

        boolean isLoadingVisible();

        @Override
        default void onBookLoaded(int status) {
            onPublishStatus(status);
        }

        @Override
        default boolean isLoadingShown() {
            return isLoadingVisible();
        }
    }
}
