package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * Asks for the recommended list's next page while the column has more books.
 */
class LoadMoreCallback implements LoadMoreFooter.OnLoadMoreListener {

    private final MoreRecommengActivity mActivity;

    LoadMoreCallback(MoreRecommengActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoadMore() {
        if (mActivity.bookList != null && mActivity.bookList.size() >= mActivity.totalCount) {
            mActivity.loadMoreFooter.finishLoading();
            return;
        }
        mActivity.requestData();
    }
}
