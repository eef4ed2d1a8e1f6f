/*
 * search blocks on suggest.execute(), then turns the answer's words, up to maxResults of them,
 * into items through createResult. buildUrl builds the results-page address for a word, and
 * getSourceKey tags the items as "web".
 */
package com.norveza.search2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions from the "shenma" suggest server ({@link SuggestRequest}); with an empty keyword,
 * the search history. Each item opens the search results page of its text.
 */
public class WebSearchSource extends SearchSource {

    private static final String STATUS_OK = "1";

    @Override
    public List<SearchItem> search(@NonNull SearchRequest request) {
        // An empty or null keyword skips the network and returns a copy of the history.
        if (TextUtils.isEmpty(request.keyword)) {
            return new ArrayList<>(loadHistory());
        }
        List<SearchItem> items = new ArrayList<>();
        SuggestRequest suggest = new SuggestRequest();
        suggest.setKeyword(request.keyword);
        NetResponse<BookSearchAssociative> response = suggest.execute();
        BookSearchAssociative result = response.getResult();
        // Items are made only when the answer parsed, its status is exactly "1" and its data list
        // exists. Otherwise the list stays empty.
        if (result != null && TextUtils.equals(STATUS_OK, result.status) && result.data != null) {
            for (String word : result.data) {
                // The limit is checked before each add, so the list never exceeds maxResults. A
                // limit of 0 gives an empty list, and skipped empty words do not count toward it.
                if (items.size() >= request.maxResults) {
                    break;
                }
                if (!TextUtils.isEmpty(word)) {
                    items.add(createResult(request, word));
                }
            }
        }
        return items;
    }

    @Override
    protected String getSourceKey() {
        return "web";
    }

    @Override
    public String buildUrl(@NonNull String keyword) {
        return AppUtils.getSearchUrl(AppContext.getAppContext(), keyword);
    }
}
