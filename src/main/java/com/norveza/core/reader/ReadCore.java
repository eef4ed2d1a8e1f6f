package com.norveza.core.reader;

import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.reading.OnReadingListener;

/**
 * The reading core: gives the reader a chapter's content with its neighbours, and the chapter
 * sources the chapter states and catalog updates they ask for.
 */
public interface ReadCore extends OnReadingListener {

    /** Told when the core has brought a book's catalog up to date. */
    interface DataListener {
        void onCatalogSynced(String userId, String bookId, String sourceId);
    }

    void setDataListener(DataListener listener);

    ChapterInfoBean getChapterContent(ChapterRequest request);

    /** The chapter's read head (the author's title over it) as its content. */
    ChapterInfoBean getHeadChapterContent(ChapterRequest request);
}
