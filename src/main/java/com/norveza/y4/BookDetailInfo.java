/*
 * Mutable data holder for one book's detail record: its identity, author, chapter and reading
 * state, category, pricing and purchase flags, several time values, and links to related books.
 * Each field has a plain getter and setter that store and return the value as given, with no
 * validation, conversion or synchronization, so an instance shared between threads needs outside
 * coordination.
 */
package com.norveza.y4;

/**
 * 书籍详细信息
 */
public class BookDetailInfo {

    /**
     * Like every String field in this class, this stays null until its setter is called.
     */
    private String bookId; // 书籍id

    private String bookName; // 书籍名称

    private String imgUrl; // 书籍图片url

    private String authorId; // 作者id

    private String authorName; // 作者名称

    /**
     * Unset booleans default to false, so a freshly created instance reads as not hidden, not VIP,
     * not open for reading, not bought and not finished.
     */
    private boolean hide; // 是否隐藏

    /**
     * Unset int and long fields default to zero, so a caller cannot tell an unset count from a
     * real zero.
     */
    private int chapterCount; // 章节数

    private boolean vip; // 是否vip

    private boolean readIsOpen; // 是否开放阅读

    private String currentChapterId; // 当前章节id

    /**
     * Raw integer code; this class attaches no meaning to its values and accepts any int.
     */
    private int state; // 状态

    private int classId; // 分类id

    private String className; // 分类名称

    private long wordCount; // 字数

    /**
     * Kept as a raw long with no unit conversion; serverTime, downloadTime and publishTime are
     * stored the same way.
     */
    private long updateTime; // 更新时间

    private String payMode; // 收费模式

    /**
     * Kept as text rather than a number, so any arithmetic needs the caller to parse it first;
     * coupon and extraDiscount are held the same way.
     */
    private String price; // 价格

    /**
     * The field name starts with is, but its accessors are isBuy and setBuy, so bean-style
     * introspection sees the property as buy. isMonthlyBook and isNew follow the same pattern.
     */
    private boolean isBuy; // 是否购买

    private String firstChapterId; // 首章id

    private String desc; // 描述

    /**
     * Raw int code like state; nothing here restricts it to a set of known discount types.
     */
    private int discountType; // 优惠类型

    private boolean finished; // 书籍是否完结

    /**
     * Stored separately from the vip flag, and nothing here keeps the two consistent, so vipLevel
     * can be nonzero while vip is false.
     */
    private int vipLevel; // vip等级

    private String coupon; // 优惠券

    private boolean isMonthlyBook; // 是否包月

    private String extraDiscount; // 用户优惠

    private int readCount; // 阅读人气
    
    private long serverTime; // 服务器时间
    
    private String shareUrl; // 分享链接
    
    private String topClass; // 上级分类
    
    private String bookStatus; // 书籍状态
    
    /**
     * One String for all formats; any splitting into single formats is left to the caller, as with
     * tags.
     */
    private String formats;               // 书籍支持的格式
    
    private long downloadTime;            // 下载时间

    private String authorPhotoUrl;        // 作家头像url

    private String tags;                  // 作品标签

    private String intro;                 // 书籍简介

    private long publishTime;             // 书籍发布时间

    /**
     * Despite the is prefix this is an int, not a boolean; the caller has to interpret the number
     * returned by getIsSupportVipCoupon.
     */
    private int isSupportVipCoupon;       // 书籍是否支持VIP优惠券

    private boolean isNew;                // 书籍是否是新书

    private String rankName;              // 书籍榜单名

    /** 关联书籍id */
    private String relationBookId;

    /**
     * Independent of relationBookId: setting one never changes the other.
     */
    private String relationTopclass;

    private String relationAudiobookId;

    private boolean audioEnabled;         // 是否开放听书功能

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * The getter keeps the field's own Is, which gives the name isReadIsOpen.
     */
    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public void setReadIsOpen(boolean readIsOpen) {
        this.readIsOpen = readIsOpen;
    }

    public String getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(String currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getWordCount() {
        return wordCount;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isBuy() {
        return isBuy;
    }

    /**
     * Named setBuy, not setIsBuy, so that it pairs with isBuy as the boolean property buy.
     */
    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public boolean isMonthlyBook() {
        return isMonthlyBook;
    }

    public void setMonthlyBook(boolean isMonthlyBook) {
        this.isMonthlyBook = isMonthlyBook;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getAuthorPhotoUrl() {
        return authorPhotoUrl;
    }

    public void setAuthorPhotoUrl(String authorPhotoUrl) {
        this.authorPhotoUrl = authorPhotoUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Uses get rather than is because the type is int, so bean-style introspection reports the
     * property as isSupportVipCoupon.
     */
    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    /**
     * Through these accessors the bean property name is new, which is a Java keyword. Mappings by
     * property name and mappings by field name therefore see different names here.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRelationBookId() {
        return relationBookId;
    }

    public void setRelationBookId(String relationBookId) {
        this.relationBookId = relationBookId;
    }

    public String getRelationTopclass() {
        return relationTopclass;
    }

    public void setRelationTopclass(String relationTopclass) {
        this.relationTopclass = relationTopclass;
    }

    public String getRelationAudiobookId() {
        return relationAudiobookId;
    }

    public void setRelationAudiobookId(String relationAudiobookId) {
        this.relationAudiobookId = relationAudiobookId;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    
}
