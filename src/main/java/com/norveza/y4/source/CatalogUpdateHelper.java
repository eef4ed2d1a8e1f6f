/*
 * Checks a finished catalog task for chapters that still need buying. When it finds one, it
 * reports it, sets the stored book's updateCatalog flag to 2, and reports again if the current
 * chapter has pay state 0. The task data passes through unchanged and is returned.
 */
package com.norveza.y4.source;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norveza.android.task.TaskData;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.provider.ChapterProvider;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class CatalogUpdateHelper {

    /**
     * Acts only when bookInfo is non-null, its disType is "1" and ret is 0. In that case
     * results[0] is read as the catalog list.
     */
    public static TaskData handleCatalogUpdate(Y4BookInfo bookInfo, int ret, @NonNull TaskData taskData, @NonNull ChapterProvider source) {
        if (null != bookInfo && TextUtils.equals("1", bookInfo.getDisType()) && ret == 0) {
            Object[] result = taskData.getResults();
            if (result != null && result.length > 0) {
                boolean hasBuy = hasNeedBuyChapter((ArrayList<Y4CatalogInfo>) result[0]);
                if (hasBuy) {
                    ExceptionReporter.reportCatalogNeedBuy(bookInfo.getBookID());
                    final BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(bookInfo.getSourceID(), bookInfo.getBookID(), bookInfo.getUserID());
                    // If BookInfoProvider has no record for the book, the chain stops here, so
                    // neither the flag update nor the current-chapter pay check happens.
                    if (bookInfoBean != null) {
                        bookInfoBean.setUpdateCatalog(2);
                        BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                        Y4ChapterInfo curChapter = bookInfo.getCurChapter();
                        if (curChapter != null) {
                            long payState = source.getChapterPayState(bookInfo.getUserID(),
                                    bookInfo.getBookID(), bookInfo.getSourceID(), curChapter.getCid());
                            if (payState == 0) {
                                ExceptionReporter.reportCurChapterNeedBuy(bookInfo.getBookID());
                            }
                        }
                    }
                }
            }
        }
        return taskData;
    }

    /**
     * A null or empty list gives false. Null entries are skipped, and the scan stops at the first
     * entry that needs buying.
     */
    private static boolean hasNeedBuyChapter(List<Y4CatalogInfo> catalogInfos) {
        if (catalogInfos == null || catalogInfos.isEmpty()) {
            return false;
        }

        for (Y4CatalogInfo catalogInfo : catalogInfos) {
            if (catalogInfo != null && catalogInfo.isNeedBuy()) {
                return true;
            }
        }

        return false;
    }

}
