/*
 * Holds a book's details as plain fields with no logic; each setter stores its value unchanged.
 * Only bookId, score, favoriteCount and rating have getters here, so the other fields can be
 * written through this class but not read back through it. Strings start null and numbers 0 until
 * set.
 */
package com.norveza.migu.book;

/**
 * A Migu book's details as DownloadMiguBookManager reads them from Migu or the walden host.
 */
public class BookInfo2 {

    private String bookId;
    private String author;
    private String category;
    private String coverUrl;
    private String lastChapterName;
    private String lastChapterCid;
    private String intro;
    private String source;
    /**
     * status is an int stored as given; no range is checked here.
     */
    private int status;
    private int wordSize;
    private int chapterCount;
    private int readCount;
    /**
     * score is the only float, so a value such as 8.5 keeps its fraction, while the counts around
     * it are ints.
     */
    private float score;
    private int favoriteCount;
    private int commentCount;
    /**
     * rating is an int kept apart from score; neither is derived from the other.
     */
    private int rating;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public void setLastChapterCid(String lastChapterCid) {
        this.lastChapterCid = lastChapterCid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
