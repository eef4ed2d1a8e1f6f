/*
 * Runs each plain-text book download on a background task: it streams the address's body into a
 * file under the row's directory and book id, stores the row's status before and after, and tells
 * every registered listener of each chunk and of the end. A download runs under the key from
 * keyOf, and the shared mRunning set does two jobs: it keeps a key from starting twice, and it is
 * the stop flag. deleteTask removes the key, the copy loop sees it gone and ends, and that run is
 * then stored and reported as failed.
 */
package com.norveza.logic.download;

import android.text.TextUtils;

import com.norveza.base.common.MyTask;
import com.norveza.database.dao.impl.DownloadDao;
import com.norveza.database.model.TxtDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the plain-text books that web pages offer into filePath/bookId/fileName and tells
 * the listeners each step: type 1 downloading, 3 failed or stopped, 4 done.
 */
public class DownloadManager {

    /** Hears a download's progress: its key, type (1, 3, 4), bytes so far and total. */
    public interface DownloadListener {
        /**
         * size and total are bytes, and total is the Content-Length, which is -1 while unknown;
         * method is always "txt" from this class.
         */
        void onDownloadProgress(String id, int type, long size, long total, String method);
    }

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FAILED = 3;
    public static final int STATE_DONE = 4;

    /**
     * Created on first use by the synchronized getInstance.
     */
    private static DownloadManager sInstance;

    private final CopyOnWriteArrayList<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * Keys of downloads in progress, in a concurrent set because workers, startDownload and
     * deleteTask change it from different threads.
     */
    private final Set<String> mRunning = ConcurrentHashMap.newKeySet();

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void registerListener(DownloadListener listener) {
        // addIfAbsent keeps a listener registered twice from hearing each event twice.
        mListeners.addIfAbsent(listener);
    }

    public void unregisterListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /** Starts the book's download unless it is already running. */
    public void startDownload(final TxtDownload info) {
        final String key = keyOf(info);
        // add returns false when the key is already present, so a second start of the same book
        // returns without a second worker.
        if (!mRunning.add(key)) {
            return;
        }
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                // the downloads screen lists the stored rows
                save(info, STATE_DOWNLOADING);
                File file = target(info.getFilePath(), info.getBookId(), info.getFileName());
                long done = 0;
                long total = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
                    // HttpURLConnection gives -1 here when the server sends no length.
                    total = connection.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int read;
                        // The key is checked before each read, so after deleteTask at most one
                        // more 8192-byte chunk is written.
                        while (mRunning.contains(key) && (read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            report(key, STATE_DOWNLOADING, done, total);
                        }
                    } finally {
                        // Nested finally blocks close the input and disconnect even when closing
                        // the file throws.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } finally {
                            in.close();
                            connection.disconnect();
                        }
                    }
                    // The key still being present means the stream ended by itself (4); gone means
                    // deleteTask stopped it (3). Removing it also frees the key for a new start.
                    int state = mRunning.remove(key) ? STATE_DONE : STATE_FAILED;
                    save(info, state);
                    // With unknown length the last report uses bytes read as total: 20000 read
                    // with total -1 reports 20000 of 20000.
                    report(key, state, done, total > 0 ? total : done);
                } catch (IOException e) {
                    // Freeing the key lets the book start again; the file may keep a partial body.
                    mRunning.remove(key);
                    save(info, STATE_FAILED);
                    report(key, STATE_FAILED, done, total);
                }
            }
        }, false);
    }

    /** Stops the download of that key and, when asked, deletes its file from filePath/bookId or, for older downloads, filePath. */
    public void deleteTask(boolean deleteFile, String key, String filePath, String bookId, String fileName) {
        mRunning.remove(key);
        if (deleteFile) {
            // Tries filePath/bookId/fileName and filePath/./fileName, which is the file directly
            // in filePath; delete on a missing file only returns false.
            for (File file : new File[] {target(filePath, bookId, fileName), target(filePath, ".", fileName)}) {
                file.delete();
            }
        }
    }

    /** The key a row's download runs under: its own key, else its address. */
    public static String keyOf(TxtDownload info) {
        return TextUtils.isEmpty(info.getDownKey()) ? info.getDownloadUrl() : info.getDownKey();
    }

    private static File target(String dir, String bookId, String fileName) {
        // A null or empty dir falls back to a "txt" folder in the JVM temp directory.
        File parent = TextUtils.isEmpty(dir) ? new File(System.getProperty("java.io.tmpdir"), "txt") : new File(dir);
        return new File(new File(parent, String.valueOf(bookId)), String.valueOf(fileName));
    }

    private static void save(TxtDownload info, int state) {
        info.setDownloadStatus(state);
        DownloadDao.getInstance().save(info);
    }

    private void report(String key, int type, long size, long total) {
        // Runs on the worker thread, so a listener that updates the UI must switch threads itself.
        for (DownloadListener listener : mListeners) {
            listener.onDownloadProgress(key, type, size, total, "txt");
        }
    }
}
