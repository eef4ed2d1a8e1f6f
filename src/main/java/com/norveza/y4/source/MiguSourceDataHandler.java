/*
 * Supplies the first-chapter hooks of BookSourceHandler for this source, all backed by
 * DownloadMiguBookManager. It gives the first entry of the fetched chapter list, checks for that
 * chapter's file, and prepares a chapter by recording it as downloaded and refreshing the book's
 * download count.
 */
package com.norveza.y4.source;

import android.content.Context;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.migu.download.DownloadMiguBookManager;
import com.norveza.migu.download.MiguChapterDownloadHelper;

import java.util.List;

public class MiguSourceDataHandler extends BookSourceHandler {

    public MiguSourceDataHandler(Context context) {
        super(context);
    }

    /** 取第一章的目录 */
    @Override
    BookCatalogBean fetchFirstChapter(String y4BookInfo, String userId, String sourceId) {
        List<BookCatalogBean> chapterList = DownloadMiguBookManager.getChapterList(y4BookInfo, userId, sourceId);

        // A null or empty chapter list returns null instead of failing in get(0).
        if (chapterList == null || chapterList.isEmpty()) {
            return null;
        }

        return chapterList.get(0);
    }

    /** 第一章是否已缓存好 */
    @Override
    boolean isChapterReady(String sourceId, BookCatalogBean catalogBean) {
        return catalogBean != null && DownloadMiguBookManager.hasChapterFile(sourceId, catalogBean.getChapterId(), catalogBean.getUserId());
    }

    @Override
    void prepareChapter(String y4BookInfo, String userId, BookCatalogBean bookCatalogBean) {
        if (bookCatalogBean == null) {
            return;
        }
        // The path is the content field of the chapter info fetched by content URL. A missing info
        // or an empty path ends the method before any file or count call.
        ChapterContentBean contentInfo = DownloadMiguBookManager.getChapterInfo(bookCatalogBean.getChapterContentUrl());
        String readfilepath = null;
        if (contentInfo != null) {
            readfilepath = contentInfo.getChapterContent();
        }
        if (readfilepath == null || "".equals(readfilepath)) {
            return;
        }
        DownloadMiguBookManager.deleteBookFiles(y4BookInfo, bookCatalogBean.getUserId(), bookCatalogBean.getChapterId(), readfilepath);
        MiguChapterDownloadHelper.getInstance().addDownloadedChapter(y4BookInfo, bookCatalogBean.getUserId(), bookCatalogBean.getChapterId());
        // The count is narrowed to int and written only when positive, so a zero count leaves the
        // stored value as it was.
        int chapterDownLoadCount = (int) MiguChapterDownloadHelper.getInstance().getChapterDownLoadCount(bookCatalogBean.getUserId(), y4BookInfo);
        if (chapterDownLoadCount > 0) {
            BookInfoProvider.getInstance().updateDownCount(bookCatalogBean.getUserId(), y4BookInfo, chapterDownLoadCount);
        }
    }
}
