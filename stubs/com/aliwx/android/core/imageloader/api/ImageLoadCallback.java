// Stand-in for the maker's image loader: told when an image has loaded (result is null on failure).
package com.aliwx.android.core.imageloader.api;

import com.aliwx.android.core.imageloader.bean.ImageLoadResult;

public interface ImageLoadCallback {
    void onLoadFinished(Object key, ImageLoadResult result);
}
