package com.norveza.y4.voice.bean;

import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * What the read-aloud notification shows: the book and the chapter; and the book read aloud,
 * which a tap on the notification brings back in the reader.
 */
public class VoiceNotificationBean {
    private final String bookName;
    private final String chapterName;
    private Y4BookInfo bookInfo;

    public VoiceNotificationBean(String bookName, String chapterName) {
        this.bookName = bookName;
        this.chapterName = chapterName;
    }

    public VoiceNotificationBean(Y4BookInfo bookInfo, String chapterName) {
        this(bookInfo.getBookName(), chapterName);
        this.bookInfo = bookInfo;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Y4BookInfo getBookInfo() {
        return bookInfo;
    }
}
