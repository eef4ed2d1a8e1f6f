/*
 * A mutable holder that a chapter load fills and ReadCoreImpl reads. The text becomes the
 * chapter's content. A code of 20, 21 or -8 is copied into the chapter's type as a string, and any
 * other code leaves that type as it was.
 */
package com.norveza.core.bean;

/**
 * A chapter's content as the reader loads it, with the server's code and message.
 */
public class ChapterContentBean {
    private byte[] chapterBytes;
    private String chapterContent;
    private long bagSize;
    private String chapterIntro;
    /**
     * The back end's status code. It is an int that defaults to 0 when a load never sets it, and 0
     * matches none of the three states ReadCoreImpl copies.
     */
    private int code;
    /**
     * Boxed, so it stays null until set, unlike bagSize, which starts at 0.
     */
    private Long duration;
    private String message;

    public byte[] getChapterBytes() {
        return chapterBytes;
    }

    public void setChapterBytes(byte[] chapterBytes) {
        this.chapterBytes = chapterBytes;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public void setBagSize(long bagSize) {
        this.bagSize = bagSize;
    }

    public void setChapterIntro(String chapterIntro) {
        this.chapterIntro = chapterIntro;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stays null until setFailReason is called, so callers of getFailReason must allow for null.
     */
    private java.util.List<Integer> failReason;

    public java.util.List<Integer> getFailReason() {
        return failReason;
    }

    public void setFailReason(java.util.List<Integer> failReason) {
        this.failReason = failReason;
    }
}
