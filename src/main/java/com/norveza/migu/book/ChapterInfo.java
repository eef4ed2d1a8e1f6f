/*
 * Holds one chapter's parsed values, each stored through its own setter. There are no getters
 * here, so the values cannot be read back through this class's methods. Every field is a string,
 * so prices and flags such as marketPrice, consumePrice and isMember stay as the text received,
 * and each is null until set.
 */
package com.norveza.migu.book;

/**
 * One Migu chapter page as DownloadMiguBookManager parses it: text, neighbours and prices.
 */
public class ChapterInfo {

    private String content;
    private String name;
    private String chapterSort;
    /**
     * The previous and next chapters are each kept twice, as an id and as an address; the forms
     * are set separately and nothing keeps them in step.
     */
    private String preChapterId;
    private String nextChapterId;
    private String preChapterUrl;
    private String nextChapterUrl;
    private String pageType;
    /**
     * No number is parsed from the prices here, so a malformed price is kept as it came.
     */
    private String marketPrice;
    private String consumePrice;
    private String isMember;
    private String bookAttribute;
    private String orderRelationShip;

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChapterSort(String chapterSort) {
        this.chapterSort = chapterSort;
    }

    public void setPreChapterId(String preChapterId) {
        this.preChapterId = preChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPreChapterUrl(String preChapterUrl) {
        this.preChapterUrl = preChapterUrl;
    }

    public void setNextChapterUrl(String nextChapterUrl) {
        this.nextChapterUrl = nextChapterUrl;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setConsumePrice(String consumePrice) {
        this.consumePrice = consumePrice;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public void setBookAttribute(String bookAttribute) {
        this.bookAttribute = bookAttribute;
    }

    public void setOrderRelationShip(String orderRelationShip) {
        this.orderRelationShip = orderRelationShip;
    }
}
