package com.norveza.y4.storage.cache;

import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * The reader's caches on the storage: the chapter text and the chapter images.
 */
public class ReaderCache {

    /** Makes the reader's cache folders, so that the first chapter can be saved at once. */
    public static void init() {
        new File(AppPaths.CHAPTER_CACHE_DIR).mkdirs();
        new File(AppPaths.chapterImageDir).mkdirs();
    }
}
