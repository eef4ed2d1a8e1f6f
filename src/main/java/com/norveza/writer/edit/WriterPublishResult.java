package com.norveza.writer.edit;

/**
 * The server's answer to publishing a book or chapter: {"state","message","data":{...}}.
 */
public class WriterPublishResult {

    private int state;
    private String message;
    private WriterPublishResultData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public WriterPublishResultData getData() {
        return data;
    }

    /** The published book as the server now has it. */
    public static class WriterPublishResultData {
        private String bookId;
        private long uTime;
        private String coverUrl;
        private int status;

        public String getBookId() {
            return bookId;
        }

        public long getuTime() {
            return uTime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getStatus() {
            return status;
        }
    }
}
