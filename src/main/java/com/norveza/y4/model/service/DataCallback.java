/*
 * Receives the loaded list of chapter items, plus a destroy notice.
 */
package com.norveza.y4.model.service;

import com.norveza.y4.model.domain.ChapterItem;

import java.util.List;

public interface DataCallback {
    void onChaptersLoaded(List<ChapterItem> items);

    void onDestroy();
}
