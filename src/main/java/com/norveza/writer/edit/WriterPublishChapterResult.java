/*
 * Models the reply to publishing chapters as Gson fills it: an outer state and message, then a
 * data block with its own state, a size and a list of chapter items. Each item carries a code and
 * message of its own, the local chapter id beside the server's chapterId, an order, two long
 * times, a status, and related chapters (corrChapters) that each have a status and failReason.
 * Fields have getters only, and an absent key leaves 0, 0L or null, so lists must be checked for
 * null before they are iterated.
 */
package com.norveza.writer.edit;

import java.util.List;

/** The server's answer to publishing chapters (read with Gson): a state, and each chapter's result. */
public class WriterPublishChapterResult {
    private int state;
    private String message;
    private WriterPublishChapterResultData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public WriterPublishChapterResultData getData() {
        return data;
    }

    public static class WriterPublishChapterResultData {
        /**
         * A state inside data, read separately from the outer state; the two are not tied together
         * by this code.
         */
        private int state;
        /**
         * Read as sent; nothing here derives it from the length of chapterList.
         */
        private int size;
        private List<WriterPublishChapterResultItem> chapterList;

        public int getState() {
            return state;
        }

        public int getSize() {
            return size;
        }

        public List<WriterPublishChapterResultItem> getChapterList() {
            return chapterList;
        }
    }

    public static class WriterPublishChapterResultItem {
        private int code;
        private String message;
        private int localChapterId;
        private int ord;
        private long uTime;
        private String chapterId;
        private long contentTime;
        private int status;
        /**
         * Null when the key is absent; corrChaptersNum is read independently and is not checked
         * against this list's length.
         */
        private List<WriterPublishChapterCoorChapter> corrChapters;
        private int corrChaptersNum;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getLocalChapterId() {
            return localChapterId;
        }

        public int getOrd() {
            return ord;
        }

        public long getuTime() {
            return uTime;
        }

        public String getChapterId() {
            return chapterId;
        }

        public long getContentTime() {
            return contentTime;
        }

        public int getStatus() {
            return status;
        }

        public List<WriterPublishChapterCoorChapter> getCorrChapters() {
            return corrChapters;
        }

        public int getCorrChaptersNum() {
            return corrChaptersNum;
        }
    }

    public static class WriterPublishChapterCoorChapter {
        private String chapterId;
        private String chapterName;
        private int status;
        private String failReason;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getStatus() {
            return status;
        }

        public String getFailReason() {
            return failReason;
        }
    }
}
