/*
 * Drives the main screen's search tab and its results page through Robolectric against a local
 * BackendServer. Each test starts its own server and stops it in finally, so the server is stopped
 * even when an assertion fails. The channel-list test reads the lists through waitForList.
 * waitForList advances the main looper in small steps until the displayed ListView holds rows
 * beyond its footers, because the books come from the server and do not arrive at once. The
 * results test builds BookSearchResultActivity from the intent that start() produced and calls the
 * page's JavaScript bridge directly.
 */
package com.norveza.fragments;

import static com.norveza.start.Screens.findShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norveza.activity.BookCoverActivity;
import com.norveza.activity.BookSearchResultActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookInfo;
import com.norveza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** The main screen's search tab: ranked books per channel open a search; the results page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    /** The hot list, then the male channel; tapping a book searches for its name. */
    @Test
    public void channelListsShowTheRankedBooksAndATapSearchesForOne() throws Exception {
        // The app reaches this server through StartProgram, and the results test reaches it
        // through server.getUrl().
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
            // Child index 2 of the tab bar is the search tab. Its list fills only after the server
            // answers, so it is polled rather than read at once.
            ListView hot = waitForList(main);
            // Most commented first.
            assertEquals(3, hot.getAdapter().getCount() - hot.getFooterViewsCount());
            // Index 0 is the top-ranked row, so this pins the order of the list and not only its
            // contents.
            assertEquals("长夜书", ((BookInfo) hot.getAdapter().getItem(0)).getBookName());

            ((RadioButton) main.findViewById(R.id.titlebar_radio_boy)).setChecked(true);
            // Idling the main looper lets any work queued by the channel switch run before the new
            // list is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // The list is looked up again rather than reusing hot, since the channel switch shows
            // a different list.
            ListView boy = waitForList(main);
            assertEquals(2, boy.getAdapter().getCount() - boy.getFooterViewsCount());
            String first = ((BookInfo) boy.getAdapter().getItem(0)).getBookName();
            // The name is captured before the click so the keyword extra can be compared with it.
            boy.performItemClick(boy, 0, 0);
            // Robolectric records started activities instead of launching them, so the intent is
            // read back from the shadow. Null would mean the tap started nothing.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(BookSearchResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(first, next.getStringExtra("keyword"));
        } finally {
            server.stop();
        }
    }

    /** The tab's view made again (detached, then attached) keeps one hot list. */
    @Test
    public void viewMadeAgainKeepsOneHotList() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            FragmentActivity main = (FragmentActivity) StartProgram.launchToMainScreen(server);
            ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager manager = main.getSupportFragmentManager();
            Fragment search = manager.findFragmentById(R.id.main_page_searchbook);
            // commitNow applies each transaction synchronously. Detach tears down the fragment's
            // view but keeps the instance, so the attach that follows builds the view a second
            // time.
            manager.beginTransaction().detach(search).commitNow();
            manager.beginTransaction().attach(search).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            // A count of 1 means the second view creation did not add another child fragment
            // beside the first.
            assertEquals(1, search.getChildFragmentManager().getFragments().size());
        } finally {
            server.stop();
        }
    }

    /** The results page loads the web search for the keyword; its page opens a book's cover. */
    @Test
    public void resultsPageSearchesTheKeywordAndItsPageOpensACover() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            // Initialised by hand because this test does not go through StartProgram.
            AppContext.init(RuntimeEnvironment.getApplication());
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // start() is called from a plain host so that its intent, with the keyword extra, can
            // be captured and handed to buildActivity.
            BookSearchResultActivity.start(caller, "山河 故人");
            Activity results = Robolectric.buildActivity(BookSearchResultActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = (WebView) results.findViewById(R.id.search_result_webview);
            String url = shadowOf(page).getLastLoadedUrl();
            // The keyword contains a space, so the URL must carry its Uri.encode form, in which a
            // space becomes %20. The url itself is the failure message.
            assertTrue(url, url.startsWith(server.getUrl()) && url.contains("/search?q=" + Uri.encode("山河 故人")));

            // The page registers a Java object under this JavaScript name. Calling its method by
            // reflection does what a script call from the page would do, without running any
            // JavaScript.
            Object bridge = shadowOf(page).getJavascriptInterface("anSQForWebJS_SERP");
            // The book id is passed as a string. The next started activity, read from the results
            // screen, must be the cover screen.
            bridge.getClass().getMethod("openAppBookCover", String.class).invoke(bridge, "10001");
            Intent cover = shadowOf(results).getNextStartedActivity();
            assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** The shown channel's list, once it has books. */
    private static ListView waitForList(Activity main) throws InterruptedException {
        // The deadline is on the wall clock, because idling the paused looper does not move real
        // time and the server's reply needs real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ListView list = findShown(main.findViewById(R.id.search_frame_content), ListView.class);
            // A list counts as ready only when it has an adapter and more rows than footers.
            if (list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getFooterViewsCount()) {
                return list;
            }
            // Once the deadline passes, the test fails with this message instead of looping
            // forever.
            assertTrue("no books listed", System.currentTimeMillis() < end);
            // idleFor advances the looper clock by 50 ms and runs any delayed posts. The short
            // real sleep gives work off the main thread time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
