/*
 * Wraps Universal Image Loader's singleton. init configures the loader with default settings the
 * first time, and each display call runs init first, so loading works even if no screen set the
 * loader up. One overload sets a default image for loading, an empty address and failure, with
 * memory and disk caching; the other passes the loader's events on to an ImageLoaderListener.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Sets up the image cache of the older screens (Universal Image Loader) and loads their images.
 */
public class StorageInitializer {

    private static final StorageInitializer INSTANCE = new StorageInitializer();

    public static StorageInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with the isInited check so that two first callers cannot both
     * configure the loader; the application context avoids holding on to a screen.
     */
    public static synchronized void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Loads the image into the view, with the default image while loading or on failure. */
    public void displayImage(String url, ImageView view, String tag, int defaultResId) {
        // Uses the view's context; once the loader is configured this does nothing.
        init(view.getContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /** Loads the image into the view and tells the listener how it goes. */
    public void displayImage(String url, ImageView view, final ImageLoaderListener listener, String tag) {
        init(view.getContext());
        // The listener must not be null; each event is passed on without the address, view or
        // bitmap.
        ImageLoader.getInstance().displayImage(url, view, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, android.view.View v) {
                listener.onLoadingStarted();
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View v, FailReason failReason) {
                // The reason is the name of the failure type, such as IO_ERROR, or null when the
                // loader gives no reason.
                listener.onLoadingFailed(failReason == null ? null : String.valueOf(failReason.getType()));
            }

            @Override
            public void onLoadingComplete(String imageUri, android.view.View v, android.graphics.Bitmap image) {
                listener.onLoadingComplete();
            }

            @Override
            public void onLoadingCancelled(String imageUri, android.view.View v) {
                listener.onLoadingCancelled();
            }
        });
    }
}
