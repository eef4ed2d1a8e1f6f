package com.norveza.activity.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.activity.ActionBarState;
import com.norveza.browser.BrowserState;

import java.util.HashMap;
import java.util.Map;

/**
 * A web tab of the home screen: a browser page without its own bar that loads the tab's URL.
 * The page reports rectangles where it handles horizontal swipes itself; while a touch starts
 * in one, the tab's host is told so that it stops paging.
 */
public class BookCityStateBase extends ActionBarState {

    public static final String RECOMMEND_TAB = "recommend";

    protected BookCityBrowserState mBrowserState;
    /** The page loads again each time the tab is selected. */
    protected boolean isNeedRefresh;
    protected String mFromPage;

    /** The tab's browser page, with the page's swipe rectangles (in page pixels). */
    public class BookCityBrowserState extends BrowserState {

        private final Map<String, Rect> mInterceptRects = new HashMap<String, Rect>();

        public void setInterceptRect(String id, int left, int top, int right, int bottom) {
            mInterceptRects.put(id, new Rect(left, top, right, bottom));
        }

        boolean isInInterceptRect(int pageX, int pageY) {
            for (Rect rect : mInterceptRects.values()) {
                if (rect.contains(pageX, pageY)) {
                    return true;
                }
            }
            return false;
        }

        View buildView(ViewGroup container, Bundle savedInstanceState) {
            setActionBarMode(com.norveza.android.app.ActionBarInterface.ActionBarMode.NONE);
            setActivity(BookCityStateBase.this.getActivity());
            return createView(container, savedInstanceState);
        }
    }

    public BookCityStateBase() {
        setActionBarMode(com.norveza.android.app.ActionBarInterface.ActionBarMode.NONE);
    }

    /** The tab's page. */
    protected String getUrl() {
        return null;
    }

    /** True while a touch that started in one of the page's swipe rectangles goes on. */
    protected void notifyWebHorizontalGuestureAction(boolean beActive) {
    }

    /** Sets up the browser page once its views exist. */
    protected void initView() {
        mBrowserState.getBrowserView().getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float density = v.getResources().getDisplayMetrics().density;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) (event.getX() / density);
                        int y = (int) ((event.getY() + v.getScrollY()) / density);
                        if (mBrowserState.isInInterceptRect(x, y)) {
                            notifyWebHorizontalGuestureAction(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        notifyWebHorizontalGuestureAction(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBrowserState = new BookCityBrowserState();
        View view = mBrowserState.buildView(container, savedInstanceState);
        initView();
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            mBrowserState.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (isNeedRefresh && mBrowserState != null && !TextUtils.isEmpty(getUrl())) {
            mBrowserState.loadUrl(getUrl());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrowserState != null) {
            mBrowserState.onDestroy();
        }
    }
}
