package com.norveza.data.model;

/**
 * A catalog line of a local book: chapter and its text range.
 */
public class CataLogItem {
    private String chapterId;
    private int endIndex;
    private int startIndex;

    public String getChapterId() {
        return chapterId;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
