/*
 * Holds the state of one opened book as a mutable, serializable bean: identity and source fields,
 * price and privilege values kept as strings, integer state codes, and references to the current,
 * previous, next and last-current chapters. Callers fill it through setters and read it back
 * through getters. Apart from the int overloads that turn a number into its decimal string, no
 * method here validates or derives a value, so each field holds whatever was last set, or the Java
 * default (null, 0 or false) if it was never set. isSameBook compares four identity fields to
 * decide whether two instances describe the same book for the same user.
 */
package com.norveza.y4.model.domain;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The book open in the reader: what it is, where it comes from, its chapters around the reading
 * position, and its pay, privilege and ticket states.
 */
public class Y4BookInfo implements Serializable {
    /**
     * Fixed serialization version. Changing it makes data serialized under the old value fail to
     * deserialize with InvalidClassException. Adding or removing fields while keeping it lets old
     * data load, with the new fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * bookID, userID, bookType and fliePath together form the identity that isSameBook checks, and
     * no other field plays a part in it.
     */
    private String bookID;
    private String userID;
    private String bookName;
    private String bookAuthor;
    private String authorId;
    private String bookDesc;
    private String imageUrl;
    private int bookType;
    private int bookSubType;
    private String sourceID;
    private String bookExternalId;
    /**
     * The accessors use the same spelling as the field. Java serialization matches fields by name,
     * so renaming only the field would drop its value when older serialized data is read.
     */
    private String fliePath;
    /**
     * Stored and returned as a plain string with no conversion, and, being non-transient, it is
     * written out with the rest of the object on serialization.
     */
    private String aesKey;
    private String shareUrl;
    private String titlePageIntro;
    private String cpIntro;
    private String errorMessage;
    private String offsetType;
    /**
     * Defaults to 0 when never set, which a caller cannot tell apart from an explicit index of 0.
     */
    private int offsetByCatalogIndex;
    private String bookSerializeState;
    private long lastChapterUpdateTime;
    private long bookDownSize;
    private String bookDownUrl;
    private String tryReadSize;
    /**
     * Each flag defaults to false and has a plain setter with no effect on the others, so flags
     * such as needBuy and monthPay can hold any combination.
     */
    private boolean needBuy;
    private boolean monthPay;
    private boolean supportVipCoupon;
    private boolean hide;
    private boolean open;
    private boolean isNotRead;
    private boolean catalogSortAsc;
    /**
     * Price, discount and batch values are kept as strings exactly as supplied, with no parsing or
     * range check here, so any numeric handling and its failure cases belong to the caller.
     */
    private String disType;
    private String douPrice;
    private String discount;
    private String batchBuy;
    private String batchDiscount;
    /**
     * Independent of the privilege strings below; setting it to false does not clear them.
     */
    private boolean privilege;
    private String privilegePrice;
    private String privilegeType;
    /**
     * The privilege time is split into day, hour, minute and second parts, each stored as a
     * string. Each part has a String setter and an int overload, and both write the same field.
     */
    private String privilegeDay;
    private String privilegeHour;
    private String privilegeMinute;
    private String privilegeSecond;
    private int transactionstatus;
    private long commentCount;
    private int rewardState;
    private int recommendTicketState;
    private int monthTicketState;
    private String relateBid;
    private String relateAudioBid;
    private String relateTopClass;
    private int readCount;
    /**
     * The setters store the given chapter object without copying it, so a change made through one
     * slot, or by whoever passed the object in, shows here too, and one object may sit in several
     * slots. Because these fields are non-transient, serializing the book also serializes every
     * chapter they point to.
     */
    private Y4ChapterInfo curChapter;
    private Y4ChapterInfo preChapter;
    private Y4ChapterInfo nextChapter;
    private Y4ChapterInfo lastCurChapter;

    public String getBookID() { return bookID; }
    public void setBookID(String bookID) { this.bookID = bookID; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getBookAuthor() { return bookAuthor; }
    public void setBookAuthor(String bookAuthor) { this.bookAuthor = bookAuthor; }
    public String getAuthorId() { return authorId; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public String getBookDesc() { return bookDesc; }
    public void setBookDesc(String bookDesc) { this.bookDesc = bookDesc; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getBookType() { return bookType; }
    public void setBookType(int bookType) { this.bookType = bookType; }
    public int getBookSubType() { return bookSubType; }
    public void setBookSubType(int bookSubType) { this.bookSubType = bookSubType; }
    public String getSourceID() { return sourceID; }
    public void setSourceID(String sourceID) { this.sourceID = sourceID; }
    public String getBookExternalId() { return bookExternalId; }
    public void setBookExternalId(String bookExternalId) { this.bookExternalId = bookExternalId; }
    public String getFliePath() { return fliePath; }
    public void setFliePath(String fliePath) { this.fliePath = fliePath; }
    public String getAesKey() { return aesKey; }
    public void setAesKey(String aesKey) { this.aesKey = aesKey; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getTitlePageIntro() { return titlePageIntro; }
    public void setTitlePageIntro(String titlePageIntro) { this.titlePageIntro = titlePageIntro; }
    public String getCpIntro() { return cpIntro; }
    public void setCpIntro(String cpIntro) { this.cpIntro = cpIntro; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getOffsetType() { return offsetType; }
    public void setOffsetType(String offsetType) { this.offsetType = offsetType; }
    public int getOffsetByCatalogIndex() { return offsetByCatalogIndex; }
    public void setOffsetByCatalogIndex(int offsetByCatalogIndex) { this.offsetByCatalogIndex = offsetByCatalogIndex; }
    public String getBookSerializeState() { return bookSerializeState; }
    public void setBookSerializeState(String bookSerializeState) { this.bookSerializeState = bookSerializeState; }
    public void setLastChapterUpdateTime(long lastChapterUpdateTime) { this.lastChapterUpdateTime = lastChapterUpdateTime; }
    public long getBookDownSize() { return bookDownSize; }
    public void setBookDownSize(long bookDownSize) { this.bookDownSize = bookDownSize; }
    public String getBookDownUrl() { return bookDownUrl; }
    public void setBookDownUrl(String bookDownUrl) { this.bookDownUrl = bookDownUrl; }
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
    public void setOpen(boolean open) { this.open = open; }
    public void setIsNotRead(boolean isNotRead) { this.isNotRead = isNotRead; }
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
    public String getPrivilegeDay() { return privilegeDay; }
    public void setPrivilegeDay(String privilegeDay) { this.privilegeDay = privilegeDay; }
    /**
     * Stores the decimal text of day: setPrivilegeDay(3) makes getPrivilegeDay() return "3", and
     * -1 is stored as "-1" without any check.
     */
    public void setPrivilegeDay(int day) { this.privilegeDay = String.valueOf(day); }
    public String getPrivilegeHour() { return privilegeHour; }
    public void setPrivilegeHour(String privilegeHour) { this.privilegeHour = privilegeHour; }
    /**
     * Uses the same conversion as the day overload, so 9 is stored as "9" and is not zero-padded.
     */
    public void setPrivilegeHour(int value) { this.privilegeHour = String.valueOf(value); }
    public String getPrivilegeMinute() { return privilegeMinute; }
    public void setPrivilegeMinute(String privilegeMinute) { this.privilegeMinute = privilegeMinute; }
    public void setPrivilegeMinute(int value) { this.privilegeMinute = String.valueOf(value); }
    public String getPrivilegeSecond() { return privilegeSecond; }
    public void setPrivilegeSecond(String privilegeSecond) { this.privilegeSecond = privilegeSecond; }
    public void setPrivilegeSecond(int value) { this.privilegeSecond = String.valueOf(value); }
    public int getTransactionstatus() { return transactionstatus; }
    public void setTransactionstatus(int transactionstatus) { this.transactionstatus = transactionstatus; }
    public long getCommentCount() { return commentCount; }
    public void setCommentCount(long commentCount) { this.commentCount = commentCount; }
    public int getRewardState() { return rewardState; }
    public void setRewardState(int rewardState) { this.rewardState = rewardState; }
    public int getRecommendTicketState() { return recommendTicketState; }
    public void setRecommendTicketState(int recommendTicketState) { this.recommendTicketState = recommendTicketState; }
    public int getMonthTicketState() { return monthTicketState; }
    public void setMonthTicketState(int monthTicketState) { this.monthTicketState = monthTicketState; }
    public String getRelateBid() { return relateBid; }
    public void setRelateBid(String relateBid) { this.relateBid = relateBid; }
    public String getRelateAudioBid() { return relateAudioBid; }
    public void setRelateAudioBid(String relateAudioBid) { this.relateAudioBid = relateAudioBid; }
    public String getRelateTopClass() { return relateTopClass; }
    public void setRelateTopClass(String relateTopClass) { this.relateTopClass = relateTopClass; }
    public int getReadCount() { return readCount; }
    public void setReadCount(int readCount) { this.readCount = readCount; }
    public Y4ChapterInfo getCurChapter() { return curChapter; }
    public void setCurChapter(Y4ChapterInfo curChapter) { this.curChapter = curChapter; }
    public Y4ChapterInfo getPreChapter() { return preChapter; }
    public void setPreChapter(Y4ChapterInfo preChapter) { this.preChapter = preChapter; }
    public Y4ChapterInfo getNextChapter() { return nextChapter; }
    public void setNextChapter(Y4ChapterInfo nextChapter) { this.nextChapter = nextChapter; }
    public Y4ChapterInfo getLastCurChapter() { return lastCurChapter; }
    public void setLastCurChapter(Y4ChapterInfo lastCurChapter) { this.lastCurChapter = lastCurChapter; }

    /** Same book for the same user. */
    public boolean isSameBook(Y4BookInfo other) {
        // Returns false for a null argument. Otherwise bookType must match, and bookID, userID and
        // fliePath must each be equal, with TextUtils.equals counting two nulls as equal. For
        // example, two books with the same type, bookID and userID but fliePath "a" and null are
        // different, while two books with type 0 and all three strings null count as the same.
        // Name, author and chapters are not compared. equals and hashCode are not overridden, so
        // collections still compare by identity.
        return other != null && bookType == other.bookType && TextUtils.equals(bookID, other.bookID)
                && TextUtils.equals(userID, other.userID) && TextUtils.equals(fliePath, other.fliePath);
    }
    /**
     * It is serialized with the other fields and stays 0 until setChapterCount is called. Nothing
     * here ties it to the chapter references or their chapterIndex values.
     */
    private int chapterCount;
    /** Chapters of the opened book file. */
    public int getChapterCount() { return chapterCount; }
    public void setChapterCount(int chapterCount) { this.chapterCount = chapterCount; }
}
