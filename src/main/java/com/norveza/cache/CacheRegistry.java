package com.norveza.cache;

import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.HashMap;
import java.util.Map;

/** The app's named caches: the writer's books, chapters, label classes and tags. */
public class CacheRegistry {

    private static final Map<String, DataCache> sCaches = new HashMap<String, DataCache>();

    static {
        sCaches.put("writerCache", new WriterCache());
        sCaches.put("writerLabelCache", new LabelCache());
        sCaches.put("writerTagCache", new TagCache());
        sCaches.put("writerChapterCache", new DataCache<WriterChapterInfoBean>() {
            @Override
            protected String keyOf(WriterChapterInfoBean chapter) {
                return String.valueOf(chapter.getLocalChapterId());
            }
        });
    }

    /** The cache of that name, or null. */
    public static DataCache getCache(String name) {
        return sCaches.get(name);
    }

    public static DataCache get(String name) {
        return getCache(name);
    }
}
