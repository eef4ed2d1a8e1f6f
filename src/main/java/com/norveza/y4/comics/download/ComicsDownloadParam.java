package com.norveza.y4.comics.download;

import java.util.List;

/**
 * What a comic download asks the server for: the book, its chapters, the download type and user.
 */
public class ComicsDownloadParam {

    private String type;
    private String uid;
    private String bookId;
    private String bookName;
    private List<String> chapters;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public List<String> getChapters() {
        return chapters;
    }

    public void setChapters(List<String> chapters) {
        this.chapters = chapters;
    }
}
