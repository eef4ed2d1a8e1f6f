package com.norveza.model.bean.gson;

import com.norveza.writer.bean.WriterBookInfoBean;

/**
 * The writer's main book list as the server returns it.
 */
public class WriterMainBookListBean {
    private boolean notWirter;
    public WriterMainBookInfo data;

    public boolean isNotWirter() {
        return notWirter;
    }

    /** Takes over another answer's content. */
    public void refferCopy(WriterMainBookListBean other) {
        notWirter = other.notWirter;
        data = other.data;
    }

    /** The writer's profile and books. */
    public static class WriterMainBookInfo {
        public String rTime;
        public BookCover[] bookList;
        public String penName;
        public String penNameStatus;
        public String penNameFailReason;
        public String secondLevel;
        public String scoreNum;
        public String beanIncome;
        public String sdouIncome;
        /** "1" when the writer may set a pen name. */
        public String canSetPenName;

        public boolean canSetPenName() {
            return "1".equals(canSetPenName);
        }
    }

    /** A book of the writer as the server lists it. */
    public static class BookCover {
        public String bookId;
        public String bookName;
        public String coverUrl;
        public String uTime;

        /** Copies the server's fields into the local bean. */
        public void setWriterBookInfoBean(WriterBookInfoBean bean) {
            bean.setBookId(bookId);
            if (bookName != null) {
                bean.setBookName(bookName);
            }
            if (coverUrl != null) {
                bean.setCoverUrl(coverUrl);
            }
        }
    }
}
