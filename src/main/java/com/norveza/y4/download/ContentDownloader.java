package com.norveza.y4.download;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.download.core.DownloadController;
import com.norveza.y4.audio.AudioBagManager;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.core.ChapterDownloadItem;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads the content of a book's chapters of one kind (a group type such as "1002" for audio
 * bags): each chapter is queued with the download controller and followed in ReadDownloadManager.
 */
public abstract class ContentDownloader {

    /** Prepares the task's chapters and starts their downloads; the listener hears how it went. */
    public abstract void download(DownloadTask downloadTask, DownloadListener listener);

    /** Starts (or pauses) the download of one chapter of the current user. */
    public abstract void downloadByChapterId(String chapterId, boolean start);

    public abstract boolean isChapterDownloading(String chapterId, String bookId);

    public abstract List<ChapterDownloadTask> getDownloadInfoList(String bookId);

    /** The group type of a task is its download type unless the downloader sets its own. */
    public void initGroupType(DownloadTask downloadTask) {
        downloadTask.setGroupType(downloadTask.getDownloadType());
    }

    protected List<ChapterDownloadItem> getChapterItems(DownloadTask downloadTask) {
        return downloadTask.getDownloadItems();
    }

    /** Queues a prepared chapter and adds its task to the reader's downloads. */
    protected void startChapterDownload(DownloadTask downloadTask, ChapterDownloadItem item, String groupType) {
        String userId = downloadTask.getUserId();
        String bookId = downloadTask.getBookId();
        ChapterDownloadTask task = new ChapterDownloadTask(userId, bookId, item.getChapterId(), groupType);
        String filePath = getChapterFilePath(groupType, userId, bookId, item.getChapterId());
        task.setDownloadUrl(item.getDownloadUrl());
        DownloadState state = DownloadController.getInstance().enqueue(groupType, task.getBusinessId(), filePath,
                item.getTotalSize(), item.getDownloadUrl(), true);
        if (state != null) {
            task.setProgress(state.getDownloadId(), 1, 0, item.getTotalSize(), filePath);
            task.setCreateTime(System.currentTimeMillis());
            List<ChapterDownloadTask> list = new ArrayList<ChapterDownloadTask>();
            list.add(task);
            ReadDownloadManager.getInstance().addTasks(list);
            DownloadController.getInstance().claim(task);
        }
    }

    /** Resumes (start) or pauses the current user's download of the chapter. */
    protected void downloadChapterById(String chapterId, boolean start, String groupType) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUserId();
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        for (ChapterDownloadTask task : manager.getUserTasks(userId)) {
            if (chapterId.equals(task.getChapterId()) && groupType.equals(task.getDownloadType())) {
                manager.updateChapterDownload(userId, task.getBookId(), groupType,
                        Collections.singletonList(chapterId), !start);
            }
        }
    }

    /** Forgets the chapter tasks of the group when it is removed. */
    public void onGroupRemoved(DownloadTask downloadTask) {
        ReadDownloadManager manager = ReadDownloadManager.getInstance();
        for (ChapterDownloadTask task : manager.getTasks(downloadTask.getUserId(), downloadTask.getBookId(),
                downloadTask.getGroupType())) {
            manager.removeTask(task);
        }
    }

    protected List<ChapterDownloadTask> queryChapterDownloadInfos(String bookId, String groupType) {
        return ReadDownloadManager.getInstance().getTasks(null, bookId, groupType);
    }

    /** Where a chapter of the group type is saved; audio bags go where the audio reader reads them. */
    static String getChapterFilePath(String groupType, String userId, String bookId, String chapterId) {
        if ("1002".equals(groupType)) {
            return AudioBagManager.getChapterFilePath(userId, bookId, chapterId);
        }
        File dir = new File(AppContext.getContext().getFilesDir(), "download/" + groupType + "/" + userId + "/" + bookId);
        return new File(dir, chapterId).getAbsolutePath();
    }
}
