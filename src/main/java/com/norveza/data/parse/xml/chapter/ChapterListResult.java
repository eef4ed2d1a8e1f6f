/*
 * Holds the book name, author and chapter list that ChapterParser fills in place.
 */
package com.norveza.data.parse.xml.chapter;

import com.norveza.data.model.CataLogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What ChapterParser read from a chapterinfo.xml: the book's name, author and chapters.
 */
public class ChapterListResult {
    /**
     * Null until set, including after a parse that found no book element.
     */
    private String bookName;
    private String author;
    /**
     * Created empty and never replaced; getChapterList hands out this same list, which
     * ChapterParser appends to directly.
     */
    private final List<CataLogItem> chapterList = new ArrayList<CataLogItem>();

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<CataLogItem> getChapterList() {
        return chapterList;
    }
}
