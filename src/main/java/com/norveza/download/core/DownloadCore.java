/*
 * Runs book downloads over HTTP on a two-thread pool, keeping each one's DownloadInfo record and
 * telling the registered listeners of every state and percent change. prepareDownload must first
 * store the record in the waiting state; startDownload then registers the download's key in
 * mRunning with a one-element stop array and queues fetch. pauseDownload, stopDownload,
 * removeDownload and removeAllDownloads write a state into that array, and fetch returns it the
 * next time it checks. When fetch returns, the worker saves the final state only if its entry is
 * still the one in mRunning, and then notifies the listeners.
 */
package com.norveza.download.core;

import com.norveza.base.common.AppPaths;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads book files over HTTP into DOWNLOAD_DIR/user/book/type/, keeps each download's record
 * in {@link DownloadInfoDao} and tells the listeners how it moves on. States: 0 waiting,
 * 1 running, 2 paused, 4 stopped, 5 done, -1 failed.
 */
public class DownloadCore {
    /**
     * These values are saved into DownloadInfo records and compared in hasPausedDownloads, so
     * renumbering them changes how stored records read.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_DONE = 5;
    public static final int STATE_FAILED = -1;

    private static DownloadCore sInstance;

    /**
     * A copy-on-write list lets listeners be added or removed while worker threads are looping
     * over it in notifyDownState.
     */
    private final List<DownloadStateListener> mListeners = new CopyOnWriteArrayList<DownloadStateListener>();
    /** The running downloads by key, each with the state that ends it early (0 while it runs). */
    private final Map<String, int[]> mRunning = new ConcurrentHashMap<String, int[]>();
    /**
     * At most two fetches run at once; further downloads wait in the pool's queue but are already
     * in mRunning, so they count as running for startDownload and end.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    public static synchronized DownloadCore getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadCore();
        }
        return sInstance;
    }

    /**
     * Null and an already added listener are ignored, so each listener is told of a change once.
     */
    public void addListener(DownloadStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread from end and on a pool thread from startDownload and fetch, so
     * listeners may be called off the main thread.
     */
    public void notifyDownState(String uid, String bookId, int downType, String downKey, int state,
                                float percent, boolean showToast) {
        for (DownloadStateListener listener : mListeners) {
            listener.updateDownState(uid, bookId, downType, downKey, state, percent, showToast);
        }
    }

    /** Stores (or refreshes) the download's record in the waiting state. */
    public void prepareDownload(GeneralDownloadObject object, byte flag, String savePath, long size) {
        DownloadInfoDao dao = DownloadInfoDao.getInstance();
        // Records are looked up by the same user, book, type and key that key() and getFile use.
        DownloadInfo info = dao.getDownloadInfo(object.getUserId(), object.getBookId(),
                object.getDownLoadType(), object.getDownloadKey());
        // A new record gets its identity fields and creation time here; an existing one keeps its
        // creation time.
        if (info == null) {
            info = new DownloadInfo();
            info.setUserId(object.getUserId());
            info.setBookId(object.getBookId());
            info.setDownloadType(object.getDownLoadType());
            info.setDownloadKey(object.getDownloadKey());
            info.setCreateTime(System.currentTimeMillis());
        }
        info.setDownloadDetails(object.getBookDetails());
        info.setBookName(object.getBookName());
        info.setFormat(object.getFormat());
        // The state goes back to waiting even for a record that was done or failed; its percent is
        // left as it was.
        info.setDownloadStatus(STATE_WAIT);
        dao.save(info);
    }

    /** Starts fetching url in the background; the record must have been prepared. */
    public void startDownload(final String uid, final String bookId, final int downType, final String downKey,
                              final String url, int retry, byte flag, final boolean showToast) {
        // Example: user "u1", book "b2", type 3, key "k" give "u1|b2|3|k"; a null key becomes the
        // text "null".
        final String key = key(uid, bookId, downType, downKey);
        // A second start for a key that is running or queued is ignored.
        if (mRunning.containsKey(key)) {
            return;
        }
        // The shared stop flag: 0 means keep going, and end or the remove methods write the state
        // that should end the fetch.
        final int[] stopState = new int[1];
        mRunning.put(key, stopState);
        // With no prepared record, info is null: the file is still fetched, but no state or
        // percent is saved and listeners get percent 0. The URL set here reaches storage only when
        // a later setState saves the record.
        final DownloadInfo info = DownloadInfoDao.getInstance().getDownloadInfo(uid, bookId, downType, downKey);
        if (info != null) {
            info.setFileUrl(url);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int state = fetch(url, getFile(uid, bookId, downType, downKey), stopState, info, showToast);
                // The identity check fails once removeDownload or removeAllDownloads has taken the
                // entry out, so a removed download's record is not saved again.
                if (mRunning.get(key) == stopState) {
                    mRunning.remove(key);
                    setState(info, state, info == null ? 0f : info.getDownloadPercent());
                }
                // Listeners hear the final state even for a removed download.
                notifyDownState(uid, bookId, downType, downKey, state,
                        info == null ? 0f : info.getDownloadPercent(), showToast);
            }
        });
    }

    public void pauseDownload(String uid, String bookId, int downType, String downKey, boolean showToast) {
        end(uid, bookId, downType, downKey, STATE_PAUSED, showToast);
    }

    public void stopDownload(String uid, String bookId, int downType, String downKey, byte flag, boolean showToast) {
        end(uid, bookId, downType, downKey, STATE_STOPPED, showToast);
    }

    /** Ends the download, forgets its record and deletes its file. */
    public void removeDownload(String uid, String bookId, int downType, String downKey, byte flag) {
        // Taking the entry out first makes the worker's identity check fail, so it will not save
        // the record deleted next.
        int[] stopState = mRunning.remove(key(uid, bookId, downType, downKey));
        if (stopState != null) {
            stopState[0] = STATE_STOPPED;
        }
        DownloadInfo info = DownloadInfoDao.getInstance().getDownloadInfo(uid, bookId, downType, downKey);
        if (info != null) {
            DownloadInfoDao.getInstance().delete(info);
        }
        // File.delete just returns false when there is no such file.
        getFile(uid, bookId, downType, downKey).delete();
    }

    public void removeAllDownloads() {
        // Every running or queued download is flagged stopped, and clearing the map keeps their
        // workers from saving a state afterwards.
        for (int[] stopState : mRunning.values()) {
            stopState[0] = STATE_STOPPED;
        }
        mRunning.clear();
        DownloadInfoDao.clear();
    }

    public DownloadInfo getDownloadInfo(String uid, String bookId, int downType, String downKey) {
        return DownloadInfoDao.getInstance().getDownloadInfo(uid, bookId, downType, downKey);
    }

    /** True when the user has no book download. */
    public boolean isDownloadEmpty(String uid) {
        List<DownloadInfo> infos = DownloadInfoDao.getInstance().getAllDownloadInfo(uid);
        // A null list counts as empty.
        return infos == null || infos.isEmpty();
    }

    /** True when one of the user's downloads is paused, stopped or failed. */
    public boolean hasPausedDownloads(String uid) {
        List<DownloadInfo> infos = DownloadInfoDao.getInstance().getAllDownloadInfo(uid);
        if (infos != null) {
            for (DownloadInfo info : infos) {
                int status = info.getDownloadStatus();
                // Waiting, running and done downloads don't count.
                if (status == STATE_PAUSED || status == STATE_STOPPED || status == STATE_FAILED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Where the download's file goes. */
    public static File getFile(String uid, String bookId, int downType, String downKey) {
        // A null or empty key falls back to "book"; for example user "u1", book "b2", type 3 and
        // no key give DOWNLOAD_DIR + "u1/b2/3/book".
        return new File(AppPaths.DOWNLOAD_DIR + uid + "/" + bookId + "/" + downType + "/"
                + (downKey == null || downKey.length() == 0 ? "book" : downKey));
    }

    /**
     * For a running or queued download this only sets the flag, and its worker saves and reports
     * the state later. For any other download that has a record, the state is written at once with
     * the stored percent, and listeners are told right away.
     */
    private void end(String uid, String bookId, int downType, String downKey, int state, boolean showToast) {
        int[] stopState = mRunning.get(key(uid, bookId, downType, downKey));
        if (stopState != null) {
            stopState[0] = state;
            return;
        }
        DownloadInfo info = DownloadInfoDao.getInstance().getDownloadInfo(uid, bookId, downType, downKey);
        if (info != null) {
            setState(info, state, info.getDownloadPercent());
        }
        notifyDownState(uid, bookId, downType, downKey, state, info == null ? 0f : info.getDownloadPercent(), showToast);
    }

    private int fetch(String url, File file, int[] stopState, DownloadInfo info, boolean showToast) {
        // Checked before connecting, so a download paused or stopped while still queued opens no
        // connection.
        if (stopState[0] != 0) {
            return stopState[0];
        }
        setState(info, STATE_RUNNING, 0f);
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any code other than 200, such as 206 or 404, ends the download as failed.
            if (connection.getResponseCode() != 200) {
                return STATE_FAILED;
            }
            // getContentLength gives -1 when the length is unknown; then total is not above 0 and
            // no running percent is sent.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked between 8 KiB chunks; an early return leaves the partly written
                    // file, and the finally block still closes both streams.
                    if (stopState[0] != 0) {
                        return stopState[0];
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (info != null && total > 0) {
                        // Example: 4096 bytes done of 16384 gives 25.0.
                        info.setDownloadPercent(done * 100f / total);
                        notifyDownState(info.getUserId(), info.getBookId(), info.getDownloadType(),
                                info.getDownloadKey(), STATE_RUNNING, info.getDownloadPercent(), showToast);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info != null) {
                // Set to 100 when the stream ends, even if the length was unknown.
                info.setDownloadPercent(100f);
            }
            // A stop flag set during the last read still wins over done.
            return stopState[0] != 0 ? stopState[0] : STATE_DONE;
        } catch (IOException e) {
            // A malformed URL or a failed connection, read or write all end here as failed.
            return STATE_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null record is skipped; otherwise state and percent are saved together.
     */
    private static void setState(DownloadInfo info, int state, float percent) {
        if (info != null) {
            info.setDownloadStatus(state);
            info.setDownloadPercent(percent);
            DownloadInfoDao.getInstance().save(info);
        }
    }

    private static String key(String uid, String bookId, int downType, String downKey) {
        return uid + "|" + bookId + "|" + downType + "|" + downKey;
    }
}
