package com.norveza.android.utils;

import android.graphics.Bitmap;

import com.norveza.android.app.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images by URL through the app's one image loader, with memory and disk caches.
 */
public class ImageUtils {

    private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /** The image loader, set up with the app's context on first use. */
    public static synchronized ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(AppContext.getContext())
                    .defaultDisplayImageOptions(CACHED).build());
        }
        return loader;
    }

    /** Loads the image on the calling thread; null when it cannot be had. */
    public static Bitmap loadBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        return getImageLoader().loadImageSync(url, CACHED);
    }

    /** Loads the image in the background into the caches, telling the listener if one is given. */
    public static void loadImage(String url, ImageLoadingListener listener) {
        getImageLoader().loadImage(url, CACHED, listener);
    }

    public static void clearImageCache() {
        ImageLoader loader = getImageLoader();
        loader.clearMemoryCache();
        loader.clearDiskCache();
    }

    /** The size a picture is shown at; 0 when not known. */
    public static class ImageSize {
        final int width;
        final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Loads a comic's picture into the caches at the given size and tells the callback. */
    public static void loadComicsImage(String url, String bookId, String userId, String chapterId, String key,
                                       ImageSize size, ImageLoadingListener callback) {
        // Each load has a target of its own (size 0: the loader's largest): loadImage's target is
        // known by the URL, so a page bound again while its picture loaded (the chapter reopened)
        // had that load cancelled, unheard, and stayed blank.
        com.nostra13.universalimageloader.core.assist.ImageSize target = size != null && size.width > 0 && size.height > 0
                ? new com.nostra13.universalimageloader.core.assist.ImageSize(size.width, size.height)
                : new com.nostra13.universalimageloader.core.assist.ImageSize(0, 0);
        getImageLoader().displayImage(url, new NonViewAware(target, ViewScaleType.CROP), CACHED, callback);
    }
}
