/*
 * Refreshes an expired audio bag download link for a chapter and restarts that download.
 * refreshDownloadUrl schedules a worker-thread task that asks AudioBagLoader for fresh bag info.
 * Only a non-empty bag URL leads it to store the new URL and bag size on the task, persist the
 * task through ReadDownloadManager and call startDownload. startDownload enqueues the file with
 * DownloadController. Only when a state comes back does it save a progress estimate, record the
 * download id and creation time, and register the task with the manager.
 */
package com.norveza.y4.audio;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.download.core.DownloadController;
import com.norveza.y4.audio.bean.AudioBagInfo;
import com.norveza.y4.download.manager.DownloadProgressHelper;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.download.bean.ChapterDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class BagDownloader {

    /**
     * 请求新的下载包的链接，并启动下载 当下载包链接失效时调用
     */
    public static void refreshDownloadUrl(final ChapterDownloadTask downloadTask) {
        // A null task is ignored: nothing is scheduled and no error is raised.
        if (downloadTask != null) {
            // The ids are read on the calling thread into final locals so the anonymous worker
            // task can capture them.
            final String userId = downloadTask.getUserId();
            final String bookId = downloadTask.getBookId();
            final String chapterId = downloadTask.getChapterId();
            new TaskManager("request_url_after_invalid")
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            // A null bag info or an empty URL ends the task without changing the
                            // stored task or restarting anything.
                            AudioBagInfo bagInfo = AudioBagLoader.requestBagInfo(userId, bookId, chapterId,
                                    false);
                            if (bagInfo != null) {
                                String bagUrl = bagInfo.getBagUrl();
                                if (!TextUtils.isEmpty(bagUrl)) {
                                    downloadTask.setDownloadUrl(bagUrl);
                                    downloadTask.setBagSize(bagInfo.getBagSize());
                                    // The task is persisted before enqueueing, so the stored
                                    // record keeps the new URL even if enqueue later returns null.
                                    ReadDownloadManager.getInstance().updateTask(downloadTask);
                                    startDownload(downloadTask);
                                }
                            }
                            return null;
                        }
                    }).execute();
        }

    }

    //开始下载
    private static void startDownload(@NonNull ChapterDownloadTask downloadTask) {
        String url = downloadTask.getDownloadUrl();
        // Enqueue uses the task's total size and the refreshed URL; a null state skips all of the
        // saving and registration below.
        DownloadState downloadState = DownloadController.getInstance().enqueue(downloadTask.getBusinessType(), downloadTask.getBusinessId(),
                downloadTask.getFileName(), downloadTask.getTotalSize(), url, true);
        if (downloadState != null) {
            //保存下载信息
            DownloadProgressHelper.saveProgress(downloadState.getDownloadId(), (long) (downloadTask.getTotalSize() * downloadTask.getPercent()));
            downloadTask.setDownloadId(downloadState.getDownloadId());
            downloadTask.setCreateTime(System.currentTimeMillis());

            // addTasks takes a list, so the single task is wrapped in a one-element list.
            List<ChapterDownloadTask> list = new ArrayList<>();
            list.add(downloadTask);
            ReadDownloadManager.getInstance().addTasks(list);
        }
    }
}
