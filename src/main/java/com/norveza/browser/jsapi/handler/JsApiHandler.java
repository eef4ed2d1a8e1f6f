/*
 * Base class for JS API handlers. It keeps the activity, the browser view and an optional browser
 * state only through weak references, so a handler does not keep them alive by itself. Subclasses
 * switch on the func name and pass any func they do not recognise to handleAction here, which
 * answers with code 302 and a not-supported message.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.business.JsApiBase;
import com.norveza.browser.view.SqBrowserView;

import java.lang.ref.WeakReference;

public abstract class JsApiHandler implements JsHandler {

    private WeakReference<Activity> activityRef;
    private final WeakReference<SqBrowserView> webViewRef;
    /**
     * Stays null until setBrowserState is called, and until then getBrowserState returns null.
     */
    private WeakReference<BrowserState> browserStateRef;

    public JsApiHandler(Activity activity, SqBrowserView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewRef = new WeakReference<>(webView);
    }

    public void setBrowserState(BrowserState browserState) {
        browserStateRef = new WeakReference<>(browserState);
    }

    /**
     * Returns null when the activity has been collected or is already finishing, so callers must
     * check the result before using it.
     */
    protected Activity getActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    protected BrowserState getBrowserState() {
        if (browserStateRef != null) {
            BrowserState browserState = browserStateRef.get();
            if (browserState != null) {
                return browserState;
            }
        }
        return null;
    }

    protected SqBrowserView getWebView() {
        if (webViewRef != null) {
            SqBrowserView webView = webViewRef.get();
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        return JsApiBase.buildResponse(302, null, "method param is not support");
    }
}
