package com.norveza.y4.download.manager;

import com.norveza.y4.download.bean.ChapterDownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reader's chapter downloads: one queue for their work, and the screens that follow them.
 */
public class ReadDownloadManager {

    private static ReadDownloadManager instance;

    private final List<ReadDownloadListener> listeners = new CopyOnWriteArrayList<ReadDownloadListener>();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static synchronized ReadDownloadManager getInstance() {
        if (instance == null) {
            instance = new ReadDownloadManager();
        }
        return instance;
    }

    public void registerListener(ReadDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ReadDownloadListener listener) {
        listeners.remove(listener);
    }

    /** Runs the work on the download queue, one item after the other. */
    public void postTask(Runnable task) {
        queue.execute(task);
    }

    /** Tells every screen that follows the downloads how a chapter download moved on. */
    public void notifyStateChanged(ChapterDownloadTask task) {
        for (ReadDownloadListener listener : listeners) {
            listener.onDownloadStateChanged(task);
        }
    }
}
