/*
 * Builds a FrameLayout holding a zoomable photo view and a hidden error view; a purchase page is
 * added the first time a type-2 page is shown. A caller sets the engine, the page and the touch
 * handler, then calls refreshView, which chooses the visible child by the page's type. For a
 * picture page it asks the engine for the URL and starts the load through setPicInfo. The URL is
 * kept as the photo view's tag, so a result arriving after the view was rebound to another page is
 * dropped. Retry either reloads the chapter through the engine or refreshes this page.
 */
package com.norveza.y4.comics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.y4.R;
import com.norveza.y4.comics.reader.ComicReaderEngine;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * One page of the paged comic reader: the chapter's picture, zoomable, or the purchase page of a
 * paid chapter; a failed load shows the error page with a retry.
 */
public class ComicPageView {

    private final Context mContext;
    private final FrameLayout mRootView;
    private final ComicPhotoView mPhotoView;
    private final ComicNetworkErrorView mErrorView;
    private ComicPurchasePage mPurchasePage;
    private Handler mTouchHandler;
    private ReaderEngine mComicReadModel;
    private ComicPage mPage;
    private Rect mRect;

    public ComicPageView(Context context) {
        mContext = context;
        mRootView = new FrameLayout(context);
        mPhotoView = new ComicPhotoView(context);
        mErrorView = new ComicNetworkErrorView(context);
        // The error view is added after the photo view, so when shown it is drawn over the
        // picture.
        mErrorView.setVisibility(View.GONE);
        mRootView.addView(mPhotoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mRootView.addView(mErrorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getRootView() {
        return mRootView;
    }

    public void setTouchHandler(Handler touchHandler) {
        mTouchHandler = touchHandler;
    }

    /** The visible display frame, that a page fills. */
    public void setRect(Rect rect) {
        mRect = rect;
    }

    public void setComicReadModel(ReaderEngine comicReadModel) {
        mComicReadModel = comicReadModel;
    }

    public void setPage(ComicPage page) {
        mPage = page;
    }

    /** Shows the bound page: type 2 is a purchase page, type 1 an error page, else a picture. */
    public void refreshView() {
        // Both the page and the engine must be set first. Before that the call does nothing and
        // the view keeps its previous content.
        if (mPage == null || mComicReadModel == null) {
            return;
        }
        int type = mPage.getType();
        if (type == 2) {
            if (mPurchasePage == null) {
                mPurchasePage = new ComicPurchasePage(mContext);
                // Created once and reused. Being added last, it is drawn over both other views,
                // and it is only hidden for other page types.
                mRootView.addView(mPurchasePage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            mPurchasePage.setVisibility(View.VISIBLE);
            mPhotoView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            // Whenever a type-2 page is shown, the engine must be a ComicReaderEngine, or this
            // cast throws ClassCastException.
            mPurchasePage.bindData((ComicReaderEngine) mComicReadModel, mPage, mTouchHandler);
            return;
        }
        if (mPurchasePage != null) {
            mPurchasePage.setVisibility(View.GONE);
        }
        // The photo view is shown for type-1 pages too, and the error view above it covers it.
        mPhotoView.setVisibility(View.VISIBLE);
        if (type == 1) {
            showError();
            return;
        }
        mErrorView.setVisibility(View.GONE);
        final String url = mComicReadModel.getPicUrl(mPage);
        // The tag records which URL this view now waits for. The image is cleared so a reused view
        // does not show the previous page's picture while loading.
        mPhotoView.setTag(url);
        mPhotoView.setImageResource(R.color.transparent);
        mComicReadModel.setPicInfo(mPage, ListenerWrapper.wrap(new NetImageView.ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A null bitmap keeps the transparent placeholder without showing the error. A
                // result for a URL other than the current tag, set by a later refreshView, is
                // ignored.
                if (bitmap != null && TextUtils.equals(url, String.valueOf(mPhotoView.getTag()))) {
                    mPhotoView.setImageBitmap(bitmap);
                    mErrorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure for an older URL is ignored here too, so it cannot put the error over
                // the picture that replaced it.
                if (TextUtils.equals(url, String.valueOf(mPhotoView.getTag()))) {
                    showError();
                }
            }
        }));
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        // When a network connection exists, the content error text is shown; otherwise the network
        // error text is shown.
        mErrorView.setErrorText(mContext.getString(NetworkUtils.isNetworkConnected(mContext)
                ? R.string.get_content_error : R.string.network_error_text));
        // One listener serves both retry buttons, so either gives the same retry.
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchHandler != null) {
                    mTouchHandler.sendEmptyMessage(3);
                }
                // A type-1 page has no picture of its own, so the engine fetches the chapter
                // again. A picture whose load failed is simply requested again through
                // refreshView.
                if (mPage != null && mPage.getType() == 1) {
                    mComicReadModel.reloadBook();
                } else {
                    refreshView();
                }
            }
        };
        mErrorView.setRetryClickListener(retry);
        mErrorView.setNoNetRetryClickListener(retry);
    }
}
