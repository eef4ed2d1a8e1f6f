package com.norveza.writer.edit;

/** What the editor holds: the book name, the chapter name and the chapter's text. */
public class WriterEditData {

    private final String bookName;

    private final String chapterName;

    private final String content;

    public WriterEditData(String bookName, String chapterName, String content) {
        this.bookName = bookName;
        this.chapterName = chapterName;
        this.content = content;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContent() {
        return content;
    }
}
