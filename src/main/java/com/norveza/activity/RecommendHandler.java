package com.norveza.activity;

import android.os.Message;
import android.view.View;

import com.norveza.common.UiHandler;

/**
 * Runs the recommended list's states on the main thread: 0 sets the page up and starts the list,
 * 1 shows a loaded page, 2 and 3 (nothing loaded, or a later page failed) show the error view.
 */
class RecommendHandler extends UiHandler {

    private final MoreRecommengActivity mActivity;

    RecommendHandler(MoreRecommengActivity context, MoreRecommengActivity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        switch (msg.what) {
            case 0:
                mActivity.onRequestStart();
                mActivity.initListView();
                break;
            case 1:
                mActivity.onRequestEnd();
                break;
            default:
                mActivity.loadingView.setVisibility(View.GONE);
                mActivity.loadMoreFooter.stopLoading();
                mActivity.errorView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
