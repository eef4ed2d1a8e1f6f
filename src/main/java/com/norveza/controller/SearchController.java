/*
 * Builds the popup word list for a search box on a background task. Empty or blank text lists the
 * stored search history, and any other text asks SuggestRequest for suggested words. Each word
 * becomes a SearchKeyword whose flag is true for history and false for suggestions. attach and
 * detach wrap the base class's setListener and release.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.base.common.MyTask;
import com.norveza.database.dao.impl.SearchHistoryManager;
import com.norveza.interfaces.ResultListener;
import com.norveza.logic.model.SearchKeyword;
import com.norveza.search2.BookSearchAssociative;
import com.norveza.search2.SuggestRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The old search pages' popup words (12): request(0, text) answers a List of SearchKeyword, the
 * search history for empty text, else the suggest server's words; RESULT_TIMEOUT when it fails.
 */
public class SearchController extends BaseController {

    public SearchController(Context context) {
        super(context);
    }

    public void attach(ResultListener listener) {
        setListener(listener);
    }

    public void detach() {
        release();
    }

    @Override
    protected void onRequest(int action, final Object[] args) {
        // A null argument becomes "" and surrounding spaces are trimmed, so "   " counts as empty
        // and shows the history.
        final String text = arg(args, 0) == null ? "" : arg(args, 0).trim();
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                List<SearchKeyword> words = new ArrayList<SearchKeyword>();
                if (TextUtils.isEmpty(text)) {
                    // History keeps the order getAll returns and is delivered even when it is
                    // empty.
                    for (String word : SearchHistoryManager.getInstance().getAll()) {
                        words.add(new SearchKeyword(word, true));
                    }
                    deliver(RESULT_OK, words);
                    return;
                }
                SuggestRequest request = new SuggestRequest();
                request.setKeyword(text);
                // The result is read right after execute returns, so the request completes on this
                // MyTask thread.
                NetResponse<BookSearchAssociative> response = request.execute();
                BookSearchAssociative result = response.getResult();
                // A null result is the only failure case here and is reported as RESULT_TIMEOUT.
                if (result == null) {
                    deliver(RESULT_TIMEOUT, null);
                    return;
                }
                // A result without data still succeeds, with an empty list.
                if (result.data != null) {
                    for (String word : result.data) {
                        words.add(new SearchKeyword(word, false));
                    }
                }
                deliver(RESULT_OK, words);
            }
        }, false);
    }
}
