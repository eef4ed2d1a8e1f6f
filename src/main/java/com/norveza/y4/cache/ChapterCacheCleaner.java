package com.norveza.y4.cache;

import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * Deletes the downloaded chapter contents; the reader downloads them again when needed.
 */
public class ChapterCacheCleaner {

    public static void clear() {
        FileUtils.deleteFile(new File(AppPaths.CHAPTER_CACHE_DIR));
    }
}
