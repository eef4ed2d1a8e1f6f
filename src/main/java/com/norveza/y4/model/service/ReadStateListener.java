package com.norveza.y4.model.service;

/**
 * Told by the reading engine how loading a page ended and what the read-aloud should do next;
 * also asked to load the catalog.
 */
public interface ReadStateListener {

    /** type: "normal", "loading", "loadError" or "pay". */
    void onLoadPageEnd(String type);

    void dealVoiceWhenLoadPageEnd(String type);

    void getCatalogList();

    void onVoiceLoadNextChapter();

    void onVoiceLoadingSuccess();
}
