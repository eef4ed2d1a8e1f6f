package com.norveza.writer;

import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findShown;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.j256.ormlite.table.TableUtils;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.start.StartProgram;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.contribute.ContributeApi;
import com.norveza.writer.contribute.WriterContributeHistoryActivity;
import com.norveza.writer.contribute.WriterMainBookListLoader;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditActionsTest;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.writerlist.WriterCatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The writer tab of the main screen: its two pages, and "my works" for a user who is not logged in. */
@RunWith(RobolectricTestRunner.class)
public class WriterHomeTabTest {

    private BackendServer server;

    @Before
    public void startLoggedOut() throws Exception {
        // The account database outlives a test in this JVM: start each from the guest account.
        AppContext.init(RuntimeEnvironment.getApplication());
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        // So does the works table: each test starts from a device with no works on it.
        TableUtils.clearTable(NorvezaDatabaseHelper.getHelper(RuntimeEnvironment.getApplication())
                .getConnectionSource(), WriterBookInfo.class);
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        // What a page started on the program's task threads (the works list's "load more") ends
        // in this test: run on into the next, it wrote that test's works table and the list's
        // last update time, and that test's page then got no works from the server.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(Looper.getMainLooper()).isIdle() && !taskRunning();
            }
        });
        server.stop();
    }

    /** Whether a thread of the program's TaskManager runs a task (the program's code is on its stack). */
    private static boolean taskRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if ("TaskManager".equals(thread.getKey().getName()) && frame.getClassName().startsWith("com.norveza.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The writer tab hosts the web and local pages; logged out, "my works" offers the login. */
    @Test
    public void myWorksPageAsksALoggedOutUserToLogIn() throws Exception {
        Activity main = openMyWorks(null, null);
        View login = laidOut(main).findViewById(R.id.unlogin_tv);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.norveza.activity.LoginActivity", next.getComponent().getClassName());
    }

    /** A writer's works come from the author server into the grid, after the "new book" tile. */
    @Test
    public void myWorksPageShowsTheWritersBooksFromTheServer() throws Exception {
        Activity main = openMyWorks("8000001", "13800138000");
        // The page shows the local list first, then the server's answer.
        awaitText(main, "夜航船");
        View decor = laidOut(main);
        assertNotNull(findText(decor, "山间来信"));
        assertNotNull(findText(decor, "夜航船"));
        assertNotNull(findText(decor, main.getString(R.string.writer_new_book)));
    }

    /** A server work's tile opens its catalog with the author server's chapters; "apply" shows the review notes. */
    @Test
    public void aServerWorksCatalogListsItsChaptersAndTheReviewNotes() throws Exception {
        Activity main = openMyWorks("8000001", "13800138000");
        tap(awaitText(main, "山间来信"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WriterCatalogActivity.class.getName(), intent.getComponent().getClassName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class, intent).setup().get();
        awaitText(catalog, "第二封信");
        assertNotNull(findText(laidOut(catalog), "第一封信"));
        assertNotNull(findText(laidOut(catalog), "第二封信"));
        // The chapter's word count: the number alone is coloured.
        Spanned size = (Spanned) findText(laidOut(catalog), catalog.getString(R.string.writer_catalog_total_size, "2100")).getText();
        ForegroundColorSpan number = size.getSpans(0, size.length(), ForegroundColorSpan.class)[0];
        assertEquals("2100", size.subSequence(size.getSpanStart(number), size.getSpanEnd(number)).toString());

        catalog.findViewById(R.id.apply_fine_btn).performClick();
        Intent apply = shadowOf(catalog).getNextStartedActivity();
        WriterApplyActivity page = Robolectric.buildActivity(WriterApplyActivity.class, apply).setup().get();
        assertNotNull(findText(laidOut(page), "申请精品需作品已发布且字数达到3000字"));
        assertTrue(page.findViewById(R.id.apply_fine_btn).isEnabled());
    }

    /** The editors' notice over the works closes, and the author server keeps it closed. */
    @Test
    public void closedNoticeStaysClosed() throws Exception {
        Activity main = openMyWorks("8000001", "13800138000");
        awaitText(main, "春季征文开始投稿了");
        View notice = laidOut(main).findViewById(R.id.writer_notice_close);
        assertEquals(View.VISIBLE, ((View) notice.getParent()).getVisibility());
        notice.performClick();
        assertEquals(View.GONE, ((View) notice.getParent()).getVisibility());
        // The server's list comes without the notice.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return new WriterMainBookListLoader().loadMainBookList().data.msgInfo == null;
            }
        });
    }

    /** "my contributions" on the works page lists the works submitted to a call for papers. */
    @Test
    public void myContributionsListTheSubmittedWork() throws Exception {
        Activity main = openMyWorks("8000001", "13800138000");
        laidOut(main).findViewById(R.id.tougao_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WriterContributeHistoryActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(WriterContributeHistoryActivity.class, intent).setup();
        awaitToast(main.getString(R.string.writer_contribute_history_empty));

        ContributeApi.submitBook("act1", "w2001", "7001");
        WriterContributeHistoryActivity history = Robolectric.buildActivity(WriterContributeHistoryActivity.class,
                intent).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.writer_contribute_history_list);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("春日短篇征文"));
        assertEquals("    山间来信  ♥0", list.getAdapter().getItem(1));
    }

    /** Works page: "add a book" opens the editor; a book written there and saved is kept on the device. */
    @Test
    public void newBookIsWrittenAndSavedInTheEditor() throws Exception {
        Activity main = openMyWorks("8000002", "13800138002");
        laidOut(main).findViewById(R.id.add_newbook_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WriterEditActivity.class.getName(), intent.getComponent().getClassName());
        WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edit_title)).setText("北方的河");
        ((EditText) editor.findViewById(R.id.edit_chapter)).setText("第一章");
        ((EditText) editor.findViewById(R.id.edit_content)).setText("河水向东流去。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.writer_save_success), ShadowToast.getTextOfLatestToast());
        boolean kept = false;
        for (WriterBookInfoBean book : WriterBookDao.getAllBooks()) {
            kept |= "北方的河".equals(book.getBookName());
        }
        assertTrue(kept);
    }

    /**
     * A work published from the home's "new book" is listed when the user comes back to
     * the main screen, which Android pauses and stops while the editor is in front.
     */
    @Test
    public void aPublishedNewBookIsListedWhenTheUserComesBack() throws Exception {
        Activity main = openMyWorks("8000001", "13800138000");
        awaitText(main, main.getString(R.string.writer_total_books_num, 2));
        settle(main);
        tap(shownText(main.getWindow().getDecorView(), main.getString(R.string.writer_new_book)));
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        final WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edit_title)).setText("长夜行");
        ((EditText) editor.findViewById(R.id.edit_chapter)).setText("第一章");
        ((EditText) editor.findViewById(R.id.edit_content)).setText(WriterEditActionsTest.words(2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WriterEditActionsTest.publishPastProtocolAndClass(editor);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return editor.isFinishing();
            }
        });
        assertEquals(editor.getString(R.string.writer_publish_success), ShadowToast.getTextOfLatestToast());
        android.callActivityOnRestart(main);
        android.callActivityOnStart(main);
        android.callActivityOnResume(main);
        awaitText(main, main.getString(R.string.writer_total_books_num, 3));
    }

    /**
     * Lays the screen out as a device does after each change, until the works page has asked the
     * author server for all its pages (a layout of the grid's last tile asks for the next one).
     */
    private static void settle(Activity main) throws InterruptedException {
        for (int page = 0; page < 3; page++) {
            laidOut(main);
            Thread.sleep(200);
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return shadowOf(Looper.getMainLooper()).isIdle() && !taskRunning();
                }
            });
        }
    }

    /** The shown text view (none on its way down hidden) with exactly this text, or null. */
    private static View shownText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = findText(view, text) == view ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shownText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps a tile of the works grid. */
    private static void tap(View tile) {
        View grid = tile;
        while (!(grid instanceof AdapterView)) {
            grid = (View) grid.getParent();
        }
        int position = ((AdapterView<?>) grid).getPositionForView(tile);
        ((AdapterView<?>) grid).performItemClick(tile, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 30 s) until the screen shows the text, and gives the text's view. */
    private static View awaitText(final Activity activity, final String text) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(activity), text) != null;
            }
        });
        return findText(laidOut(activity), text);
    }

    /** Starts the program, logs the user in (when given) and turns to the writer tab's "my works" page. */
    private Activity openMyWorks(String userId, String mobile) throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        if (userId != null) {
            logIn(userId, mobile);
        }
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = findShown(main.findViewById(R.id.main_tab_content), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
