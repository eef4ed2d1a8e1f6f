// Stand-in for the maker's image loader: a loaded image.
package com.aliwx.android.core.imageloader.bean;

import android.graphics.Bitmap;

public class ImageData {
    public final Bitmap bitmap;

    public ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
