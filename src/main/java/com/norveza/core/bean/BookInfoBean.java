/*
 * Plain mutable holder of a book's fields. Most accessors store and return values unchanged, with
 * two exceptions: setBookPayMode parses its String into the int field, and bookUpdateTime has both
 * a long setter and an Integer one. Like the chapter bean it defines no equals or hashCode, so two
 * instances are equal only when they are the same object. Reference fields start null and
 * primitive fields start at 0 until set.
 */
package com.norveza.core.bean;

/**
 * A book's details as the reader, the shelf and the book store pass them.
 */
public class BookInfoBean {
    private String authorId;
    private String batchBuy;
    private String batchDiscount;
    private String bookAuthorName;
    private int bookAutoBuyState;
    private String bookCoverImgUrl;
    private String bookHideState;
    /**
     * Held as a String, as in BookCatalogBean, so ids from both beans can be compared with
     * String.equals.
     */
    private String bookId;
    private String bookIntro;
    private int bookMaxOid;
    private String bookName;
    /**
     * Stored as an int though its setter takes text: 0 means never set, and -1 means the text
     * given was not a number.
     */
    private int bookPayMode;
    /**
     * A boxed Float, so it can be null: getBookPrice returns null when no price was set, and a
     * caller that unboxes it to float then throws NullPointerException.
     */
    private Float bookPrice;
    private String bookStatus;
    /**
     * A long, while catalogUpdateTime and lastBuyTime are kept as the Strings they were set to.
     */
    private long bookUpdateTime;
    private String bookWordCount;
    private int buyCheckboxSelectState;
    private String catalogUpdateTime;
    private String commentCount;
    private String coverHideState;
    private int deleteFlag;
    private String disType;
    /**
     * fsize is an int but tsize a String; neither is converted into the other here.
     */
    private int fsize;
    private String furl;
    /**
     * An int despite the "is" prefix; its getter is getIsSupportVipCoupon, so the derived bean
     * property is "isSupportVipCoupon" and is not a boolean.
     */
    private int isSupportVipCoupon;
    /**
     * monthTicketState, recommendTicketState, rewardState and monthlyPaymentFlag are Strings as
     * set, not booleans; no text is mapped to true or false here.
     */
    private String monthTicketState;
    private String monthlyPaymentFlag;
    /**
     * orgPrice is text while bookPrice is a Float, and nothing here relates one to the other.
     */
    private String orgPrice;
    private String readCount;
    /**
     * readHideState is an int, while bookHideState and coverHideState are Strings; this class
     * converts none of them, so callers must compare each in its own type.
     */
    private int readHideState;
    private String recommendTicketState;
    private String relateAudioBid;
    private String relateBid;
    private String relateTopClass;
    private String rewardState;
    private String shareUrl;
    private String titlePageIntro;
    private String tsize;
    private String unSecritKey;
    private int updateCatalog;
    private String userId;
    private String bookClass;
    private int bookDownCount;
    private String bookType;
    private String externalId;
    private String format;
    private String sourceId;
    private int sourceType;
    private String lastBuyTime;

    public String getAuthorId() {
        return authorId;
    }

    public String getBatchBuy() {
        return batchBuy;
    }

    public String getBatchDiscount() {
        return batchDiscount;
    }

    public String getBookAuthorName() {
        return bookAuthorName;
    }

    public void setBookAuthorName(String bookAuthorName) {
        this.bookAuthorName = bookAuthorName;
    }

    public int getBookAutoBuyState() {
        return bookAutoBuyState;
    }

    public void setBookAutoBuyState(int bookAutoBuyState) {
        this.bookAutoBuyState = bookAutoBuyState;
    }

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    public String getBookHideState() {
        return bookHideState;
    }

    public void setBookHideState(String bookHideState) {
        this.bookHideState = bookHideState;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    public int getBookMaxOid() {
        return bookMaxOid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookPayMode() {
        return bookPayMode;
    }

    public Float getBookPrice() {
        return bookPrice;
    }

    /**
     * Accepts null, which the getter then returns unchanged.
     */
    public void setBookPrice(Float bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    /**
     * An int argument picks this overload, not the Integer one, because Java prefers widening over
     * boxing: setBookUpdateTime(5) stores 5L here.
     */
    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public String getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getCoverHideState() {
        return coverHideState;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public int getFsize() {
        return fsize;
    }

    public void setFsize(int fsize) {
        this.fsize = fsize;
    }

    public String getFurl() {
        return furl;
    }

    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public String getMonthTicketState() {
        return monthTicketState;
    }

    public String getMonthlyPaymentFlag() {
        return monthlyPaymentFlag;
    }

    public void setMonthlyPaymentFlag(String monthlyPaymentFlag) {
        this.monthlyPaymentFlag = monthlyPaymentFlag;
    }

    public String getOrgPrice() {
        return orgPrice;
    }

    public String getReadCount() {
        return readCount;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public String getRecommendTicketState() {
        return recommendTicketState;
    }

    public String getRelateAudioBid() {
        return relateAudioBid;
    }

    public String getRelateBid() {
        return relateBid;
    }

    public String getRelateTopClass() {
        return relateTopClass;
    }

    public String getRewardState() {
        return rewardState;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitlePageIntro() {
        return titlePageIntro;
    }

    public String getTsize() {
        return tsize;
    }

    public String getUnSecritKey() {
        return unSecritKey;
    }

    public void setUnSecritKey(String unSecritKey) {
        this.unSecritKey = unSecritKey;
    }

    public int getUpdateCatalog() {
        return updateCatalog;
    }

    /**
     * Stored as given; nothing here ties it to catalogUpdateTime.
     */
    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    /**
     * Stored as given; a negative count is not rejected.
     */
    public void setBookDownCount(int bookDownCount) {
        this.bookDownCount = bookDownCount;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * sourceType is an int while sourceId is a String, and the setters check neither.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Only an argument typed Integer reaches this overload; it is unboxed and widened to long, so
     * null throws NullPointerException.
     */
    public void setBookUpdateTime(Integer bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public void setBookMaxOid(int bookMaxOid) {
        this.bookMaxOid = bookMaxOid;
    }

    /**
     * bookWordCount is a String here, though BookCatalogBean keeps its chapterWordCount as a long.
     */
    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public void setCoverHideState(String coverHideState) {
        this.coverHideState = coverHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    /** A pay mode that is no number is stored as -1 (unknown). */
    public void setBookPayMode(String bookPayMode) {
        // Integer.parseInt neither trims nor accepts decimals: "3" stores 3, while " 3", "3.0", ""
        // and null each end in the catch and store -1.
        try {
            this.bookPayMode = Integer.parseInt(bookPayMode);
        } catch (NumberFormatException e) {
            this.bookPayMode = -1;
        }
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    /**
     * Keeps the text as given; unlike bookUpdateTime, it is never converted to a number.
     */
    public void setCatalogUpdateTime(String catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    public void setTitlePageIntro(String titlePageIntro) {
        this.titlePageIntro = titlePageIntro;
    }

    public void setRecommendTicketState(String recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public void setMonthTicketState(String monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getBookClass() {
        return bookClass;
    }

    public int getBookDownCount() {
        return bookDownCount;
    }

    public String getBookType() {
        return bookType;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFormat() {
        return format;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Returns the exact text that was set; no date parsing happens.
     */
    public String getLastBuyTime() {
        return lastBuyTime;
    }
}
