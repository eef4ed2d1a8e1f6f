/*
 * Resolves a local cache file for each chapter image, reports images already on disk at once, and
 * downloads the rest one at a time on a background thread. onChaptersLoaded builds each path under
 * the user's and book's folder and stores it on the chapter. It then either calls the callback or
 * queues an ImageDownloadTask. A finished task posts a message through the UiHandler, and
 * handleMessage hands the chapter to the callback on that handler's thread. onDestroy stops the
 * executor and clears pending messages, so no report arrives after it.
 */
package com.norveza.y4;

import android.os.Message;
import android.text.TextUtils;

import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.UiHandler;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.security.SecurityUtils;
import com.norveza.service.down.DownloadState2;
import com.norveza.service.down.DownloadTask;
import com.norveza.y4.model.domain.ChapterItem;
import com.norveza.y4.model.service.ImageDownloadCallback;
import com.norveza.y4.model.service.DataCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 章节图片加载类
 */
public class ChapterImageLoader implements UiHandler.HandlerCallback,
        DataCallback {

    private static final String TAG = "ChapterImageLoadImpl";
    
    /**
     * Held weakly so this loader does not keep the callback alive; once the callback is collected,
     * new requests are dropped and finished downloads go unreported.
     */
    private WeakReference<ImageDownloadCallback> callbackRef = null;

    /**
     * Created lazily in onChaptersLoaded and reset to null by onDestroy, so a later call builds a
     * fresh one.
     */
    private ExecutorService executor = null;
    
    String userId;

    public static final String CACHE_SUFFIX = ".m";
    
    private final int maxImageCount = 100;

    private final UiHandler handler;
    
    public ChapterImageLoader(String userId, ImageDownloadCallback callback) {
        this.userId = userId;
        callbackRef = new WeakReference<ImageDownloadCallback>(callback);
        handler = new UiHandler(this);
    }

    @Override
    public void onChaptersLoaded(List<ChapterItem> chapters) {
        // Single-thread executor: downloads run one at a time in the order they were queued.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (callbackRef == null || callbackRef.get() == null) {
            return;
        }

        ImageDownloadCallback callback = callbackRef.get();

        if (TextUtils.isEmpty(userId) || chapters == null || chapters.isEmpty()) {
             return;
        }
        for (ChapterItem chapter : chapters) {
            String imgUrl = chapter.downloadUrl;
            String path = chapter.innerPath;
            if (TextUtils.isEmpty(imgUrl)) {
                continue;
            }

            String localPath = buildLocalPath(userId, chapter.bookId, imgUrl);
            
            if (TextUtils.isEmpty(localPath)) {
                continue;
            }
            // Set before the innerPath check, so a chapter with an empty innerPath still gets a
            // localPath but is neither reported nor downloaded.
            chapter.localPath = localPath;
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            File cacheFile = new File(localPath);
            // An existing file is reported at once on the calling thread, not through the handler.
            if (cacheFile.exists()) {
                // 图片已存在，直接回调
                callback.onImageLoaded(chapter);
            } else {
                // 开启异步下载章节图片任务
                if (executor != null) {
                    executor.execute(new ImageDownloadTask(chapter));
                } else {
                    // The executor is null here only if onDestroy cleared it during the loop; the
                    // remaining chapters are then left unprocessed.
                    break;
                }
                
            }
        }
    }
    
    /**
     * Returns null when the directory cannot be created. The file name is SecurityUtils.encode of
     * the URL plus CACHE_SUFFIX, and the cache check in onChaptersLoaded relies on the same URL
     * giving the same name each time.
     */
    private static String buildLocalPath(String userId, String bookId, String netUrl) {
        // 新建目录
        File pageDir = FileUtils.createDirs(AppPaths.chapterImageDir 
                + userId + File.separator
                + bookId + File.separator);
        if (pageDir != null) {
            return pageDir.getAbsolutePath()
                    + File.separator + SecurityUtils.encode(netUrl, false) + CACHE_SUFFIX;
        }
        return null;
    }

    /**
     * 图片下载任务
     */
    private class ImageDownloadTask implements Runnable {
        private String url;

        private String localPath;

        private int byteSize;

        private ChapterItem image;

        /**
         * Copies the URL, path and expected size when queued, so later changes to the chapter's
         * fields do not affect this download.
         */
        public ImageDownloadTask(ChapterItem image) {
            this.url = image.downloadUrl;
            this.localPath = image.localPath;
            this.byteSize = image.byteSize;
            this.image = image;
        }

        @Override
        public void run() {
            boolean result = downloadAndSaveImage(url, localPath, byteSize);
            // A failed download sends nothing, so the callback never hears about images that could
            // not be saved.
            if (result) {
                // UI线程回调
                Message msg = handler.obtainMessage();
                msg.what = 100;
                msg.obj = image;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                ChapterItem data = (ChapterItem) msg.obj;
                if (data != null) {
                    // Rechecked here because the callback may have been collected while the
                    // download ran.
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onImageLoaded(data);
                    }
                }
                break;

            default:
                break;
        }
    }

    public static boolean downloadAndSaveImage(String imgUrl, String localPath, int imgSize) {

        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(localPath)) {
            return false;
        }

        File imgFile = new File(localPath);
        // An existing file returns false, so true is only reported for a file just written; cached
        // files are handled by onChaptersLoaded instead.
        if (imgFile.exists()){
            return false;
        }

        LogUtils.debug(TAG, "ImageManger#downloadAndSaveImg " + ""
                +"=====start==imgUrl=" + imgUrl + ":localPath=" + localPath);
        boolean result = false;

        if (!TextUtils.isEmpty(imgUrl)) {
            File localFile = new File(localPath);
            String dirName = localFile.getParent();
            String fileName = localFile.getName();
            if (TextUtils.isEmpty(dirName) || TextUtils.isEmpty(fileName)) {
                return false;
            }

            DownloadTask downloadTask = new DownloadTask(imgUrl, imgUrl,
                    dirName, fileName);
            Boolean isSuccess = downloadTask.doDownload();

            if (isSuccess == Boolean.TRUE) {
                DownloadState2 downloadState = downloadTask.getDownloadState();

                if (null != downloadState) {
                    // A length mismatch deletes the file, so the existence check below turns the
                    // result false. For example, expecting 20480 bytes and receiving 20480 keeps
                    // the file and returns true, while receiving 19000 removes it and returns
                    // false.
                    if (imgSize != downloadState.downloadLength) { // 下载的图片大小不一致
                        localFile.delete();
                    }
                    if (localFile.exists()) {
                        LogUtils
                                .debug(TAG,
                                        "ImageManger#downloadAndSaveImg "
                                                + ""
                                                +"=====end==imgUrl="
                                                + imgUrl
                                                + ":localPath=" + localPath);
                        result = true;
                    }

                }
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts the running one; clearing the
            // handler's messages then stops results that were already posted from reaching the
            // callback.
            executor.shutdownNow();
            executor = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    
}
