/*
 * Keeps one DownloadTask per unique key in a Hashtable and runs the tasks on a single-thread
 * executor, so downloads execute one at a time in submission order. Each task reports through the
 * shared taskListener. taskListener forwards every state change to the registered external
 * listeners, then removes the task from the map on state 5 or 2. State 5 also writes 5 for that
 * key through FontInfoDownloadDao. Because the entry is removed on success or failure, the same
 * key can be added again afterwards.
 */
package com.norveza.service.down;

import android.text.TextUtils;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.impl.FontInfoDownloadDao;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  文件下载管理器，一次只允许下载一个文件
 */
public class DownloadManager {

    private Hashtable<String, DownloadTask> tasks;
    private ExecutorService executor;
    private static DownloadManager sInstance = null;
    private final String TAG = "DownFileManager";

    /**
     * Double-checked lazy creation; the class lock is taken only while the instance is still null.
     */
    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }

        return sInstance;
    }

    private DownloadManager() {
        tasks = new Hashtable<String, DownloadTask>();
        executor = Executors.newSingleThreadExecutor();
    }

    private Vector<DownloadListener> listeners = new Vector<DownloadListener>();

    public void addDownloadTask(String uniqueKey, String url, String savePath, String fileName) {
        // A duplicate key never queues a second task. If the existing task is still in state 0
        // (attached, not started), its state is re-sent to listeners so that a new caller sees it
        // queued.
        if (tasks.containsKey(uniqueKey)) {
            DownloadState2 state = tasks.get(uniqueKey).getDownloadState();
            if (state.state == 0) {
                taskListener.onStateChanged(uniqueKey, state);
            }
            LogUtils.error(TAG, "addDownloadTask() error, taskMap containsKey : " + uniqueKey);
            return;
        }

        if (TextUtils.isEmpty(uniqueKey) || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }

        DownloadTask task = new DownloadTask(uniqueKey, url, savePath, fileName);
        // attachListener sets state 0 and notifies, so listeners hear of the task before it runs.
        task.attachListener(taskListener);
        // The put happens before submitting. The map entry is what isDownloading and
        // cancelDownloadTask look up.
        tasks.put(uniqueKey, task);
        // The Future returned by submit is discarded; outcomes arrive only through taskListener.
        executor.submit(task);
    }

    public void cancelDownloadTask(String uniqueKey) {
        if (tasks.containsKey(uniqueKey)) {
            LogUtils.error(TAG, "cancelDownloadTask: " + uniqueKey);
            // cancel only sets a flag, which the task checks before connecting and between reads.
            // A running download therefore stops at its next buffer, not at once.
            tasks.get(uniqueKey).cancel();
            tasks.remove(uniqueKey);
        } else {
            LogUtils.error(TAG, "cancelDownloadTask error: not in TaskMap: " + uniqueKey);
        }
    }

    public boolean isDownloading(String uniqueKey) {
        if (tasks.containsKey(uniqueKey)) {
            int status = tasks.get(uniqueKey).getDownloadState().state;
            // Only the initial -100 and the codes -2 and -1 count as idle. 0 (queued), 1
            // (transferring) and any other stored code return true. Finished tasks have normally
            // already been removed by taskListener.
            if (status == -100 ||
                    status == -2 ||
                    status == -1){
                return false;
            }
            return true;
        }

        return false;
    }


    public void cancelAllTasks() {
        if (tasks.size() > 0) {
            // Hashtable's key-set iterator supports remove, so entries are cleared during
            // iteration.
            Iterator<String> iterator = tasks.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                tasks.get(key).cancel();
                iterator.remove();
            }
            // shutdownNow interrupts the running task, which the read loop checks. A new executor
            // then takes any later submissions.
            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void destroy() {

    }


    private DownloadListener taskListener = new DownloadListener() {
        @Override
        public void onStateChanged(String uniqueKey, DownloadState2 downloadState) {
            // The loop iterates over a snapshot of the listeners taken before it starts, rather
            // than using the Vector's iterator.
            for (DownloadListener listener : listeners.toArray(new DownloadListener[0])) {
                listener.onStateChanged(uniqueKey, downloadState);
            }

            // Listeners are called before the removal below, so a listener that calls
            // isDownloading during this callback still finds the entry.
            if (downloadState.state == 5) {
                // num is whatever the DAO returns and is used only in the log line.
                int num = FontInfoDownloadDao.getInstance().updateFontInfoData(uniqueKey, 5);
                DownloadManager.this.cancelDownloadTask(uniqueKey);
                LogUtils.error("DownFileManager", "download success, update db downloadType num : " + num);
            } else if (downloadState.state == 2) {
                DownloadManager.this.cancelDownloadTask(uniqueKey);
            }
        }
    };

    public void addListener(DownloadListener listener) {
        // Duplicates are skipped, so a listener registered twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

}
