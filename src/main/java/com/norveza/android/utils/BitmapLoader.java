/*
 * Static helpers for bitmaps. Loading by URL goes through ImageUtils and loading by resource
 * through BitmapFactory, while the conversions wrap or copy an existing bitmap. bitmapToBytes
 * encodes to PNG, zoom returns a scaled copy, and toDrawable uses the application resources from
 * AppContext.
 */
package com.norveza.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norveza.android.app.AppContext;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * Loads bitmaps and makes changed copies of them.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(String url) {
        return ImageUtils.loadBitmap(url);
    }

    public static Bitmap loadBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageUtils.loadImage(url, listener);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
    }

    /** A copy scaled by the two factors. */
    public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Filtering is on; a 200x100 bitmap zoomed by 0.5 and 2 becomes 100x200.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap createRoundedBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        return BitmapUtils.getRoundedCornerBitmap(bitmap, radiusX, radiusY);
    }
}
