/*
 * Holds a call's description and the author's candidate books; the list starts empty and grows
 * only through addBook.
 */
package com.norveza.writer.contribute;

import java.util.ArrayList;
import java.util.List;

/** The books an author can submit to a call for papers, with the call's description. */
public class ContributeBookListBean {

    private String desc;

    /**
     * Created here and never replaced, so getBookList never returns null.
     */
    private List<ContributeBookItem> bookList = new ArrayList<ContributeBookItem>();

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the live list, so changes made through it change this bean.
     */
    public List<ContributeBookItem> getBookList() {
        return bookList;
    }

    /**
     * Appends without checking for duplicates; the list keeps the order of the calls.
     */
    public void addBook(ContributeBookItem book) {
        bookList.add(book);
    }

    /** One of the author's books and its submission state. */
    public static class ContributeBookItem {

        private String bookId;

        private String bookName;

        private String sqBid;

        private String size;

        /**
         * Status is kept as text; this class does not interpret it or relate it to the fail
         * reason.
         */
        private String status;

        private String failReason;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getSqBid() {
            return sqBid;
        }

        public void setSqBid(String sqBid) {
            this.sqBid = sqBid;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getFailReason() {
            return failReason;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }
    }
}
