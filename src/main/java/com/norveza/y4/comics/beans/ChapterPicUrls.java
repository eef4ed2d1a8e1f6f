/*
 * Pairs a chapter id with the ordered list of that chapter's picture URLs, as plain get and set
 * accessors.
 */
package com.norveza.y4.comics.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节图片的URL
 */
public class ChapterPicUrls {
    private String mChapterId;
    /**
     * Starts as an empty list, so getPicUrls returns a live list callers can add to, not null,
     * until setPicUrls replaces it.
     */
    private List<String> picUrls = new ArrayList<String>();

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterId(String mChapterId) {
        this.mChapterId = mChapterId;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }
}
