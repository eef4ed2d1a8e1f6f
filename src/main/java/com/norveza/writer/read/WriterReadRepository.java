/*
 * Thin facade over a WriterEditModel it creates itself. It loads a local book or chapter by local
 * id, pulls chapter content from the server, and returns the model's current book and chapter.
 */
package com.norveza.writer.read;

import com.norveza.android.net.ApiResponse;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.edit.WriterEditModel;

public class WriterReadRepository {
    private WriterEditModel edit;

    public WriterReadRepository() {
        edit = new WriterEditModel();
    }

    public ApiResponse pullContent(String bookId, String chapterId, String createTime, String content) {
        return edit.fetchContent(bookId, chapterId, createTime, content);
    }

    public WriterBookInfoBean getBookInfo(int localBookId) {
        return edit.loadBook(localBookId);
    }

    public WriterChapterInfoBean getChapterInfo(int localBookId, int localChapterId) {
        return edit.loadChapter(localBookId, localChapterId);
    }

    /**
     * Returns whatever the model currently holds, which the preview reads after a pull.
     */
    public WriterBookInfoBean getCurrentBookInfo() {
        return edit.getBookInfo();
    }

    public WriterChapterInfoBean getCurrentChapterInfo() {
        return edit.getChapterInfo();
    }
}
