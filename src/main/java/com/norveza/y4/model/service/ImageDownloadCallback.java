package com.norveza.y4.model.service;

import com.norveza.y4.model.domain.ChapterItem;

/**
 * Told on the main thread when a chapter image is on disk.
 */
public interface ImageDownloadCallback {
    void onImageLoaded(ChapterItem item);
}
