/*
 * The test logs a different user in while the reader shows an online book, then logs the same user
 * in again, and checks the book is reloaded only the first time. setUp starts the screens, the
 * image loader and a local back-end that serves the bookshelf and reader endpoints. tearDown
 * closes the reader and stops that back-end.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.domain.Y4BookInfo;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reader open on an online book while the account changes. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAccountChangeTest {

    private BackendServer server;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
    }

    @After
    public void tearDown() {
        // This relies on the test having built the reader controller first.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void aNewUserReloadsTheBookForThatUserAndTheSameUserLeavesItAsItIs() throws Exception {
        final String guest = AccountManager.getUserId();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(guest), -1);
        // The launcher starts the reader from the shelf activity. The intent it started is then
        // used to build ReadActivity, so the reader gets the extras of a real launch.
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        final ReadActivity reader = ReadActivityTest.waitForPages(controller.get());
        assertEquals(guest, reader.mReaderModel.getBookInfo().getUserID());

        Screens.logIn("80001", "13800000001");
        assertNotEquals(guest, AccountManager.getUserId());
        // The reload runs asynchronously, so this waits for both the new user id and freshly
        // laid-out pages.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return "80001".equals(reader.mReaderModel.getBookInfo().getUserID())
                        && reader.mReaderModel.getChapterPageCount() > 0;
            }
        });
        assertFalse(reader.isFinishing());
        assertEquals("10003", reader.mReaderModel.getBookInfo().getBookID());
        // Reloading keeps the reader on the book and chapter it already had open.
        assertEquals("10003_2", reader.mReaderModel.getCurrentChapter().getCid());

        // The same user's info saved again: the book stays as it is.
        Y4BookInfo book = reader.mReaderModel.getBookInfo();
        // The user id is the same and only the second value differs.
        Screens.logIn("80001", "13800000002");
        // There is no condition to wait for, so this sleeps and drains the main looper ten times
        // to let any reload run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The check is for the same instance because a reload would replace the book info object.
        assertSame(book, reader.mReaderModel.getBookInfo());
    }
}
