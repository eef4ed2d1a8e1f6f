package com.norveza.y4.download.manager;

import android.text.TextUtils;

import com.aliwx.android.downloads.Downloads;
import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.download.core.DownloadController;
import com.norveza.y4.download.bean.ChapterDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
    /** The last known task of each chapter download, by user, book, chapter and type. */
    private final Map<String, ChapterDownloadTask> tasks = new ConcurrentHashMap<String, ChapterDownloadTask>();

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
        tasks.put(keyOf(task), task);
        for (ReadDownloadListener listener : listeners) {
            listener.onDownloadStateChanged(task);
        }
    }

    /** Keeps a task's new address and size, without telling the screens. */
    public void updateTask(ChapterDownloadTask task) {
        tasks.put(keyOf(task), task);
    }

    /** Adds queued chapter downloads, and tells the screens of each. */
    public void addTasks(List<ChapterDownloadTask> list) {
        for (ChapterDownloadTask task : list) {
            notifyStateChanged(task);
        }
    }

    /** The task of a download of the download manager, or null. */
    public ChapterDownloadTask getTaskByDownloadId(long downloadId) {
        for (ChapterDownloadTask task : tasks.values()) {
            if (task.getDownloadId() == downloadId) {
                return task;
            }
        }
        return null;
    }

    /** Whether the chapter's download of the type waits or runs. */
    public boolean isDownloading(String chapterId, String bookId, String type) {
        for (ChapterDownloadTask task : getTasks(null, bookId, type)) {
            if (TextUtils.equals(chapterId, task.getChapterId()) && task.isPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads again the known chapters of a book (a stored file that failed), each from its
     * address; an empty type matches the chapters' downloads of any type.
     */
    public void enqueue(String bookId, String userId, String type, List<String> chapterIds) {
        List<ChapterDownloadTask> restarted = new ArrayList<ChapterDownloadTask>();
        for (ChapterDownloadTask task : getTasks(userId, bookId, TextUtils.isEmpty(type) ? null : type)) {
            if (!chapterIds.contains(task.getChapterId()) || TextUtils.isEmpty(task.getDownloadUrl())) {
                continue;
            }
            DownloadState state = DownloadController.getInstance().enqueue(task.getBusinessType(), task.getBusinessId(),
                    task.getFileName(), task.getTotalSize(), task.getDownloadUrl(), true);
            if (state != null) {
                task.setDownloadId(state.getDownloadId());
                task.setCreateTime(System.currentTimeMillis());
                restarted.add(task);
            }
        }
        addTasks(restarted);
        for (ChapterDownloadTask task : restarted) {
            DownloadController.getInstance().claim(task);
        }
    }

    private static String keyOf(ChapterDownloadTask task) {
        return task.getUserId() + "_" + task.getBookId() + "_" + task.getChapterId() + "_" + task.getDownloadType();
    }

    /** The known chapter tasks of a book by download or group type; null user or type match any. */
    public List<ChapterDownloadTask> getTasks(String uid, String bid, String type) {
        List<ChapterDownloadTask> result = new ArrayList<ChapterDownloadTask>();
        for (ChapterDownloadTask task : tasks.values()) {
            if (TextUtils.equals(bid, task.getBookId()) && (uid == null || TextUtils.equals(uid, task.getUserId()))
                    && (type == null || TextUtils.equals(type, task.getDownloadType())
                    || TextUtils.equals(type, task.getGroupType()))) {
                result.add(task);
            }
        }
        return result;
    }

    /** The known chapter tasks of all of the user's books. */
    public List<ChapterDownloadTask> getUserTasks(String uid) {
        List<ChapterDownloadTask> result = new ArrayList<ChapterDownloadTask>();
        for (ChapterDownloadTask task : tasks.values()) {
            if (TextUtils.equals(uid, task.getUserId())) {
                result.add(task);
            }
        }
        return result;
    }

    public void removeTask(ChapterDownloadTask task) {
        tasks.remove(keyOf(task));
    }

    public void removeTasks(String uid, String bid) {
        for (ChapterDownloadTask task : getTasks(uid, bid, null)) {
            tasks.remove(keyOf(task));
        }
    }

    /** The state of a book's download: running while any chapter runs, else paused, failed, done. */
    public DownloadState.State getDownloadState(String uid, String bid, String type) {
        List<ChapterDownloadTask> list = getTasks(uid, bid, type);
        if (list.isEmpty()) {
            return null;
        }
        DownloadState.State result = DownloadState.State.DOWNLOADED;
        for (DownloadState.State state : new DownloadState.State[]{DownloadState.State.DOWNLOADING,
                DownloadState.State.DOWNLOAD_PAUSED, DownloadState.State.DOWNLOAD_FAILED, DownloadState.State.NOT_START}) {
            for (ChapterDownloadTask task : list) {
                if (toState(task).getState() == state) {
                    return state;
                }
            }
        }
        return result;
    }

    /** The state of each given chapter that has a task. */
    public Map<String, DownloadState> getDownloadStates(String uid, String bid, String type, List<String> chapterIds) {
        Map<String, DownloadState> states = new HashMap<String, DownloadState>();
        for (ChapterDownloadTask task : getTasks(uid, bid, type)) {
            if (chapterIds.contains(task.getChapterId())) {
                states.put(task.getChapterId(), toState(task));
            }
        }
        return states;
    }

    /** Pauses (start false) or resumes the running or paused chapters of a book. */
    public void setDownloadState(String bid, boolean start, String type) {
        for (ChapterDownloadTask task : getTasks(null, bid, type)) {
            if (start && task.getStatus() == 6 || !start && task.isPending()) {
                task.setProgress(task.getDownloadId(), start ? 1 : 6, task.getPercent(), task.getTotalSize(), task.getFilePath());
                notifyStateChanged(task);
            }
        }
    }

    /** Pauses (pause true) or resumes the given chapters of a book's downloads of the type. */
    public void updateChapterDownload(String uid, String bid, String type, List<String> chapterIds, boolean pause) {
        for (ChapterDownloadTask task : getTasks(uid, bid, type)) {
            if (chapterIds.contains(task.getChapterId())
                    && (pause ? task.isPending() : task.getStatus() == 6 || task.getStatus() == 2)) {
                task.setProgress(task.getDownloadId(), pause ? 6 : 1, task.getPercent(), task.getTotalSize(), task.getFilePath());
                notifyStateChanged(task);
            }
        }
    }

    private static DownloadState toState(ChapterDownloadTask task) {
        int status;
        switch (task.getStatus()) {
            case 1:
                status = Downloads.STATUS_RUNNING;
                break;
            case 2:
                status = Downloads.STATUS_UNKNOWN_ERROR;
                break;
            case 5:
                status = Downloads.STATUS_SUCCESS;
                break;
            case 6:
                status = Downloads.STATUS_PAUSED;
                break;
            default:
                status = 0;
        }
        return new DownloadState(task.getDownloadId(), status, task.getFilePath(), (int) (task.getPercent() * 100),
                task.getDownloadType(), task.getBookId());
    }
}
