package com.norveza.activity.viewport;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * List footer that asks for the next page when the list scrolls it into view (a ListView attaches
 * its footer only then), while no page request is running.
 */
public class LoadMoreFooter extends TextView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final OnLoadMoreListener mListener;
    private boolean mEnabled;
    private boolean mLoading;

    public LoadMoreFooter(Context context, OnLoadMoreListener listener) {
        super(context);
        mListener = listener;
        setGravity(Gravity.CENTER);
        setText(R.string.loading_text);
        setVisibility(GONE);
    }

    /** The first page is being requested; later pages load as the footer comes into view. */
    public void startLoading() {
        mEnabled = true;
        mLoading = true;
        setVisibility(VISIBLE);
    }

    /** The running page request is done. */
    public void stopLoading() {
        mLoading = false;
    }

    /** No further page: the footer stops, hides and asks for no more. */
    public void finishLoading() {
        stopLoading();
        mEnabled = false;
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEnabled && !mLoading && mListener != null) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }
}
