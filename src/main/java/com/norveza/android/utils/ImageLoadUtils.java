package com.norveza.android.utils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Loads an image (for use in code, not in a view) and tells the listener how it went. */
public class ImageLoadUtils {

    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageUtils.getImageLoader().loadImage(url, listener);
    }
}
