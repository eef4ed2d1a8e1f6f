/*
 * Shows an image in this ImageView by handing its address to the shared loader from ImageUtils,
 * with memory and disk caching on. Every load entry point ends in loadImage, which builds its
 * options from the current default image. So setDefaultImage affects only loads started after it.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norveza.android.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * An ImageView that shows an image from a URL or a local file, loaded in the background.
 */
public class NetImageView extends ImageView {

    /** Told how a load goes. */
    public interface ImageLoadCallback extends ImageLoadingListener {
    }

    /** A load callback with empty steps; onLoadComplete follows onLoadingComplete. */
    public static class ImageLoadListener extends SimpleImageLoadingListener implements ImageLoadCallback {

        /**
         * Passes the loader's completion on to onLoadComplete, which subclasses override instead.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            onLoadComplete(imageUri, view, loadedImage);
        }

        public void onLoadComplete(String url, View view, Bitmap bitmap) {
        }

        /**
         * In the same way, passes a failed load on to onLoadFailed.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            onLoadFailed(imageUri, view, failReason);
        }

        public void onLoadFailed(String url, View view, FailReason failReason) {
        }
    }

    private int mDefaultImage;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        loadImage(url, null);
    }

    public void loadNetImage(String url) {
        loadImage(url, null);
    }

    public void loadLocalImage(String path) {
        // A file path is turned into a file URI so the same loader can read it.
        loadImage(Uri.fromFile(new File(path)).toString(), null);
    }

    /** The image shown while loading and when the load fails. */
    public void setDefaultImage(int resId) {
        mDefaultImage = resId;
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        // Options are built anew on each call; the one default image stands for loading, failure
        // and an empty address.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(mDefaultImage).showImageOnFail(mDefaultImage)
                .showImageForEmptyUri(mDefaultImage).build();
        // The listener may be null, as the plain setters pass it.
        ImageUtils.getImageLoader().displayImage(url, this, options, listener);
    }
}
