package com.norveza.y4.cache;

import android.graphics.Bitmap;

import com.norveza.y4.model.domain.Y4BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the reader's page bitmaps, reusing those of the same size and format that the last
 * book left, and keeps the last page shown of each book so that reopening it shows that page at
 * once.
 */
public class BitmapPoolManager {
    private static final int PAGE_COUNT = 3;
    private static final BitmapPoolManager sInstance = new BitmapPoolManager();
    private final List<Bitmap> pool = new ArrayList<>();
    private final Map<String, Bitmap> lastPages = new HashMap<>();

    /** Asked before a kept page is shown, and told the page (null when none is kept). */
    public interface PageLoadCallback {
        void onPageLoaded(Bitmap bitmap);

        boolean canLoadPage();

        boolean hasLocalChapterContent(Y4BookInfo bookInfo);
    }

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

    /** Keeps a copy of the page shown when the book is left; cover pages are not kept. */
    public synchronized void saveCache(Y4BookInfo bookInfo, boolean isCover, Bitmap bitmap) {
        if (bookInfo == null || bookInfo.getBookID() == null) {
            return;
        }
        if (isCover || bitmap == null || bitmap.isRecycled()) {
            lastPages.remove(bookInfo.getBookID());
        } else {
            lastPages.put(bookInfo.getBookID(), bitmap.copy(bitmap.getConfig(), false));
        }
    }

    /** Shows the kept page of the book when its content is on the device and a page may load. */
    public void loadPage(Y4BookInfo bookInfo, PageLoadCallback callback) {
        Bitmap page;
        synchronized (this) {
            page = bookInfo == null ? null : lastPages.get(bookInfo.getBookID());
        }
        if (page != null && (!callback.canLoadPage() || !callback.hasLocalChapterContent(bookInfo))) {
            page = null;
        }
        callback.onPageLoaded(page);
    }

    /** Drops the pooled page bitmaps, and the kept pages too when clearCache is set. */
    public synchronized void release(boolean clearCache) {
        pool.clear();
        if (clearCache) {
            lastPages.clear();
        }
    }
}
