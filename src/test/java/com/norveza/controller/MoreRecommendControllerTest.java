/*
 * Checks the more-recommended list for column1 both through MoreRecommengActivity and through
 * MoreRecommendController directly. Each test runs against a BackendServer with BrowserEndpoints
 * registered, started in setUp and stopped in tearDown. The screen tests wait until the list has
 * an adapter, then check the row count, the title and what item clicks start. requestPage turns
 * the controller's listener callback into a return value by means of a latch. That lets the last
 * test check an empty page past the end and the timeout code when nothing answers.
 */
package com.norveza.controller;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.BookCoverActivity;
import com.norveza.activity.MoreRecommengActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controllerpad.R;
import com.norveza.data.model.RecommendResult;
import com.norveza.interfaces.ResultListener;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.BrowserEndpoints;

/**
 * The "more recommended" list's pages (controller 11 of MoreRecommengActivity) from
 * the back-end stand-in's column of books.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreRecommendControllerTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own registered
     * endpoints.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BrowserEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Requests the page and waits for the answer: {code, result}. */
    private Object[] requestPage(int page) throws InterruptedException {
        // Slot 0 receives the result code and slot 1 the result object; the array is final so the
        // anonymous listener can write into it.
        final Object[] answer = new Object[2];
        // The latch opens on the first onResult, so the wait below returns as soon as the
        // controller answers.
        final CountDownLatch done = new CountDownLatch(1);
        BaseController controller = new MoreRecommendController(RuntimeEnvironment.getApplication());
        controller.setResultListener(new ResultListener() {
            @Override
            public void onResult(int code, Object result) {
                answer[0] = code;
                answer[1] = result;
                done.countDown();
            }
        });
        // The page number comes from the caller: page 2 for the page past the end, page 1 for the
        // request to the unreachable host.
        controller.request(0, "column1", page);
        // Fails the test instead of hanging when no result arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    /** The screen lists the column's first page under the column's title; a book opens its cover. */
    @Test
    public void firstPageListsTheColumnsBooksAndItsTotal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreRecommengActivity.class);
        intent.putExtra("columnId", "column1");
        intent.putExtra("title", "编辑推荐");
        MoreRecommengActivity screen = Robolectric.buildActivity(MoreRecommengActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.act_morerecommeng_list);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter() != null;
            }
        });
        // The adapter's count includes footer views, so they are subtracted to leave only book
        // rows: three books on the first page.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("编辑推荐", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        // Position 0 is the first book row, and clicking it must start BookCoverActivity.
        list.performItemClick(null, 0, 0);
        Intent cover = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
    }

    /** A tap on the load-more row under the books opens nothing. */
    @Test
    public void tappingTheLoadMoreRowOpensNoBook() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreRecommengActivity.class);
        intent.putExtra("columnId", "column1");
        MoreRecommengActivity screen = Robolectric.buildActivity(MoreRecommengActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.act_morerecommeng_list);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter() != null;
            }
        });
        // The footer is the adapter's last position; for example, three books plus one footer give
        // a count of 4 and position 3.
        int footer = list.getAdapter().getCount() - 1;
        // A real row view is built for the footer and passed to the click, unlike the null view in
        // the first test.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        // No started intent means the tap on the footer opened no cover screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pagePastTheEndIsEmptyAndAFailedRequestIsATimeout() throws Exception {
        // Page 2 lies past the column's books, so the result carries an empty list rather than
        // null.
        assertTrue(((RecommendResult) requestPage(2)[1]).getBookList().isEmpty());
        // A host where nothing listens: the request fails.
        System.setProperty("norveza.server", "http://127.0.0.1:1");
        Object[] answer = requestPage(1);
        // The failed connection is reported through the listener as RESULT_TIMEOUT with a null
        // result, not as a thrown exception.
        assertEquals(BaseController.RESULT_TIMEOUT, answer[0]);
        assertNull(answer[1]);
    }
}
