/*
 * The response nests in three levels: the outer state and message, then a data object holding
 * separate book and chapter parts, each with its own code. The book part carries the server's
 * values for the book, and the chapter part a list of items of the type WriterPublishChapterResult
 * uses for a chapter publish. Every class here has getters only, so the values come solely from
 * Gson parsing. Missing objects stay null, so data, bookInfo, chapterInfo and chapterList each
 * need a null check before use, and missing numbers read as 0.
 */
package com.norveza.writer.edit;

import java.util.List;

/** The server's answer to an offline sync of a book and its chapters (read with Gson). */
public class WriterOfflineSyncResult {
    private int state;
    private String message;
    private WriterOfflineSyncResultData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public WriterOfflineSyncResultData getData() {
        return data;
    }

    public static class WriterOfflineSyncResultData {
        private WriterOfflineSyncResultDataBookInfo bookInfo;
        private WriterOfflineSyncResultDataChapterInfo chapterInfo;

        public WriterOfflineSyncResultDataBookInfo getBookInfo() {
            return bookInfo;
        }

        public WriterOfflineSyncResultDataChapterInfo getChapterInfo() {
            return chapterInfo;
        }
    }

    public static class WriterOfflineSyncResultDataBookInfo {
        private int code;
        /**
         * Gson matches the JSON key uTime to this field by name, and its getter is named getuTime.
         */
        private long uTime;
        private String bookId;
        private String coverUrl;
        private int status;
        private int state;
        private int size;

        public int getCode() {
            return code;
        }

        public long getuTime() {
            return uTime;
        }

        public String getBookId() {
            return bookId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getStatus() {
            return status;
        }

        public int getState() {
            return state;
        }

        public int getSize() {
            return size;
        }
    }

    public static class WriterOfflineSyncResultDataChapterInfo {
        private int code;
        private List<WriterPublishChapterResult.WriterPublishChapterResultItem> chapterList;

        public int getCode() {
            return code;
        }

        public List<WriterPublishChapterResult.WriterPublishChapterResultItem> getChapterList() {
            return chapterList;
        }
    }
}
