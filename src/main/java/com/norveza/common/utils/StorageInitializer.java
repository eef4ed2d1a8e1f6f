package com.norveza.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image cache of the older screens (Universal Image Loader) and loads their images.
 */
public class StorageInitializer {

    private static final StorageInitializer INSTANCE = new StorageInitializer();

    public static StorageInitializer getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Loads the image into the view, with the default image while loading or on failure. */
    public void displayImage(String url, ImageView view, String tag, int defaultResId) {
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
}
