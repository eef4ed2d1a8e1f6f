/*
 * Runs ReadActivity under Robolectric, opened the way the shelf opens it. A plain Activity calls a
 * ReadEntryLauncher method, and the reader is built from the intent Robolectric recorded.
 * waitForPages then polls until the reader model has paged its chapter. Books are text or epub
 * files written into a TemporaryFolder, an online book served by a BackendServer with its
 * endpoints registered, or no book at all. Input arrives as MotionEvents on the ReadViewManager
 * page view, key events, or clicks on the latest dialog's buttons. Results are read from
 * mReaderModel, shelf bookmarks, the clipboard, toasts, started intents and, in NATIVE graphics
 * tests, drawn pixels.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.AppContext;
import com.norveza.common.AppSettings;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.BookRecommendActivity;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.view.ReadView;
import com.norveza.y4.view.ReadViewManager;
import com.norveza.y4.model.service.ReadViewController;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The reader screen opened the way the shelf opens it: local text files, online books, and no book
 * at all.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    /**
     * Each test's files go into a new folder that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // As the Application starts: the context holder, then the skin manager.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    private File textFile(String name, int lines) throws Exception {
        File book = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(book);
        for (int i = 0; i < lines; i++) {
            out.write(("Line " + i + " of the moon over the quiet river.\n").getBytes("UTF-8"));
        }
        out.close();
        return book;
    }

    /** Opens the reader with the shelf's intent and waits for the file to be read and laid out. */
    private ReadActivity open(Intent intent) throws InterruptedException {
        // Builds the reader from the given intent, runs it to resumed, then blocks until it has
        // pages.
        return waitForPages(Robolectric.buildActivity(ReadActivity.class, intent).setup().get());
    }

    /** The shelf's mark of the online book 10003 (on the back-end stand-in), at its chapter 2. */
    public static BookMarkInfo onlineMark(String userId) {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("10003");
        mark.setUserId(userId);
        mark.setBookName("长夜书");
        mark.setChapterId("10003_2");
        mark.setBookClass("667");
        mark.setFormat("1");
        return mark;
    }

    static ReadActivity waitForPages(ReadActivity reader) throws InterruptedException {
        // Polls with no explicit limit. A page count of 0 means the chapter has not been laid out
        // yet.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getChapterPageCount() != 0;
            }
        });
        return reader;
    }

    @Test
    public void aTextFileOpensInTheReaderAtItsFirstPage() throws Exception {
        // Three short lines fit on one page, hence a page count of 1 below.
        File book = textFile("Moon.txt", 3);
        // A bare activity stands in for the shelf; only the intent it starts is used.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);

        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        assertFalse(reader.isFinishing());
        assertTrue(reader.mReaderModel instanceof ReadViewController);
        // The book name is the file name without its .txt ending.
        assertEquals("Moon", reader.mReaderModel.getBookInfo().getBookName());
        assertEquals(1, reader.mReaderModel.getChapterPageCount());
        assertEquals(0, reader.mReaderModel.getPageIndex());
        assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().startsWith("Line 0 of the moon"));
    }

    /** An epub of the given OPF, then pairs of zip path and content, with its container. */
    private File epubFile(String name, String opf, String... entries) throws Exception {
        // Writes container.xml pointing at OEBPS/content.opf, then the OPF, then each path and
        // content pair in order. An odd number of entries would throw
        // ArrayIndexOutOfBoundsException on the last path.
        File book = folder.newFile(name);
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(book));
        zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/container.xml"));
        // The rootfile path puts the OPF in OEBPS/, so its hrefs resolve against that folder.
        zip.write(("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>")
                .getBytes("UTF-8"));
        zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/content.opf"));
        zip.write(opf.getBytes("UTF-8"));
        // Steps by two: entries[i] is a zip path and entries[i + 1] is its content.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return book;
    }

    @Test
    public void anEpubFileOpensAtItsFirstChapterAndTurnsIntoTheNextAndResumesThere() throws Exception {
        // Two chapters in the spine, titled by an NCX.
        File book = epubFile("River.epub", "<package><manifest><item id=\"ncx\" href=\"toc.ncx\"/>"
                        + "<item id=\"c1\" href=\"text/one.xhtml\"/><item id=\"c2\" href=\"text/two.xhtml\"/>"
                        + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>The River</text></navLabel>"
                        + "<content src=\"text/one.xhtml\"/></navPoint><navPoint><navLabel><text>The Hill</text>"
                        + "</navLabel><content src=\"text/two.xhtml#top\"/></navPoint></navMap></ncx>",
                "OEBPS/text/one.xhtml", "<html><head><title>x</title></head><body><p>The river ran &amp; ran.</p></body></html>",
                "OEBPS/text/two.xhtml", "<html><body><h1>Hill</h1><p>Up the hill.</p></body></html>");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ActivityController<ReadActivity> controller =
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        ReadActivity reader = waitForPages(controller.setup().get());

        // One catalog item for each of the two spine itemrefs, named by the NCX navPoints.
        assertEquals(2, reader.mReaderModel.getCatalogItems().size());
        assertEquals("The River", reader.mReaderModel.getCurrentChapter().getName());
        // The entity is decoded, and the head's title is not part of the chapter text.
        assertEquals("The river ran & ran.", reader.mReaderModel.getCurrentChapter().getChapterContent());
        assertEquals(0, reader.mReaderModel.getPageIndex());

        // The first chapter is one page long, so a tap on the right turns into the second chapter.
        tapRightEdge(reader);
        assertEquals("The Hill", reader.mReaderModel.getCurrentChapter().getName());
        // Only the end is checked, because the chapter text may start with its heading.
        assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().endsWith("Up the hill."));
        // Taken through pause, stop and destroy before the same file is opened again by path.
        controller.pause().stop().destroy();

        // Reopened by path alone, with no mark passed, it must still resume in the chapter
        // reached.
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity again = open(shadowOf(shelf).getNextStartedActivity());
        assertEquals("The Hill", again.mReaderModel.getCurrentChapter().getName());
    }

    @Test
    public void anEpub3TakesItsTitlesFromItsNavAndTheBookNameWhereTheNavHasNone() throws Exception {
        // The nav sits in another folder than the chapters; the second chapter isn't in it.
        File book = epubFile("Stars.epub", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                        + "<item id=\"nav\" href=\"nav/nav.xhtml\" properties=\"nav\"/>"
                        + "<item id=\"a\" href=\"a%20b.xhtml\"/><item id=\"b\" href=\"c.xhtml\"/></manifest>"
                        + "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                "OEBPS/nav/nav.xhtml", "<html xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"toc\">"
                        + "<ol><li><a href=\"../a%20b.xhtml\">Night Sky</a></li></ol></nav></body></html>",
                "OEBPS/a b.xhtml", "<html><body><p>Stars came out.</p></body></html>",
                "OEBPS/c.xhtml", "<html><body><p>Morning.</p></body></html>");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        assertEquals("Night Sky", reader.mReaderModel.getCatalogItems().get(0).getChapterName());
        assertEquals("Stars", reader.mReaderModel.getCatalogItems().get(1).getChapterName());
        assertEquals("Stars came out.", reader.mReaderModel.getCurrentChapter().getChapterContent());
    }

    @Test
    public void aBookmarkedFileResumesAtTheBookmarkedPage() throws Exception {
        File book = textFile("Long.txt", 400);
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(4);
        mark.setFilePath(book.getPath());
        mark.setBookName("Long");
        // The byte offset of the last line.
        mark.setBookReadByte((int) book.length() - 40);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);

        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        int pages = reader.mReaderModel.getChapterPageCount();
        assertTrue("400 lines fill several pages, got " + pages, pages > 1);
        // The page holding that byte is the last one.
        assertEquals(pages - 1, reader.mReaderModel.getPageIndex());
    }

    /** A tap near the right edge of the page, half way down: the next page. */
    private static void tapRightEdge(ReadActivity reader) {
        // Taps at 90% of the width and half the height, lifting 50 ms later at the same point,
        // then runs the looper so the turn completes.
        ReadViewManager page = findPageView(reader.getWindow().getDecorView());
        float x = page.getWidth() * 0.9f;
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first ReadViewManager found, or null.
     * Callers use the result without a null check, so the page view must be in the tree.
     */
    private static ReadViewManager findPageView(View view) {
        if (view instanceof ReadViewManager) {
            return (ReadViewManager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReadViewManager found = findPageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void leavingTheReaderKeepsThePageReachedForTheNextOpening() throws Exception {
        File book = textFile("Far.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ActivityController<ReadActivity> controller =
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        ReadActivity reader = waitForPages(controller.setup().get());

        tapRightEdge(reader);
        // One tap on the right moves from page 0 to page 1.
        assertEquals(1, reader.mReaderModel.getPageIndex());
        // Leaving through pause, stop and destroy is what the shelf's mark is read after.
        controller.pause().stop().destroy();

        // The mark is found by file path, with the book name taken from the file name.
        BookMarkInfo mark = BookshelfManager.getInstance().getBookMarkByFilePath(book.getPath());
        assertEquals("Far", mark.getBookName());
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ReadActivity again = open(shadowOf(shelf).getNextStartedActivity());
        assertEquals(1, again.mReaderModel.getPageIndex());
    }

    /** A finger drawn across the page at half height, through the given x fractions. */
    private static void drag(ReadActivity reader, float... xs) {
        // xs are fractions of the width. DOWN goes at xs[0], a MOVE every 20 ms through the rest,
        // and UP at 20 × count ms at the last x. With a single x the gesture is a tap: DOWN at 0
        // ms and UP at 20 ms, at the same point.
        View page = findPageView(reader.getWindow().getDecorView());
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() * xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, MotionEvent.ACTION_MOVE, page.getWidth() * xs[i], y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(0, 20 * xs.length, MotionEvent.ACTION_UP,
                page.getWidth() * xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesAndSideTapsTurnPagesAndASwipeTakenBackKeepsThePage() throws Exception {
        File book = textFile("Swipe.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        // A leftward drag from 80% to 30% turns to the next page.
        drag(reader, 0.8f, 0.6f, 0.3f);
        assertEquals(1, reader.mReaderModel.getPageIndex());
        drag(reader, 0.8f, 0.6f, 0.3f);
        assertEquals(2, reader.mReaderModel.getPageIndex());
        // Started towards the next page, then drawn back: the turn is taken back.
        drag(reader, 0.8f, 0.5f, 0.7f);
        assertEquals(2, reader.mReaderModel.getPageIndex());
        // A swipe to the right and a tap on the left side go back.
        drag(reader, 0.2f, 0.5f, 0.8f);
        assertEquals(1, reader.mReaderModel.getPageIndex());
        // A single x of 10% is a tap on the left side.
        drag(reader, 0.1f);
        assertEquals(0, reader.mReaderModel.getPageIndex());
        // Nothing before the first page.
        drag(reader, 0.1f);
        assertEquals(0, reader.mReaderModel.getPageIndex());
        // The refusal at the first page is reported as a toast with this string.
        assertEquals(reader.getString(R.string.unfind_pre_chapter), ShadowToast.getTextOfLatestToast());
    }

    /** What the page view shows now, drawn as the screen draws it. */
    private static Bitmap frame(View page) {
        // Draws the view as it stands into a new bitmap of its size; the view must have a non-zero
        // size.
        Bitmap frame = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(frame));
        return frame;
    }

    /** The columns [x, x + width) of the bitmap, as high as a page. */
    private static Bitmap columns(Bitmap bitmap, int x, int width, Bitmap page) {
        // Cuts columns x to x + width out of the bitmap, at the height of page. It throws if they
        // run outside the bitmap.
        return Bitmap.createBitmap(bitmap, x, 0, width, page.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inTheSmoothModeTheNextPageSlidesInBesideThePageOnScreen() throws Exception {
        File book = textFile("Slide.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        ReadView page = (ReadView) findPageView(reader.getWindow().getDecorView()).getChildAt(0);
        // No mode is saved in this test, and the page view reports the smooth mode.
        assertEquals(PageTurningMode.MODE_SMOOTH, page.getPageTurningMode());
        int width = page.getWidth();
        Bitmap before = frame(page);

        // The finger has gone a third of the page to the left and is still down.
        float y = page.getHeight() / 2f;
        // A third of the width: for a width of 480 the shift is 160, and the finger ends at 470 -
        // 160 = 310.
        int shift = width / 3;
        // DOWN 10 px from the right edge, then moves to half the shift and to the full shift, with
        // no UP yet.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, width - 10 - shift / 2, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, width - 10 - shift, y, 0));
        Bitmap during = frame(page);
        // Copied while the model is already on page 1, so it holds the next page as it will be
        // drawn.
        Bitmap next = reader.mReaderModel.getCurrentPageBitmap().copy(Bitmap.Config.ARGB_8888, false);
        int pageWidth = next.getWidth();
        assertEquals(1, reader.mReaderModel.getPageIndex());
        // The old page has slid left by shift. With a page width of 480 and a shift of 160,
        // columns 0 to 319 during the drag equal columns 160 to 479 before it.
        assertTrue(columns(during, 0, pageWidth - shift, next).sameAs(columns(before, shift, pageWidth - shift, next)));
        // The rightmost shift columns of the view show the first shift columns of the next page:
        // columns 320 to 479 during the drag equal 0 to 159 of next.
        assertTrue(columns(during, width - shift, shift, next).sameAs(columns(next, 0, shift, next)));

        // Let go: the slide runs on until the next page fills the view.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, width - 10 - shift, y, 0));
        // Advances the looper clock by one second so the slide's animation can run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(columns(frame(page), 0, pageWidth, next).sameAs(next));
    }

    @Test
    public void volumeKeysTurnOnePagePerPressOnlyWhenTheSettingIsOn() throws Exception {
        File book = textFile("Keys.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        // The same DOWN event is reused for every press of volume down.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        // With the setting off, onKeyDown returns false, leaving the key to the system, and the
        // page stays at 0.
        reader.mReaderModel.getSettingsData().setVolumeKeyEnabled(false);
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals(0, reader.mReaderModel.getPageIndex());

        reader.mReaderModel.getSettingsData().setVolumeKeyEnabled(true);
        // Held down: one page until the key is let go.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        // A repeated DOWN while the key is held is still consumed but turns no further page.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals(1, reader.mReaderModel.getPageIndex());
        // Letting the key go re-arms it, so volume up can then turn back to page 0.
        reader.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, reader.mReaderModel.getPageIndex());
    }

    @Test
    public void biggerTextFromTheMenuIsKeptAndThePanelFollowsEachStep() throws Exception {
        File book = textFile("Size.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        // The saved size before any taps, in the units the panel shows.
        int size = ReadSettings.getInstance(reader).getFontSize();

        // The menu is opened through the reader's click callback; idling lets its dialog show.
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Opens the settings panel inside the same menu dialog.
        menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
        View add = menu.findViewById(R.id.y4_view_menu_setting_textsize_add);
        // Two taps, and each must find the button enabled, so a step is never skipped.
        for (int i = 0; i < 2; i++) {
            // Each step is tapped only while the button takes taps, in the same opening of the menu.
            assertTrue(add.isEnabled());
            add.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Kept for the next book, the page is laid out with it and the panel shows it.
        assertEquals(size + 4, ReadSettings.getInstance(reader).getFontSize());
        // The reader's text size is in pixels. Dividing by the display density brings it back to
        // the saved size, within half a unit.
        assertEquals(size + 4, reader.mReaderModel.getSettingsData().getTextSize()
                / reader.getResources().getDisplayMetrics().density, 0.5f);
        assertEquals(String.valueOf(size + 4), ((android.widget.TextView) menu.findViewById(
                R.id.y4_view_menu_setting_textsize_show)).getText().toString());
        // After the second step the button still takes taps.
        assertTrue(add.isEnabled());
    }

    @Test
    public void openingAnotherBookWhileReadingReloadsTheReader() throws Exception {
        File first = textFile("First.txt", 3);
        File second = textFile("Second.txt", 3);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, first.getPath(), -1);
        ActivityController<ReadActivity> controller =
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        ReadActivity reader = waitForPages(controller.setup().get());

        // The reader is on top (FLAG_CLEAR_TOP): the next book comes to it as a new intent.
        ReadEntryLauncher.openBookByPath(shelf, second.getPath(), -1);
        // newIntent hands the second book's intent to the same activity instance instead of
        // building a new one.
        controller.newIntent(shadowOf(shelf).getNextStartedActivity());
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // The reload is asynchronous, so the test waits for the book name to change.
                return "Second".equals(reader.mReaderModel.getBookInfo().getBookName());
            }
        });

        assertFalse(reader.isFinishing());
        assertEquals("Second", reader.mReaderModel.getBookInfo().getBookName());
        // getFliePath is the accessor's name as it stands; it holds the file path of the new book.
        assertEquals(second.getPath(), reader.mReaderModel.getBookInfo().getFliePath());
    }

    @Test
    public void turningPastTheLastPageOpensTheRecommendations() throws Exception {
        // Three lines make one page, so one tap on the right goes past the last page.
        File book = textFile("Short.txt", 3);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        tapRightEdge(reader);

        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookRecommendActivity.class.getName(), next.getComponent().getClassName());
        // The recommendation intent carries the book name, taken from the file name.
        assertEquals("Short", next.getStringExtra("bookName"));
        // The recommendation screen must build from that intent without finishing at once.
        BookRecommendActivity recommend = Robolectric.buildActivity(BookRecommendActivity.class, next).setup().get();
        assertFalse(recommend.isFinishing());
    }

    @Test
    public void backAtAboutHalfTheBookOffersToOpenItAtTheNextStart() throws Exception {
        File book = textFile("Mid.txt", 400);
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(4);
        mark.setFilePath(book.getPath());
        mark.setBookName("Mid");
        // 40% of 17090 bytes is 6836 after the int cast, which is the read position the reader
        // opens at.
        mark.setBookReadByte((int) (book.length() * 0.4));
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        // Back does not finish the reader here; it shows the prompt first.
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt records that it was shown and only then finishes the reader.
        prompt.findViewById(R.id.dialog_open_recently_book_sure).performClick();

        assertTrue(AppSettings.isRecentlyReadPrompted());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aLongPressDraggedOverTheTextCopiesIt() throws Exception {
        File book = textFile("Copy.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        View page = findPageView(reader.getWindow().getDecorView());

        // Pressed at 2% of the width and height, near the start of the first line.
        float x = page.getWidth() * 0.02f;
        float y = page.getHeight() * 0.02f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lets 800 ms of looper time pass with the finger still down, so a delayed long-press
        // callback can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, page.getWidth() * 0.9f,
                page.getHeight() * 0.3f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 950, MotionEvent.ACTION_UP, page.getWidth() * 0.9f,
                page.getHeight() * 0.3f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The copy action, called with all zero arguments, puts the current selection on the
        // clipboard.
        reader.onCopyModeClicked(0, 0, 0, 0, 0);

        CharSequence copied = ((android.content.ClipboardManager) reader
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText();
        // The copied text doubles as the failure message.
        assertTrue(String.valueOf(copied), copied != null && copied.toString().contains("Line 1 of the moon"));
    }

    /** The leftmost column where this row of the page shows a dark pixel, or -1. */
    private static int firstInkColumn(Bitmap shown, int y) {
        // Scans left to right and takes red below 50 as ink, which assumes dark text on a light
        // page.
        for (int x = 0; x < shown.getWidth(); x++) {
            if (android.graphics.Color.red(shown.getPixel(x, y)) < 50) {
                return x;
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressOnALinesLettersSelectsTheLetterUnderTheFingerAndShowsIt() throws Exception {
        File book = textFile("Press.txt", 400);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        ReadView page = (ReadView) findPageView(reader.getWindow().getDecorView()).getChildAt(0);
        Bitmap before = frame(page);
        // On the first line's "L", near its top: well above the line's baseline.
        int top = 0;
        // The first row with any ink is the top of the first line. The page must have ink, or
        // getPixel throws once the row passes the bitmap's height.
        while (firstInkColumn(before, top) < 0) {
            top++;
        }
        // The leftmost ink over the first four inked rows is the left stroke of the first letter.
        int x = before.getWidth();
        for (int row = top; row < top + 4; row++) {
            int column = firstInkColumn(before, row);
            x = column >= 0 ? Math.min(x, column) : x;
        }
        // Three rows below the letter's top, inside the letter and above the baseline.
        int y = top + 3;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A long press on a letter opens the selection popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Bitmap after = frame(page);
        // The pressed letter is highlighted where it stands.
        assertTrue(after.getPixel(x, y) != before.getPixel(x, y));
        reader.onCopyModeClicked(0, 0, 0, 0, 0);
        CharSequence copied = ((android.content.ClipboardManager) reader
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText();
        assertTrue(String.valueOf(copied), copied != null && copied.length() > 0 && "Line 0 of".startsWith(copied.toString()));
    }

    /** The rows [top, bottom) of each line of text on the page. */
    private static java.util.List<int[]> textLines(Bitmap shown) {
        // Each run of inked rows becomes one entry, ended by the first row with no ink: ink in
        // rows 10 to 24 and none in row 25 gives [10, 25). A run still open at the bottom row is
        // not added.
        java.util.List<int[]> lines = new java.util.ArrayList<>();
        int top = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            boolean ink = firstInkColumn(shown, y) >= 0;
            if (ink && top < 0) {
                top = y;
            } else if (!ink && top >= 0) {
                lines.add(new int[] {top, y});
                top = -1;
            }
        }
        return lines;
    }

    /** Where the view stands on the screen, from the top. */
    private static int screenTop(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSelectionOverThreeLinesShowsLineByLineWithItsMenuAndHandlesAtIt() throws Exception {
        File book = folder.newFile("Three.txt");
        FileOutputStream out = new FileOutputStream(book);
        // Forty short lines; the test reads only the first nine line bands found on the page.
        for (int i = 0; i < 40; i++) {
            out.write(("Line " + i + " of the moon.\n").getBytes("UTF-8"));
        }
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        ReadView page = (ReadView) findPageView(reader.getWindow().getDecorView()).getChildAt(0);
        Bitmap before = frame(page);
        java.util.List<int[]> lines = textLines(before);
        int[] sixth = lines.get(5);
        int[] seventh = lines.get(6);
        int[] eighth = lines.get(7);
        // Pressed on the sixth line at 30% of the width, drawn to the eighth line at 15%.
        float startX = page.getWidth() * 0.3f;
        float endX = page.getWidth() * 0.15f;
        // Pressed on the sixth line's lowest inked row, at 30% of the width.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, startX, sixth[1] - 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        // Dragged to the eighth line's lowest inked row at 15% of the width, then lifted there.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, endX, eighth[1] - 1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 950, MotionEvent.ACTION_UP, endX, eighth[1] - 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap after = frame(page);

        // Just above each line's letters: the seventh line is highlighted from its start, the
        // sixth not left of the press, the eighth not right of where the finger stopped.
        int left = firstInkColumn(before, (seventh[0] + seventh[1]) / 2) + 2;
        assertTrue(after.getPixel(left, seventh[0] - 2) != before.getPixel(left, seventh[0] - 2));
        assertEquals(before.getPixel(left, sixth[0] - 2), after.getPixel(left, sixth[0] - 2));
        // Halfway between start and end: for a width of 480 that is (144 + 72) / 2 = 108. On the
        // eighth line this is right of where the finger stopped, so it must stay unhighlighted.
        int right = Math.round((startX + endX) / 2);
        assertEquals(before.getPixel(right, eighth[0] - 2), after.getPixel(right, eighth[0] - 2));
        // The menu stands above the first line, the right handle hangs from the last one.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View menu = popup.getChildAt(3);
        // In screen coordinates, the menu's bottom must be at or above the sixth line's top.
        assertTrue(screenTop(menu) + menu.getHeight() <= screenTop(page) + sixth[0]);
        // The handle's top plus 20, converted to page coordinates, must fall from the eighth
        // line's top to just before the ninth line's top.
        int handle = screenTop(popup.getChildAt(1)) + 20 - screenTop(page);
        assertTrue(handle + " beside " + eighth[0], handle >= eighth[0] && handle < lines.get(8)[0]);
    }

    @Test
    public void aTextFilesChapterHeadingsMakeItsCatalogAndTheMenuTurnsChapters() throws Exception {
        File book = folder.newFile("Heads.txt");
        FileOutputStream out = new FileOutputStream(book);
        // Three chapters, each a heading of the form 第c章 河上 followed by one line of text. Each
        // heading starts a catalog entry.
        for (int c = 1; c <= 3; c++) {
            out.write(("第" + c + "章 河上\nLine of chapter " + c + ".\n").getBytes("UTF-8"));
        }
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());
        assertEquals(3, reader.mReaderModel.getCatalogItems().size());
        assertEquals("第1章 河上", reader.mReaderModel.getCurrentChapter().getName());

        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's next-chapter button moves from the first heading's chapter to the second.
        ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_bottom_nextchapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第2章 河上", reader.mReaderModel.getCurrentChapter().getName());
        assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().contains("Line of chapter 2."));
    }

    @Test
    public void anOnlineBookLoadsItsChaptersFromTheServerAndRecordsEachRead() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Both endpoint sets are registered before the reader opens, since it fetches from the
        // server as it opens.
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            BookMarkInfo mark = onlineMark(AccountManager.getUserId());
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);

            ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

            assertFalse(reader.isFinishing());
            String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
            assertTrue(text, text.contains("《长夜书》第2章"));
            // The catalog follows shortly after the first page.
            Screens.waitFor(100, new Screens.Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderModel.getCatalogItems() != null;
                }
            });
            // The catalog for this book has 300 entries.
            assertEquals(300, reader.mReaderModel.getCatalogItems().size());

            // The menu's next chapter: each chapter read counts towards the day's recommend ticket.
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_bottom_nextchapter).performClick();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return "10003_3".equals(reader.mReaderModel.getCurrentChapter().getCid());
                }
            });
            assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().contains("《长夜书》第3章"));
            // The upload map under this trigger's key joins book:chapter pairs with commas, in
            // reading order: chapter 2 opened first, then chapter 3.
            assertEquals("10003:10003_2,10003:10003_3", TicketTriggerManager.getTriggerData().getUploadMap()
                    .get("trigger_" + TicketTriggerManager.TRIGGER_TYPE_CHECK));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void aShelfBookSyncedWithoutAChapterOpensAtItsFirstChapter() throws Exception {
        // The start-up sync stores the server's bookmark of 10003 as it comes, naming no chapter.
        // The user is stored without telling the account listeners (the readers of other tests).
        logInQuietly("8000001", "13800000001");
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            final GridView grid = (GridView) main.findViewById(R.id.bookshelf_main_gridview);
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // Waits for the shelf grid to fill from the start-up sync.
                    return grid.getAdapter().getCount() == 3;
                }
            });
            // The header cell, the book, then the "+" tile.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            ReadActivity reader = open(shadowOf(main).getNextStartedActivity());

            assertFalse(reader.isFinishing());
            // The synced mark names no chapter, so the reader starts at 10003_1.
            assertEquals("10003_1", reader.mReaderModel.getCurrentChapter().getCid());
            assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().contains("《长夜书》第1章"));
        } finally {
            server.stop();
            // Puts the default user back, with no mobile, so later tests start as before.
            logInQuietly(AccountUtils.DEFAULT_USER_ID, null);
        }
    }

    /**
     * Writes the user straight through AccountDao with login state 1, without going through the
     * account manager.
     */
    private static void logInQuietly(String userId, String mobile) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setMobile(mobile);
        user.setLoginState(1);
        AccountDao.getInstance().saveLoginUserInfo(user);
    }

    @Test
    public void withoutABookTheReaderGoesToTheShelf() {
        // finish() in onCreate ends the screen before it starts, so only onCreate runs.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, new Intent()).create().get();
        assertTrue(reader.isFinishing());
        Intent shelf = shadowOf(reader).getNextStartedActivity();
        // The reader without a book starts the main screen instead.
        assertEquals(com.norveza.activity.MainActivity.class.getName(), shelf.getComponent().getClassName());
        // The main screen is asked to open on its bookshelf tab.
        assertEquals("tag_bookshelf", shelf.getStringExtra(com.norveza.activity.MainActivity.EXTRA_TAB_NAME));
    }
}
