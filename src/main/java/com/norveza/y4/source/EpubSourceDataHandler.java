/*
 * Implements SourceDataHandler for epub books by handing catalog queries to BookCatalogDataHelper,
 * chapter files to ChapterFiles, and downloads to ChapterDownloader and DownloadBookManager; many
 * hooks just return false, null or an empty string, or do nothing. getCatalogList registers a
 * catalog-change listener and then runs a CatalogLoader on the calling thread. That loader pushes
 * the bottom-bar download state to the progress listener and installs a DownStateForwarder as this
 * handler's download listener. Both registrations live on shared singletons, so onDestroy must be
 * called to remove them.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.provider.ChapterProvider;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CatalogChangerListener;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.model.download.ChapterDownloader;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.chapter.ChapterFiles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *epub类型书籍数据操作处理器
 */

public class EpubSourceDataHandler implements SourceDataHandler {

    public static final String TAG = "EpubSourceDataHandler";
    /**
     * Status marker that checkChapterContent puts into the content field when the chapter file
     * exists; it is a status, not chapter text.
     */
    public static final String OK_STATUS = "ok";
    /**
     * Starting value in checkChapterContent and the fixed result of getChapterFilePath, so this
     * handler never gives out a chapter path.
     */
    public static final String EMPTY_STATUS = "";

    /**
     * Supplies the user, source and book ids for the download queries in prefetchChapters; when it
     * is null, prefetching does nothing.
     */
    private Y4BookInfo bookInfo;
    /**
     * Forwarder that CatalogLoader has registered with DownloadBookManager, or null when none is
     * registered. unregisterDownListener resets it, so a later load registers a new one.
     */
    private DownStateForwarder downListener;


    public EpubSourceDataHandler(Y4BookInfo bookInfo, ChapterProvider callback) {
        this.bookInfo = bookInfo;
    }

    @Override
    public boolean isCatalogSupported() {
        return true;
    }

    @Override
    public ChapterContentBean loadChapter(Context context, String bookId, int curPageIndex,
                                          String cid, String sourceId, boolean isEpubBook) {
        // Only the book id and page index decide what is loaded; cid, sourceId and the epub flag
        // are not used for this source.
        return ChapterFiles.loadChapter(context, bookId, curPageIndex);
    }

    @Override
    public ChapterContentBean loadChapterFallback(Context context, String bookId, int curPageIndex,
                                                  String cid, String sourceId) {
        // epub暂时不实现该回调
        return null;
    }

    /**
     * Queues the chapter just before curChapterIndex and every chapter after it. Each one is taken
     * only if its payMode is 0 or 3 or its payState is 1, and its downloadState is not 1. For
     * example, with 10 entries and curChapterIndex 4, index 3 is checked, then 5 through 9. The
     * current chapter itself is never queued, and with index 0 the preceding check is skipped
     * because previousIndex is -1.
     */
    @Override
    public void prefetchChapters(List<BookCatalogBean> catalogBeanList, int curChapterIndex) {
        if (catalogBeanList == null || bookInfo == null) {
            return;
        }

        LogUtils.error(TAG, "开始缓存后续章节");
        List<String> needDownCidList = new ArrayList<>();
        int previousIndex = curChapterIndex - 1;
        int size = catalogBeanList.size();
        // The upper bound matters when curChapterIndex is past the list: with size 5 and index 8,
        // previousIndex 7 fails this check and the loop starting at 9 never runs.
        if (previousIndex >= 0 && previousIndex < size &&
                (0 == (catalogBeanList.get(previousIndex).getPayMode()) || 3 == (catalogBeanList.get(previousIndex).getPayMode()) ||
                        1 == (catalogBeanList.get(previousIndex).getPayState())) &&
                1 != catalogBeanList.get(previousIndex).getDownloadState()) {
            needDownCidList.add(catalogBeanList.get(previousIndex).getChapterId());
        }

        for (int i = curChapterIndex + 1; i < size; i++) {
            LogUtils.verbose(TAG, "加入下载列表的章节" + catalogBeanList.get(i).getChapterName() + "是否已购买" + catalogBeanList.get(i).getPayState() + ",payMode=" + catalogBeanList.get(i).getPayMode());

            if ((0 == (catalogBeanList.get(i).getPayMode()) || 3 == (catalogBeanList.get(i).getPayMode()) ||
                    1 == (catalogBeanList.get(i).getPayState())) &&
                    1 != catalogBeanList.get(i).getDownloadState()) {
                needDownCidList.add(catalogBeanList.get(i).getChapterId());
            }
        }

        // BookCatalogDataHelper narrows the candidates again, and the downloader is called only
        // when that narrowed list is non-empty, so a window with nothing left to fetch sends no
        // request.
        if (needDownCidList.size() > 0) {
            List<String> needdownCidList = BookCatalogDataHelper.getInstance()
                    .getNeedDownLoadCidList(bookInfo.getUserID(), bookInfo.getSourceID(), bookInfo.getBookID(), needDownCidList);
            if (needdownCidList != null && needdownCidList.size() > 0) {
                ChapterDownloader.getInstance().downloadChapters(bookInfo.getSourceID(), bookInfo.getBookID(), bookInfo.getUserID(), needdownCidList);
            }
        }
    }

    @Override
    public void onChaptersLoaded(List<BookCatalogBean> catalogBeanList, int startChapterIndex) {
        // epub暂时不实现该回调
    }

    @Override
    public boolean hasChapterContent(String bookId, String userId, String sourceId, int chapterIndex) {
        return false;
    }

    @Override
    public ChapterContentBean checkChapterContent(String bookId, String userId, String cid, BookCatalogBean bookCatalogBean) {
        // The result holds a status rather than text: OK_STATUS when the chapter file is present,
        // otherwise the empty string.
        ChapterContentBean chapterContent = new ChapterContentBean();
        chapterContent.setChapterContent("");
        try {
            // cid must parse as an integer. A non-numeric cid throws here, is caught below, and
            // leaves the empty status in place.
            boolean isChapterDownloaded = ChapterFiles.isOnlineChapterDownloaded(userId, bookId, Integer.parseInt(cid));
            if (isChapterDownloaded) {
                chapterContent.setChapterContent(OK_STATUS);
            }
        } catch (Exception e) {
        }
        return chapterContent;
    }

    @Override
    public void saveChapterBytes(String bookId, String userId, String cid, String path, ChapterContentBean chapterBean) {
        // The bytes are written even when the array is empty, but the catalog entry is marked as
        // downloaded with the given path only when the array is non-empty.
        if (chapterBean != null && chapterBean.getChapterBytes() != null) {
            ChapterFiles.saveChapterBytes(userId, bookId, cid, chapterBean.getChapterBytes());
            if (chapterBean.getChapterBytes().length > 0) {
                BookCatalogDataHelper.getInstance().updateCatalogToDown(userId, bookId, cid, path);
            }
        }
    }

    @Override
    public String getChapterFilePath(String bookId, String cid, String userId) {
        return EMPTY_STATUS;
    }

    @Override
    public void onChapterSaved(String bookId, String userId, String cid, String path, String chapterPrice) {
        // epub暂时不实现该回调
    }

    /**
     * This lookup and the two below pass their arguments straight to BookCatalogDataHelper and
     * return its result unchanged.
     */
    @Override
    public BookCatalogBean getBookCatalogByChapterIndex(String sourceID, String userID, String bookId, int chapterIndex) {
        return BookCatalogDataHelper.getInstance().getBookCatalogByChapterIndex(sourceID, userID, bookId, chapterIndex);
    }

    @Override
    public BookCatalogBean getBookCatalogByCid(String sourceID, String userID, String bookId, String cid) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(sourceID, userID, bookId, cid);
    }

    @Override
    public List<BookCatalogBean> getBookCatalogListFromChapterIndex(String sourceID, String userID, String bookId, int chapterIndex, int chaptersLoadCount) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanListFromChapterIndex(sourceID, userID, bookId, chapterIndex, chaptersLoadCount);
    }

    @Override
    public boolean isChapterCached(String sourceID, String userID, String bookId, String cid) {
        int chapterIndex;
        try {
            chapterIndex = Integer.parseInt(cid);
        } catch (NumberFormatException e) {
            return false;
        }
        return ChapterFiles.isOnlineChapterDownloaded(sourceID, userID, chapterIndex);
    }

    @Override
    public boolean isChapterDownloaded(BookCatalogBean catalogBean) {
        // A chapter counts as downloaded when downloadState is 1, the same value that makes
        // prefetchChapters skip it.
        return catalogBean != null && 1 == catalogBean.getDownloadState();
    }

    @Override
    public boolean isChapterDownloading(BookCatalogBean catalogBean) {
        return false;
    }

    @Override
    public ChapterInfoBean getChapterInfo(String fileName, String sourceID, String bookId) {
        return null;
    }

    /**
     * The registered listener calls onCatalogChanged(null), so the signal carries no catalog.
     * catalogListener is dereferenced only when a change arrives, so a null one fails at that
     * point. CatalogLoader then runs through run() on the calling thread, not on a new thread.
     */
    @Override
    public void getCatalogList(Y4BookInfo y4BookInfo, final ReadDataListener.CatalogListener catalogListener, ReadDataListener.ProgressListener progressListener, ReadDataListener.DownStateListener downStateListener) {

        BookCatalogDataHelper.getInstance().registerCataLogListener(new CatalogChangerListener() {

            @Override
            public void onCatalogChanger(String sourceId, String userId, String bookId) {
                catalogListener.onCatalogChanged(null);
            }
        });

        CatalogLoader catalogLoader = new CatalogLoader(y4BookInfo, progressListener, downStateListener);
        catalogLoader.run();
    }

    @Override
    public void deleteCatalog(String fileName, String sourceID, String bookId) {
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(sourceID, bookId, fileName);
    }

    @Override
    public void updateCatalogToPaid(String key, String sourceID, String userId) {
    }

    @Override
    public void onChapterChanged(String bookId, String cid, String sourceId, String userId) {

    }

    @Override
    public String getChapterUrl(String sourceID, String cid, String bookId) {
        return null;
    }

    @Override
    public boolean isChapterBought(String bookId, String userId, String sourceId) {
        return false;
    }


    @Override
    public void onDestroy() {
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
        unregisterDownListener();
    }

    @Override
    public void unregisterDownListener() {
        // The null guard makes repeated calls do nothing, and clearing the field lets the next
        // CatalogLoader run register a new forwarder.
        if (downListener != null) {
            DownloadBookManager.getInstance().removeDownloadListener(downListener);
            downListener = null;
        }
    }

    /**
     * For books of either online type, the button is shown with type 0. Status 5 gives progress
     * 100 and state 5. A missing DownloadInfo gives progress 0 and state -100. Any other record
     * copies its status and truncates its percent, so 42.7 becomes 42. All other book types hide
     * the button with progress 0 and state -100.
     */
    public CatalogBottomBarStatus buildDownloadState(DownloadInfo downloadInfo, Y4BookInfo bookInfo) {
        CatalogBottomBarStatus buttonStatus = new CatalogBottomBarStatus();
        if (bookInfo != null && (bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE || bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE_2)) {
            if (downloadInfo != null && downloadInfo.getDownloadStatus() == 5) {
                if (downloadInfo.getDownloadStatus() == 5) {
                    buttonStatus.buttonShow = true;
                    buttonStatus.progress = 100;
                    buttonStatus.state = 5;
                    buttonStatus.type = 0;
                } else {
                    buttonStatus.buttonShow = true;
                    buttonStatus.progress = (int) downloadInfo.getDownloadPercent();
                    buttonStatus.state = downloadInfo.getDownloadStatus();
                    buttonStatus.type = 0;
                }
            } else {
                buttonStatus.buttonShow = true;
                buttonStatus.type = 0;
                if (downloadInfo == null) {
                    buttonStatus.progress = 0;
                    buttonStatus.state = -100;
                } else {
                    buttonStatus.progress = (int) downloadInfo.getDownloadPercent();
                    buttonStatus.state = downloadInfo.getDownloadStatus();
                }
            }
        } else {
            buttonStatus.buttonShow = false;
            buttonStatus.progress = 0;
            buttonStatus.state = -100;
            buttonStatus.type = 0;
        }

        return buttonStatus;
    }

    /**
     * Passes DownloadBookManager callbacks on to a reader listener held through a weak reference,
     * so being registered with the manager does not keep that listener reachable. Once the
     * listener is collected, updates are dropped.
     */
    private static class DownStateForwarder implements DownloadStateListener {

        private WeakReference<ReadDataListener.DownStateListener> listenerRef;

        public DownStateForwarder(WeakReference<ReadDataListener.DownStateListener> listenerRef) {
            this.listenerRef = listenerRef;
        }

        /**
         * CatalogLoader compares this result with the incoming listener to decide whether a new
         * forwarder is needed.
         */
        public ReadDataListener.DownStateListener getListener() {
            return listenerRef == null ? null : listenerRef.get();
        }

        @Override
        public void updateDownState(String userId, String bookId, int index, String chapterID, int status, float downloadPercent, boolean isShowVipDialog) {
            ReadDataListener.DownStateListener listener = getListener();
            if (listener != null) {
                listener.updateDownState(userId, bookId, index, chapterID, status, downloadPercent, isShowVipDialog);
            }
        }
    }

    /**
     * Non-static so it can replace the outer downListener and call buildDownloadState. The
     * listeners are held weakly, as in DownStateForwarder.
     */
    private class CatalogLoader implements Runnable {

        private Y4BookInfo mY4BookInfo;
        /**
         * Holds the download-state listener. This same reference object is handed to any new
         * DownStateForwarder.
         */
        private WeakReference<ReadDataListener.DownStateListener> catalogListenerRef = null;
        private WeakReference<ReadDataListener.ProgressListener> progressListenerRef = null;

        public CatalogLoader(Y4BookInfo y4BookInfo, ReadDataListener.ProgressListener progressListener, ReadDataListener.DownStateListener listener) {
            mY4BookInfo = y4BookInfo;
            progressListenerRef = new WeakReference<>(progressListener);
            catalogListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            final String bookId = mY4BookInfo.getBookID();
            String userId = mY4BookInfo.getUserID();
            DownloadInfo downloadInfo = DownloadBookManager.getInstance().getDownloadInfo(userId, bookId, 0, bookId);
            // The bottom-bar state is built once from the download record and sent to the progress
            // listener before any listener swap or size fetch.
            CatalogBottomBarStatus bottomBarStatus = buildDownloadState(downloadInfo, mY4BookInfo);
            if (progressListenerRef != null) {
                ReadDataListener.ProgressListener progressListener = progressListenerRef.get();

                if (progressListener != null) {
                    progressListener.onBottomBarStatus(bottomBarStatus);
                }

                if (catalogListenerRef != null) {
                    ReadDataListener.DownStateListener downStateListener = catalogListenerRef.get();
                    // A new forwarder is made only when the listener differs from the one already
                    // forwarded. The old forwarder is removed first, so this handler keeps at most
                    // one registered.
                    if (downStateListener != null && (downListener == null || downListener.getListener() != downStateListener)) {
                        if (downListener != null) {
                            DownloadBookManager.getInstance().removeDownloadListener(downListener);
                        }
                        downListener = new DownStateForwarder(catalogListenerRef);
                        DownloadBookManager.getInstance().addDownloadListener(downListener);
                    }
                }

                // The size is fetched only when there is no download record or its status is not
                // 5, and the device has a network connection.
                if ((downloadInfo == null || downloadInfo.getDownloadStatus() != 5)
                && BookTypeUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                    // The stored book is looked up with a null source id, by book id and user id
                    // only.
                    final BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, userId);
                    //文件大小为0并且当前网络正常
                    if (bookInfoBean != null && bookInfoBean.getFsize() == 0 && !TextUtils.equals("1", bookInfoBean.getBatchBuy())) {
                        // The result arrives through SizeCallback. On success, the size goes to
                        // the progress listener if it is still alive and is saved on the stored
                        // book. The next load then finds a non-zero size and skips this request.
                        DownloadBookManager.getInstance().fetchFileSize(userId, bookId, 1, new DownloadBookManager.SizeCallback() {
                            @Override
                            public void onSize(boolean state, int fSize) {
                                if (state) {
                                    if (progressListenerRef != null) {
                                        ReadDataListener.ProgressListener progresslistener = progressListenerRef.get();
                                        if (progresslistener != null) {
                                            progresslistener.onFileSize(bookId, 0L, fSize);
                                        }
                                    }
                                    bookInfoBean.setFsize(fSize);
                                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);

                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
