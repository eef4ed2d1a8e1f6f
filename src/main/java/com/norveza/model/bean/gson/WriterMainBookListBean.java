package com.norveza.model.bean.gson;

import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;

import java.util.List;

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
        public String bookNum;
        /** Books changed on the server since the last list. */
        public BookCover[] updateBookList;
        public EditChapterInfo editChapterInfo;
        /** The editors' message shown over the book list. */
        public AuthorUpgradeInfo msgInfo;

        /** Stores the merged book list on the device. */
        public static void updateDatabaseByObj(List<WriterBookInfoBean> books) {
            for (WriterBookInfoBean book : books) {
                WriterBookDao.saveBook(book);
            }
        }

        public boolean canSetPenName() {
            return "1".equals(canSetPenName);
        }
    }

    /** The chapter the writer was editing last, as the server knows it. */
    public static class EditChapterInfo {
        public String bookId;
        public String chapterId;
        public String chapterName;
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
