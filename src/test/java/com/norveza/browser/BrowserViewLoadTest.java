/*
 * Drives one SqBrowserView through a load that times out and then a retry that succeeds, checking
 * the callback order and which overlay view shows. The registered listener hands page start and
 * finish back to the browser's own pageStarted and pageFinished, so the browser tracks them as its
 * screen would. The same listener records success and error into the shared events buffer.
 * Advancing the main looper's clock lets the browser's delayed timeout run without real waiting.
 */
package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.view.SqBrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A web page loading in the browser view as the browser screen wires it: loading view, timeout,
 * error view and retry, and the app's script calls into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewLoadTest {

    private static final String PAGE = "http://127.0.0.1:8080/store/index.html";

    /**
     * Callbacks append "success;" or "error;", so one string assertion checks the whole order,
     * e.g. "error;success;" after one timeout and one good retry.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void slowPageFailsAndRetryLoadsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        final SqBrowserView browser = new SqBrowserView(app);
        browser.setLoadingView(new LoadingView(app));
        browser.setNetworkErrorView(new NetworkErrorView(app));
        browser.addWebLoadStateListener(new SimpleWebLoadStateListener() {
            @Override
            public void onPageStarted(View view, String url, android.graphics.Bitmap favicon) {
                browser.pageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(View view, String url) {
                browser.pageFinished(view, url);
            }

            @Override
            public void onWebLoadSuccess() {
                events.append("success;");
            }

            @Override
            public void onWebLoadError() {
                events.append("error;");
            }
        });

        browser.loadUrl(PAGE, true);
        assertEquals(PAGE, shadowOf(browser.getWebView()).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so the page start is reported by hand; the loading
        // view must show from here.
        browser.pageStarted(browser.getWebView(), PAGE, null);
        assertTrue(browser.isLoadingViewShown());

        // Moving the clock 21 seconds runs the pending timeout, which reports the error and swaps
        // the loading view for the error view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("error;", events.toString());
        assertTrue(browser.isNetErrorViewShown());
        assertFalse(browser.isLoadingViewShown());
        // A late finish of the failed page is no success.
        browser.pageFinished(browser.getWebView(), PAGE);
        assertEquals("error;", events.toString());

        // A script call runs in the page and leaves the page to retry unchanged.
        browser.loadUrl(JsUrlBuilder.buildJsUrl(6, "onComment", "{\"id\":1}"), false);
        assertEquals("javascript:onComment({\"id\":1})", shadowOf(browser.getWebView()).getLastLoadedUrl());

        // This load bypasses the browser, so the check after retry passes only if retry itself
        // loads PAGE again.
        browser.getWebView().loadUrl("about:blank");
        browser.onRetryClicked();
        assertFalse(browser.isNetErrorViewShown());
        assertEquals(PAGE, shadowOf(browser.getWebView()).getLastLoadedUrl());
        browser.pageStarted(browser.getWebView(), PAGE, null);
        browser.pageFinished(browser.getWebView(), PAGE);
        assertEquals("error;success;", events.toString());
        // Another full timeout period after the successful finish adds no error, so that finish
        // must have ended the pending timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("error;success;", events.toString());
    }
}
