/*
 * Holds a book's cover page data filled from the cover API answer, with a nested Chapter for the
 * latest chapter and lists of tags and of the author's other books. It has no setter but setIntro,
 * so every other value is what the parsed answer gave, with counts and prices kept as the strings
 * the server sent.
 */
package com.norveza.data.model;

import java.util.List;

/**
 * A book's cover page as the cover API answers it (read with Gson, the fields are its keys).
 */
public class BookCoverInfo {

    /** The book's latest chapter. */
    public static class Chapter {
        /**
         * Filled from the nested latest-chapter object; a key missing there leaves its field null.
         */
        private String chapterId;
        private String chapterName;
        private String updateTime;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }

    private String bookId;
    private String bookName;
    private String authorName;
    private String authorUrl;
    private String typeName;
    private String typeUrl;
    private String coverUrl;
    private String chapterId;
    private String status;
    private String wordCount;
    /**
     * An int, so an answer without this key reads as 0.
     */
    private int payMode;
    private String payState;
    private String price;
    private String oldPrice;
    private String discount;
    private String intro;
    private String favoriteState;
    private boolean hide;
    /**
     * Starts true. Gson builds the object through its no-argument constructor, so an answer that
     * lacks the key leaves it true; hide has no initializer and defaults to false.
     */
    private boolean coverOpen = true;
    private Chapter latestChapter;
    /**
     * Unlike the flags above, these have no initializer, so both lists are null when the answer
     * leaves them out and callers must check before iterating.
     */
    private List<TagInfo> tags;
    private List<BookSwitchItem> otherBooks;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getStatus() {
        return status;
    }

    public String getWordCount() {
        return wordCount;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getPayState() {
        return payState;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * The one setter, so the intro is the only value that can be replaced after parsing.
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getFavoriteState() {
        return favoriteState;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    public Chapter getLatestChapter() {
        return latestChapter;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public List<BookSwitchItem> getOtherBooks() {
        return otherBooks;
    }
}
