package com.norveza.reader.model;

/** A chapter of the open book: its index, title and where its text starts in the book. */
public class ChapterInfo {
    private final int index;
    private final String title;
    private final int start;

    public ChapterInfo(int index, String title, int start) {
        this.index = index;
        this.title = title;
        this.start = start;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getStart() {
        return start;
    }
}
