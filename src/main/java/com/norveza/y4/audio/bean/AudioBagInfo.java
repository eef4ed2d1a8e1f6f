package com.norveza.y4.audio.bean;

import java.util.List;

/**
 * The audio file (bag) of an audio book's chapter: where to fetch it, its size and length, the
 * chapter intro, and the server's code and reasons when it cannot be had.
 */
public class AudioBagInfo {
    private String bookId;
    private String chapterId;
    private long bagSize;
    private long duration;
    private String bagUrl;
    private String intro;
    private String code;
    private List<String> failReasons;

    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public long getBagSize() { return bagSize; }
    public void setBagSize(long bagSize) { this.bagSize = bagSize; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getBagUrl() { return bagUrl; }
    public void setBagUrl(String bagUrl) { this.bagUrl = bagUrl; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public List<String> getFailReasons() { return failReasons; }
    public void setFailReasons(List<String> failReasons) { this.failReasons = failReasons; }
}
