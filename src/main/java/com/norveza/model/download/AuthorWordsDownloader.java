/*
 * Fetches each chapter's author words over the network and hands non-empty text to
 * ChapterDownloader, which writes it next to the chapter's cached text. A lazily created singleton
 * owns a single-thread executor, so batches from separate calls run one after another in the order
 * they were submitted.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.model.bean.AuthorWordsBean;
import com.norveza.model.request.AuthorWordsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads and stores, in the background, the author words of chapters. */
public class AuthorWordsDownloader {

    private static AuthorWordsDownloader sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that concurrent first calls still share one instance and therefore one
     * executor.
     */
    public static synchronized AuthorWordsDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new AuthorWordsDownloader();
        }
        return sInstance;
    }

    public void downloadAuthorWords(final String userId, final String bookId, List<BookCatalogBean> catalogs) {
        // Copies the list now, so the caller may change its own list after this returns without
        // affecting the queued batch.
        final List<BookCatalogBean> list = new ArrayList<BookCatalogBean>(catalogs);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (BookCatalogBean catalog : list) {
                    if (TextUtils.isEmpty(catalog.getAuthorWordsUrl())) {
                        continue;
                    }
                    // The result is read straight from the value execute returns, so each
                    // chapter's request finishes before the next chapter starts.
                    AuthorWordsBean bean = new AuthorWordsRequest(catalog.getAuthorWordsUrl()).execute().getResult();
                    if (bean != null && !TextUtils.isEmpty(bean.getAuthorWords())) {
                        ChapterDownloader.saveAuthorWords(userId, bookId, catalog.getChapterId(), bean.getAuthorWords());
                    }
                }
            }
        });
    }
}
