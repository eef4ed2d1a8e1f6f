package com.norveza.y4.listener;

/**
 * Told by the reading engine how reading progresses.
 */
public interface ReadProgressListener {

    void onSettingViewStatusChanged();

    void onPageTurnStoped(String chapterId);

    void onCatalogListChanged();

    boolean hasWindowFocus();
}
