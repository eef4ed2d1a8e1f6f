package com.norveza.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.android.app.AppContext;
import com.norveza.data.model.RecommendResult;
import com.norveza.interfaces.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        final Object[] answer = new Object[2];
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
        controller.request(0, "column1", page);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void firstPageListsTheColumnsBooksAndItsTotal() throws Exception {
        Object[] answer = requestPage(1);
        assertEquals(BaseController.RESULT_OK, answer[0]);
        RecommendResult result = (RecommendResult) answer[1];
        assertEquals("3", result.getTotalCount());
        assertEquals(3, result.getBookList().size());
        assertEquals("10001", result.getBookList().get(0).getBookId());
        assertEquals("", result.getBookList().get(0).getBookHideState());
        assertEquals(1, result.getBookList().get(0).getCoverHideState());
    }

    @Test
    public void pagePastTheEndIsEmptyAndAFailedRequestIsATimeout() throws Exception {
        assertTrue(((RecommendResult) requestPage(2)[1]).getBookList().isEmpty());
        // A host where nothing listens: the request fails.
        System.setProperty("norveza.server", "http://127.0.0.1:1");
        Object[] answer = requestPage(1);
        assertEquals(BaseController.RESULT_TIMEOUT, answer[0]);
        assertNull(answer[1]);
    }
}
