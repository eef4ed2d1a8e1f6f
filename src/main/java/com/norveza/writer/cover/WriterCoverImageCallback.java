/*
 * Single-method callback through which a caller receives the chosen Bitmap.
 */
package com.norveza.writer.cover;

import android.graphics.Bitmap;

/**
 * 封面选图结果：裁剪后的封面图片。
 */
public interface WriterCoverImageCallback {

    void onCoverImage(Bitmap bitmap);
}
