/*
 * Collects the fields of one digest share into a new DigestShareInfo through chained setters, then
 * opens DigestShareActivity with it when share is called. Each setter writes straight into that
 * one info object. Calling share again passes the same object, including any changes made in
 * between.
 */
package com.norveza.service.share.digest;

import android.content.Context;

import com.norveza.controller.share.callback.ShareCallback;

/**
 * Gathers the fields into one DigestShareInfo and passes it to DigestShareActivity.
 */
public class DigestShareBuilder {

    private DigestShareInfo shareInfo;
    private Context mContext;

    public DigestShareBuilder(Context context) {
        mContext = context;
        shareInfo = new DigestShareInfo();
    }

    public void share() {
        DigestShareActivity.start(mContext, shareInfo);
    }

    public DigestShareBuilder setShareType(int shareType) {
        shareInfo.setShareType(shareType);
        return this;
    }

    public DigestShareBuilder setFooter(String footer) {
        shareInfo.setFooter(footer);
        return this;
    }

    public DigestShareBuilder setText(String text) {
        shareInfo.setText(text);
        return this;
    }

    public DigestShareBuilder setBookName(String name) {
        shareInfo.setBookName(name);
        return this;
    }

    /**
     * Writes to the same book name field as setBookName, so whichever of the two is called last
     * wins.
     */
    public DigestShareBuilder setBookNameText(String text) {
        shareInfo.setBookName(text);
        return this;
    }

    public DigestShareBuilder setBookId(String bookId) {
        shareInfo.setBookId(bookId);
        return this;
    }

    public DigestShareBuilder setAuthor(String author) {
        shareInfo.setAuthor(author);
        return this;
    }

    public DigestShareBuilder showCover(boolean show) {
        shareInfo.setShowCover(show);
        return this;
    }

    /**
     * Hiding the watermark is stored as the info's imageOnly flag.
     */
    public DigestShareBuilder hideWatermark(boolean hide) {
        shareInfo.setImageOnly(hide);
        return this;
    }

    public DigestShareBuilder setCallback(ShareCallback callback) {
        shareInfo.setCallback(callback);
        return this;
    }
}
