package com.norveza.y4.model.domain;

import com.norveza.y4.comics.beans.ComicsPicInfo;

/** One page of a comic in the reader's list: its chapter, its place, its kind and its picture. */
public class ComicPage {
    private final int chapterIndex;
    private final int pageIndex;
    private final int type;
    private final ComicsPicInfo picInfo;

    public ComicPage(int chapterIndex, int pageIndex, int type, ComicsPicInfo picInfo) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.type = type;
        this.picInfo = picInfo;
    }

    public int getChapterIndex() { return chapterIndex; }
    public int getPageIndex() { return pageIndex; }
    public int getType() { return type; }
    public ComicsPicInfo getPicInfo() { return picInfo; }
    public ComicsPicInfo getComicsPicInfo() { return picInfo; }
}
