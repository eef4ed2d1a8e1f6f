/*
 * Robolectric tests of the editor's actions on a new writer's book, run against a local
 * BackendServer. setUp signs in a writer with a bound mobile number and stores writerPcSwitch as 1
 * in the soft config. It then builds WriterEditActivity from the intent recorded on main. The
 * tests cover saving a chapter and moving to the next one, copying the PC address, editing book
 * info through WriterBookInfoActivity, and publishing. Publishing runs through the protocol and
 * label screens via publishPastProtocolAndClass, and includes the minimum-length rule, the
 * taken-name rule and publishing an earlier draft together with a new chapter.
 * publishPastProtocolAndClass and words are public static, so other tests can drive the same
 * steps.
 */
package com.norveza.writer.edit;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendServer;

import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.start.Screens.Condition;
import com.norveza.start.StartProgram;
import com.norveza.writer.WriterProtocolActivity;
import com.norveza.writer.bookinfo.WriterBookInfoActivity;
import com.norveza.writer.label.WriterLabelActivity;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.writerlist.WriterCatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** The editor's "new chapter", "publish", "write on PC" and "book info" actions. */
@RunWith(RobolectricTestRunner.class)
public class WriterEditActionsTest {

    private BackendServer server;
    private Activity main;
    private WriterEditActivity editor;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        main = StartProgram.launchToMainScreen(server);
        // The second argument is the bound mobile number, which pcLinkIsCopied needs for the copy
        // to be offered.
        logIn("8000004", "13800138004");
        // The switch the soft-config answer sets, as ConfigLoader stores it.
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("writerPcSwitch", "1");
        // The config is stored before the editor is built, so the editor can find the value when
        // it starts.
        SoftConfigSpUtils.saveConfigParams("configParams_", config);
        WriterEditActivity.startForNewWriter(main);
        editor = Robolectric.buildActivity(WriterEditActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Idling runs the work the editor posts while it sets up, before any test touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newChapterIsSavedAndTheNextOneOpens() throws Exception {
        tapNewChapter();
        // With no book name typed, "new chapter" opens the dialog that asks for the book name
        // first.
        assertNotNull(awaitDialog(editor.getString(R.string.writer_add_chapter_less_bookname_title)));

        addChapter("长河", "第一章", "落日照大旗。");
        // After a save, the chapter field is emptied while the title stays, ready for the book's
        // next chapter.
        assertEquals("", ((EditText) editor.findViewById(R.id.edit_chapter)).getText().toString());
        assertEquals("长河", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());
        // Books are looked up by name among all local books; the loop returns on the first match,
        // and falling out of it fails the test.
        for (WriterBookInfoBean book : WriterBookDao.getAllBooks()) {
            if ("长河".equals(book.getBookName())) {
                assertEquals("第一章", WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getChapterName());
                return;
            }
        }
        throw new AssertionError("book not saved");
    }

    /** The "write on PC" item copies the PC address for a user with a bound mobile. */
    @Test
    public void pcLinkIsCopied() throws Exception {
        // The item is taken from the action bar and handed to the screen's menu handler, just as a
        // tap on it would be.
        editor.onOptionsMenuItemSelected(editor.getBdActionBar().findMenuItem(R.id.writer_edit_writer_pc));
        Dialog menu = awaitDialog(editor.getString(R.string.writer_dialog_copy));
        findText(laidOut(menu.getWindow().getDecorView()), editor.getString(R.string.writer_dialog_copy)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NorvezaUrls.getPcUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(editor.getString(R.string.writer_pc_url_copy), ShadowToast.getTextOfLatestToast());
    }

    /** The draft is saved and its info screen opens; a change made there shows in the editor. */
    @Test
    public void bookInfoIsEditedFromTheEditor() throws Exception {
        type(R.id.edit_title, "孤城");
        type(R.id.edit_chapter, "楔子");
        type(R.id.edit_content, "黄沙百战穿金甲。");
        // With a title typed, btn_add saves the draft and starts the info screen for a result with
        // request code 108.
        editor.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(WriterBookInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(108, started.requestCode);
        // The info screen receives the draft's local id; -1 is the fallback if the extra is
        // missing.
        WriterBookInfoBean book = WriterBookDao.getBookBean(started.intent.getIntExtra("localBookId", -1));
        assertEquals("孤城", book.getBookName());

        // The info screen's save is acted out here: the book is renamed in storage, then RESULT_OK
        // is returned with writerBookInfoChanged, which makes the editor reload its title.
        book.setBookName("孤城遥望");
        WriterBookDao.saveBook(book);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("writerBookInfoChanged", true).putExtra("localBookId", book.getLocalId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孤城遥望", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());
    }

    /**
     * Past the author protocol and the label screen, the book and chapter are published
     * with the class and tag, which the work keeps.
     */
    @Test
    public void draftIsPublishedAfterProtocolAndClass() throws Exception {
        type(R.id.edit_title, "长夜行");
        type(R.id.edit_chapter, "第一章");
        // 2000 characters meets the 言情 minimum that the next test shows is 2000.
        type(R.id.edit_content, words(2000));
        publishPastProtocolAndClass(editor);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return editor.isFinishing();
            }
        });
        assertEquals(editor.getString(R.string.writer_publish_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        for (WriterBookInfoBean book : WriterBookDao.getAllBooks()) {
            if ("长夜行".equals(book.getBookName())) {
                // Both the book and its first chapter are expected to carry status 103 once
                // published.
                assertEquals(103, book.getStatus());
                assertEquals(103, WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getStatus());
                // The author server's catalog answers the class and tag it was sent, and the work keeps them.
                WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), "长夜行");
                final WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get();
                // The catalog's loaded text shows the class and tag came back from the server.
                // Only then are the stored class id and tags reread.
                waitFor(new Condition() {
                    @Override
                    public boolean met() {
                        return findText(laidOut(catalog), "言情、悬疑") != null;
                    }
                });
                book = WriterBookDao.getBookBean(book.getLocalId());
                assertEquals(111, book.getClassId());
                assertEquals("5", book.getTags());
                return;
            }
        }
        throw new AssertionError("book not kept");
    }

    /** Publishing rules: a chapter under the class's minimum stays; a book name that is taken asks again. */
    @Test
    public void shortChapterAndTakenNameAreNotPublished() throws Exception {
        type(R.id.edit_title, "山间来信");
        type(R.id.edit_chapter, "第一章");
        // 1999 characters is one short of the minimum, so publishing stops with a toast that names
        // the class and the minimum of 2000.
        type(R.id.edit_content, words(1999));
        publishPastProtocolAndClass(editor);
        assertEquals(editor.getString(R.string.writer_edit_content_less, "言情", 2000),
                ShadowToast.getTextOfLatestToast());
        type(R.id.edit_content, words(2000));
        // This second tap is not followed through the protocol and label screens again; it reaches
        // the name check, which asks again because the name is taken.
        editor.onOptionsMenuItemSelected(editor.getBdActionBar().findMenuItem(R.id.writer_edit_release));
        assertNotNull(awaitDialog(editor.getString(R.string.writer_book_name_repeat)));
        assertFalse(editor.isFinishing());
    }

    /** A chapter published behind an earlier draft offers to publish both, and does. */
    @Test
    public void earlierDraftIsPublishedWithTheChapter() throws Exception {
        // The first chapter stays a local draft. Publishing the second chapter then offers to
        // publish both.
        addChapter("雪国", "第一章", "国境长长的隧道。");
        type(R.id.edit_chapter, "第二章");
        type(R.id.edit_content, words(2000));
        publishPastProtocolAndClass(editor);
        Dialog drafts = awaitDialog(editor.getString(R.string.writer_publish_has_draft_ok));
        findText(laidOut(drafts.getWindow().getDecorView()), editor.getString(R.string.writer_publish_has_draft_ok))
                .performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return editor.isFinishing();
            }
        });
        assertEquals(editor.getString(R.string.writer_publish_success), ShadowToast.getTextOfLatestToast());
        for (WriterBookInfoBean book : WriterBookDao.getAllBooks()) {
            if ("雪国".equals(book.getBookName())) {
                // Every chapter kept for the book, the earlier draft included, must carry the
                // published status.
                for (WriterChapterInfoBean kept : WriterBookDao.getWriterChapters(book.getLocalId())) {
                    assertEquals(103, kept.getStatus());
                }
                return;
            }
        }
        throw new AssertionError("book not kept");
    }

    /** Taps "publish", agrees to the protocol on the page it opens, and files the book under 言情, tagged 悬疑. */
    public static void publishPastProtocolAndClass(WriterEditActivity editor) {
        editor.onOptionsMenuItemSelected(editor.getBdActionBar().findMenuItem(R.id.writer_edit_release));
        // Each idle lets the current screen post its work, so the editor's next started-for-result
        // intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WriterProtocolActivity protocol = Robolectric.buildActivity(WriterProtocolActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Robolectric's WebView loads no page, so the load callback is called by hand; the test
        // then ticks the checkbox and confirms.
        protocol.onWebLoadSuccess();
        ((CheckBox) protocol.findViewById(R.id.confirm_checkbox)).setChecked(true);
        protocol.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WriterLabelActivity label = Robolectric.buildActivity(WriterLabelActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        findText(laidOut(label), "言情").performClick();
        findText(laidOut(label), "悬疑").performClick();
        // The test taps the class, then the tag, and confirms with the label screen's action-bar
        // item of id 1.
        label.onOptionsMenuItemSelected(label.getBdActionBar().findMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String words(int count) {
        StringBuilder text = new StringBuilder();
        // One character is appended per pass until the length reaches count, so words(3) gives
        // three characters, and a count of 0 or below gives an empty string.
        while (text.length() < count) {
            text.append("夜");
        }
        return text.toString();
    }

    private void type(int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
        // Advancing the clock by one second runs work the edit posts with up to that delay before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The action bar's "new chapter" item, as the bar hands a tap on it to the screen. */
    /** Types a chapter, saves it with "new chapter", and waits until the emptied editor is ready for the next. */
    private void addChapter(String title, String chapterName, String content) throws InterruptedException {
        type(R.id.edit_title, title);
        type(R.id.edit_chapter, chapterName);
        type(R.id.edit_content, content);
        tapNewChapter();
        // Saving opens a success dialog, and its OK button is what empties the editor for the next
        // chapter.
        Dialog added = awaitDialog(editor.getString(R.string.writer_add_chapter_success_title));
        findText(laidOut(added.getWindow().getDecorView()), editor.getString(R.string.writer_add_chapter_success_ok))
                .performClick();
        EditText chapter = (EditText) editor.findViewById(R.id.edit_chapter);
        // Clearing the chapter field happens after the dialog closes, so the test polls for it
        // rather than checking at once.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return chapter.length() == 0;
            }
        });
    }

    private void tapNewChapter() {
        // Idling runs the save, or the book-name prompt, that the item posts.
        editor.onOptionsMenuItemSelected(editor.getBdActionBar().findMenuItem(R.id.writer_edit_add_new_chapter));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
