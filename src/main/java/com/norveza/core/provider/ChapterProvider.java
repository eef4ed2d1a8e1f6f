package com.norveza.core.provider;

/**
 * What the reader's chapter sources ask of the reading core about a chapter: its status code from
 * the back end and whether it is paid.
 */
public interface ChapterProvider {

    /** The back end's status code of the chapter (0 when it can be read). */
    int getChapterStatus(String userId, String bookId, String sourceId, String chapterId);

    /** The pay state of the chapter: 0 not paid, 1 paid. */
    long getChapterPayState(String userId, String bookId, String sourceId, String chapterId);
}
