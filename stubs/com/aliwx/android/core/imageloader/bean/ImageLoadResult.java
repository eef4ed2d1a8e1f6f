// Stand-in for the maker's image loader: a loaded image, as ImageLoaderApi hands it over.
package com.aliwx.android.core.imageloader.bean;

import android.graphics.Bitmap;

public class ImageLoadResult {
    public final Bitmap bitmap;

    public ImageLoadResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
