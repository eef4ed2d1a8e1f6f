/*
 * Robolectric tests that drive the classic reader activity from start to finish. Each test builds
 * a book: either a temporary UTF-8 text file wrapped in a local catalogue item, or an online book
 * served by an in-process backend. It launches the activity with an intent whose "params" extra
 * carries that item, idles the main looper, and then acts through the activity's views, key
 * events, broadcasts and controller fields. Assertions mostly read the controller's chapter title,
 * its current page index and the read progress. Reader settings live in the BookUtil singleton and
 * outlast a single test, so setUp puts back the two that page turning depends on.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.activity.viewport.BookContentView;
import com.norveza.android.app.AppContext;
import com.norveza.common.ReaderConstants;
import com.norveza.common.utils.BookUtil;
import com.norveza.reader.model.CataLogItem;
import com.norveza.start.Screens;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

/**
 * The classic reader screen, opened from its manifest declaration with a local text book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentActivityTest {
    /**
     * Each test gets fresh files, deleted afterwards, so books written by book() never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The app context is pointed at the Robolectric application ahead of the preference calls
        // below and before any activity is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        // Help marked as shown and turn mode 0 are restored before every test because the
        // singleton keeps them; the scroll test switches to mode 2 on its own.
        BookUtil.getInstance().setHelpShown(true);
        BookUtil.getInstance().setTurnPageMode(0);
    }

    /**
     * Writes the text as UTF-8 into a new temp file and returns a local book (type 1) that points
     * at its absolute path; an empty string yields an empty file, which the unreadable-book test
     * relies on.
     */
    private CataLogItem book(String text) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        CataLogItem item = new CataLogItem();
        item.setType(1);
        item.setBookName("书");
        item.setFilePath(file.getAbsolutePath());
        return item;
    }

    /**
     * Builds a title line and then n lines, each being the given line with its index appended, so
     * no two lines match; ("T", "x", 2) gives "T\nx0\nx1\n". Concatenated results make a book with
     * several chapters.
     */
    private static String longChapter(String title, String line, int n) {
        StringBuilder sb = new StringBuilder(title).append('\n');
        for (int i = 0; i < n; i++) {
            sb.append(line).append(i).append('\n');
        }
        return sb.toString();
    }

    /** Lets the page animation run to its end. */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 500 steps, each moving the clock one 16 ms frame and running one task, until the
        // looper is idle; the cap bounds the wait at 8 s of simulated time.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    private ActivityController<BookContentActivity> open(CataLogItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("params", item);
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows runs the work it posted, so a local book is loaded on return; online books still
        // need awaitLoaded.
        ActivityController<BookContentActivity> c = Robolectric.buildActivity(BookContentActivity.class, intent)
                .setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void opensALocalBookAndTurnsPagesIntoTheNextChapter() throws Exception {
        // Sixty lines make chapter one span several pages (asserted below); five lines are enough
        // for chapter two.
        CataLogItem item = book(longChapter("第一章 出发", "山路很长，走了很久。", 60)
                + longChapter("第二章 相遇", "他们在桥边见面。", 5));
        BookContentActivity a = open(item).get();
        assertTrue(a.bookController.isBookLoaded());
        assertEquals("第一章 出发", a.bookController.chapterState.getTitle());
        int pages = a.bookController.chapterState.getPageCount();
        assertTrue(pages > 1);

        // Settling after the turn lets the animation finish before currentPage is read, here 0 to
        // 1.
        a.contentView.turnToNextPage();
        settle();
        assertEquals(1, a.bookController.currentPage);
        // From page 1, the remaining pages-1 turns end one step past chapter one's last index
        // (pages-1), which lands on chapter two's page 0.
        for (int i = 1; i < pages; i++) {
            a.contentView.turnToNextPage();
            settle();
        }
        assertEquals("第二章 相遇", a.bookController.chapterState.getTitle());
        assertEquals(0, a.bookController.currentPage);
    }
    /** Runs the main looper until the online book's text has come from the server. */
    private static void awaitLoaded(BookContentActivity a, String title) throws InterruptedException {
        // Both checks are needed: a book that is loaded but still on the previous chapter must not
        // end the wait.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return a.bookController.isBookLoaded()
                        && title.equals(a.bookController.chapterState.getTitle());
            }
        });
        assertEquals(title, a.bookController.chapterState.getTitle());
    }

    @Test
    public void opensAnOnlineBookAndTurnsIntoItsNextChapter() throws Exception {
        // Port 0 lets the server choose a free port; the two registrations add the bookshelf and
        // reader endpoints the online book is fetched from.
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            CataLogItem item = new CataLogItem();
            // Type 2 marks an online book, identified by its book id rather than by a file path.
            item.setType(2);
            item.setBookId("10003");
            item.setBookName("长夜书");
            ActivityController<BookContentActivity> c = open(item);
            BookContentActivity a = c.get();
            awaitLoaded(a, "第1章");
            // One turn is enough to reach chapter 2, so the served first chapter fits on one page.
            a.contentView.turnToNextPage();
            awaitLoaded(a, "第2章");
            assertEquals(0, a.bookController.currentPage);
            // back again onto the previous chapter's last page, then the menu's next chapter
            a.contentView.turnToPrevPage(true);
            awaitLoaded(a, "第1章");
            a.nextChapter();
            awaitLoaded(a, "第2章");
            // On the first page of chapter 2 (index 1) out of the 300 catalogue entries checked
            // below, progress is 1/300, within 0.001.
            assertEquals(1f / 300, a.getReadProgress(), 0.001f);
            // the catalog drawer lists the server's catalogue
            a.showCatalog();
            // The 300 ms give the drawer's opening time to run before the list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ListView list = (ListView) a.findViewById(com.norveza.controllerpad.R.id.loc_catalog_listView);
            assertEquals(300, list.getAdapter().getCount());
            // Position 4 is the fifth entry, so chapter 5 is loaded.
            list.performItemClick(null, 4, 4);
            awaitLoaded(a, "第5章");
            // The first session is destroyed before the second opens, so the second one starts
            // only from what the first left stored.
            c.pause().stop().destroy();

            // reopened with the server gone: the stored catalogue and chapter, then a chapter never fetched
            server.stop();
            BookContentActivity again = open(item).get();
            awaitLoaded(again, "第5章");
            // Chapter 6 was never fetched and the server is down: the wait below ends on a toast,
            // which must be the network error, and the title stays on chapter 5.
            again.nextChapter();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(again.getString(com.norveza.controllerpad.R.string.net_error_text), ShadowToast.getTextOfLatestToast());
            assertEquals("第5章", again.bookController.chapterState.getTitle());
        } finally {
            // Runs even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }

    private static void drag(View view, float fromY, float toY) {
        // Drags at the view's horizontal centre; the x of every event stays the same, so only
        // vertical distance matters.
        float x = view.getWidth() / 2f;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // the first move only starts the scroll
        view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, fromY + (toY > fromY ? 40 : -40), 0));
        view.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        // Holding at toY from 100 ms to 900 ms before the up event leaves almost no velocity, so
        // the page result depends on distance alone.
        view.onTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 950, MotionEvent.ACTION_UP, x, toY, 0));
        // the next frames run the (still) fling to its end
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
    }

    @Test
    public void scrollModeChosenInMoreSettingsTurnsPagesByDragging() throws Exception {
        BookContentActivity a = open(book(longChapter("第一章 出发", "山路很长，走了很久。", 60))).get();
        // The more-settings button must start BookContentMoreSetActivity for a result. The test
        // writes mode 2 itself and then delivers RESULT_OK, after which the view reports scroll
        // mode.
        a.findViewById(com.norveza.controllerpad.R.id.bookcontent_menu_moresetting).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BookContentMoreSetActivity.class.getName(), settings.intent.getComponent().getClassName());
        BookUtil.getInstance().setTurnPageMode(2);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(BookContentView.MODE_SCROLL, a.contentView.getAnimationMode());

        int h = a.contentView.getHeight();
        drag(a.contentView, h * 0.8f, h * 0.5f); // less than half a page: nothing turns
        assertEquals(0, a.bookController.currentPage);
        // A drag of 0.4 of the height turns to page 1; the next one moves down by 0.7 of the
        // height and returns to page 0.
        drag(a.contentView, h * 0.8f, h * 0.4f);
        assertEquals(1, a.bookController.currentPage);
        drag(a.contentView, h * 0.2f, h * 0.9f);
        assertEquals(0, a.bookController.currentPage);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusBarShowsClockBatteryAndReadingProgress() throws Exception {
        // Native graphics mode makes the bitmap-backed canvas below draw for real.
        ActivityController<BookContentActivity> c = open(book(longChapter("第一章 出发", "山路很长，走了很久。", 60)));
        BookContentActivity a = c.get();
        a.contentView.turnToNextPage();
        settle();
        // Level 37 of scale 50 is 74%, checked against the bar width below; the time tick asks for
        // a clock refresh, and the idle delivers both broadcasts.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> texts = new ArrayList<String>();
        final List<Float> widths = new ArrayList<Float>();
        // The canvas records every string passed to drawText and every rectangle width passed to
        // drawRect, and still draws them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                widths.add(right - left);
                super.drawRect(left, top, right, bottom, paint);
            }
        };
        a.bottomView.draw(canvas);
        // The progress text is the read progress times 100, formatted with PERCENT_FORMAT and
        // followed by "%"; the first drawn text is the message if this fails.
        assertTrue(texts.get(0), texts.contains(ReaderConstants.PERCENT_FORMAT.format(a.getReadProgress() * 100) + "%"));
        assertTrue(a.getReadProgress() > 0);
        // The chapter title belongs to the loading layer only, not to a page of text.
        assertFalse(texts.contains("第一章 出发"));
        boolean clock = false;
        for (String t : texts) {
            // A clock is any drawn text of exactly two digits, a colon and two digits; the OR
            // keeps the flag set once any text matches.
            clock |= t.matches("\\d\\d:\\d\\d");
        }
        assertTrue(clock);
        // level 37 of 50: the battery's inner bar is 74% of its inner width
        float inner = a.getResources().getDimensionPixelSize(com.norveza.controllerpad.R.dimen.page_battery_border_width)
                - 2 * a.getResources().getDimensionPixelSize(com.norveza.controllerpad.R.dimen.page_battery_border_stroke_width);
        // Index 1 is the second rectangle the bottom view draws, the battery fill; its expected
        // width is 74% of the border width minus both strokes.
        assertEquals(inner * 0.74f, widths.get(1), 0.01f);

        c.pause().stop().destroy();
        // Once destroyed, no receiver for battery changes is left registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenVolumePagingIsOn() throws Exception {
        BookContentActivity a = open(book(longChapter("第一章 出发", "山路很长，走了很久。", 60))).get();
        BookUtil.getInstance().setVolumeTurnPage(false);
        // With volume paging off, the key is not consumed (false), which leaves the volume key to
        // the system, and no page turns.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        settle();
        assertEquals(0, a.bookController.currentPage);

        BookUtil.getInstance().setVolumeTurnPage(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        settle();
        assertEquals(1, a.bookController.currentPage);
        // Volume up turns back a page, from 1 to 0.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals(0, a.bookController.currentPage);
        // the first page of the book has nothing before it
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals(0, a.bookController.currentPage);
        // Turned off again because BookUtil keeps it and setUp does not reset it.
        BookUtil.getInstance().setVolumeTurnPage(false);
    }

    @Test
    public void backClosesTheReaderAndReopeningResumesWhereItStopped() throws Exception {
        CataLogItem item = book(longChapter("第一章 出发", "山路很长，走了很久。", 60)
                + longChapter("第二章 相遇", "他们在桥边见面。", 60));
        BookContentActivity a = open(item).get();
        // The next chapter and then one turn leave the reader on page 1 of chapter two.
        a.nextChapter();
        a.contentView.turnToNextPage();
        settle();
        assertEquals("第二章 相遇", a.bookController.chapterState.getTitle());
        // Back is consumed, finishes the activity and leaves the result as cancelled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        BookContentActivity again = open(item).get();
        assertEquals("第二章 相遇", again.bookController.chapterState.getTitle());
        assertEquals(1, again.bookController.currentPage);
        // A second session restores the chapter and page, and since it is page 1 of the second of
        // two equal chapters, progress is above one half.
        assertTrue(again.getReadProgress() > 0.5f);
    }

    /** Taps a menu chapter button, whose chapter switch runs on a thread of its own. */
    private static void menuButton(View button) throws InterruptedException {
        // The real 200 ms sleep gives the chapter-switch thread time to finish; the idle then runs
        // whatever it posted to the main looper.
        button.performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuAndCatalogMoveBetweenChapters() throws Exception {
        BookContentActivity a = open(book(longChapter("第一章 出发", "山路。", 3)
                + longChapter("第二章 相遇", "桥边。", 3) + longChapter("第三章 归来", "回家。", 3))).get();
        View next = a.findViewById(com.norveza.controllerpad.R.id.bookcontent_menu_nextchapter);
        menuButton(next);
        assertEquals("第二章 相遇", a.bookController.chapterState.getTitle());
        menuButton(a.findViewById(com.norveza.controllerpad.R.id.bookcontent_menu_prechapter));
        assertEquals("第一章 出发", a.bookController.chapterState.getTitle());
        // Progress 0.99 lands in the last of the three chapters, so a further next-chapter tap has
        // nowhere to go and shows the not-found toast.
        a.setProgress(0.99f);
        assertEquals("第三章 归来", a.bookController.chapterState.getTitle());
        menuButton(next);
        assertEquals(a.getString(com.norveza.controllerpad.R.string.unfind_next_chapter), ShadowToast.getTextOfLatestToast());

        a.findViewById(com.norveza.controllerpad.R.id.bookcontent_menu_catalog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = (ListView) a.findViewById(com.norveza.controllerpad.R.id.loc_catalog_listView);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second catalogue entry.
        list.performItemClick(null, 1, 1);
        assertEquals("第二章 相遇", a.bookController.chapterState.getTitle());
    }

    @Test
    public void readerKeepsTheScreenOnForTheChosenTimeAndGivesTheSystemItsOwnBack() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The system timeout starts at 30 s and the reader's choice is 600 s. The reader's value
        // is in force while it is resumed, and the system's own value is back after pause.
        android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        BookUtil.getInstance().setScreenOnTime(600000);
        ActivityController<BookContentActivity> c = open(book("第一章 出发\n山路很长。\n"));
        assertEquals(600000, android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
        c.pause();
        assertEquals(30000, android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
        // "system default" (-2) leaves the system's own time
        BookUtil.getInstance().setScreenOnTime(-2);
        c.resume();
        assertEquals(30000, android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void largerTextFromTheMenuLaysTheChapterOutAgainOnMorePages() throws Exception {
        BookContentActivity a = open(book(longChapter("第一章 出发", "山路很长，走了很久。", 60))).get();
        int pages = a.bookController.chapterState.getPageCount();
        int size = a.readerSettings.getTextSize();
        for (int i = 0; i < 3; i++) {
            // Three taps of the larger-text button must give both a bigger size and a layout with
            // more pages.
            a.findViewById(com.norveza.controllerpad.R.id.bookcontent_menu_textsize_add).performClick();
        }
        assertTrue(a.bookController.chapterState.getPageCount() > pages);
        assertTrue(a.readerSettings.getTextSize() > size);
    }

    @Test
    public void aBookThatCannotBeReadIsHandedBackToTheShelf() throws Exception {
        // The empty file cannot be read. The activity finishes at once with RESULT_OK, and the
        // result intent carries the book's file path and id under the activity's extra keys.
        CataLogItem item = book("");
        item.setBookId("b9");
        BookContentActivity a = open(item).get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(item.getFilePath(), result.getStringExtra(BookContentActivity.EXTRA_FILE_PATH));
        assertEquals("b9", result.getStringExtra(BookContentActivity.EXTRA_BOOK_ID));

        // Built with no intent at all, the activity also finishes during create.
        BookContentActivity none = Robolectric.buildActivity(BookContentActivity.class).create().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void copyButtonPutsTheSelectedLinesOnTheClipboard() throws Exception {
        BookContentActivity a = open(book("第一章 出发\n山路很长。\n")).get();
        // a long press on the first line, then a drag to the page's end: the copy bar shows
        a.contentView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1, 0));
        // The real 700 ms sleep and idle let the long press fire before the up event near the page
        // bottom ends the selection.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        a.contentView.onTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 100, a.contentView.getHeight() - 1, 0));
        android.view.ViewGroup copyBar = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(3);
        assertEquals(View.VISIBLE, copyBar.getVisibility());
        // The last child of the copy bar is tapped as the copy button. The two selected lines
        // reach the clipboard joined without their line break.
        copyBar.getChildAt(copyBar.getChildCount() - 1).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一章 出发山路很长。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
    @Test
    public void anUnpaidBookAsksForLoginAndTheLoginBroadcastClosesTheReader() throws Exception {
        CataLogItem item = book("第一章 出发\n山路很长。\n");
        // A pay status of "10" makes the buy button show, and a tap on it starts the login screen.
        item.setPayStatus("10");
        BookContentActivity a = open(item).get();
        View buy = a.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Intent fromNotice = new Intent(BookContentActivity.ACTION_FINISH_BOOK_CONTENT);
        fromNotice.putExtra("from", "from_notification_manager");
        // A finish broadcast tagged as coming from the notification manager leaves the reader
        // open; the untagged one closes it.
        a.sendBroadcast(fromNotice);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.sendBroadcast(new Intent(BookContentActivity.ACTION_FINISH_BOOK_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void chapterSourceLinkOpensThePageInTheBrowser() throws Exception {
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            CataLogItem item = new CataLogItem();
            item.setType(2);
            item.setBookId("10001");
            item.setBookName("山河故人");
            ActivityController<BookContentActivity> c = open(item);
            BookContentActivity a = c.get();
            awaitLoaded(a, "第1章");
            // the catalogue's source page of the chapter, on the menu's link
            android.widget.TextView link = (android.widget.TextView) a.findViewById(
                    com.norveza.controllerpad.R.id.tv_menutop_chaptersrc_url);
            // The menu's link shows the catalogue's source page for chapter 1, as served by the
            // test backend.
            assertEquals("http://source.example/10001/1", link.getText().toString());
            link.performClick();
            // The 700 ms let the confirmation popup appear; confirming starts the web activity
            // with the same address as its target extra.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            assertTrue(a.jumpPopup.isShowing());
            a.jumpPopup.findViewById(com.norveza.controllerpad.R.id.ok_tv).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebKitActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://source.example/10001/1", web.getStringExtra(WebKitActivity.EXTRA_TARGET_URL));
            c.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void safetyPromptLeadsToBindingAndComesBackOnlyWhileNobodyIsLoggedIn() throws Exception {
        BookContentActivity a = open(book("第一章 出发\n山路很长。\n")).get();
        // After logout, a popup request (false here) must bring up the account-safety prompt.
        com.norveza.account.manager.AccountManager.getInstance().logout(a, null, null);
        a.setPopupOnUi(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.accountSafetyPopup.isShowing());
        a.accountSafetyPopup.findViewById(com.norveza.controllerpad.R.id.binding_account).performClick();
        assertFalse(a.accountSafetyPopup.isShowing());
        org.robolectric.shadows.ShadowActivity.IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), bind.intent.getComponent().getClassName());
        // Binding starts the login screen for a result with request code 50; the results below are
        // delivered on that same intent.
        assertEquals(50, bind.requestCode);

        // Back from login with only the placeholder account: the prompt comes back.
        shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertTrue(a.accountSafetyPopup.isShowing());
        a.accountSafetyPopup.dismiss();
        // A trial account (an id of its own, no binding) is not prompted, nor is a bound one.
        com.norveza.database.model.UserInfo trial = new com.norveza.database.model.UserInfo();
        trial.setUserId("8000002");
        com.norveza.model.manager.UserInfoManager.saveUserInfo(a, trial);
        shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertFalse(a.accountSafetyPopup.isShowing());

        com.norveza.database.model.UserInfo user = new com.norveza.database.model.UserInfo();
        user.setUserId("u1");
        user.setMobile("13800000000");
        com.norveza.model.manager.UserInfoManager.saveUserInfo(a, user);
        shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertFalse(a.accountSafetyPopup.isShowing());
    }
}
