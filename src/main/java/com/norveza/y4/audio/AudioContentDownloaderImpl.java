/*
 * Prepares and starts downloads of audio bag chapters for a book. download rejects a request on
 * the calling thread when there is no network, when the task is invalid, or when its group is
 * already being prepared. Otherwise a ReadDownloadManager worker runs prepareDownloadData: it
 * reads download states, drops chapters owned by other downloads, fills missing URLs and sizes
 * from AudioBagManager, fills chapter names and checks storage. Failures reach the listener's
 * onError and success its onReady, both on the main handler, after which every remaining chapter
 * is started under group type "1002"; downloadingGroups marks groups in preparation until the
 * worker finishes.
 */
package com.norveza.y4.audio;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.android.app.AppContext;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.model.bean.CatalogResult;
import com.norveza.model.download.CatalogManager;
import com.norveza.y4.audio.bean.AudioBagInfo;
import com.norveza.y4.download.ContentDownloader;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.core.ChapterDownloadItem;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.storage.cache.ReaderCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 听书包下载辅助类
 */
public class AudioContentDownloaderImpl extends ContentDownloader {

    private static final String TAG = "AudioContentDownloaderImpl";

    private Context mContext;
    /**
     * Holds the group ids whose preparation is running; a concurrent map, since download may be
     * called from any thread while workers remove entries.
     */
    private ConcurrentHashMap<String, Boolean> downloadingGroups = new ConcurrentHashMap<String, Boolean>();

    public AudioContentDownloaderImpl(Context context) {
        mContext = context;
    }

    @Override
    @AnyThread
    public void download(final DownloadTask downloadTask, final DownloadListener listener) {
        // Error codes sent to the listener: 2 for no network, 1 for a null or invalid task, 5 when
        // the same group is already preparing; later codes come from prepareDownloadData.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            if (listener != null) {
                listener.onError(2, downloadTask);
            }
            LogUtils.debug(TAG, "1. 无网络，终止。");
            return;
        }

        if (downloadTask == null || !downloadTask.isValid()) {
            if (listener != null) {
                listener.onError(1, downloadTask);
            }
            LogUtils.debug(TAG, "2. 参数不合法，终止。");
            return;
        }

        // Sets group type "1002" on the task, which removeDownloadingChapters later compares with
        // each chapter's recorded business type.
        initGroupType(downloadTask);

        // putIfAbsent makes the check and the mark one atomic step, so two calls for the same
        // group cannot both start preparing; the second one gets error 5.
        final Boolean isPreparing = downloadingGroups.putIfAbsent(downloadTask.getGroupId(), true);
        if (isPreparing != null && isPreparing) {
            if (listener != null) {
                listener.onError(5, downloadTask);
            }
            LogUtils.debug(TAG, "3. 有任务在准备下载，终止。");
            return;
        } else {
            downloadingGroups.put(downloadTask.getGroupId(), true);
        }

        LogUtils.debug(TAG, "4. 基础数据环境检查完毕：uid: " + downloadTask.getUserId() + ", bookId:"
                + downloadTask.getBookId() + ", type:" + downloadTask.getDownloadType());

        ReadDownloadManager.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "5. 准备下载需要的数据...");

                // Runs entirely on the worker thread, including the bag-info fetch and the catalog
                // reads.
                final int result = prepareDownloadData(downloadTask);
                if (result != 0) {
                    // Listener callbacks are posted to the main handler; a URL error code also
                    // shows a toast, while other codes only reach onError.
                    AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ReaderCache.isUrlError(result)) {
                                ToastUtils.showToast(AppContext.getInstance().getString(R.string.download_url_error_text));
                            } else {
                                LogUtils.debug(TAG, "55. 没有下载的任务");
                            }

                            if (listener != null) {
                                listener.onError(result, downloadTask);
                            }
                        }
                    });
                } else {
                    AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReady(downloadTask);
                            }
                        }
                    });

                    // Chapters start right after onReady is posted, without waiting for it to run.
                    downloadChapters(downloadTask);
                }
                // The group mark is cleared after both failure and success, once downloadChapters
                // has started every chapter, so a new request for the group is accepted from then
                // on.
                downloadingGroups.remove(downloadTask.getGroupId());
            }
        });
    }

    @Override
    public void initGroupType(@NonNull DownloadTask downloadTask) {
        super.initGroupType(downloadTask);
        // The fixed group type "1002" is also used by downloadChapters, downloadByChapterId,
        // isChapterDownloading and getDownloadInfoList, so all of them address the same audio
        // downloads.
        downloadTask.setGroupType("1002");
    }

    @WorkerThread
    private void downloadChapters(@NonNull DownloadTask downloadTask) {
        List<ChapterDownloadItem> downloadInfos = getChapterItems(downloadTask);

        if (downloadInfos == null || downloadInfos.isEmpty()) {
            return;
        }

        // 遍历每个下载列表条目
        for (ChapterDownloadItem downItem : downloadInfos) {
            startChapterDownload(downloadTask, downItem, "1002");
            LogUtils.debug(TAG, "11. startDownload：完成下载准备和开启！");
        }
    }

    /**
     * 下载前准备数据。
     *
     * @return 错误码
     */
    private int prepareDownloadData(@NonNull DownloadTask downloadTask) {
        // chapterIds and chapterInfoMap mirror the task's items so that removeDownloadingChapters
        // can prune them together with the task itself.
        List<String> chapterIds = new ArrayList<>();
        Map<String, ChapterDownloadItem> chapterInfoMap = new HashMap<>();
        List<ChapterDownloadItem> downloadItems = downloadTask.getDownloadItems();
        for (ChapterDownloadItem downloadItem : downloadItems) {
            final String cid = downloadItem.getChapterId();
            chapterIds.add(cid);
            chapterInfoMap.put(cid, downloadItem);
        }

        //设置章节下载状态
        setChapterDownloadStates(downloadTask, chapterIds);
        //去除正在下载的章节
        removeDownloadingChapters(downloadTask, chapterIds, chapterInfoMap);

        // Returns 7 when every requested chapter was removed as belonging to another download,
        // e.g. one chapter requested that is already running under a different group.
        if (chapterIds.isEmpty()) {
            return 7;
        }

        // 获取下载地址、大小
        int result = fillDownloadUrlsAndSizes(downloadTask);
        if (result != 0) {
            LogUtils.debug(TAG, "6. prepareDownloadData: 设置url和meta失败");
            return result;
        } else {
            LogUtils.debug(TAG, "7. prepareDownloadData: 补全url和大小完成");
        }

        // 获取章节名称
        result = fillChapterNames(downloadTask, chapterInfoMap);
        if (result != 0) {
            LogUtils.debug(TAG, "8. prepareDownloadData: 获取目录失败");
            return result;
        } else {
            LogUtils.debug(TAG, "9. prepareDownloadData：获取章节下载状态完成");
        }

        // The storage check uses the total size set by fillDownloadUrlsAndSizes, so it must run
        // after that step; when it fails, a toast is shown and 9 is returned.
        if (!(NetworkUtils.hasSdcard() && NetworkUtils.hasEnoughSpace(downloadTask.getRequiredSize()))) {
            StatisticsAgent.onEvent("DownLoad", "sd_not_enough");
            ToastUtils.showToast(mContext.getString(R.string.sdcard_no_space));
            LogUtils.debug(TAG, "10. prepareDownloadData：设备空间不足");
            return 9;
        }

        return 0;
    }

    private void setChapterDownloadStates(DownloadTask downloadTask, @NonNull List<String> chapterIds) {
        String userId = downloadTask.getUserId();
        String bookId = downloadTask.getBookId();
        String bagType = downloadTask.getDownloadType();
        Map<String, DownloadState> downloadStateMap = ReadDownloadManager.getInstance().getDownloadStates(userId,
                bookId, bagType, chapterIds);

        downloadTask.setDownloadStates(downloadStateMap);
    }

    private void removeDownloadingChapters(DownloadTask downloadTask, @NonNull List<String> chapterIds,
                                           @NonNull Map<String, ChapterDownloadItem> chapterInfoMap) {
        String groupType = downloadTask.getGroupType();
        final String groupId = downloadTask.getGroupId();

        List<String> removedChapterIds = new ArrayList<>();

        Map<String, DownloadState> downloadStates = downloadTask.getDownloadStates();
        if (downloadStates != null && !downloadStates.isEmpty()) {
            for (Map.Entry<String, DownloadState> entry : downloadStates.entrySet()) {
                String cid = entry.getKey();
                DownloadState downloadState = entry.getValue();

                if (downloadState == null) {
                    continue;
                }

                final String cachingGroupId = downloadState.getGroupId();
                final String cachingGroupType = downloadState.getBusinessType();
                // A chapter stays in the task when its recorded state belongs to this same group
                // and type, or when its download failed or was paused; any other recorded state
                // gets the chapter removed, and chapters with no recorded state are kept.
                if (TextUtils.equals(groupId, cachingGroupId) && TextUtils.equals(groupType, cachingGroupType)
                        || downloadState.getState() == DownloadState.State.DOWNLOAD_FAILED
                        || downloadState.getState() == DownloadState.State.DOWNLOAD_PAUSED) {

                } else {
                    removedChapterIds.add(cid);
                }
            }
        }

        // Removal prunes the id list, the item map, the task's own item list and its state map, so
        // the later steps only see chapters this request owns.
        if (!removedChapterIds.isEmpty()) {
            List<ChapterDownloadItem> downloadInfos = downloadTask.getDownloadItems();
            Map<String, DownloadState> downloadStateMap = downloadTask.getDownloadStates();


            for (String cid : removedChapterIds) {
                if (chapterIds.contains(cid)) {
                    chapterIds.remove(cid);
                }
                if (chapterInfoMap.containsKey(cid)) {
                    ChapterDownloadItem downloadItem = chapterInfoMap.get(cid);
                    if (downloadItem != null && downloadInfos.contains(downloadItem)) {
                        downloadInfos.remove(downloadItem);
                    }
                    chapterInfoMap.remove(cid);
                }
                if (downloadStateMap != null && downloadStateMap.containsKey(cid)) {
                    downloadStateMap.remove(cid);
                }
            }
        }
    }

    private int fillDownloadUrlsAndSizes(DownloadTask downloadTask) {
        List<ChapterDownloadItem> downloadInfos = downloadTask.getDownloadItems();
        List<String> missingDownloadItems = new ArrayList<>();
        Map<String, ChapterDownloadItem> downloadInfoMap = new HashMap<>();

        long totalSize = 0;
        for (ChapterDownloadItem downloadItem : downloadInfos) {
            String downloadUrl = downloadItem.getDownloadUrl();
            long chapterSize = downloadItem.getTotalSize();
            final String cid = downloadItem.getChapterId();
            final boolean isDownloadedAppromedly = AudioBagManager.isChapterValid(downloadTask.getBookId(), downloadTask.getUserId(), cid);
            // An item needs fresh bag info when it lacks a URL, has no positive size, or
            // AudioBagManager does not judge the chapter valid; otherwise its size counts toward
            // the total at once.
            if (TextUtils.isEmpty(downloadUrl) || chapterSize <= 0 || !isDownloadedAppromedly) {
                missingDownloadItems.add(downloadItem.getChapterId());
                downloadInfoMap.put(downloadItem.getChapterId(), downloadItem);
            } else {
                totalSize += chapterSize;
            }
        }

        // Example: two items of sizes 100 and 200, both with URLs and valid, give a total of 300
        // and no fetch at all.
        if (missingDownloadItems.isEmpty()) {
            downloadTask.setTotalSize(totalSize);
            return 0;
        }

        List<AudioBagInfo> bagInfoList = AudioBagManager.fetchBagInfos(downloadTask.getBookId(), missingDownloadItems, downloadTask
                .getDownloadType());
        // A fetched list whose length differs from the number of missing ids fails with 3. Entries
        // with no chapter id, an unrequested id, or an invalid URL and size are skipped but still
        // count toward that length. Such an item keeps its old URL and is left out of the total;
        // e.g. a known 100 plus fetched 50 and 70 gives 220.
        if (bagInfoList != null && bagInfoList.size() == missingDownloadItems.size()) {
            for (AudioBagInfo bagInfo : bagInfoList) {
                String cid = bagInfo.getChapterId();

                if (TextUtils.isEmpty(cid)) {
                    continue;
                }

                ChapterDownloadItem downloadItem = downloadInfoMap.get(cid);

                if (downloadItem == null) {
                    continue;
                }
                String downloadUrl = bagInfo.getBagUrl();
                long totalBytes = bagInfo.getBagSize();

                if (!ReaderCache.isUrlValid(downloadUrl, totalBytes)) {
                    continue;
                }

                downloadItem.setDownloadUrl(downloadUrl);
                downloadItem.setTotalSize(totalBytes);
                totalSize += totalBytes;
            }

            downloadTask.setTotalSize(totalSize);
            return 0;
        } else {
            return 3;
        }
    }

    private int fillChapterNames(DownloadTask downloadTask, final Map<String, ChapterDownloadItem> downloadInfoMap) {
        String userId = downloadTask.getUserId();
        String bookId = downloadTask.getBookId();

        BookCatalogDataHelper bookCatalogDataHelper = BookCatalogDataHelper.getInstance();
        List<BookCatalogBean> bookCatalogBeans;
        // When the database holds no catalog rows for the book, the catalog is fetched; a null
        // result or an empty chapter list returns 4.
        bookCatalogBeans = bookCatalogDataHelper.getAllCatalog(userId, bookId, "");
        if (bookCatalogBeans == null || bookCatalogBeans.isEmpty()) {
            CatalogResult catalogResult = CatalogManager.fetchCatalogOnly(userId, bookId, null);

            if (catalogResult == null) {
                return 4;
            }

            List<BookCatalogBean> bookCatalogList = catalogResult.getChapterList();
            if (bookCatalogList == null || bookCatalogList.isEmpty()) {
                return 4;
            }
        }

        List<ChapterDownloadItem> chapterDownloadInfos = downloadTask.getDownloadItems();
        List<String> chapterIdList = new ArrayList<>();
        // Only items without a name are looked up, and their names come from the stored catalog
        // rows for those ids.
        for (ChapterDownloadItem downloadItem : chapterDownloadInfos) {
            if (downloadItem != null) {
                if (TextUtils.isEmpty(downloadItem.getChapterName())) {
                    chapterIdList.add(downloadItem.getChapterId());
                }
            }
        }

        if (!chapterIdList.isEmpty()) {
            List<BookCatalogBean> bookCatalogBeanList = bookCatalogDataHelper.getCatalogListByIdList(userId, bookId, "",
                    chapterIdList);

            ChapterDownloadItem chapterDownloadItem;
            if (bookCatalogBeanList != null && !bookCatalogBeanList.isEmpty()) {
                for (BookCatalogBean bookCatalogBean : bookCatalogBeanList) {
                    if (bookCatalogBean != null) {
                        // The map is the one pruned by removeDownloadingChapters, keyed by chapter
                        // id.
                        chapterDownloadItem = downloadInfoMap.get(bookCatalogBean.getChapterId());
                        chapterDownloadItem.setChapterName(bookCatalogBean.getChapterName());
                    }
                }
            }
        }
        return 0;
    }

    @Override
    @WorkerThread
    public void downloadByChapterId(String chapterId, boolean start) {
        downloadChapterById(chapterId, start, "1002");
    }

    @Override
    public void onGroupRemoved(DownloadTask downloadTask) {
        super.onGroupRemoved(downloadTask);
        // Chapter states for this user and book are cleared through AudioBagManager, passing an
        // empty chapter id list.
        AudioBagManager.removeChapterStates(downloadTask.getUserId(), downloadTask.getBookId(), new ArrayList<String>());
    }

    @Override
    @WorkerThread
    public boolean isChapterDownloading(String chapterId, String bookId) {
        return ReadDownloadManager.getInstance().isDownloading(chapterId, bookId, "1002");
    }

    @Override
    public List<ChapterDownloadTask> getDownloadInfoList(String bookId) {
        return queryChapterDownloadInfos(bookId, "1002");
    }
}
