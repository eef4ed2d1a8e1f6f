/*
 * Holds what one status check learned about a book: its local and external ids, the order state,
 * the next chapter id and the remaining chapter count. All of these are kept as the raw reply
 * strings.
 */
package com.norveza.migu.bookmark;

import android.text.TextUtils;

public class ChapterUpdateInfo {
    private String mBookId;
    private String miguBookId;
    private String status;
    private String nextChapterId;
    /** 剩余章节个数 */
    private String remainChapterNum;

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public String getMiguBookId() {
        return miguBookId;
    }

    public void setMiguBookId(String miguBookId) {
        this.miguBookId = miguBookId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    /**
     * Parses the stored string, so "12" gives 12, while null, empty or non-numeric text such as
     * "12a" gives 0. The updater counts a book as updated only when this is above 0.
     */
    public int getRemainChapterNum() {
        if (!TextUtils.isEmpty(remainChapterNum)) {
            try {
                return Integer.parseInt(remainChapterNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public void setRemainChapterNum(String remainChapterNum) {
        this.remainChapterNum = remainChapterNum;
    }

}
