package com.norveza.y4.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the reader's page bitmaps, reusing those of the same size and format that the last
 * book left.
 */
public class BitmapPoolManager {
    private static final int PAGE_COUNT = 3;
    private static final BitmapPoolManager sInstance = new BitmapPoolManager();
    private final List<Bitmap> pool = new ArrayList<>();

    public static BitmapPoolManager getInstance() {
        return sInstance;
    }

    /** Three bitmaps for the previous, current and next page. */
    public synchronized List<Bitmap> createPageBitmaps(int width, int height, Bitmap.Config config) {
        return take(width, height, config);
    }

    /** Three bitmaps for the pages shown in scroll mode. */
    public synchronized List<Bitmap> createScrollBitmaps(int width, int height, Bitmap.Config config) {
        return take(width, height, config);
    }

    private List<Bitmap> take(int width, int height, Bitmap.Config config) {
        List<Bitmap> result = new ArrayList<>();
        for (Bitmap bitmap : pool) {
            if (result.size() < PAGE_COUNT && !bitmap.isRecycled() && bitmap.getWidth() == width
                    && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                result.add(bitmap);
            }
        }
        while (result.size() < PAGE_COUNT) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
            pool.add(bitmap);
            result.add(bitmap);
        }
        return result;
    }
}
