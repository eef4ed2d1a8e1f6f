package com.norveza.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.view.SqBrowserView;

/**
 * The web page screen: a {@link BrowserState} page that loads the intent's URL under the page title.
 * Screens for particular pages extend it and may supply the page's script object and react to a
 * finished load.
 */
public class BrowserActivity extends ActionBarActivity {

    public static final String KEY_PAGE_TITLE = "pageTitle";
    public static final String KEY_TARGET_URL = "targetUrl";
    public static final String KEY_SHOW_SCROLL = "isShowScroll";
    public static final String KEY_MENU_MODE = "status";
    public static final String KEY_TITLE_MODE = "titleMode";
    public static final String KEY_SCROLL_MASK = "scrollMask";
    /** The title and URL under which a page opened by its target (Nav, WEB_PAGE) comes. */
    private static final String KEY_NAV_TITLE = "webTitle";
    private static final String KEY_NAV_URL = "webUrl";

    private BrowserState mBrowserState;

    /** The page, handing its script object and load result to the screen. */
    private class PageState extends BrowserState {
        @Override
        public SqWebJsApiBase createDefaultJsObject() {
            SqWebJsApiBase jsObject = BrowserActivity.this.createDefaultJsObject();
            return jsObject != null ? jsObject : super.createDefaultJsObject();
        }

        @Override
        public void onWebLoadSuccess() {
            super.onWebLoadSuccess();
            BrowserActivity.this.onWebLoadSuccess();
        }

        /** A link that the page can't show is downloaded (an APK) or handed to the system. */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            doDownload(url);
        }

        @Override
        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public static void open(Context context, BrowserParams params) {
        open(context, params, BrowserActivity.class);
    }

    public static void open(Context context, BrowserParams params, Class<? extends BrowserActivity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(KEY_PAGE_TITLE, params.title);
        intent.putExtra(KEY_TARGET_URL, params.url);
        intent.putExtra(KEY_SHOW_SCROLL, params.showScrollBar);
        intent.putExtra(KEY_MENU_MODE, params.menuMode);
        intent.putExtra(KEY_TITLE_MODE, params.titleMode);
        intent.putExtra(KEY_SCROLL_MASK, params.addMaskOnOpenScrollBackground);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBrowserState = new PageState();
        setContentState(mBrowserState);
        super.onCreate(savedInstanceState);
    }

    /** Shows the page and loads the intent's URL. */
    @Override
    protected void handleOnCreate() {
        super.handleOnCreate();
        realSetContentView();
        Intent intent = getIntent();
        String title = intent.hasExtra(KEY_PAGE_TITLE) ? intent.getStringExtra(KEY_PAGE_TITLE)
                : intent.getStringExtra(KEY_NAV_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            setActionBarTitle(title);
        }
        mBrowserState.setVerticalScrollBarEnabled(intent.getBooleanExtra(KEY_SHOW_SCROLL, false));
        mBrowserState.setAddMaskOnOpenScrollBackground(intent.getBooleanExtra(KEY_SCROLL_MASK, false));
        mBrowserState.addActionbarMenu(intent.getStringExtra(KEY_MENU_MODE));
        String url = intent.hasExtra(KEY_TARGET_URL) ? intent.getStringExtra(KEY_TARGET_URL)
                : intent.getStringExtra(KEY_NAV_URL);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public BrowserState getBrowserState() {
        return mBrowserState;
    }

    public SqBrowserView getBrowserView() {
        return mBrowserState.getBrowserView();
    }

    public void loadUrl(String url) {
        mBrowserState.loadUrl(url);
    }

    public void loadJavascriptUrl(String url) {
        mBrowserState.loadJavascriptUrl(url);
    }

    /** Puts the view in the page's footer, below the web page. */
    @Override
    public void addFooterView(View view) {
        mBrowserState.addFooterView(view);
    }

    public FrameLayout getFooterViewContainer() {
        return mBrowserState.getFooterViewContainer();
    }

    public void setFooterViewTopShadowVisible(boolean visible) {
        mBrowserState.setFooterViewTopShadowVisible(visible);
    }

    /** The page's script object; null keeps the browser's default one. */
    public SqWebJsApiBase createDefaultJsObject() {
        return null;
    }

    /** The page has loaded. */
    public void onWebLoadSuccess() {
    }

    /** The page failed to load. */
    public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
    }

    /** The bar's menu items act on the page (tabs, share, collect, the page's own items). */
    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        mBrowserState.onOptionsMenuItemSelected(item);
    }

    /** Back steps through the page's history before it leaves the screen. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mBrowserState.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
