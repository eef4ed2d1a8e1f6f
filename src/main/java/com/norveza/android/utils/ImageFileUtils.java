package com.norveza.android.utils;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Where the image loader keeps the files of the images it fetched.
 */
public class ImageFileUtils {

    /** The cached file of the image at the URL, or null when it was never fetched. */
    public static String getLocalPath(String url) {
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        return file == null ? null : file.getAbsolutePath();
    }
}
