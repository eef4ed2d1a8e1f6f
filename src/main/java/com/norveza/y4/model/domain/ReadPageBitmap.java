/*
 * Pairs a bitmap, fixed at construction, with labels set afterwards: the chapter index, the page
 * index, the chapter name and the draw type. The labels can change while the bitmap stays the
 * same.
 */
package com.norveza.y4.model.domain;

import android.graphics.Bitmap;

import com.norveza.y4.common.contants.Constant;

/**
 * A page bitmap of the reader with the chapter and page (or scroll offset) it holds.
 */
public class ReadPageBitmap {
    private final Bitmap bitmap;
    /**
     * Both indexes stay at -1 until set, marking a bitmap that is not yet assigned to a chapter or
     * page.
     */
    private int chapterIndex = -1;
    private int pageIndex = -1;
    private String chapterName;
    private Constant.DrawType drawType;

    public ReadPageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isRecycled() {
        // A null bitmap counts as recycled, so one check covers both cases before the bitmap is
        // drawn or reused.
        return bitmap == null || bitmap.isRecycled();
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Constant.DrawType getDrawType() {
        return drawType;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setDrawType(Constant.DrawType drawType) {
        this.drawType = drawType;
    }
}
