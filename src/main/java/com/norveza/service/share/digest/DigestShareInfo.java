/*
 * Holds what DigestShareActivity needs for one digest share: text and book details, the type and
 * footer used to build Sina share text, display flags and the caller's result callback.
 */
package com.norveza.service.share.digest;

import com.norveza.controller.share.callback.ShareCallback;

public class DigestShareInfo {

    /**
     * Passed with the footer to DigestImageUtils.getShareText when sharing to Sina.
     */
    private int shareType;
    private String footer;
    private String mText;
    private String mBookName;
    private String mBookId;

    private String mAuthor;

    /**
     * Defaults to true, so the cover shows unless turned off. When false, the activity scrolls
     * past the image and tells ShareAgent not to show the cover.
     */
    private boolean showCover = true;
    private boolean imageOnly;

    /**
     * Receives every share result the activity gets, before the activity's own success handling.
     */
    private ShareCallback callback;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public boolean isImageOnly() {
        return imageOnly;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }
}
