package com.norveza.y4.audio.view;

import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.List;

/**
 * Chapter callbacks from playback; getPlayPosition returns the current play time.
 */
public interface AudioChapterListener {

    /**
     * Notify chapter info is changed.
     */
    void onChapterChanged(final Y4ChapterInfo info);

    /**
     * Called when a chapter starts playing; onChapterPlayEnd is called when it finishes.
     */
    void onChapterPlayStart(final Y4ChapterInfo info);

    void onChapterPlayEnd(final Y4ChapterInfo info);

    /**
     * Update chapter list info.
     */
    void setCatalogList(final List<Y4CatalogInfo> infoList);

    /**
     * Return audio play time.
     */
    long getPlayPosition();
}
