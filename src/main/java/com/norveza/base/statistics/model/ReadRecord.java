/*
 * Mutable record of a book id, chapter id, source, page, ref, status and duration with plain
 * accessors; strings stay null and the int fields 0 until set, and nothing checks their ranges or
 * consistency.
 */
package com.norveza.base.statistics.model;

public class ReadRecord {

    private String mBookId;

    private String mChapterId;

    private String source;

    private int page;

    private String ref;

    private int status;

    private int duration;

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterId(String chapterId) {
        mChapterId = chapterId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
