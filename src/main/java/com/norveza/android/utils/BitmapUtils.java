/*
 * Makes new bitmaps from a source without changing the source: a filtered scaled copy, a copy with
 * rounded corners, or a blurred background. The rounded copy draws a shape as a mask and then
 * draws the source through it. The blur first draws the source scaled to cover the whole output
 * and centred, so the edges are cropped. It then runs two in-place box-blur passes over one pixel
 * array, first along rows and then along columns, before writing the pixels back.
 */
package com.norveza.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Makes scaled, rounded and blurred copies of bitmaps.
 */
public class BitmapUtils {

    /** A copy at the given size. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        // Rounding and then clamping to at least 1 means a fractional, zero or negative size still
        // gives a valid bitmap, since a size of 0 cannot be created; for example 0.4 rounds to 0
        // and becomes 1. The last argument turns on bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), true);
    }

    /**
     * The rounded rectangle is drawn first as an opaque mask on a transparent canvas, and the
     * source is drawn second through it. With the order reversed, or without the mask, SRC_IN
     * would keep nothing.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent whatever the
        // source's config is.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        // SRC_IN keeps the source only where the mask already has alpha, so pixels outside the
        // rounded shape stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A blurred background of outWidth x outHeight cut from the middle of the bitmap scaled to fill
     * it; radius is the box blur's reach in pixels. The cut needs no screen size of its own.
     */
    public static Bitmap blur(Bitmap bitmap, int screenWidth, int screenHeight, int outWidth, int outHeight, int radius) {
        int width = Math.max(1, outWidth);
        int height = Math.max(1, outHeight);
        // The larger of the two ratios makes the drawn image cover the output on both axes.
        // Example: a 100x200 source into 300x300 gives ratios 3 and 1.5, so scale 3 draws it at
        // 300x600 with its top at -150, and the middle 300 rows are kept.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float drawWidth = bitmap.getWidth() * scale;
        float drawHeight = bitmap.getHeight() * scale;
        RectF dst = new RectF((width - drawWidth) / 2, (height - drawHeight) / 2,
                (width + drawWidth) / 2, (height + drawHeight) / 2);
        canvas.drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is held between 1 and half the longer side: 0 or a negative value becomes 1,
        // and 200 on a 300x300 output becomes 150.
        int r = Math.max(1, Math.min(radius, Math.max(width, height) / 2));
        // Rows and then columns, with the second pass reading the first pass's output, together
        // average a square of (2r+1)² pixels.
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** One pass of a box blur along rows or columns, each colour channel averaged. */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each line is copied out first because results are written back into the same array;
        // averaging straight from it would read pixels that were already blurred.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, rs = 0, g = 0, b = 0, n = 0;
                // The window is clipped at both ends of the line and n counts only the pixels
                // actually read, so edges average fewer neighbours: with radius 2, i=0 averages
                // k=0..2 and n=3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    // Alpha uses an unsigned shift so the top byte is not sign-extended; the other
                    // channels are masked to one byte each.
                    a += c >>> 24;
                    rs += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Integer division rounds each channel's average down before the channels are
                // packed back into one ARGB int.
                pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (rs / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
