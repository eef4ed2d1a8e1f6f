package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/** Loads the next page of the purchase history when the footer comes into view. */
class PayChapterHistoryLoadMoreListener implements LoadMoreFooter.OnLoadMoreListener {
    private final PayChapterHistoryActivity activity;

    PayChapterHistoryLoadMoreListener(PayChapterHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.loadHistory();
    }
}
