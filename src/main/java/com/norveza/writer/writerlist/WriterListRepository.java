/*
 * Groups the writer list's data operations in one object. Network fetches go through static
 * WriterHistoryModel calls, local saves through a WriterHistoryModel instance, and forced chapter
 * resubmission through WriterEditModel. buildSubmitResult loads the book and chapter rows from
 * WriterBookDao and picks the submit action from the item's status. mergeBookLists combines a
 * stored book list with a freshly fetched one by book id.
 */
package com.norveza.writer.writerlist;

import com.norveza.android.net.ApiResponse;
import com.norveza.model.preference.WriterPreferences;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WriterListRepository {
    private WriterHistoryModel storage = new WriterHistoryModel();
    private WriterEditModel chapterEditor = new WriterEditModel();

    /**
     * Returns null when either the book or the chapter is missing from the local database, or when
     * forceModifyChapter throws JSONException.
     */
    public ApiResponse buildSubmitResult(WriterTrashItem item) {
        WriterBookInfoBean bookInfoBean = WriterBookDao.queryBook(WriterBookDao.buildBookQuery(item.getBookId()));
        WriterChapterInfoBean chapterInfoBean = WriterBookDao.queryChapter(item.getChapterId());
        ApiResponse response = null;
        if (bookInfoBean != null && chapterInfoBean != null) {
            try {
                // 状态101的章节以action=2发布，其余以action=1修改
                int action = item.getStatus() == WriterConstants.STATE_DRAFT ? 2 : 1;
                response = chapterEditor
                        .forceModifyChapter(bookInfoBean, chapterInfoBean, item.getStatus(), action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public List<WriterBookInfoBean> getWriteBookList() {
        // Sends the stored rTime with the request, and reads the book list from the response under
        // the same writeBookList key the parser uses.
        ApiResponse writerHistory = WriterHistoryModel.requestWriterHistory(WriterPreferences.getRTime());
        return (List<WriterBookInfoBean>) writerHistory.get("writeBookList");
    }

    public void saveBookList(List<WriterBookInfoBean> bookList) {
        storage.updateDatabaseByObj(bookList);
    }

    public List<WriterTrashItem> getTrashItems() {
        ApiResponse recycleResult = WriterHistoryModel.requestRecycleHistory();
        return storage.toHistoryList(recycleResult);
    }

    /**
     * Books with the same bookId are replaced by the later entry, so newBooks wins over oldBooks.
     * Example: old {A, B} and new {B', C} give {A, B', C}. The HashMap's order is then replaced by
     * the WriterBookInfoBean comparator's order.
     */
    public List<WriterBookInfoBean> mergeBookLists(List<WriterBookInfoBean> oldBooks,
            List<WriterBookInfoBean> newBooks) {
        List<WriterBookInfoBean> allBooks = new ArrayList<WriterBookInfoBean>();
        Map<String, WriterBookInfoBean> allBooksMap = new HashMap<String, WriterBookInfoBean>();
        for (WriterBookInfoBean info : oldBooks) {
            allBooksMap.put(info.getBookId(), info);
        }
        for (WriterBookInfoBean info : newBooks) {
            allBooksMap.put(info.getBookId(), info);
        }
        allBooks.addAll(allBooksMap.values());
        // A new WriterBookInfoBean serves only as the comparator instance here.
        Collections.sort(allBooks, new WriterBookInfoBean());
        return allBooks;
    }

    public void saveTrashItems(List<WriterTrashItem> chapterList) {
        storage.saveHistory(chapterList);
    }


}
