/*
 * Holds the fields of one error report, which ReportRequest sends as request parameters. The type
 * separates store and published books from the others, while reportType is the reason the reader
 * ticked. Both travel as decimal strings. Every field is set and read directly, with no checks.
 */
package com.norveza.y4.report.bean;

/**
 * What an error report sends: the book and chapter it is about, the ticked type and the text.
 */
public class ReportContentInfo {
    private String bookId;
    private String userId;
    private String bookName;
    private String chapterId;
    private String chapterName;
    private String authorName;
    /** 3 for store and published books, 4 for the others. */
    private int type;
    private String content;
    /**
     * Sent as the "reportType" parameter, separate from the book type above.
     */
    private int reportType;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getReportType() { return reportType; }
    public void setReportType(int reportType) { this.reportType = reportType; }

    /**
     * Leaves out the book name, chapter name and author name, so log lines built from it do not
     * show those fields.
     */
    @Override
    public String toString() {
        return "ReportContentInfo{bookId=" + bookId + ", userId=" + userId + ", chapterId=" + chapterId
                + ", type=" + type + ", reportType=" + reportType + ", content=" + content + "}";
    }
}
