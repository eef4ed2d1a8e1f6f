/*
 * Describes one catalogue line of a local book: its chapter id and name, with a start and an end
 * index into the book.
 */
package com.norveza.data.model;

/**
 * A catalog line of a local book: chapter and its text range.
 */
public class CataLogItem {
    private String chapterId;
    private String chapterName;
    private String chapterUrl;
    private int endIndex;
    private int startIndex;

    /**
     * Leaves every field at its default: null strings and both indexes 0.
     */
    public CataLogItem() {
    }

    /**
     * Takes the start before the end, the reverse of the field order; chapterUrl is not set here
     * and stays null.
     */
    public CataLogItem(String chapterId, String chapterName, int startIndex, int endIndex) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
