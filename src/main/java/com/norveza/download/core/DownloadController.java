package com.norveza.download.core;

import android.content.Context;
import android.text.TextUtils;

import com.aliwx.android.downloads.Downloads;
import com.aliwx.android.downloads.api.DownloadInfo;
import com.aliwx.android.downloads.api.DownloadListener;
import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadRequest;
import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.android.app.AppContext;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues the reader's chapter downloads with the download manager, and keeps each chapter task
 * of ReadDownloadManager in step with its download.
 */
public class DownloadController implements DownloadListener {

    private static DownloadController sInstance;

    private final DownloadManager mManager;
    /** The last update of each download whose chapter task was not known yet, by download id. */
    private final Map<Long, DownloadInfo> mUnclaimed = new HashMap<Long, DownloadInfo>();

    private DownloadController(Context context) {
        mManager = DownloadManager.getInstance(context);
        mManager.registerListener(this);
    }

    public static synchronized DownloadController getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadController(AppContext.getContext());
        }
        return sInstance;
    }

    /**
     * Queues the download of the address into the file, under the business type and group; null
     * when there is no address or no file.
     */
    public DownloadState enqueue(String businessType, String businessId, String filePath, long totalSize,
                                 String url, boolean hideNotification) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        DownloadRequest.Builder builder = new DownloadRequest.Builder().setUrl(url)
                .setDestination(file.getParent(), file.getName()).setCategory(businessType).setGroupId(businessId);
        if (hideNotification) {
            builder.hideNotification();
        }
        return mManager.getDownloadState(mManager.startDownload(builder));
    }

    @Override
    public void onDownloadUpdate(DownloadInfo info) {
        ChapterDownloadTask task;
        synchronized (mUnclaimed) {
            task = ReadDownloadManager.getInstance().getTaskByDownloadId(info.getId());
            if (task == null) {
                mUnclaimed.put(info.getId(), info);
                return;
            }
        }
        int status;
        if (info.getStatus() == Downloads.STATUS_SUCCESS) {
            status = 5;
        } else if (info.getStatus() == Downloads.STATUS_PAUSED) {
            status = 6;
        } else if (DownloadState.isError(info.getStatus())) {
            status = 2;
        } else {
            status = 1;
        }
        task.setProgress(info.getId(), status, info.getPercent(), task.getTotalSize(), task.getFilePath());
        ReadDownloadManager.getInstance().notifyStateChanged(task);
    }

    /** Gives a chapter task, added once its download had begun, the update that came before it. */
    public void claim(ChapterDownloadTask task) {
        DownloadInfo info;
        synchronized (mUnclaimed) {
            info = mUnclaimed.remove(task.getDownloadId());
        }
        if (info != null) {
            onDownloadUpdate(info);
        }
    }
}
