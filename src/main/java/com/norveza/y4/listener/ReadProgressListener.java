/*
 * Reading-engine events with no answers: turns settling on a chapter, catalog changes, download
 * state and float progress, and chapter breaking starting by oid and ending. hasWindowFocus is the
 * only query.
 */
package com.norveza.y4.listener;

import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;

/**
 * Told by the reading engine how reading progresses.
 */
public interface ReadProgressListener {

    void onSettingViewStatusChanged();

    void onPageTurnStoped(String chapterId);

    void onCatalogListChanged();

    boolean hasWindowFocus();

    void onBookDownloading(int state, float progress);

    void onNewChapterDownloading(int state, float progress);

    void onLocalBookCatalogBreaking(List<Y4CatalogInfo> catalogInfos);

    void onChapterBreaking(int oid);

    void onChapterBreakEnd();
}
