// Stand-in for the maker's image loader: the callback-style entry, handing on to ImageLoader.
package com.aliwx.android.core.imageloader.api;

import com.aliwx.android.core.imageloader.bean.ImageData;
import com.aliwx.android.core.imageloader.bean.ImageLoadResult;

public class ImageLoaderApi {

    private static final ImageLoaderApi INSTANCE = new ImageLoaderApi();

    public static ImageLoaderApi getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, final ImageLoadCallback callback) {
        ImageLoader.getInstance().loadImage(url, new OnLoadImageListener() {
            @Override
            public void onImageLoaded(Object key, ImageData data) {
                if (callback != null) {
                    callback.onLoadFinished(key, data != null ? new ImageLoadResult(data.bitmap) : null);
                }
            }
        });
    }
}
