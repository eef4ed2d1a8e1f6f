/*
 * Drives the writer label screen through Robolectric, with a local author backend started and a
 * user logged in before each test and the backend stopped after it. The first test saves a shelf
 * bookmark and a local book with one tag. It opens the book-info screen from a plain activity,
 * follows its label click into the label screen, taps labels, binds the shelf book and saves. The
 * result intent then goes back to the book-info screen, and the test checks the extras and the
 * label text shown there. The second test checks that a listener given to one launch is not called
 * by a save on a screen opened through the other launch overload.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bookinfo.WriterBookInfoActivity;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.label.LabelSelectListener;
import com.norveza.writer.label.WriterLabelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The label screen keeps a book's class, three style and three genre tags and a bound book. */
@RunWith(RobolectricTestRunner.class)
public class WriterLabelTest {

    /**
     * Id of the save item in the label screen's action bar; both tests look it up with
     * findMenuItem and pass it to the options handler, which is the same path a menu tap takes.
     */
    private static final int SAVE_MENU_ID = 1;

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // WriterServer.start runs app start-up before starting the backend, so the logIn below
        // acts on an app that is already set up.
        server = WriterServer.start();
        logIn("8000001", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void threeStylesBesideTheClassAGenreAndAShelfBookAreHandedToTheBookInfo() {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId("8000001");
        mark.setBookId("b1");
        mark.setBookName("红楼梦");
        mark.setAuthor("曹雪芹");
        // A bookmark under the logged-in user's id gives the label screen's book list a first row
        // for the test to bind.
        BookshelfManager.getInstance().saveBookMark(mark, false, 0);
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookName("长安月");
        book.setClassId(111);
        // The book starts with the tag "1", so the saved tag array begins with "1" ahead of the
        // tags picked by tapping.
        book.setTags("1");
        WriterBookDao.saveBook(book);
        Activity catalog = Robolectric.buildActivity(Activity.class).setup().get();
        WriterBookInfoActivity.launch(catalog, book.getLocalId(), 101);
        // The info screen is built from the intent that launch recorded on the catalog activity,
        // so it gets the same extras the real launch would carry.
        WriterBookInfoActivity info = Robolectric.buildActivity(WriterBookInfoActivity.class,
                shadowOf(catalog).getNextStartedActivityForResult().intent).setup().get();
        info.findViewById(R.id.writer_add_label_textview).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(WriterLabelActivity.REQUEST_CODE, opened.requestCode);
        WriterLabelActivity page = Robolectric.buildActivity(WriterLabelActivity.class, opened.intent).setup().get();

        tap(page, "轻松");
        tap(page, "悬疑");
        // The label text asserted at the end has no "爽文", so this third tap is turned away; the
        // latest toast must be the style tip joined to the right tip filled in with the count 3.
        tap(page, "爽文");
        assertEquals(page.getString(R.string.writer_style_label_tip_left)
                + page.getString(R.string.writer_label_tip_right, 3), ShadowToast.getTextOfLatestToast());
        // This label does appear in the saved tags below, so the limit that stopped the previous
        // tap does not apply to it.
        tap(page, "甜宠");
        ListView books = (ListView) page.findViewById(R.id.writer_label_books);
        // Clicking the first row binds the bookmark saved above, which comes back as bindBookId
        // "b1".
        books.performItemClick(books.getChildAt(0), 0, 0);

        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(SAVE_MENU_ID));
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(111, result.getIntExtra("classId", 0));
        // The tag array keeps the book's first tag followed by the taps that were accepted, in tap
        // order.
        assertArrayEquals(new String[]{"1", "2", "5", "21"}, result.getStringArrayExtra("tags"));
        assertEquals("b1", result.getStringExtra("bindBookId"));
        // The result is handed back with the request intent and the label screen's own result
        // code; the info screen then rewrites its label text, joining the tag names with "、".
        shadowOf(info).receiveResult(opened.intent, shadowOf(page).getResultCode(), result);
        assertEquals("热血、轻松、悬疑、甜宠", ((android.widget.TextView) info.findViewById(R.id.writer_add_label_textview)).getText().toString());
    }

    /** A listener of a screen left with back is not told of a later save on a screen opened another way. */
    @Test
    public void aSaveAfterBackDoesNotReachTheEarlierListener() {
        // A one-slot array lets the anonymous listener record a call while the local stays
        // effectively final.
        final boolean[] told = new boolean[1];
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        WriterLabelActivity.launch(editor, new WriterBookInfoBean(), new LabelSelectListener() {
            @Override
            public void onLabelSelected(int classId, String[] tagNames, String bindBookId, String bindBookName) {
                told[0] = true;
            }
        });
        // The first label screen is built from the first started intent and left with back, so no
        // save happens there.
        Robolectric.buildActivity(WriterLabelActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get().onBackPressed();
        // This launch carries no listener, so only a listener kept from the first launch could
        // hear about the save below.
        WriterLabelActivity.launch(editor, 0, null, null, null);
        WriterLabelActivity page = Robolectric.buildActivity(WriterLabelActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(SAVE_MENU_ID));
        assertFalse(told[0]);
    }

    /** Taps the label of that name in the screen's groups. */
    private static void tap(Activity page, String label) {
        // The page is laid out first so that the group label views exist and can be found by their
        // text.
        View view = findText(laidOut(page), label);
        view.performClick();
    }
}
