/*
 * Plain bean for one catalogue chapter: its id, display name, order and availability flag, read
 * and written only through getters and setters.
 */
package com.norveza.writer.read.bookcatalog;

/** A chapter of a book's catalogue. */
public class CatalogChapter {

    private String chapterId;
    private String chapterName;
    /**
     * Held as text; nothing in this class parses it as a number.
     */
    private String chapterOrder;
    private boolean available;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterOrder() {
        return chapterOrder;
    }

    public void setChapterOrder(String chapterOrder) {
        this.chapterOrder = chapterOrder;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
