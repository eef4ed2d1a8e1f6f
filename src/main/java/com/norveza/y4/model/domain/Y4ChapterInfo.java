/*
 * Holds one chapter's state as a mutable serializable bean: identifiers and prices as strings, its
 * content as text, raw bytes and a list of picture entries, and layout values such as the page
 * index, offsets and content size. Each accessor only reads or writes its field. Nothing here
 * keeps the page index within chapterPageCount or keeps the content forms consistent with one
 * another.
 */
package com.norveza.y4.model.domain;

import com.norveza.y4.comics.beans.ComicsPicInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter in the reader: its ids and prices, its content, and where the reading position
 * stands in its laid-out pages.
 */
public class Y4ChapterInfo implements Serializable {
    /**
     * Fixed version so that serialized chapters stay readable. Serializing a Y4BookInfo also
     * writes its chapters, so changing this affects stored books as well.
     */
    private static final long serialVersionUID = 1L;

    private String cid;
    private String name;
    private int chapterIndex;
    private String chapterType;
    private String payMode;
    private String discountPrice;
    private String originalPrice;
    private int oid;
    private int chapterPageCount;
    private String chapterContent;
    /**
     * The setter keeps the caller's array and the getter hands out that same array, so writing
     * into a returned array changes this chapter's bytes. On serialization the whole array is
     * written with the object.
     */
    private byte[] chapterBytes;
    private boolean isTitlePage;
    private String percent1;
    /**
     * pageIndex, the deltas and the content sizes are plain ints that default to 0 and are not
     * checked against chapterPageCount, so a pageIndex of 5 in a 3-page chapter is stored as
     * given.
     */
    private int pageIndex;
    private int deltaX;
    private int deltaY;
    private int endDeltaY;
    private int contentWidth;
    private int contentHeight;
    /**
     * As an int it can address at most Integer.MAX_VALUE bytes, and nothing compares it with the
     * length of chapterBytes.
     */
    private int bookmarkByteOffset;
    private boolean readHead;
    private String message;
    private String contentKey;
    private boolean needUpdatePayMode;
    /**
     * Stored by reference, like chapterBytes. Serializing a chapter with a non-null list needs the
     * list and its ComicsPicInfo entries to be serializable; otherwise writeObject throws
     * NotSerializableException.
     */
    private List<ComicsPicInfo> picInfos;
    private String validSourceUrl;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public String getChapterType() { return chapterType; }
    public void setChapterType(String chapterType) { this.chapterType = chapterType; }
    public String getPayMode() { return payMode; }
    public void setPayMode(String payMode) { this.payMode = payMode; }
    public String getDiscountPrice() { return discountPrice; }
    public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
    public String getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(String originalPrice) { this.originalPrice = originalPrice; }
    public int getOid() { return oid; }
    public void setOid(int oid) { this.oid = oid; }
    public int getChapterPageCount() { return chapterPageCount; }
    public void setChapterPageCount(int chapterPageCount) { this.chapterPageCount = chapterPageCount; }
    public String getChapterContent() { return chapterContent; }
    public void setChapterContent(String chapterContent) { this.chapterContent = chapterContent; }
    public byte[] getChapterBytes() { return chapterBytes; }
    public void setChapterBytes(byte[] chapterBytes) { this.chapterBytes = chapterBytes; }
    public boolean isTitlePage() { return isTitlePage; }
    public void setIsTitlePage(boolean isTitlePage) { this.isTitlePage = isTitlePage; }
    public String getPercent1() { return percent1; }
    public void setPercent1(String percent1) { this.percent1 = percent1; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public int getDeltaX() { return deltaX; }
    public void setDeltaX(int deltaX) { this.deltaX = deltaX; }
    public int getDeltaY() { return deltaY; }
    public void setDeltaY(int deltaY) { this.deltaY = deltaY; }
    public int getEndDeltaY() { return endDeltaY; }
    public void setEndDeltaY(int endDeltaY) { this.endDeltaY = endDeltaY; }
    public int getContentWidth() { return contentWidth; }
    public void setContentWidth(int contentWidth) { this.contentWidth = contentWidth; }
    public int getContentHeight() { return contentHeight; }
    public void setContentHeight(int contentHeight) { this.contentHeight = contentHeight; }
    public int getBookmarkByteOffset() { return bookmarkByteOffset; }
    public void setBookmarkByteOffset(int bookmarkByteOffset) { this.bookmarkByteOffset = bookmarkByteOffset; }
    /**
     * These boolean getters use a get prefix, unlike isTitlePage, so callers must use these exact
     * names.
     */
    public boolean getReadHead() { return readHead; }
    public void setReadHead(boolean readHead) { this.readHead = readHead; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getContentKey() { return contentKey; }
    public void setContentKey(String contentKey) { this.contentKey = contentKey; }
    public boolean getNeedUpdatePayMode() { return needUpdatePayMode; }
    public void setNeedUpdatePayMode(boolean needUpdatePayMode) { this.needUpdatePayMode = needUpdatePayMode; }
    public List<ComicsPicInfo> getPicInfos() { return picInfos; }
    public void setPicInfos(List<ComicsPicInfo> picInfos) { this.picInfos = picInfos; }
    public String getValidSourceUrl() { return validSourceUrl; }
    public void setValidSourceUrl(String validSourceUrl) { this.validSourceUrl = validSourceUrl; }
}
