package com.norveza.activity.bookshelf.recommend;

/**
 * A book that the server recommends (after a dou-ticket claim): id, name, author, cover, tags.
 */
public class RecommendBookInfo {

    private String bookId;
    private String bookName;
    private String authorName;
    private String cover;
    private String tags;
    private String classId;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCover() {
        return cover;
    }

    public String getTags() {
        return tags;
    }

    public String getClassId() {
        return classId;
    }
}
