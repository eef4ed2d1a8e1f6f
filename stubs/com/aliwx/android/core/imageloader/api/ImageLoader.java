// Stand-in for the maker's image loader (com.aliwx, not served by any registry): hands the work on
// to Universal Image Loader, which fetches, decodes and caches the image.
package com.aliwx.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.aliwx.android.core.imageloader.bean.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Sets Universal Image Loader up, unless the app already did, with memory and disc caches. */
    public static void setAppContext(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!uil.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            uil.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
    }

    public static void setDebug(boolean debug) {
        L.writeLogs(debug);
    }

    public static void setVerbose(boolean verbose) {
        L.writeDebugLogs(verbose);
    }

    /** Loads the image at url; the listener gets it on the main thread, or null data on failure. */
    public void loadImage(String url, final OnLoadImageListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onImageLoaded(imageUri, loadedImage != null ? new ImageData(loadedImage) : null);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onImageLoaded(imageUri, null);
                }
            }
        });
    }
}
