/*
 * Mutable holder for one comment to send: six string fields, each with a matching getter and
 * setter that store and return the value as given. There is no validation, trimming or default
 * beyond null. A caller fills every needed field before handing the object on, since nothing here
 * checks that any are set.
 */
package com.norveza.reward;

/**
 * A comment written after a reward: the reward's id, the book and its author, and the text.
 */
public class RewardCommentRequest {

    private String id;
    private String bookId;
    private String title;
    private String authorId;
    private String author;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    /**
     * Content is stored unchanged; empty or null text is accepted here.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
