package com.norveza.y4.voice.bean;

/**
 * What the read-aloud notification shows: the book and the chapter.
 */
public class VoiceNotificationBean {
    private final String bookName;
    private final String chapterName;

    public VoiceNotificationBean(String bookName, String chapterName) {
        this.bookName = bookName;
        this.chapterName = chapterName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }
}
