/*
 * Pairs a chapter id with the ordered list of picture details for that chapter.
 */
package com.norveza.y4.comics.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节图片
 */
public class ChapterPics {
    private String mChapterId;
    /**
     * Starts empty, so getPics gives a live list callers can fill directly, not null, until
     * setPics swaps in another list.
     */
    private List<ComicsPicInfo> pics = new ArrayList<ComicsPicInfo>();

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterId(String mChapterId) {
        this.mChapterId = mChapterId;
    }

    public List<ComicsPicInfo> getPics() {
        return pics;
    }

    public void setPics(List<ComicsPicInfo> pics) {
        this.pics = pics;
    }
}
