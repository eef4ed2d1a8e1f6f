/*
 * Tests how RankWebActivity switches between its WebView and the include_error layout by calling
 * the page's WebViewClient callbacks directly instead of loading real pages. An error shows the
 * error layout; a retry followed by page started and finished events hides it again. The last test
 * removes the active network, taps retry, destroys the page, restores the network and broadcasts a
 * connectivity change, expecting the closed page to keep its error layout. Each test initialises
 * AppContext itself, as there is no setUp.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norveza.android.app.AppContext;
import com.norveza.app.ActivityLifecycleTracker;
import com.norveza.controllerpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The book store's web pages (rank, sort) with their loading and error layouts. */
@RunWith(RobolectricTestRunner.class)
public class BookCityWebTest {

    /** A page that failed once and loads on retry shows the page, not the error layout. */
    @Test
    public void retryAfterAFailedLoadShowsThePage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        RankWebActivity a = Robolectric.buildActivity(RankWebActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error is reported for the web view's own current URL, so it concerns the page that
        // is shown.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", web.getUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_error).getVisibility());

        a.findViewById(R.id.retry).performClick();
        // Idling runs whatever the retry queued on the main looper before the start and finish
        // callbacks are called by hand.
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageStarted(web, web.getUrl(), null);
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.GONE, a.findViewById(R.id.include_error).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** A failure of the very first load, before the view holds any URL, shows the error layout. */
    @Test
    public void firstLoadFailureShowsTheError() {
        AppContext.init(RuntimeEnvironment.getApplication());
        RankWebActivity a = Robolectric.buildActivity(RankWebActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The error comes from a new WebView with an unrelated URL, since before the first load
        // the page's own view holds no URL to match.
        shadowOf(web).getWebViewClient().onReceivedError(new WebView(a), -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_error).getVisibility());
    }

    /** A retry tapped offline on a page that is then closed does not run on it when the network is back. */
    @Test
    public void retryQueuedOfflineIsDroppedWhenThePageCloses() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Registered before the page is built, so the tracker sees the page's lifecycle from its
        // creation on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ActivityController<RankWebActivity> page = Robolectric.buildActivity(RankWebActivity.class).setup();
        WebView web = (WebView) page.get().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", web.getUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the page closes.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page.get().findViewById(R.id.retry).performClick();
        // The page is paused, stopped and destroyed while the retry still waits for a network.
        page.pause().stop().destroy();
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast and the idle the destroyed page must still show the error layout, so
        // the queued retry did not run on it.
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.include_error).getVisibility());
    }
}
