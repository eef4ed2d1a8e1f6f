/*
 * Carries one chapter's identity, content and type, and the ids, names and order numbers of the
 * chapters before and after it. ReadCoreImpl.buildChapterInfo fills the identity, prices and
 * neighbours from the stored catalog. getChapterContent or getHeadChapterContent then sets the
 * content and type. The type starts as an empty string. It becomes "1" when content was found,
 * "-4" when the chapter is still to be paid, or one of the server's states "20", "21" or "-8". At
 * either end of the catalog, or when the chapter is not found, the neighbour fields keep their
 * defaults: null strings and zero order numbers.
 */
package com.norveza.core.bean;

/**
 * A chapter being read: its content and the keys of it and its neighbours.
 */
public class ChapterInfoBean {
    private String bookId;
    private String curChapterContentKey;
    private String nextChapterContentKey;
    private String preChapterContentKey;
    /**
     * Null until a load finds text; ReadCoreImpl sets it only together with type "1".
     */
    private String chapterContent;
    /**
     * Kept as a string, so the server's numeric states fit beside "1" and "-4", and readers must
     * compare it as text.
     */
    private String curChapterType;
    private int offlineState;
    private String uid;
    /**
     * Holds the requested id at first, and the catalog's id once the chapter is found. When the
     * request named no chapter, this is how the first chapter's id replaces the empty one.
     */
    private String curChapterCid;
    private String curChapterName;
    /**
     * Stays 0 when the chapter is not in the catalog.
     */
    private int curChapterOid;
    /**
     * The catalog's content URL of the chapter, the address a fetch of its text posts to.
     */
    private String curValidSourceUrl;
    /** The catalog's pay mode and prices of the chapter; null when unknown. */
    private String curChapterPayMode;
    private String curChapterPrice;
    private String curChapterOriginalPrice;
    /**
     * Neighbours are taken from the catalog after entries with chapter state 0 are dropped. For
     * example, with entries A(1), V(0), B(1), the chapter after A is B.
     */
    private String nextChapterCid;
    private String nextChapterName;
    private int nextChapterOid;
    private String nextValidSourceUrl;
    /**
     * Set only when the chapter sits past index 0 in that filtered list, so for the first chapter
     * it stays null.
     */
    private String preChapterCid;
    private String preChapterName;
    private int preChapterOid;
    private String preValidSourceUrl;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCurChapterContentKey() {
        return curChapterContentKey;
    }

    public void setCurChapterContentKey(String curChapterContentKey) {
        this.curChapterContentKey = curChapterContentKey;
    }

    public String getNextChapterContentKey() {
        return nextChapterContentKey;
    }

    public void setNextChapterContentKey(String nextChapterContentKey) {
        this.nextChapterContentKey = nextChapterContentKey;
    }

    public String getPreChapterContentKey() {
        return preChapterContentKey;
    }

    public void setPreChapterContentKey(String preChapterContentKey) {
        this.preChapterContentKey = preChapterContentKey;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public void setCurChapterType(String curChapterType) {
        this.curChapterType = curChapterType;
    }

    public void setOfflineState(int offlineState) {
        this.offlineState = offlineState;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCurChapterCid(String curChapterCid) {
        this.curChapterCid = curChapterCid;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    public void setCurChapterOid(int curChapterOid) {
        this.curChapterOid = curChapterOid;
    }

    public void setCurValidSourceUrl(String curValidSourceUrl) {
        this.curValidSourceUrl = curValidSourceUrl;
    }

    public void setNextChapterCid(String nextChapterCid) {
        this.nextChapterCid = nextChapterCid;
    }

    public void setNextChapterName(String nextChapterName) {
        this.nextChapterName = nextChapterName;
    }

    public void setNextChapterOid(int nextChapterOid) {
        this.nextChapterOid = nextChapterOid;
    }

    public void setNextValidSourceUrl(String nextValidSourceUrl) {
        this.nextValidSourceUrl = nextValidSourceUrl;
    }

    public void setPreChapterCid(String preChapterCid) {
        this.preChapterCid = preChapterCid;
    }

    public void setPreChapterName(String preChapterName) {
        this.preChapterName = preChapterName;
    }

    public void setPreChapterOid(int preChapterOid) {
        this.preChapterOid = preChapterOid;
    }

    public void setPreValidSourceUrl(String preValidSourceUrl) {
        this.preValidSourceUrl = preValidSourceUrl;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public String getCurChapterType() {
        return curChapterType;
    }

    public String getCurChapterCid() {
        return curChapterCid;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public int getCurChapterOid() {
        return curChapterOid;
    }

    public String getCurValidSourceUrl() {
        return curValidSourceUrl;
    }

    /**
     * Holds the int pay mode as text, for example "3" for a gift, which ReadCoreImpl.isReadable
     * counts as readable.
     */
    public String getCurChapterPayMode() {
        return curChapterPayMode;
    }

    public void setCurChapterPayMode(String curChapterPayMode) {
        this.curChapterPayMode = curChapterPayMode;
    }

    /**
     * Copied unchanged from the catalog bean, so it may be null when the catalog gives no price.
     */
    public String getCurChapterPrice() {
        return curChapterPrice;
    }

    public void setCurChapterPrice(String curChapterPrice) {
        this.curChapterPrice = curChapterPrice;
    }

    public String getCurChapterOriginalPrice() {
        return curChapterOriginalPrice;
    }

    public void setCurChapterOriginalPrice(String curChapterOriginalPrice) {
        this.curChapterOriginalPrice = curChapterOriginalPrice;
    }
}
