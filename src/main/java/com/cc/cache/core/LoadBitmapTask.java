/*
 * Loads a bitmap for one request by checking the memory cache first, then a local file (a `file:`
 * URI or a disc-cache entry), and finally the source URI. The source is either saved to disc first
 * or decoded straight from the URI. `execute` holds the request's lock and honours the loader's
 * shared pause flag, then calls `tryLoadBitmap`. `tryLoadBitmap` chooses the source and turns each
 * failure into a listener event posted through the handler. Decoding goes through
 * `decodeWithOOMHandling`, which retries after freeing memory.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;

import com.cc.asyncTask.AsyncTaskEntry;
import com.cc.asyncTask.AsyncTaskFailReason;
import com.cc.cache.core.download.ImageDownloader;
import com.cc.cache.core.download.URLConnectionImageDownloader;
import com.cc.cache.disc.DiscCacheAware;
import com.norveza.android.utils.FileUtils;
import com.cc.cache.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads a bitmap from the memory cache, the disc cache or its URI.
 */
final class LoadBitmapTask extends AsyncTaskEntry<Bitmap> {
    /**
     * Decoding can throw OutOfMemoryError; it is attempted at most this many times.
     */
    private static final int ATTEMPT_COUNT_TO_DECODE_BITMAP = 3;

    /**
     * Buffer size for both file output streams in saveImageOnDisc.
     */
    private static final int BUFFER_SIZE = 8192; // 8 Kb

    private final ImageCacheOption option;
    private final ImageLoadingInfo imageLoadingInfo;
    private final Handler handler;

    private final String uri;
    private final String memoryCacheKey;
    private final ImageSize targetSize;
    private final ImageCacheOption options;
    /**
     * Each task builds its own downloader, and the constructor hands it this task's listener.
     */
    private final ImageDownloader downloader = new URLConnectionImageDownloader(10000, 20000);

    public LoadBitmapTask(ImageCacheOption option, ImageLoadingInfo imageLoadingInfo, Handler handler) {
        this.option = option;
        this.imageLoadingInfo = imageLoadingInfo;
        this.handler = handler;

        uri = imageLoadingInfo.uri;
        memoryCacheKey = imageLoadingInfo.memoryCacheKey;
        targetSize = imageLoadingInfo.targetSize;
        options = imageLoadingInfo.options;

        // The inherited listener must be set before it is passed to the downloader on the next
        // line.
        mAsyncTaskListener = imageLoadingInfo.listener;
        downloader.setAsyncTaskListener(mAsyncTaskListener);
    }

    /**
     * Decodes the image at the given URI into a Bitmap
     */
    private Bitmap decodeImage(URI imageFileUri) throws IOException {
        return decodeWithOOMHandling(imageFileUri);
    }

    private Bitmap decodeWithOOMHandling(URI imageFileUri) throws IOException {
        Bitmap bmp = null;

        ImageDecoder decoder = new ImageDecoder(imageFileUri, downloader, options);
        boolean shouldContinue = true;
        // The loop stops after the first decode that does not throw, even if it returns null; at
        // most three attempts are made.
        for (int i = 1; shouldContinue && i <= ATTEMPT_COUNT_TO_DECODE_BITMAP; i++) {
            try {
                bmp = decoder.decode(targetSize, options.getImageScaleType(), ViewScaleType.CROP);
                shouldContinue = false;
            } catch (OutOfMemoryError e) {
                L.e(e);

                // first attempt: gc, second: also clear the memory cache, third: give up
                switch (i) {
                    // Case 2 deliberately falls through to case 1, so a second failure clears the
                    // memory cache and then runs gc. A third failure rethrows, and tryLoadBitmap
                    // reports it as OUT_OF_MEMORY.
                    case 2:
                        if (options.mMemoryCache != null) {
                            options.mMemoryCache.clear();
                        }
                    case 1:
                        System.gc();
                        break;
                    default:
                        throw e;
                }

                // wait a moment before the next attempt
                SystemClock.sleep(i * 1000); // i == 1 1s     ,  i == 2 2s
            }
        }
        return bmp;
    }

    private void fireImageLoadingFailedEvent(final AsyncTaskFailReason failReason) {
        // Thread.interrupted() also clears the interrupt flag; an interrupted task posts no event.
        // The listener is checked again inside run because run executes later on the handler's
        // thread.
        if (mAsyncTaskListener != null && !Thread.interrupted()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAsyncTaskListener != null) {
                        mAsyncTaskListener.onFailed(failReason);
                    }
                }
            });
        }
    }

    /**
     * With a positive target width or height, the image is decoded downscaled and compressed into
     * the file using the disc-cache format and quality. If compress returns false, the method
     * falls back to copying the raw stream.
     */
    private void saveImageOnDisc(File targetFile) throws IOException, URISyntaxException {
        int width = 0;
        int height = 0;
        // Download, decode, compress and save image
        if (targetSize != null) {
            width = targetSize.getWidth();
            height = targetSize.getHeight();
        }

        // Example: a null target, or a 0x0 target, skips decoding, and the downloaded bytes are
        // stored unchanged.
        if (width > 0 || height > 0) {
            Bitmap bmp;
            URI imageUri = new URI(uri);

            ImageDecoder decoder = new ImageDecoder(imageUri, downloader, options);
            bmp = decoder.decode(targetSize, ImageScaleType.IN_SAMPLE_INT, ViewScaleType.FIT_INSIDE);

            // 保存到 本地文件
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
            boolean compressed;
            try {
                compressed = bmp.compress(option.imageCompressFormatForDiscCache, option.imageQualityForDiscCache, outputStream);
            } finally {
                outputStream.close();
            }
            if (compressed) {
                bmp.recycle();
                return;
            }
        }


        InputStream is = downloader.getStream(new URI(uri));
        try {
            final File parentFile = targetFile.getParentFile();

            // Only the raw-copy path creates missing parent directories before opening the file.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            // 输出到本地 和 读取远程文件
            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);

            try {
                FileUtils.copyStream(is, os);
            } finally {
                os.close();
            }

        } finally {
            is.close();
        }
    }

    /**
     * Returns the decoded bitmap, or null after posting a failure reason; no exception leaves this
     * method.
     */
    private Bitmap tryLoadBitmap() {
        Bitmap bitmap = null;
        File imageFile = null;
        DiscCacheAware discCache = options.mDiscCache;
        {
            try {
                URI uri = new URI(this.uri);
                String scheme = uri.getScheme();

                // A `file:` URI is read in place. Any other scheme is looked up in the disc cache,
                // which gives the local file for that URI.
                if ("file".equals(scheme)) {
                    imageFile = new File(uri);
                } else {
                    if (discCache != null) {
                        imageFile = discCache.get(this.uri);
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);
                return null;
            }
        }

        try {

            // 判断本地文件是否存在并读取出来， 否则远程下载到本地 文件缓存。
            if (imageFile != null && imageFile.exists()) {
                // A null decode of an existing file falls through to loading the image again from
                // its URI.
                bitmap = decodeImage(imageFile.toURI());

                if (bitmap != null) {
                    return bitmap;
                }
            }


            URI imageUri = null;
            // 是否缓存文件到本地 如果是， 则保存在本地，  此处的 URI 则是本地文件，
            // 否则 URI 则是远程URL, 从远程拉取文件
            if (options.isCacheOnDisc()) {
                // With disc caching, the image is written into the cache file and registered, and
                // then decoded from that local copy.
                saveImageOnDisc(imageFile);
                discCache.put(uri, imageFile);
                imageUri = imageFile.toURI();

            } else {
                // Without disc caching, the bitmap is decoded directly from the source URI.
                imageUri = new URI(uri);
            }
            bitmap = decodeImage(imageUri);

            if (bitmap == null) {
                fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);
            }
        } catch (IOException e) {
            L.e(e);
            fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);

            // Removes a partly written file so a later load does not find it through the exists()
            // check and decode it.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
        } catch (OutOfMemoryError e) {
            L.e(e);
            fireImageLoadingFailedEvent(AsyncTaskFailReason.OUT_OF_MEMORY);
        } catch (Throwable e) {
            L.e(e);
            fireImageLoadingFailedEvent(AsyncTaskFailReason.UNKNOWN);
        }

        return bitmap;
    }

    /**
     * Returns the cached or freshly loaded bitmap, or null; any configured delay happens before
     * the lock is taken.
     */
    @Override
    public Bitmap execute() throws IOException, InterruptedException {

        if (options.isDelayBeforeLoading()) {
            Thread.sleep(options.getDelayBeforeLoading());
        }

        // Tasks sharing this lock object load one at a time, so a later task can find the bitmap
        // stored in memory by an earlier one.
        ReentrantLock loadFromUriLock = imageLoadingInfo.loadFromUriLock;

        Bitmap bmp = null;
        loadFromUriLock.lock();
        try {
            if (options.mMemoryCache == null) {
                bmp = null;
            } else {
                bmp = options.mMemoryCache.get(memoryCacheKey);
            }

            if (bmp != null) {
                return bmp;
            }


            // While the loader's pause flag is set, the task waits on that flag's monitor until
            // another thread notifies it.
            AtomicBoolean pause = ImageLoader.getInstance().getPause();

            {
                //暂停
                synchronized (pause) {
                    if (pause.get()) {
                        pause.wait();
                    }
                }
            }
            bmp = tryLoadBitmap();
            if (bmp != null) {
                checkTaskIsInterrupted();
                // Only successfully loaded bitmaps are stored, under the request's memory cache
                // key.
                if (options.isCacheInMemory()) {
                    options.mMemoryCache.put(memoryCacheKey, bmp);
                }
                return bmp;
            }
        } finally {
            loadFromUriLock.unlock();
        }
        return null;
    }

    @Override
    public int getAsyncTaskExecuteKey() {
        // Every task reports the same key, 0.
        return 0;
    }
}
