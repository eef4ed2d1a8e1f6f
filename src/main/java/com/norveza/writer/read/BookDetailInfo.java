/*
 * Plain data holder for a book's detail: ids, name, author, cover address, description, a source
 * tag and four flags. Every field starts as null or false and changes only through its setter. Two
 * helpers compare pairs of flags instead of reading one flag.
 */
package com.norveza.writer.read;

public class BookDetailInfo {
    private String bookId;

    private String bookName;

    private String author;

    private String coverUrl;

    private boolean finished;

    private boolean locked;

    private boolean hidden;

    private boolean offline;

    private String authorId;

    private String sourceTag;

    private String description;

    /**
     * Builds an empty instance that callers fill field by field.
     */
    public BookDetailInfo() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean isFinished) {
        this.finished = isFinished;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isOffline() {
        return offline;
    }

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * True when finished and hidden disagree, an exclusive or: finished true with hidden false
     * gives true, while both true gives false.
     */
    public boolean isFinishedDiffersFromHidden() {
        return finished != hidden;
    }

    /**
     * Same exclusive-or test for locked against offline, so locked false with offline true gives
     * true.
     */
    public boolean isLockedDiffersFromOffline() {
        return locked != offline;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
