/*
 * Implements the BookSourceHandler steps for comics. The first chapter is taken from the catalog
 * fetched with source "666", and its readiness is a downloaded check. Preparing it saves picture
 * info for up to five pictures and then marks the catalog entry as downloaded.
 */
package com.norveza.y4.source;

import android.content.Context;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.y4.comics.ComicsHelper;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.List;

public class ComicsSourceHandler extends BookSourceHandler {

    private static final String TAG = CommonUtils.formatTag("ComicsSourceBusiness");

    public ComicsSourceHandler(Context context) {
        super(context);
    }


    @Override
    boolean isChapterReady(String bookId, BookCatalogBean chapterInfo) {
        // Readiness uses the user id stored on the catalog entry, not one passed in.
        return chapterInfo != null && ComicsHelper.isChapterDownloaded(bookId, chapterInfo.getUserId(), chapterInfo.getChapterId());
    }

    @Override
    void prepareChapter(String bookId, String userId, BookCatalogBean chapterInfo) {
        if (chapterInfo == null) {
            return;
        }
        Y4ChapterInfo cp = ComicsHelper.getChapterInfo(NorvezaApplication.getContext(), bookId, chapterInfo.getChapterId());
        List pics = cp.getPicInfos();
        if (pics == null || pics.isEmpty()) {
            return;
        }
        boolean isComplete = false;
        // At most the first five pictures are saved, and isComplete is true only when the chapter
        // has five or fewer; for example, 8 pictures saves 5 and passes false.
        if (pics.size() > 5) {
            pics = pics.subList(0, 5);
        } else {
            isComplete = true;
        }
        ComicsHelper.savePicInfos(userId, bookId, cp, pics, chapterInfo.getmKey(), isComplete);
        //更新目录的状态
        BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, "", userId, cp.getCid());
    }

    @Override
    BookCatalogBean fetchFirstChapter(String userId, String bookId, String sourceId) {
        // The first chapter is the entry at index 1, so a catalog with fewer than two entries
        // yields null and prefetching stops there.
        BookCatalogInfo catalogResp = CatalogManager.getBookCatalog(bookId, "", AccountUtils.getUserId(), 9, "666");
        LogUtils.info(TAG, "获取第一章的目录");
        BookCatalogBean info = null;
        if (catalogResp != null && catalogResp.getCatalogList().size() > 1) {
            info = catalogResp.getCatalogList().get(1);
        }
        return info;
    }
}
