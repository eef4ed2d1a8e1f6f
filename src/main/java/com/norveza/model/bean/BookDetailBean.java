/*
 * Carries one book's detail answer as plain fields: name, author, state, format, cover, pay mode,
 * visibility flags, and a catalog given as comic volumes or as audio volumes. Every field has a
 * getter and no setter except bookType, which has a setter and no getter, so the other values are
 * filled in from outside this class.
 */
package com.norveza.model.bean;

import com.norveza.model.bean.gson.AudioCatalogBean;

import java.util.List;

/**
 * A book's details as the book-info request returns them.
 */
public class BookDetailBean {
    private String author;
    private String bookId;
    private String bookName;
    private String bookStateCode;
    private String format;
    private String imageUrl;
    private String key;
    private String payMode;
    private boolean coverHide;
    private boolean hide;
    private boolean readIsOpen;
    private int bookType;
    /**
     * This field and audioCatalogList have no default value, so either stays null unless it is
     * filled in; check for null before iterating.
     */
    private List<VolumeBean> volumeList;
    private List<AudioCatalogBean> audioCatalogList;

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookStateCode() {
        return bookStateCode;
    }

    public String getFormat() {
        return format;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public String getPayMode() {
        return payMode;
    }

    public boolean isCoverHide() {
        return coverHide;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public List<VolumeBean> getVolumeList() {
        return volumeList;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows in this bean.
     */
    public List<AudioCatalogBean> getAudioCatalogList() {
        return audioCatalogList;
    }
}
