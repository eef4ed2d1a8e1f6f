/*
 * Holds a batch chapter price reply as plain data: the outer object wraps a state and message
 * around a ChapterBatchBarginInfo, which holds the book, the user's wallet, a BatchInfos with its
 * list of ChapterBatch entries, and the bean tickets. None of the classes computes or checks
 * anything. Most fields have no setter, so they can only be filled by writing the fields directly.
 * The few setters let callers replace the batch group or list, or update a batch's type, count,
 * price, order URL and download progress after the reply is read. Any reference field stays null
 * until it is set.
 */
package com.norveza.bean;

import java.util.List;

/**
 * The server's answer to a batch chapter price request: state, message and the batches offered.
 */
public class WrapChapterBatchBarginInfo {
    /**
     * Kept as given; this class neither checks it nor gives it a meaning.
     */
    private int state;
    private String message;
    /**
     * Public while the other fields are private, so it can be read or replaced directly as well as
     * through getData; there is no setter.
     */
    public ChapterBatchBarginInfo data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChapterBatchBarginInfo getData() {
        return data;
    }

    /** The book, the user's wallet and the batches on offer. */
    public static class ChapterBatchBarginInfo {
        private String bookId;
        private String bookName;
        /**
         * Kept as a string and never parsed here.
         */
        private String lastBuyTime;
        /**
         * Chapter ids kept as strings, as given; null until filled.
         */
        private List<String> buyDiffCids;
        private BalanceUserInfo userInfo;
        private BatchInfos batchInfo;
        private List<ChapterBatchBeanInfo> beanInfo;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getLastBuyTime() {
            return lastBuyTime;
        }

        public List<String> getBuyDiffCids() {
            return buyDiffCids;
        }

        public BalanceUserInfo getUserInfo() {
            return userInfo;
        }

        public BatchInfos getBatchInfo() {
            return batchInfo;
        }

        /**
         * Replaces the whole batch group; nothing is merged with the old one.
         */
        public void setBatchInfo(BatchInfos batchInfo) {
            this.batchInfo = batchInfo;
        }

        /** The bean tickets the user can use on these batches. */
        public List<ChapterBatchBeanInfo> getBeanInfo() {
            return beanInfo;
        }
    }

    /** The batches from a chapter on. */
    public static class BatchInfos {
        /**
         * An int here, while ChapterBatch keeps lastChapterId as a String, so comparing the two
         * needs a conversion.
         */
        private int chapterId;
        private String chapterName;
        private List<ChapterBatch> info;

        public int getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public List<ChapterBatch> getInfo() {
            return info;
        }

        /**
         * Stores the list reference itself; getInfo hands back that same list, so a caller's
         * changes to it show here.
         */
        public void setInfo(List<ChapterBatch> info) {
            this.info = info;
        }
    }

    /** One batch: its chapters, prices, beans and download state. */
    public static class ChapterBatch {
        private int type;
        private int chapterCount;
        /**
         * The current price, original price and discount are set independently; none is derived
         * from the others, so changing one leaves the rest as they were.
         */
        private float curPrice;
        private float orgPrice;
        private int discount;
        /**
         * getBeanIds returns this array itself, so writing into it changes this batch.
         */
        private int[] beanIds;
        /**
         * Kept as int flags; the getters return the raw number and leave it to callers to decide
         * what counts as set.
         */
        private int isRecom;
        private int isTicketBatch;
        private int defaultVipCouponNum;
        /**
         * A long, so sizes above the int range still fit.
         */
        private long batchBagSize;
        private String lastChapterId;
        private String lastChapterName;
        private String miguOrderUrl;
        /**
         * Set separately from the price fields, and 0 until a setter is called.
         */
        private int downLoadState;
        private float downLoadpercent;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }

        public float getCurPrice() {
            return curPrice;
        }

        public void setCurPrice(float curPrice) {
            this.curPrice = curPrice;
        }

        public float getOrgPrice() {
            return orgPrice;
        }

        public int getDiscount() {
            return discount;
        }

        public int[] getBeanIds() {
            return beanIds;
        }

        public int getIsRecom() {
            return isRecom;
        }

        public int getIsTicketBatch() {
            return isTicketBatch;
        }

        public int getDefaultVipCouponNum() {
            return defaultVipCouponNum;
        }

        public long getBatchBagSize() {
            return batchBagSize;
        }

        public String getLastChapterId() {
            return lastChapterId;
        }

        public String getLastChapterName() {
            return lastChapterName;
        }

        public String getMiguOrderUrl() {
            return miguOrderUrl;
        }

        public void setMiguOrderUrl(String miguOrderUrl) {
            this.miguOrderUrl = miguOrderUrl;
        }

        public int getDownLoadState() {
            return downLoadState;
        }

        public void setDownLoadState(int downLoadState) {
            this.downLoadState = downLoadState;
        }

        public float getDownLoadpercent() {
            return downLoadpercent;
        }

        public void setDownLoadpercent(float downLoadpercent) {
            this.downLoadpercent = downLoadpercent;
        }
    }
}
