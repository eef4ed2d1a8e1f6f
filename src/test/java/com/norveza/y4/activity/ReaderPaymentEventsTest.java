/*
 * Opens an online book in ReadActivity through ReadEntryLauncher against a local BackendServer,
 * then posts payment results on EventBus the way the payment screens would and checks how the
 * reader reacts. setUp starts the server and registers the bookshelf and reader endpoints before
 * any test opens a book. openBook keeps the ActivityController in a field so that tearDown can
 * pause, stop and destroy the reader before stopping the server. One test checks that a
 * super-membership result updates both the in-memory book info and its stored row; the other
 * checks that a closed-book result leaves the reader open while a forbidden-book result finishes
 * it.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.utils.event.EventBus;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.controller.main.R;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.payment.monthly.MonthlyPayEvent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The reader open on an online book while the payment screens report their results. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPaymentEventsTest {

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
        // This relies on openBook having set controller; both tests call it first, and a test that
        // did not would fail here with a NullPointerException.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void aSuperMembershipOpenedWhileReadingMarksTheBookAndTheChapterPaid() throws Exception {
        final ReadActivity reader = openBook();
        // The membership handling is checked through getCurrentCatalog, so the event is only
        // posted once the catalog has loaded.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCatalogItems() != null;
            }
        });

        // As MonthlyPayController reports a paid super membership (type 2).
        EventBus.post(new MonthlyPayEvent(true, "10003", 0, 2));
        // The book info is captured before the wait, so the disType assertion shows that the event
        // changed this same instance.
        final Y4BookInfo book = reader.mReaderModel.getBookInfo();
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCurrentCatalog().getPayState() == 1;
            }
        });

        assertEquals("5", book.getDisType());
        // The stored row is looked up by the book's source ID, ID "10003" and user ID, which
        // proves the change was also written to the database and not only held in memory.
        assertEquals("5", BookInfoProvider.getInstance().getBookInfoBean(book.getSourceID(), "10003", book.getUserID()).getDisType());
    }

    /** The online book open at its chapter 2. */
    private ReadActivity openBook() throws Exception {
        // A bare Activity acts as the launching screen, so the Intent that ReadEntryLauncher
        // starts can be taken from its shadow and used to build ReadActivity.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(AccountManager.getUserId()), -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        return ReadActivityTest.waitForPages(controller.get());
    }

    @Test
    public void aBookClosedOnTheServerLetsTheReaderReadOnButAForbiddenOneClosesIt() throws Exception {
        final ReadActivity reader = openBook();
        // The dialog is found by this formatted text, so the book name must match the one the
        // reader holds for the opened mark.
        String message = reader.getString(R.string.book_closed_dialog_message, "长夜书");
        String close = reader.getString(R.string.book_closed_dialog_close);

        // As BuyPresenter reports the answer to a purchase: 15, the book is closed.
        EventBus.post(new PaymentEvent(15, null, null));
        // Both codes bring up the same dialog and close button. Idling the main looper for 1 s
        // lets the click's queued work run before isFinishing is checked.
        Screens.findText(Screens.awaitDialog(message).getWindow().getDecorView(), close).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(reader.isFinishing());

        // 18: reading it is forbidden.
        EventBus.post(new PaymentEvent(18, null, null));
        Screens.findText(Screens.awaitDialog(message).getWindow().getDecorView(), close).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(reader.isFinishing());
    }
}
