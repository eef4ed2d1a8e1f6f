/*
 * Carries everything one book download needs as a plain bean: the book and its state, the user,
 * the chapter range, the format and the download key. It has no table mapping, so unlike
 * DownloadInfo it is never stored by the DAO. Its getters and setters are plain field access with
 * no checks, so nulls and empty strings pass through unchanged.
 */
package com.norveza.download.database;

/**
 * What a book download needs: the book, the user, the chapter range and the download key.
 */
public class GeneralDownloadObject {
    private String bookCoverImgUrl;
    private String bookId;
    private String bookName;
    private String bookPayMode;
    private String bookStatus;
    /**
     * Note the capital L; both of its accessors follow that spelling. It is an int, unlike the
     * string ids around it.
     */
    private int downLoadType;
    /**
     * Kept as given. Nothing here builds it from the book id or checks that the two agree.
     */
    private String downloadKey;
    /**
     * The end of the chapter range. It is a string id, so nothing here checks that it comes after
     * startCid.
     */
    private String endCid;
    private String firstChapterId;
    private String format;
    /**
     * The start of the chapter range, paired with endCid above; either may be null.
     */
    private String startCid;
    private String userId;
    /**
     * A flag held for the caller that decides whether to show a toast. It defaults to false.
     */
    private boolean showToast;
    /**
     * A free text field. Its format is left to whoever sets and reads it.
     */
    private String bookDetails;
    private String checkCode;
    private String downloadUrl;

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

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

    public String getBookPayMode() {
        return bookPayMode;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getDownLoadType() {
        return downLoadType;
    }

    public void setDownLoadType(int downLoadType) {
        this.downLoadType = downLoadType;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public String getEndCid() {
        return endCid;
    }

    public void setEndCid(String endCid) {
        this.endCid = endCid;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getStartCid() {
        return startCid;
    }

    public void setStartCid(String startCid) {
        this.startCid = startCid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public String getBookDetails() {
        return bookDetails;
    }

    public void setBookDetails(String bookDetails) {
        this.bookDetails = bookDetails;
    }

    /**
     * Stores the value only; this class offers no getter for it.
     */
    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * The URL is stored as given, and its form is not checked here.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
