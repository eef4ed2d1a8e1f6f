/*
 * Holds one catalog entry of a book: its identity and position, pay and download state, decryption
 * key and picture info. Apart from three derived checks it is a plain bean. Setters store values
 * as given, with no range checks, and the list setter keeps the caller's reference. isNeedBuy
 * combines payMode and payState, isDownloaded reads downloadState, and isReadHeadDownloaded
 * compares against the READ_HEAD_ constants.
 */
package com.norveza.y4.model.domain;

import com.norveza.y4.comics.beans.ComicsPicInfo;

import java.util.List;

public class Y4CatalogInfo {
    /**
     * 下载状态：未下载
     */
    public static final int DOWNLOAD_STATE_NONE = 0;

    /**
     * 已购买
     */
    public static final int HAS_PAY = 1;

    /**
     * The CHAPTERTYPE_ values are plain ints, and setChapterType stores any int without checking
     * it against them.
     */
    public static final int CHAPTERTYPE_NORMAL = 0;

    public static final int CHAPTERTYPE_UPDATED_NEW = 1;

    public static final int CHAPTERTYPE_UPDATED_OLD = 2;

    /**
     * 章节阅读顺序
     */
    public static final int FIRST_READ_ORDER = 1;
    public static final int READ_ORDER_ZERO = 0;
    public static final int DEFAULT_READ_ORDER = -1;

    /**
     * 默认显示
     */
    public static final int DEFAULT_DISPLAY_TYPE = 1;
    /**
     * 头目录章是否 下载
     */
    public static final int READ_HEAD_NOT_DOWNLOADED = 0;
    /**
     * isReadHeadDownloaded is true only for this value; READ_HEAD_NOT_DOWNLOADED and any other int
     * give false.
     */
    public static final int READ_HEAD_DOWNLOADED = 1;
    /**
     * 章节序号
     */
    private int chapterIndex;

    /**
     * Starts at DEFAULT_READ_ORDER (-1) rather than Java's 0, so an entry never given an order
     * differs from one set to READ_ORDER_ZERO.
     */
    private int readOrder = DEFAULT_READ_ORDER;

    private String bookID;

    /**
     * Reached through getChapterId and setChapterId, spelled with a lower-case d, while the field
     * and toString use chapterID.
     */
    private String chapterID;

    private String chapterName;

    /**
     * Starts at DEFAULT_DISPLAY_TYPE (1) until setDisplayType changes it.
     */
    private int displayType = DEFAULT_DISPLAY_TYPE;

    private int chapterState;

    private int downloadState;

    /**
     * isNeedBuy treats 1 and 2 as the modes that need a purchase while payState is 0.
     */
    private int payMode;

    /**
     * Prices are kept as Strings and are not parsed anywhere in this class.
     */
    private String chapterPrice;

    /**
     * Read by isNeedBuy, where 0 counts as unpaid; HAS_PAY is 1.
     */
    private int payState;

    private String chapterUrl;

    /* 章节资源地址 */
    private String chapterSourceUrl;

    private String chapterKey;

    /**
     * startIndex and endIndex are stored as given; nothing checks that the start is not past the
     * end.
     */
    private int startIndex;

    private int endIndex;

    private int chapterType;

    /**
     * 是否已下载
     */
    private int readHeadDownloadState;

    /**
     * 解密文件用
     */
    private String aesKey;

    private int picQuality; // 图片质量

    /**
     * 原价
     */
    private String originalPrice;

    /**
     * 图片信息
     */
    private List<ComicsPicInfo> picInfos;

    /**
     * 章节图片数量
     */
    private String picCount;

    /**
     * localPath and byteSize are plain stored values; only their own getters read them.
     */
    private String localPath;
    private int byteSize;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getReadOrder() {
        return readOrder;
    }

    public void setReadOrder(int readOrder) {
        this.readOrder = readOrder;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getChapterId() {
        return chapterID;
    }

    public void setChapterId(String chapterId) {
        this.chapterID = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getChapterState() {
        return chapterState;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;

    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public String getChapterSourceUrl() {
        return chapterSourceUrl;
    }

    public void setChapterSourceUrl(String chapterSourceUrl) {
        this.chapterSourceUrl = chapterSourceUrl;
    }

    public String getChapterKey() {
        return chapterKey;
    }

    public void setChapterKey(String chapterKey) {
        this.chapterKey = chapterKey;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getChapterType() {
        return chapterType;
    }

    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }

    public boolean isNeedBuy() {
        // Needs both a paying mode and an unpaid state. payMode 2 with payState 0 gives true,
        // payMode 2 with payState HAS_PAY (1) gives false, and payMode 0 gives false whatever
        // payState holds.
        return (payMode == 1 || payMode == 2) && payState == 0;
    }

    public boolean isDownloaded() {
        // Compares with the literal 1, so DOWNLOAD_STATE_NONE (0) and any other value mean not
        // downloaded.
        return downloadState == 1;
    }

    public void setReadHeadDownloadState(int state) {
        this.readHeadDownloadState = state;
    }

    public int getReadHeadDownloadState() {
        return readHeadDownloadState;
    }

    public boolean isReadHeadDownloaded() {
        return readHeadDownloadState == READ_HEAD_DOWNLOADED;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public int getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public List<ComicsPicInfo> getPicInfos() {
        // Returns the stored list itself, which is null until setPicInfos is called; changes made
        // through it are seen by every holder of the list.
        return picInfos;
    }

    public void setPicInfos(List<ComicsPicInfo> picInfos) {
        // Keeps the caller's list reference without copying it.
        this.picInfos = picInfos;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    @Override
    public String toString() {
        // Leaves out readOrder, displayType, picCount, localPath and byteSize.
        return "Y4CatalogInfo{" +
                "chapterIndex=" + chapterIndex +
                ", bookID='" + bookID + '\'' +
                ", chapterID='" + chapterID + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterState=" + chapterState +
                ", downloadState=" + downloadState +
                ", payMode=" + payMode +
                ", chapterPrice='" + chapterPrice + '\'' +
                ", payState=" + payState +
                ", chapterUrl='" + chapterUrl + '\'' +
                ", chapterSourceUrl='" + chapterSourceUrl + '\'' +
                ", chapterKey='" + chapterKey + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", chapterType=" + chapterType +
                ", readHeadDownloadState=" + readHeadDownloadState +
                ", aesKey='" + aesKey + '\'' +
                ", picQuality=" + picQuality +
                ", originalPrice=" + originalPrice +
                ", picInfos=" + picInfos +
                '}';
    }

}
