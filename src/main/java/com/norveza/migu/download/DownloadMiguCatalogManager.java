package com.norveza.migu.download;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored catalogs of books from the Migu source (kept with source id ""): lookups and the
 * paid marks written after Migu reports a purchase.
 */
public class DownloadMiguCatalogManager {

    private static final String SOURCE_ID = "";
    private static DownloadMiguCatalogManager sInstance;

    public static synchronized DownloadMiguCatalogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadMiguCatalogManager();
        }
        return sInstance;
    }

    public List<BookCatalogBean> getChapterCatalogList(String userId, String bookId) {
        return BookCatalogDataHelper.getInstance().getAllCatalog(userId, bookId, SOURCE_ID);
    }

    public BookCatalogBean getChapterCatalog(String userId, String bookId, String chapterId) {
        return BookCatalogDataHelper.getInstance().getBookCatalogByCid(userId, bookId, SOURCE_ID, chapterId);
    }

    public void markChapterPurchased(String bookId, String userId, String chapterId) {
        BookCatalogDataHelper.getInstance().updateCatalogToPaid(bookId, SOURCE_ID, userId, chapterId);
    }

    public void markBookPurchased(String bookId, String userId) {
        BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(userId, bookId, SOURCE_ID);
    }

    /** Marks payCount chapters paid, starting at the chapter at position oid (volumes skipped). */
    public void updateChapterPayCount(String bookId, String userId, int oid, int payCount) {
        List<BookCatalogBean> catalog = getChapterCatalogList(userId, bookId);
        if (catalog == null) {
            return;
        }
        List<String> chapterIds = new ArrayList<String>();
        for (BookCatalogBean bean : catalog) {
            if (chapterIds.size() >= payCount) {
                break;
            }
            if (bean.getOId() >= oid && bean.getChapterState() != 0 && bean.getChapterId() != null) {
                chapterIds.add(bean.getChapterId());
            }
        }
        if (!chapterIds.isEmpty()) {
            BookCatalogDataHelper.getInstance().updateCatalogListToPaid(bookId, SOURCE_ID, userId, chapterIds);
        }
    }

    /**
     * A batch order goes to Migu's billing, which this build has no account with: nothing is
     * bought, so no chapter is marked.
     */
    public void batchBuyChapters(String bookId, String userId, String[] chapterIds) {
    }

    public void unRegisterCataLogListener() {
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
    }
}
