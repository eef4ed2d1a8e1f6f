/*
 * Downloads one URL into savePath/fileName through a ".temp" file and reports progress via the
 * DownloadState2 it owns. The manager calls attachListener (state 0); the executor then invokes
 * call, which runs doDownload. doDownload connects, checks the content length and free space, and
 * streams into the temp file in 4096-byte chunks with throttled progress notifications. In
 * finally, it renames the temp file when its size equals the content length (state 5) and
 * otherwise deletes it (state 2). Every notification posts the same runnable, which reads
 * downloadState only when it runs, so listeners may see a later state than the one current when it
 * was posted.
 */
package com.norveza.service.down;

import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.download.utils.DownloadKeyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

/**
 * 文件下载任务类
 */
public class DownloadTask implements Callable<Boolean> {

    private static final String TAG = "DownloadTask";
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final int BUFFER_SIZE = 4096;
    private String mUrl;
    private String mFileName;
    private String mUniqueKey;
    private String savePath;
    private DownloadState2 downloadState;
    private DownloadListener listener;
    /**
     * volatile so that a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;
    private final int downloadType = 1;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onStateChanged(mUniqueKey, downloadState);
            }
        }
    };

    @Override
    public Boolean call() throws Exception {
        // Returns false only when cancelled before starting, and true otherwise; the real outcome
        // is in downloadState.state.
        return doDownload();
    }


    public DownloadTask(String uniqueKey, String url, String savePath, String fileName) {
        this.mUrl = url;
        this.mFileName = fileName;
        this.mUniqueKey = uniqueKey;
        this.savePath = savePath;
        this.downloadState = new DownloadState2(this.mUniqueKey, this.mUrl);
    }

    private void notifyListener() {
        // Posts through CommonUtils.runOnUiThread instead of calling the listener on the download
        // thread.
        CommonUtils.runOnUiThread(mRunnable);
    }

    public void attachListener(DownloadListener listener) {
        this.listener = listener;
        downloadState.state = 0;
        notifyListener();
    }

    public DownloadState2 getDownloadState() {
        return downloadState;
    }

    public void cancel() {
        this.cancelled = true;
    }


    public Boolean doDownload() {
        // A task cancelled while still queued exits without changing state or notifying.
        if (cancelled) {
            return false;
        }
        long start = System.currentTimeMillis();
        logError("start url = " + mUrl);
        long length = 0;
        HttpURLConnection connection = DownloadKeyUtils.getConnection(mUrl, null, downloadType, 2);
        logError("getConnection Time = " + (System.currentTimeMillis() - start));
        if (connection == null) {
            downloadState.state = 2;
            notifyListener();
            logError("下载文件网络连接获取失败（" + mUrl + "）");
        } else {
            RandomAccessFile raf = null;
            InputStream is = null;
            File file = null;
            try {
                length = connection.getContentLength();
                // A missing or zero length (getContentLength gives -1 when unknown) is a failure,
                // because the final size check needs an exact length.
                if (length < 1) {
                    String tip = BaseApplication.getAppContext().getString(R.string.download_file_get_filesize_fail);
                    downloadState.message = tip;
                    throw new Exception(tip);
                }
                if (!DownloadKeyUtils.hasEnoughSpace(length)) {
                    String tip = BaseApplication.getAppContext().getString(R.string.sdcard_no_space);
                    downloadState.message = tip;
                    throw new Exception(tip);
                }
                downloadState.totalLength = length;
                downloadState.state = 1;

                // savePath is concatenated without a separator, unlike the later File(savePath,
                // mFileName). With "/data/fonts/" and "a.ttf", the temp file is
                // "/data/fonts/a.ttf.temp" and is renamed to "/data/fonts/a.ttf", so savePath
                // needs a trailing separator to keep both in one directory.
                String tempFilePath = buildTempPath(savePath, mFileName);
                file = createFile(tempFilePath);
                // "rwd" writes file content synchronously to storage. seek(0), together with the
                // freshly created file from createFile, means every download starts from byte 0.
                raf = new RandomAccessFile(file, "rwd");
                raf.seek(0);
                is = connection.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                float lastProgress = 0;
                long lastProgressTime = 0;
                while ((read = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    // Checked after each read returns, so a cancel, or the interrupt from
                    // shutdownNow, stops the loop within one buffer. The partial file then fails
                    // the size check below and is deleted.
                    if (cancelled || Thread.currentThread().isInterrupted()) {
                        downloadState.state = 2;
                        log("thread isInterrupted: download cancel");
                        break;
                    }
                    raf.write(buffer, 0, read);
                    downloadState.downloadLength += read;
                    downloadState.percent = (float) downloadState.downloadLength / length;
                    long now = System.currentTimeMillis();
                    // Notifies only when progress rose by more than 0.01 and over a second has
                    // passed. Example: for 1,000,000 bytes read 4096 at a time, percent reaches
                    // 0.0123 after 3 reads; since lastProgressTime starts at 0, the first
                    // notification fires then.
                    if (downloadState.percent - lastProgress > 0.01f && (now - lastProgressTime > PROGRESS_INTERVAL_MS)) {
                        notifyListener();
                        lastProgress = downloadState.percent;
                        lastProgressTime = now;
                    }
                }
            } catch (Exception e) {
                // Failures thrown in the try (size unknown, no space, I/O) notify here and again
                // from finally, both times with state 2.
                downloadState.state = 2;
                notifyListener();
                e.printStackTrace();
            } finally {
                connection.disconnect();
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logError("download finish state=" + downloadState.state + ",length = " + length + ",file:"
                        + (file == null ? "null" : file.length()));
                // Success depends only on the temp file's size matching the content length, not on
                // how the loop ended.
                if (length > 0 && file != null && file.exists() && file.length() == length) {
                    boolean downOk = file.renameTo(new File(savePath, mFileName));
                    logError("down success , rename file result = " + downOk);
                    if (downOk) {
                        downloadState.state = 5;
                    } else {
                        downloadState.state = 2;
                    }
                } else {
                    boolean delOk = false;
                    if (file != null && file.exists()) {
                        delOk = file.delete();
                    }
                    logError("delete error temp file result = " + delOk);
                    downloadState.state = 2;
                }
                notifyListener();
                logError("finish Time = " + (System.currentTimeMillis() - start));
            }
        }

        return true;
    }

    private String buildTempPath(String savePath, String mFileName) {
        return savePath + mFileName + ".temp";
    }

    private File createFile(String path) throws IOException {
        File file = new File(path);
        // If the directory cannot be created, createNewFile is still attempted and throws an
        // IOException, which doDownload's catch turns into state 2.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            LogUtils.debug(CommonUtils.buildTag(TAG), "创建目录失败");
        } else if (file.exists()) {
            // A leftover temp file from an earlier attempt is deleted, so no download is resumed.
            FileUtils.deleteFile(file);
        }
        if (!file.createNewFile()) {
            LogUtils.debug(CommonUtils.buildTag(TAG), "创建文件失败");
        }
        return file;
    }

    private void logError(String message) {
        LogUtils.error(TAG, message);
    }

    private void log(String message) {
        LogUtils.info(TAG, message);
    }

}
