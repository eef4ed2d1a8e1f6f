/*
 * Plain holder pairing one chapter's id with the URL of its resource bag; the setters store values
 * as given, with no checks.
 */
package com.norveza.y4.comics.beans;

/**
 * 章节资源包
 */
public class ChapterBag {

    private String mChapterId;
    private String bagUrl;

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterId(String mChapterId) {
        this.mChapterId = mChapterId;
    }

    public String getBagUrl() {
        return bagUrl;
    }

    public void setBagUrl(String bagUrl) {
        this.bagUrl = bagUrl;
    }
}
