// Stand-in for the maker's image loader: told when an image has loaded (data is null on failure).
package com.aliwx.android.core.imageloader.api;

import com.aliwx.android.core.imageloader.bean.ImageData;

public interface OnLoadImageListener {
    void onImageLoaded(Object key, ImageData data);
}
