/*
 * Defines a template for prefetching a book's first chapter. prefetchCatalog runs on a background
 * thread and asks the subclass for the first chapter's catalog entry. When the subclass reports
 * that chapter as not ready, it records a temporary catalog entry in preferences and then has the
 * subclass prepare the chapter. Subclasses supply only the three abstract steps.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.base.common.MyTask;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.common.CommonConfig;
import com.norveza.core.bean.BookCatalogBean;

public abstract class BookSourceHandler {
    public BookSourceHandler(Context context) {

    }

    abstract boolean isChapterReady(String bookId, BookCatalogBean chapterInfo);

    /**
     * 创建缓存文件
     */
    abstract void prepareChapter(String bookId, String userId, BookCatalogBean chapterInfo);

    /**
     * 获取第一章的目录信息
     */
    abstract BookCatalogBean fetchFirstChapter(String userId, String bookId, String sourceId);


    /**
     * 保存临时目录
     */
    private void saveTempCatalog(String userId, BookCatalogBean bookCatalogBean, String channel) {
        // Books listed among CommonConfig's excluded ids get no temporary entry.
        String[] temp = CommonConfig.getExcludedBookIds();
        if (temp != null) {
            for (String bookId : temp) {
                if (TextUtils.equals(bookId, bookCatalogBean.getBookId())) {
                    return;
                }
            }
        }
        // The key joins book id, user id, source id and channel with ##, for example
        // b1##u1##s1##c1, and the stored value is the chapter id.
        String tempKey = bookCatalogBean.getBookId() + "##" + userId + "##" + bookCatalogBean.getSourceId() + "##" + channel;
        PreferenceHelper.putString("tempcatalog", tempKey, bookCatalogBean.getChapterId());
    }

    /**
     * 在后台线程预拉取首章的缓存文件
     */
    public void prefetchCatalog(final String bookId, final String sourceId, final String channel) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The user id is read on the worker thread at run time, and that one value is
                // passed to the fetch, the save and the prepare step.
                final String userId = AccountUtils.getUserId();
                BookCatalogBean chapterInfo = BookSourceHandler.this.fetchFirstChapter(userId, bookId, sourceId);
                if (chapterInfo == null) {
                    return;
                }
                if (!BookSourceHandler.this.isChapterReady(bookId, chapterInfo)) {
                    //保存一下章节信息
                    BookSourceHandler.this.saveTempCatalog(userId, chapterInfo, channel);
                    BookSourceHandler.this.prepareChapter(bookId, userId, chapterInfo);
                }
            }
        }, true);
    }
}
