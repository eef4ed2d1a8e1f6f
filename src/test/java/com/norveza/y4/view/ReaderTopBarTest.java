/*
 * Drives the reader's top-bar menu and comment badge against a local back-end server, with one
 * online book opened per test. setUp starts the server and takes the app to its main screen.
 * openOnlineBook builds a bookmark, launches ReadActivity through ReadEntryLauncher and pumps the
 * main looper while the first page loads; it keeps the controller in a field so tearDown can
 * pause, stop and destroy the reader before the server stops. openMenu returns the menu dialog,
 * whose buttons each test clicks before checking the started intent or the reader's state.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.BookCommentWebActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.Logger;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.helper.ShareDataCache;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReadViewBase;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The reader menu's top bar on the online book 10003 of the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTopBarTest {

    private BackendServer server;
    /**
     * Holds the reader openOnlineBook built last. It stays null if a test fails before one is
     * built, which is why tearDown checks it.
     */
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is running before the main-screen launch, which is handed it.
        server = BackendServer.start(0);
        StartProgram.launchToMainScreen(server);
    }

    @After
    public void tearDown() {
        // Null when no reader was built, so only an existing activity is taken through its
        // teardown steps.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private ReadActivity openOnlineBook() throws Exception {
        // The bookmark points at chapter 10003_2 of book 10003 for the account current at this
        // moment, so any log-in must happen before this call.
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("10003");
        mark.setUserId(AccountManager.getUserId());
        mark.setBookName("长夜书");
        mark.setChapterId("10003_2");
        mark.setBookClass("667");
        mark.setFormat("1");
        // A throwaway activity stands in for the shelf. The intent it records as started is then
        // used to build the real reader.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        // Assigning the field replaces any earlier controller without destroying it.
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        final ReadActivity reader = controller.setup().get();
        // The first page comes from the server.
        for (int i = 0; i < 30; i++) {
            // There are 30 rounds with no early exit. Each sleeps 50 ms of real time for
            // background threads, then runs 100 ms of main-looper time, so the whole loop takes
            // about 1.5 s of wall time and 3 s of looper time.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return reader;
    }

    private static Dialog openMenu(ReadActivity reader) {
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        // Idling lets the dialog show, so getLatestDialog returns this menu rather than an older
        // one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void commentOpensTheCommentPageOfTheBook() throws Exception {
        ReadActivity reader = openOnlineBook();
        openMenu(reader).findViewById(R.id.y4_menu_top_comment).performClick();
        // The author id comes from the server first; then the page opens with the book's URL.
        Intent page = Screens.waitForStart(reader);
        assertEquals(BookCommentWebActivity.class.getName(), page.getComponent().getClassName());
        // The page info is read from Logger under this key, not from the intent. Its URL must
        // carry the book id.
        String url = ((CommentPageInfo) Logger.get("comment_page_info_key")).getUrl();
        assertTrue(url, url.contains("10003"));
        // the book's author, from the catalog of this first opening
        assertEquals("陈默", ((CommentPageInfo) Logger.get("comment_page_info_key")).getAuthor());
    }

    @Test
    public void shareOpensTheShareSheetWithTheBook() throws Exception {
        ReadActivity reader = openOnlineBook();
        // The description is asked for in the background as the reader opens; give it time.
        ReadViewBase book = ReflectionHelpers.getField(reader, "mReaderModel");
        // Waits at most 100 × 50 ms = 5 s, stopping as soon as the description is non-null. The
        // menu is opened only after that, so the share text can be built from it.
        for (int i = 0; i < 100 && book.getBookInfo().getBookDesc() == null; i++) {
            Thread.sleep(50);
        }
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_menu_top_extra).performClick();
        menu.findViewById(R.id.y4_menu_top_share).performClick();
        Intent sheet = Screens.waitForStart(reader);
        assertEquals(UMShareActivity.class.getName(), sheet.getComponent().getClassName());
        // The share's text is the book's description, which the reader asked for as it opened.
        ShareData2 data = (ShareData2) ShareDataCache.get("shareData");
        assertEquals("《长夜书》共300章。", data.getText());
        // Puts the data read above back under the same key before the sheet is built, so the sheet
        // finds share data in the cache.
        ShareDataCache.put("shareData", data);
        // The sheet closes at once when the menu hands it no share data.
        assertFalse(Robolectric.buildActivity(UMShareActivity.class, sheet).setup().get().isFinishing());
    }

    @Test
    public void coverOpensTheBookPageAndTheBackIconLeavesTheReader() throws Exception {
        ReadActivity reader = openOnlineBook();
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_menu_top_extra).performClick();
        menu.findViewById(R.id.y4_menu_top_cover).performClick();
        // Read straight away, without waitForStart, so the cover intent must be started within the
        // click itself.
        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookCoverWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10003", page.getStringExtra(BookCoverWebActivity.KEY_BOOK_ID));

        // A fresh menu is opened because the reader is still open after the cover page starts; its
        // left zone must finish it.
        openMenu(reader).findViewById(R.id.y4_menu_top_left_zone).performClick();
        assertTrue(reader.isFinishing());
    }

    /** Two reviews written from the book's comments page: the reader opened again counts them on its menu's comment badge. */
    @Test
    public void reviewsPostedShowOnTheMenusCommentBadge() throws Exception {
        // Logged in before the book opens, so openOnlineBook puts this account's id on the
        // bookmark.
        Screens.logIn("8000004", "13800138004");
        ReadActivity reader = openOnlineBook();
        openMenu(reader).findViewById(R.id.y4_view_menu_bottom_comment_lin).performClick();
        BookCommentWebActivity page = Robolectric.buildActivity(BookCommentWebActivity.class,
                Screens.waitForStart(reader)).setup().get();
        // Robolectric's WebView loads nothing, so the load-success callback is invoked by hand.
        page.onWebLoadSuccess();
        for (String text : new String[]{"好看", "又读了一遍"}) {
            // Each round clicks the view labelled with the comments title string, builds the
            // review screen from the intent it started, types the text and picks menu item 0.
            Screens.findText(page.getWindow().getDecorView(), page.getString(R.string.book_comment_top_title_name)).performClick();
            BookCommentActivity review = Robolectric.buildActivity(BookCommentActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            ((EditText) review.findViewById(R.id.book_comment_edit)).setText(text);
            review.onOptionsMenuItemSelected(review.getBdActionBar().findMenuItem(0));
            // Waits for the review screen to finish before the next round, so the two posts happen
            // one after the other.
            Screens.waitFor(review::isFinishing);
        }
        // The first reader is closed by hand: openOnlineBook next overwrites controller, and
        // tearDown only reaches the second reader.
        controller.pause().stop().destroy();
        TextView badge = openMenu(openOnlineBook()).findViewById(R.id.y4_view_menu_bottom_comment_num);
        assertEquals("212", badge.getText().toString());
    }
}
