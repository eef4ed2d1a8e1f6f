package com.norveza.download.batch;

/**
 * Told what a tap on a chapter batch asks for: a download of what the user may read, or a buy.
 */
public interface BatchDownloadListener {

    void onDownloadClick(int buyChapterType);

    void onBuyClick();
}
