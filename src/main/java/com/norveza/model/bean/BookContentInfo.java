/*
 * Holds a book's description as plain fields, each with one getter and one setter and no logic.
 * Nothing is checked, converted or derived, and no setter touches another field. Until set,
 * strings are null, numbers 0 and flags false, so an unset field looks the same as a real 0 or
 * false. Many counts and prices are kept as strings, while times, sizes, offsets and the privilege
 * countdown are numeric. There is no synchronization, so filling on one thread and reading on
 * another needs the caller's own hand-off.
 */
package com.norveza.model.bean;

/**
 * A book as an entry point (shelf bookmark, web JSON) describes it before the reader opens it;
 * {@link com.norveza.y4.Y4BookInfoHelper#fillContentInfo} copies it into the reader's book info.
 */
public class BookContentInfo {

    /**
     * bookname is all lower case in the field and in getBookname and setBookname, so mapping by
     * property name must use that spelling.
     */
    private String bookname;
    private String bookId;
    private String uid;
    private String author;
    private String authorId;
    private String bookDesc;
    private String imageUrl;
    /**
     * type is a plain int; this class defines no set of allowed values, and any int is stored.
     */
    private int type;
    private String bookClass;
    private String sourceId;
    private String externalBookId;
    /**
     * The field and its accessors getFliePath and setFliePath share the spelling fliePath, so
     * callers and any name-based mapping must use it as it stands.
     */
    private String fliePath;
    private String shareUrl;
    private String titlePageIntro;
    private String offsetType;
    /**
     * addTime and bookDownSize are longs, so a value past the int range, such as 3000000000, fits
     * without overflow.
     */
    private long addTime;
    private long bookDownSize;
    /**
     * tryReadSize, like douPrice, discount, batchDiscount, privilegePrice, commentCount and
     * readCount, is text with no number parsed here, so "12" and "012" stay different values and a
     * malformed one is kept as it came.
     */
    private String tryReadSize;
    /**
     * The flags from needBuy to catalogSortAsc use is-prefixed getters, so bean tools name them
     * needBuy, monthPay and so on.
     */
    private boolean needBuy;
    private boolean monthPay;
    private boolean supportVipCoupon;
    private boolean hide;
    private boolean open;
    private boolean old;
    private boolean catalogSortAsc;
    private String disType;
    private String douPrice;
    private String discount;
    private String batchBuy;
    private String batchDiscount;
    /**
     * privilege is kept apart from privilegePrice, privilegeType and the countdown fields; setting
     * one leaves the others unchanged.
     */
    private boolean privilege;
    private String privilegePrice;
    private String privilegeType;
    /**
     * The countdown is stored as four separate ints with no carrying: setting privilegeMinute to
     * 90 keeps 90 rather than becoming 1 hour 30, and a negative value is kept too.
     */
    private int privilegeDay;
    private int privilegeHour;
    private int privilegeMinute;
    private int privilegeSecond;
    /**
     * The accessors are getTransactionstatus and setTransactionstatus, with a lower-case s.
     */
    private int transactionstatus;
    private String commentCount;
    private String rewardState;
    private String recommendTicketState;
    private String monthTicketState;
    private String relateBid;
    private String relateAudioBid;
    /**
     * realteTopClass keeps that spelling in the field and its accessors; relateBid and
     * relateAudioBid are separate strings.
     */
    private String realteTopClass;
    private String readCount;
    /**
     * The four curChapter fields describe one chapter but are set one by one; nothing keeps them
     * consistent, so moving to another chapter means setting each of them.
     */
    private String curChapterCid;
    private String curChapterName;
    private String curChapterPayMode;
    private String curChapterContentKey;
    /**
     * percent1 is a string, with no parsing or range check here.
     */
    private String percent1;
    /**
     * bookmarkByteOffset and startIndex are ints, so they hold positions up to 2147483647 and read
     * 0 when never set.
     */
    private int bookmarkByteOffset;
    private int startIndex;

    /**
     * Each accessor reads or writes its one field directly, and setters return nothing, so calls
     * cannot be chained.
     */
    public String getBookname() { return bookname; }
    public void setBookname(String bookname) { this.bookname = bookname; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getAuthorId() { return authorId; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public String getBookDesc() { return bookDesc; }
    public void setBookDesc(String bookDesc) { this.bookDesc = bookDesc; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getBookClass() { return bookClass; }
    public void setBookClass(String bookClass) { this.bookClass = bookClass; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getExternalBookId() { return externalBookId; }
    public void setExternalBookId(String externalBookId) { this.externalBookId = externalBookId; }
    public String getFliePath() { return fliePath; }
    public void setFliePath(String fliePath) { this.fliePath = fliePath; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getTitlePageIntro() { return titlePageIntro; }
    public void setTitlePageIntro(String titlePageIntro) { this.titlePageIntro = titlePageIntro; }
    public String getOffsetType() { return offsetType; }
    public void setOffsetType(String offsetType) { this.offsetType = offsetType; }
    public long getAddTime() { return addTime; }
    public void setAddTime(long addTime) { this.addTime = addTime; }
    public long getBookDownSize() { return bookDownSize; }
    public void setBookDownSize(long bookDownSize) { this.bookDownSize = bookDownSize; }
    public String getTryReadSize() { return tryReadSize; }
    public void setTryReadSize(String tryReadSize) { this.tryReadSize = tryReadSize; }
    public boolean isNeedBuy() { return needBuy; }
    public void setNeedBuy(boolean needBuy) { this.needBuy = needBuy; }
    public boolean isMonthPay() { return monthPay; }
    public void setMonthPay(boolean monthPay) { this.monthPay = monthPay; }
    public boolean isSupportVipCoupon() { return supportVipCoupon; }
    public void setSupportVipCoupon(boolean supportVipCoupon) { this.supportVipCoupon = supportVipCoupon; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public boolean isOld() { return old; }
    public void setOld(boolean old) { this.old = old; }
    public boolean isCatalogSortAsc() { return catalogSortAsc; }
    public void setCatalogSortAsc(boolean catalogSortAsc) { this.catalogSortAsc = catalogSortAsc; }
    public String getDisType() { return disType; }
    public void setDisType(String disType) { this.disType = disType; }
    public String getDouPrice() { return douPrice; }
    public void setDouPrice(String douPrice) { this.douPrice = douPrice; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getBatchBuy() { return batchBuy; }
    public void setBatchBuy(String batchBuy) { this.batchBuy = batchBuy; }
    public String getBatchDiscount() { return batchDiscount; }
    public void setBatchDiscount(String batchDiscount) { this.batchDiscount = batchDiscount; }
    public boolean isPrivilege() { return privilege; }
    public void setPrivilege(boolean privilege) { this.privilege = privilege; }
    public String getPrivilegePrice() { return privilegePrice; }
    public void setPrivilegePrice(String privilegePrice) { this.privilegePrice = privilegePrice; }
    public String getPrivilegeType() { return privilegeType; }
    public void setPrivilegeType(String privilegeType) { this.privilegeType = privilegeType; }
    public int getPrivilegeDay() { return privilegeDay; }
    public void setPrivilegeDay(int privilegeDay) { this.privilegeDay = privilegeDay; }
    public int getPrivilegeHour() { return privilegeHour; }
    public void setPrivilegeHour(int privilegeHour) { this.privilegeHour = privilegeHour; }
    public int getPrivilegeMinute() { return privilegeMinute; }
    public void setPrivilegeMinute(int privilegeMinute) { this.privilegeMinute = privilegeMinute; }
    public int getPrivilegeSecond() { return privilegeSecond; }
    public void setPrivilegeSecond(int privilegeSecond) { this.privilegeSecond = privilegeSecond; }
    public int getTransactionstatus() { return transactionstatus; }
    public void setTransactionstatus(int transactionstatus) { this.transactionstatus = transactionstatus; }
    public String getCommentCount() { return commentCount; }
    public void setCommentCount(String commentCount) { this.commentCount = commentCount; }
    public String getRewardState() { return rewardState; }
    public void setRewardState(String rewardState) { this.rewardState = rewardState; }
    public String getRecommendTicketState() { return recommendTicketState; }
    public void setRecommendTicketState(String recommendTicketState) { this.recommendTicketState = recommendTicketState; }
    public String getMonthTicketState() { return monthTicketState; }
    public void setMonthTicketState(String monthTicketState) { this.monthTicketState = monthTicketState; }
    public String getRelateBid() { return relateBid; }
    public void setRelateBid(String relateBid) { this.relateBid = relateBid; }
    public String getRelateAudioBid() { return relateAudioBid; }
    public void setRelateAudioBid(String relateAudioBid) { this.relateAudioBid = relateAudioBid; }
    public String getRealteTopClass() { return realteTopClass; }
    public void setRealteTopClass(String realteTopClass) { this.realteTopClass = realteTopClass; }
    public String getReadCount() { return readCount; }
    public void setReadCount(String readCount) { this.readCount = readCount; }
    public String getCurChapterCid() { return curChapterCid; }
    public void setCurChapterCid(String curChapterCid) { this.curChapterCid = curChapterCid; }
    public String getCurChapterName() { return curChapterName; }
    public void setCurChapterName(String curChapterName) { this.curChapterName = curChapterName; }
    public String getCurChapterPayMode() { return curChapterPayMode; }
    public void setCurChapterPayMode(String curChapterPayMode) { this.curChapterPayMode = curChapterPayMode; }
    public String getCurChapterContentKey() { return curChapterContentKey; }
    public void setCurChapterContentKey(String curChapterContentKey) { this.curChapterContentKey = curChapterContentKey; }
    public String getPercent1() { return percent1; }
    public void setPercent1(String percent1) { this.percent1 = percent1; }
    public int getBookmarkByteOffset() { return bookmarkByteOffset; }
    public void setBookmarkByteOffset(int bookmarkByteOffset) { this.bookmarkByteOffset = bookmarkByteOffset; }
    public int getStartIndex() { return startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
}
