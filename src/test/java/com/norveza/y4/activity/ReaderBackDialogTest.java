/*
 * Runs Robolectric tests of what Back does on a chapter that still needs buying. For each test,
 * setUp starts a local BackendServer with the bookshelf and reader endpoints and logs a user in.
 * The test then writes a stay-activity answer into that user's info through stayActivity. Only
 * after that does onPayPage open book 10004 at chapter 10004_2 and tap forward to 10004_3.
 * Qualifying for activity "2" gives one stay dialog; qualifying for "3" gives none.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.gson.UserExtraInfo;
import com.norveza.net.transaction.GetUserExtraInfoTransaction;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Back on an unbought chapter asks the user to stay when the server's user info says that the
 * user qualifies for the stay activity "2" (book 10004 of the back-end stand-in, chapter 3 paid).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBackDialogTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        // The user must be logged in before stayActivity, which writes into AccountManager's
        // current user info.
        logIn("8000001", "13800138000", "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user info's stay activity, applied as the extra-info transaction applies the server's answer. */
    private static void stayActivity(String qualified, String actId) {
        // Builds the JSON by concatenation. For qualified "1" and actId "2", the parsed info has
        // data.nodeStayInfo with isQualified "1" and actId "2".
        UserExtraInfo info = new Gson().fromJson("{\"data\":{\"nodeStayInfo\":{\"isQualified\":\"" + qualified
                + "\",\"actId\":\"" + actId + "\"}}}", UserExtraInfo.class);
        // Goes through the transaction's own applyUserExtraInfo, so the user info ends up as it
        // would after the server's answer.
        GetUserExtraInfoTransaction.applyUserExtraInfo(info, AccountManager.getInstance().getCurrentUserInfo());
    }

    /** The reader on the pay page of chapter 3. */
    private static ReadActivity onPayPage() throws Exception {
        // Starts from ReadActivityTest's online mark and points it at 10004_2, the chapter that
        // the forward tap below leaves for 10004_3.
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookId("10004");
        mark.setBookName("雪原信使");
        mark.setChapterId("10004_2");
        // A bare Activity plays the shelf: openBookNoPrivilege starts the reader from it, and its
        // shadow hands back the started Intent for building ReadActivity.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(shelf).getNextStartedActivity());
        final ReadActivity reader = ReadActivityTest.waitForPages(controller.setup().get());
        // The catalog is awaited before the forward tap that changes chapter.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCatalogItems() != null;
            }
        });
        View page = reader.findViewById(R.id.page_manager);
        // A down and an up 50 ms apart at 90% of the width and half the height make a tap on the
        // right side of the page. On a 1000-pixel-wide view that is x = 900. The wait below shows
        // that this tap moves on to the next chapter.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        // Returns only once the reader is at 10004_3 and its page is ready, so the onBackPressed
        // that follows acts on the pay page.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "10004_3".equals(reader.mReaderModel.getCurrentChapter().getCid())
                        && reader.mReaderModel.isPageReady();
            }
        });
        return reader;
    }

    @Test
    public void backOnAnUnboughtChapterAsksToStayOnceWhenTheUserQualifies() throws Exception {
        stayActivity("1", "2");
        ReadActivity reader = onPayPage();
        reader.onBackPressed();
        // Finds the stay dialog by its message text.
        Dialog ask = Screens.awaitDialog(reader.getString(R.string.y4_back_dialog_message));
        Screens.findText(ask.getWindow().getDecorView(), reader.getString(R.string.y4_back_dialog_stay)).performClick();
        // Idles the main looper so the work posted by the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(reader.isFinishing());
        // Asked once per reader: the next Back leaves.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void backLeavesWithoutAskingWhenTheUserQualifiesForAnotherActivity() throws Exception {
        stayActivity("1", "3");
        ReadActivity reader = onPayPage();
        // Clears the recorded dialogs after the reader has opened, so the null check below sees
        // only what Back shows.
        ShadowDialog.reset();
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(reader.isFinishing());
    }
}
