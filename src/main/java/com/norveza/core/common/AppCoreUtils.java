package com.norveza.core.common;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Application-wide helpers of the core. */
public class AppCoreUtils {

    /**
     * Frees memory the app can rebuild: level 0 (a large screen closed) drops the image memory
     * cache.
     */
    public static void trimMemory(int level) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }
    }
}
