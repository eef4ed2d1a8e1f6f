/*
 * Opens published-format books in ReadActivity through the local back end with a signed-in user
 * and follows two error outcomes. A book whose file cannot be had stays open on the content-failed
 * page. A book whose file the typesetting engine cannot open finishes the reader and returns a
 * result for the shelf. open sets format "2" on the test bookmark and returns the activity without
 * waiting for pages, since neither book draws a normal page. Only the server is stopped after each
 * test.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.common.contants.BookErrorType;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.model.service.BookReaderModel;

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
import com.norveza.start.Screens;

/**
 * A published (epub) book in the reader, through its error paths: no file to be had, and a
 * file the typesetting engine cannot open.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPublishedEpubTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        // The user is signed in during setUp because open builds the bookmark from
        // AccountManager's current user ID.
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shelf opens book bookId as a published (format "2") book. */
    private ReadActivity open(String bookId) throws Exception {
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookId(bookId);
        mark.setFormat("2");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        return Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aBookWithNoFileToHaveShowsTheContentFailedPage() throws Exception {
        final ReadActivity reader = open("10999");
        // Format "2" makes the reader use BookReaderModel, the model whose error paths these tests
        // follow.
        assertTrue(reader.mReaderModel instanceof BookReaderModel);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getRenderState().getDrawType() == Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE;
            }
        });
        // The failed-content page keeps the reader open instead of finishing it.
        assertFalse(reader.isFinishing());
    }

    /** The book's file comes down, but the typesetting engine (a stand-in) opens no book. */
    @Test
    public void aFileTheEngineCannotOpenClosesTheReaderWithTheFormatError() throws Exception {
        final ReadActivity reader = open("10015");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.isFinishing();
            }
        });
        // The reader finishes with RESULT_OK even on this error; the failure travels in the result
        // Intent as the book ID and the error type's ordinal.
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        Intent result = shadowOf(reader).getResultIntent();
        assertEquals("10015", result.getStringExtra(BaseReadActivity.INTENT_RESULT_BOOKSELF_BOOKID));
        // The -1 default makes a missing error-type extra fail the comparison instead of matching
        // by chance.
        assertEquals(BookErrorType.TYPE_BOOKFORMAT_ERROR.ordinal(),
                result.getIntExtra(BaseReadActivity.INTENT_RESULT_BOOKSELF_BOOKERRORTYPE, -1));
    }
}
