/*
 * Opens an online book at its last chapter through the launcher, then taps the page until the
 * reader starts the recommendation screen. The test then clicks that screen's buttons and checks
 * which activity each one starts. A fake back end on a local port serves the shelf, reader and
 * comment requests, and one test stops it midway to see the offline path. The reader controller is
 * kept in a field so tearDown can destroy it; tearDown checks both fields for null because a test
 * may clear the server or fail before the reader is built.
 */
package com.norveza.y4.activity;

import com.norveza.y4.BookRecommendActivity;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.comment.BookCommentActivity;
import com.norveza.controller.main.R;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.y4.view.ReadViewManager;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;
import backend.SearchCommentEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The buttons of the page that follows the last page of a book: comment, write and share. */
@RunWith(RobolectricTestRunner.class)
public class BookRecommendButtonsTest {

    private BackendServer server;
    /**
     * Set by recommendationsOf; stays null if a test fails before the reader opens.
     */
    private ActivityController<ReadActivity> reader;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        SearchCommentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the online book at its last chapter and turns past its last page. */
    private BookRecommendActivity recommendationsOf(String bookId, String bookName, int lastChapter) throws Exception {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId(bookId);
        // Uses the account signed in by Screens.startUp, so the reader loads under that user.
        mark.setUserId(AccountManager.getUserId());
        mark.setBookName(bookName);
        // The chapter id joins the book id and chapter number, e.g. "10015" and 60 give
        // "10015_60".
        mark.setChapterId(bookId + "_" + lastChapter);
        mark.setBookClass("667");
        mark.setFormat("1");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        final ReadActivity read = reader.get();
        // Taps are only sent once the chapter has pages and the catalog has loaded.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return read.mReaderModel.getChapterPageCount() > 0 && read.mReaderModel.getCatalogItems() != null;
            }
        });
        // Finds the page view by a depth-first search from the window's decor view.
        ReadViewManager page = find(read.getWindow().getDecorView(), ReadViewManager.class);
        // Sends at most five taps and stops as soon as any start is recorded; peek leaves the
        // Intent in the queue, so waitForStart below still sees it.
        for (int i = 0; i < 5 && shadowOf(read).peekNextStartedActivity() == null; i++) {
            // Taps at 90% of the width and half the height, e.g. x = 432 on a 480-pixel-wide view.
            float x = page.getWidth() * 0.9f;
            float y = page.getHeight() / 2f;
            // A down at time 0 and an up at 50 ms on the same point make one tap.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            // Idles the main looper so the page turn posted by the tap runs before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = Screens.waitForStart(read);
        assertEquals(BookRecommendActivity.class.getName(), next.getComponent().getClassName());
        // Builds the recommendation screen from the Intent the reader started.
        return Robolectric.buildActivity(BookRecommendActivity.class, next).setup().get();
    }

    /**
     * Pre-order, depth-first search that returns the first view of the given type, or null when
     * the tree has none; a view that matches is returned before its children are searched.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void commentOpensTheBooksCommentsAndWriteOpensTheEditorAndShareTheShareSheet() throws Exception {
        BookRecommendActivity recommend = recommendationsOf("10015", "夜航西飞", 60);

        // Comment: the author is looked up on the back end, then the comment page opens.
        recommend.findViewById(R.id.bookrecommend_comment_linearlayout).performClick();
        Intent comments = Screens.waitForStart(recommend);
        assertEquals(BookCommentActivity.class.getName(), comments.getComponent().getClassName());

        // The editor is checked right after the comment page, each start read off the queue in
        // turn.
        recommend.findViewById(R.id.bookrecommend_writer_linearlayout).performClick();
        assertEquals(WriterEditActivity.class.getName(), Screens.waitForStart(recommend).getComponent().getClassName());

        // The share button is found by its text inside the action bar, not by an id.
        TextView share = Screens.findText(recommend.getBdActionBar(), recommend.getString(R.string.write_dialog_share));
        assertNotNull(share);
        share.performClick();
        assertEquals(UMShareActivity.class.getName(), Screens.waitForStart(recommend).getComponent().getClassName());

        // Without the back end the author isn't found: a toast, and no comment page.
        server.stop();
        // Cleared so that tearDown does not stop the server a second time.
        server = null;
        recommend.findViewById(R.id.bookrecommend_comment_linearlayout).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(recommend.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        // No started activity shows that the failed lookup opened nothing.
        assertNull(shadowOf(recommend).getNextStartedActivity());
    }

    @Test
    public void aLinkThatTheRecommendationPageOpensClosesTheReaderUnderIt() throws Exception {
        BookRecommendActivity recommend = recommendationsOf("10015", "夜航西飞", 60);
        WebView web = find(recommend.getWindow().getDecorView(), WebView.class);
        // Gets the JavaScript bridge object that the recommendation page registered on its WebView
        // under this name.
        SqWebJsApiBase page = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface("anNorvezaForSqWebJS");
        assertFalse(reader.get().isFinishing());

        // The JSON argument holds only the url, pointing at the fake server; the call returns 1
        // here.
        assertEquals(1, page.openUrlByAppWebkit("{\"url\":\"" + server.getUrl() + "/rank\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the link finishes the reader that lies under the recommendation screen.
        assertTrue(reader.get().isFinishing());
        assertEquals(BrowserActivity.class.getName(), Screens.waitForStart(recommend).getComponent().getClassName());
    }
}
