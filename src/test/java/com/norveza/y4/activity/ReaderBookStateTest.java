/*
 * Drives ReadActivity in Robolectric against a local BackendServer to check how the reader reacts
 * to the book state in the chapter answer. setUp registers the bookshelf, reader, payment and
 * spend endpoints, logs a user in and builds a plain Activity as the shelf. open turns a
 * BookMarkInfo into the reader's start Intent through ReadEntryLauncher and keeps the controller,
 * so that tearDown can take the reader through pause, stop and destroy. The limit tests store the
 * book's auto-buy state and member type in BookInfoProvider before opening its paid chapter.
 * Browser launches are read off the reader's shadow.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.norveza.account.manager.AccountManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.view.BookClosedDialog;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.norveza.start.Screens;

/**
 * Closed and missing books in the reader: the book's state in the server's chapter answer
 * (back-end stand-in, paid_books.json: 10011 closed, "20"; 10012 closed for good, "21") opens the
 * close dialog; a book that is not found offers a search for it; a book that buys automatically
 * past its limit (10013, "-8"; 10016 the same, a member book, disType "3") offers to buy by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookStateTest {
    /**
     * Static so it outlives each test instance: 0 for the first test, then the port the first
     * server got.
     */
    private static int port;
    private BackendServer server;
    private Activity shelf;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        // One port for the class: the catalog that an earlier test stored keeps its addresses.
        server = BackendServer.start(port);
        // Reads the port back from the text after the URL's last colon; a URL ending in ":43127"
        // gives 43127, which the next test passes to start.
        port = Integer.parseInt(server.getUrl().substring(server.getUrl().lastIndexOf(':') + 1));
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        SpendEndpoints.register(server);
        logIn("8000001", "13800138000", "0");
        // Every test opens its reader from this Activity, so its shadow holds the reader's start
        // Intent.
        shelf = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Leaving the reader, as the program does, drops the book data that it kept.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens the book at the chapter the way the shelf does. */
    private ReadActivity open(String bookId, String name, String chapterId) {
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookId(bookId);
        mark.setBookName(name);
        mark.setChapterId(chapterId);
        return open(mark);
    }

    private ReadActivity open(BookMarkInfo mark) {
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        // getNextStartedActivity takes the Intent that openBookNoPrivilege just started from the
        // shelf. setup then runs the reader through create and resume.
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static BookClosedDialog awaitCloseDialog() throws InterruptedException {
        // Looks only at the latest dialog, so it returns once a BookClosedDialog is the newest
        // dialog and is showing.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof BookClosedDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (BookClosedDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Counts over every dialog ShadowDialog has recorded, not only the latest. Two close dialogs
     * up at once give 2 even when another dialog is newest.
     */
    private static int closeDialogsShowing() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BookClosedDialog && dialog.isShowing()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aClosedBookOffersSimilarBooksAndLetsTheReaderStay() throws Exception {
        final ReadActivity reader = open("10011", "旧港来信", "10011_1");
        BookClosedDialog dialog = awaitCloseDialog();
        assertEquals("20", reader.mReaderModel.getCurrentChapter().getChapterType());

        // The chapter asked for again while the dialog is up: still one close dialog.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCatalogItems() != null;
            }
        });
        // Keeps the chapter object, so the next wait can tell by identity when refreshChapter has
        // put a new one in place.
        final Object first = reader.mReaderModel.getCurrentChapter();
        reader.mReaderModel.refreshChapter();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCurrentChapter() != first;
            }
        });
        // Checked after the new chapter is in place, so a second close dialog shown for the
        // refreshed answer would be counted here.
        assertEquals(1, closeDialogsShowing());

        // Choosing similar books opens the browser at the URL built from the book's author and
        // name. The dialog goes away, and the reader stays open because 10011 is of type "20".
        findText(laidOut(dialog.getWindow().getDecorView()), reader.getString(R.string.book_closed_dialog_similar)).performClick();
        Intent browser = waitForBrowser(reader);
        assertEquals(NorvezaUrls.getSimilarBookUrl(reader.mReaderModel.getBookInfo().getBookAuthor(), "旧港来信"),
                browser.getStringExtra(BrowserActivity.KEY_TARGET_URL));
        assertFalse(dialog.isShowing());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aBookClosedForGoodEndsTheReaderOnClose() throws Exception {
        final ReadActivity reader = open("10012", "禁林", "10012_1");
        BookClosedDialog dialog = awaitCloseDialog();
        assertEquals("21", reader.mReaderModel.getCurrentChapter().getChapterType());

        // For type "21", the dialog's close button ends the reader, unlike the stay seen for "20".
        findText(laidOut(dialog.getWindow().getDecorView()), reader.getString(R.string.book_closed_dialog_close)).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.isFinishing();
            }
        });
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBookThatIsNotFoundIsSearchedForAndTheReaderEnds() throws Exception {
        // An old bag book's mark (type 3): the reader finds no such book.
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookType(3);
        mark.setBookName("旧书");
        final ReadActivity reader = open(mark);
        // The dialog is found by the same search text as the button clicked next.
        Dialog dialog = awaitDialog(reader.getString(R.string.search_this_book));

        findText(laidOut(dialog.getWindow().getDecorView()), reader.getString(R.string.search_this_book)).performClick();
        Intent browser = waitForBrowser(reader);
        // The expected search URL is built from the mark's book name alone.
        assertEquals(NorvezaUrls.buildSearchUrl("旧书"), browser.getStringExtra(BrowserActivity.KEY_TARGET_URL));
        assertTrue(reader.isFinishing());
    }

    /**
     * The book as the device stored it: bought automatically or by hand, and its member type (as
     * the server's privilege answer, which the reader may take before the chapter, gives it).
     */
    private static void storeBook(String bookId, int autoBuyState, String disType) {
        // Saved under user 8000001, the user that logIn sets up. autoBuyState 1 goes with the
        // tests that expect type "-8", and 0 with the one that expects "-4".
        BookInfoBean book = new BookInfoBean();
        book.setUserId("8000001");
        book.setBookId(bookId);
        book.setBookAutoBuyState(autoBuyState);
        book.setDisType(disType);
        BookInfoProvider.getInstance().saveOrUpdateBookInfo(book);
    }

    /** Opens the book at its first paid chapter and waits for the chapter's type. */
    private ReadActivity openPaidChapter(String bookId, String name) throws InterruptedException {
        // Opens at the chapter id ending in _2 and waits until the current chapter exists and has
        // a type, since both come from the chapter answer.
        final ReadActivity reader = open(bookId, name, bookId + "_2");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCurrentChapter() != null
                        && reader.mReaderModel.getCurrentChapter().getChapterType() != null;
            }
        });
        return reader;
    }

    private static boolean limitDialogShowing(Activity reader) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and holds the limit text; no dialog, or any
        // other latest dialog, gives false.
        return dialog != null && dialog.isShowing() && findText(laidOut(dialog.getWindow().getDecorView()),
                reader.getString(R.string.y4_auto_buy_limit_chapter)) != null;
    }

    @Test
    public void aMemberBookOverItsAutoBuyLimitOffersTheMemberBenefitOrBuyingByHand() throws Exception {
        // disType is left null, so the member type comes from the server's privilege answer for
        // 10016.
        storeBook("10016", 1, null);
        ReadActivity reader = openPaidChapter("10016", "月下行舟");
        assertEquals("-8", reader.mReaderModel.getCurrentChapter().getChapterType());
        Dialog dialog = awaitDialog(reader.getString(R.string.y4_auto_buy_limit_chapter));
        assertTrue(findText(laidOut(dialog.getWindow().getDecorView()), reader.getString(R.string.y4_auto_buy_limit_member)) != null);
    }

    @Test
    public void theLimitIsShownOnlyToMembersOrWithCouponsTheBookTakes() throws Exception {
        // Chapter coupons, but the book takes none and its reader is no member: no dialog.
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        // The user holds 3 chapter coupons, so the missing dialog follows from the book taking
        // none (disType "0") and the user being no member, not from a lack of coupons.
        user.setChapterCouponNum(3);
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        storeBook("10013", 1, "0");
        ReadActivity reader = openPaidChapter("10013", "夜航船");
        assertEquals("-8", reader.mReaderModel.getCurrentChapter().getChapterType());
        assertFalse(limitDialogShowing(reader));
    }

    @Test
    public void aBookBoughtByHandIsNotAskedAboutTheLimit() throws Exception {
        // With auto-buy off (0), the chapter comes back as "-4" instead of "-8", even though the
        // member type is "3".
        storeBook("10013", 0, "3");
        ReadActivity reader = openPaidChapter("10013", "夜航船");
        assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
        assertFalse(limitDialogShowing(reader));
    }

    private static Intent waitForBrowser(final Activity activity) throws InterruptedException {
        // A one-element array lets the anonymous Condition hand the matching Intent out, since
        // captured locals must be final.
        final Intent[] next = new Intent[1];
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // Each poll takes the next started Intent off the queue, so Intents started before
                // the browser's are skipped and lost.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null && BrowserActivity.class.getName().equals(next[0].getComponent().getClassName());
            }
        });
        return next[0];
    }
}
