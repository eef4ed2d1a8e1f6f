/*
 * Exercises WriterPresenter's asynchronous load against the local author backend. load saves a
 * user with the given id as the current account, starts the load and blocks on a latch until one
 * of the callbacks fires. The callback stores either the loaded object or an "error: "-prefixed
 * message in the shared answer slot. One test reads the level and score and checks that a new
 * presenter returns the same instance; the other checks that a user who is not a writer gets the
 * server's message.
 */
package com.norveza.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.norveza.account.manager.AccountManager;
import com.norveza.database.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The writer-info presenter fetches the writer's level from the author server. */
@RunWith(RobolectricTestRunner.class)
public class WriterPresenterTest {

    private BackendServer server;
    /**
     * One-slot holder written by whichever callback fires and read only after the latch has
     * opened.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object load(String userId) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        final CountDownLatch done = new CountDownLatch(1);
        new WriterPresenter(RuntimeEnvironment.getApplication()).loadWriterInfoAsync(new WriterPresenter.Callback() {
            @Override
            void onSuccess(Object t) {
                answer[0] = t;
                done.countDown();
            }

            @Override
            void onError(String message) {
                answer[0] = "error: " + message;
                done.countDown();
            }
        });
        // Waiting at most ten seconds makes the test fail, rather than hang, if neither callback
        // ever fires.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    @Test
    public void aWritersLevelAndPointsAreLoadedAndKept() throws Exception {
        WriterInfo info = (WriterInfo) load("8000001");
        assertEquals(102, info.getLevel());
        assertEquals("260", info.getScore());
        // assertSame on a freshly built presenter shows that the loaded info is not kept per
        // presenter instance.
        assertSame(info, new WriterPresenter(RuntimeEnvironment.getApplication()).getWriterInfo());
    }

    @Test
    public void aUserWhoIsNoWriterGetsTheServersMessage() throws Exception {
        assertEquals("error: 您还不是作者", load("8000002"));
    }
}
