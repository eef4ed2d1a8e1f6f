package com.norveza.payment.batch;

/**
 * The batch rows of an audio book's free chapters, as the batch download list shows them.
 */
public class ChapterBatchData {

    /**
     * One row: a batch of free chapters (type 3 is the last batch), their bag size, and how far
     * their download has gone (state 0 waiting, 1 running, 5 done; percent -1 when unknown).
     */
    public static class ChapterBatchItem {

        private int type;
        private int freeChapterCount;
        private int totalChapterCount;
        private int downloadedChapterCount;
        private long fileSize;
        private String chapterIds;
        private float percent = -1;
        private int downloadState;

        public int getType() {
            return type;
        }

        public int getFreeChapterCount() {
            return freeChapterCount;
        }

        public int getTotalChapterCount() {
            return totalChapterCount;
        }

        public int getDownloadedChapterCount() {
            return downloadedChapterCount;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getChapterIds() {
            return chapterIds;
        }

        public float getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        public int getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }
    }
}
