package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * The pull-to-refresh header: shows the pull, release and refreshing hints, each replaceable by a
 * label of the page's own, and the outcome of a refresh.
 */
public class NorvezaHeaderLoadingLayout extends TextView {

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;

    public NorvezaHeaderLoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF888888);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }

    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    public void showRefreshSuccess() {
        setText(R.string.pull_to_refresh_result_success);
    }

    public void showRefreshFail() {
        setText(R.string.pull_to_refresh_result_fail);
    }

    public void showNetworkError() {
        setText(R.string.net_error_text);
    }

    /** The refresh base sets its own hints; a label given for that state takes their place. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence label = null;
        if (text != null && getContext() != null) {
            if (TextUtils.equals(text, getContext().getString(R.string.pull_to_refresh_pull_hint))) {
                label = mPullLabel;
            } else if (TextUtils.equals(text, getContext().getString(R.string.pull_to_refresh_release_hint))) {
                label = mReleaseLabel;
            } else if (TextUtils.equals(text, getContext().getString(R.string.pull_to_refresh_refreshing))) {
                label = mRefreshingLabel;
            }
        }
        super.setText(label != null ? label : text, type);
    }
}
