/*
 * Holds the Gson-read reply to publishing all drafts: an outer state and message, then a data
 * block whose code and message give the outcome, an optional chapterInfo with a chapter id and
 * name, and a list of chapter id and status pairs. Fields have getters only, so a JSON key that is
 * absent leaves 0 or null.
 */
package com.norveza.writer.edit;

import java.util.List;

/** The server's answer to publishing all of a book's drafts (read with Gson); code 501/502 name the chapter that stopped it. */
public class WriterPublishAllDraftChapterResult {
    private int state;
    private String message;
    private PublishAllDraftData data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public PublishAllDraftData getData() {
        return data;
    }

    public static class PublishAllDraftData {
        private int code;
        private String message;
        /**
         * Null when the reply carries no chapterInfo object, so callers check it before reading
         * the id or name.
         */
        private PublishAllDraftFailChapter chapterInfo;
        private List<WriterPublishChapterResultItem> chapterList;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public PublishAllDraftFailChapter getChapterInfo() {
            return chapterInfo;
        }

        public List<WriterPublishChapterResultItem> getChapterList() {
            return chapterList;
        }
    }

    /**
     * Shares its simple name with the item type nested in WriterPublishChapterResult, but this one
     * carries only an id and a status.
     */
    public static class WriterPublishChapterResultItem {
        private String chapterId;
        private int status;

        public String getChapterId() {
            return chapterId;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class PublishAllDraftFailChapter {
        private String chapterId;
        private String chapterName;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }
    }
}
