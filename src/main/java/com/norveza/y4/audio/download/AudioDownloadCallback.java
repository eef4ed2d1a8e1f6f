package com.norveza.y4.audio.download;

/**
 * Handed to the free batch download of an audio book's chapters, to be told how it goes.
 */
public interface AudioDownloadCallback {
}
