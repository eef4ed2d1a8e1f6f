package com.norveza.activity;

import android.view.View;

import com.norveza.common.RetryCallback;

/**
 * Asks for the recommended list's page again once the network is there.
 */
class RecommendRetryCallback implements RetryCallback {

    private final MoreRecommengActivity mActivity;

    RecommendRetryCallback(MoreRecommengActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            mActivity.errorView.setVisibility(View.GONE);
            mActivity.loadingView.setVisibility(View.VISIBLE);
            mActivity.requestData();
        }
    }
}
