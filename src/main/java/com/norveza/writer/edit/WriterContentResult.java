/*
 * Gson fills the fields by name from a response. The outer class has no setters, so its state,
 * message and data change only through parsing, while the nested data's content alone can be
 * replaced through setContent. Fields absent from the JSON stay null, or 0 for state and
 * contentTime.
 */
package com.norveza.writer.edit;

/** The server's copy of a chapter's text (read with Gson). */
public class WriterContentResult {
    private int state;
    private String message;
    private WriterContentResultData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public WriterContentResultData getData() {
        return data;
    }

    public static class WriterContentResultData {
        private String bookId;
        private String chapterId;
        private String content;
        private long contentTime;

        public String getBookId() {
            return bookId;
        }

        public String getChapterId() {
            return chapterId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getContentTime() {
            return contentTime;
        }
    }
}
