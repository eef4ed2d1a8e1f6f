/*
 * Tests WriterBookInfoActivity against the author server, logged in as 8000001. open saves a
 * WriterBookInfoBean through WriterBookDao, launches the editor for a result from a bare catalogue
 * activity, and builds it from the recorded intent. The tests check that a changed description is
 * saved, uploaded and reported in the result extras, and that tag ids show as whole label names.
 * They also check that the server's default covers fill the cover list, and that a book under
 * review cannot be edited and closes with RESULT_CANCELED. One test calls WriterInfoDao directly
 * with an empty chapter time.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.WriterInfoDao;
import com.norveza.start.Screens;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bookinfo.WriterBookInfoActivity;
import com.norveza.writer.dao.WriterBookDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The book-info editor keeps a changed description, uploads it, and tells the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class WriterBookInfoTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
        logIn("8000001", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the editor of a saved book as the works catalogue does. */
    private WriterBookInfoActivity open(WriterBookInfoBean book) {
        // The book is saved first so the editor, which receives only the local id, can find it in
        // the database.
        WriterBookDao.saveBook(book);
        Activity catalog = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses request code 101; the result is read later from the page's shadow.
        WriterBookInfoActivity.launch(catalog, book.getLocalId(), 101);
        return Robolectric.buildActivity(WriterBookInfoActivity.class,
                shadowOf(catalog).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aNewDescriptionIsSavedAndMarkedForUpload() throws Exception {
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookName("山间来信");
        book.setDescription("旧简介");
        book.setState(1);
        WriterBookInfoActivity page = open(book);
        ((EditText) page.findViewById(R.id.edit_description_content)).setText("山中一年的来信");
        // Back saves the edit and uploads it; the page finishes only after that, so the test
        // waits.
        page.onBackPressed();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return page.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("writerBookInfoChanged", false));
        // The result names the book by its local id; -1 is only the default for a missing extra.
        assertEquals(book.getLocalId(), result.getIntExtra("localBookId", -1));
        WriterBookInfoBean saved = WriterBookDao.queryByLocalId(book.getLocalId());
        // The description is read back from the database rather than the bean, so the saved row is
        // what gets checked.
        assertEquals("山中一年的来信", saved.getDescription());
        // Uploaded: the server gave the book its id, and nothing is left marked.
        assertFalse(TextUtils.isEmpty(saved.getBookId()));
        assertFalse(WriterBookDao.isDescriptionMarked(saved));
        assertFalse(WriterBookDao.isTagsMarked(saved));
    }

    /** The book's labels show whole in their row. */
    /** With no chapter time given nothing is written, and the answer is -1. */
    @Test
    public void anEmptyChapterTimeIsNotWritten() {
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookName("山间来信");
        WriterBookDao.saveBook(book);
        // With an empty time string, updateWriterBookInfoRTime writes nothing and answers -1.
        assertEquals(-1, WriterInfoDao.getInstance().updateWriterBookInfoRTime(book.getLocalId(), ""));
    }

    @Test
    public void theLabelsShowWhole() {
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookName("夜航船");
        // Tags are stored as comma-separated ids; ids 1 and 2 show as their names joined by 、.
        book.setTags("1,2");
        WriterBookInfoActivity page = open(book);
        TextView labels = (TextView) page.findViewById(R.id.writer_add_label_textview);
        // The page is laid out so the view and its text layout have real heights.
        laidOut(page);
        assertEquals("热血、轻松", labels.getText().toString());
        // The view is at least as tall as its text, so no line of the labels is cut off.
        assertTrue(labels.getHeight() >= labels.getLayout().getHeight());
    }

    /** The cover row offers the author server's default covers for the writer's work. */
    @Test
    public void theServersDefaultCoversAreOffered() throws Exception {
        WriterBookInfoBean book = new WriterBookInfoBean();
        // This book carries a server id, unlike the others in this class.
        book.setBookId("w2002");
        book.setBookName("夜航船");
        WriterBookInfoActivity page = open(book);
        AdapterView<?> covers = (AdapterView<?>) page.findViewById(R.id.defaultCoverList);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // Waits until the adapter exists and holds at least three covers; the assert below
                // then pins the count at exactly three.
                return covers.getAdapter() != null && covers.getAdapter().getCount() >= 3;
            }
        });
        assertEquals(3, covers.getAdapter().getCount());
    }

    @Test
    public void aBookUnderReviewIsLockedAndClosesUnchanged() {
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookName("夜航船");
        // Status 103 puts the book under review, which the examining tip shows.
        book.setStatus(103);
        WriterBookInfoActivity page = open(book);
        TextView tip = (TextView) page.findViewById(R.id.writer_bookinfo_fail_tip);
        assertEquals(page.getString(R.string.bookinfo_status_examining), tip.getText().toString());
        page.findViewById(R.id.writer_add_label_textview).performClick();
        // Tapping the labels row starts nothing.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // With no key listener, nothing can be typed into the description.
        assertNull(((EditText) page.findViewById(R.id.edit_description_content)).getKeyListener());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Closing an unchanged, locked book reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
