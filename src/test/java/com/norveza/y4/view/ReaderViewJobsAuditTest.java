/*
 * Checks reader menu jobs by what they change: the page index, the current chapter, pixels drawn
 * on the page and whether buttons are enabled. Each test opens a reader through ReaderMenuTest
 * helpers or ReadEntryLauncher, then drives it with menu dialogs, key events and main-looper time.
 * The reader is finished in a finally block, so it does not outlive its test. The page engine is
 * read from the activity's private mReaderModel field by reflection. Only the progress-bar test
 * starts a local back-end server, and it registers the shelf and reader endpoints it needs.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.DefineSeekBar;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReadViewBase;
import com.norveza.y4.model.service.ReaderEngine;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Reader menu jobs checked by their effect on the page and the window. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewJobsAuditTest {

    @Before
    public void setUp() {
        // These application-wide setups run before any reader is built, since every test opens
        // one.
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    private static ReaderEngine pages(ReadActivity reader) {
        // This is the same field other code reads as ReadViewBase; getField returns it cast to the
        // type the caller asks for.
        return ReflectionHelpers.getField(reader, "mReaderModel");
    }

    @Test
    public void autoPageTurningTurnsThePagesByItselfAndTheVolumeKeysSetItsSpeed() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            // The help view is clicked before the first tap. The assertion below then expects
            // exactly one page turned, from index 0 to 1.
            reader.findViewById(R.id.bookcontent_view_help).performClick();
            reader.onClick(OnReadViewEventListener.ClickAction.NEXT_PAGE);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, pages(reader).getPageIndex());

            ReaderMenuTest.openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_auto_tv).performClick();
            // Timing of the default speed: 5.5 s after auto turning starts the page is still 1,
            // and by 6.5 s it is 2, so the first automatic turn falls between the two.
            ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
            assertEquals(1, pages(reader).getPageIndex());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(2, pages(reader).getPageIndex());

            // With volume-key turning on (More settings), volume up speeds it up from the next page on.
            pages(reader).getSettingsData().setVolumeKeyEnabled(true);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
            // Handled as a speed change only once volume-key turning is on. onKeyDown returns
            // true, and the toast shows the new speed, 6.
            assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
            assertEquals(reader.getString(R.string.auto_scroll_speed) + "6", ShadowToast.getTextOfLatestToast());
            // The new speed applies from the next page on: 6 s more reaches page 3, then only 5 s
            // reaches page 4.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(3, pages(reader).getPageIndex());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(4, pages(reader).getPageIndex());

            // Back stops it.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            // A full 20 s with no turn shows that auto turning has stopped, not merely slowed.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(4, pages(reader).getPageIndex());
        } finally {
            // Finishing and idling here lets the reader's pending callbacks run and its timers
            // end, even when an assertion failed.
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void draggingTheProgressBarJumpsInTheBookAndJumpBackReturns() throws Exception {
        // This server lives only for this test and is stopped in finally. Its endpoints are
        // registered before the book is opened.
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            ReadActivity reader = ReaderMenuTest.openOnlineBook();
            ReadViewBase book = ReflectionHelpers.getField(reader, "mReaderModel");
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            DefineSeekBar bar = (DefineSeekBar) menu.findViewById(R.id.y4_view_menu_bottom_seekbar_jumpChapter);
            // Chapter 2 of 300 is near the book's start.
            assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() < 10);
            // The listener is taken from the shadow and called in the order of a real drag: start,
            // a change flagged as from the user, then stop. The jump happens on stop.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setPercent(0.6f);
            drag.onProgressChanged(bar, bar.getProgress(), true);
            // The bar runs over the book's 300 catalog rows: 60 % is row round(299 * 0.6) = 179,
            // which starts at 179 / 300 of the book.
            String hint = ((TextView) menu.findViewById(R.id.y4_view_menu_bottom_progress_hint2)).getText().toString();
            assertTrue(hint, hint.startsWith("59.7"));
            drag.onStopTrackingTouch(bar);
            // The jump loads the chapter in the background, so the test waits for it. The target
            // id ends in 180, one past the zero-based row 179.
            ReaderMenuTest.waitForChapter(book, "10003_180");
            assertEquals("10003_180", book.getCurrentChapter().getCid());

            View back = menu.findViewById(R.id.y4_view_menu_bottom_progress_jumpback);
            // After a jump, the jump-back button is enabled and returns to where the jump started.
            assertTrue(back.isEnabled());
            back.performClick();
            ReaderMenuTest.waitForChapter(book, "10003_2");
            assertEquals("10003_2", book.getCurrentChapter().getCid());
            // Nothing left to go back to.
            assertFalse(back.isEnabled());
        } finally {
            server.stop();
        }
    }

    /** Pixels of the page's bottom strip (where the progress stands) that differ from its corner. */
    private static int footerInk(ReadActivity reader) {
        // Scans only the left half of the bottom twentieth of the page, comparing each pixel with
        // the bottom-left one, which is taken as the paper colour. On an 800-pixel-high page the
        // strip is 40 rows; a page under 20 pixels high gives an empty strip and always 0.
        Bitmap page = pages(reader).getCurrentPageBitmap();
        int strip = page.getHeight() / 20;
        int paper = page.getPixel(0, page.getHeight() - 1);
        int ink = 0;
        for (int y = page.getHeight() - strip; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth() / 2; x++) {
                ink += page.getPixel(x, y) != paper ? 1 : 0;
            }
        }
        return ink;
    }

    /**
     * Native graphics mode makes the page bitmap hold real drawn pixels. Without it, nothing would
     * be drawn, and footerInk would read 0 in both states.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void theSimpleModeToggleTakesTheProgressOffThePage() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            // ReadSettings is a shared instance, so simple mode may already be on. It is switched
            // off first, so the test starts with the progress drawn.
            boolean simple = ReadSettings.getInstance(reader).isSimpleMode();
            View toggle = ReaderMenuTest.openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_simple_tv);
            if (simple) {
                toggle.performClick();
            }
            // Idling lets the page redraw after a toggle before its pixels are counted.
            ShadowLooper.idleMainLooper();
            assertTrue(footerInk(reader) > 0);
            toggle.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ReadSettings.getInstance(reader).isSimpleMode());
            assertEquals(0, footerInk(reader));
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theChapterButtonsOpenTheNextAndThePreviousChapter() throws Exception {
        // Builds a minimal two-chapter EPUB in the app's files directory. container.xml names
        // OEBPS/content.opf, whose spine puts one.xhtml before two.xhtml and so sets the chapter
        // order.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Two.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        // The array alternates entry name and entry text, so it must have even length; the loop
        // steps by two.
        String[] entries = {"META-INF/container.xml",
                "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"one.xhtml\"/><item id=\"c2\" "
                + "href=\"two.xhtml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/one.xhtml", "<html><body><p>The river.</p></body></html>",
                "OEBPS/two.xhtml", "<html><body><p>The hill.</p></body></html>"};
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        // Closed before the book is opened, so the archive is complete on disk.
        zip.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity())
                .setup().get();
        try {
            // Opening parses in the background. A chapter page count other than 0 means the first
            // chapter is laid out and the menu has something to act on.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return pages(reader).getChapterPageCount() != 0;
                }
            });
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            // One menu dialog serves both buttons. After next, the current chapter holds the
            // second spine item; after previous, the first again.
            menu.findViewById(R.id.y4_view_menu_bottom_nextchapter).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pages(reader).getCurrentChapter().getChapterContent().contains("The hill."));
            menu.findViewById(R.id.y4_view_menu_bottom_prechapter).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pages(reader).getCurrentChapter().getChapterContent().contains("The river."));
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }
}
