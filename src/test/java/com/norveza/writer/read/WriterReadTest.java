package com.norveza.writer.read;

import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.base.common.ReportConstants;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.BookCommentWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.writer.read.bookcatalog.WriterReadCatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The reader of a published writer's book. */
@RunWith(RobolectricTestRunner.class)
public class WriterReadTest {

    private BackendServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        main = StartProgram.launchToMainScreen(server);
        logIn("8000004", "13800138004");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The bottom bar praises the book; dispraise is refused while it is praised, and praise again undoes it. */
    @Test
    public void praiseAndDispraiseExcludeEachOther() throws Exception {
        WriterReadActivity.start(main, "10001");
        Intent intent = shadowOf(main).getNextStartedActivity();
        WriterReadActivity reader = Robolectric.buildActivity(WriterReadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterLinearLayout bar = (AdapterLinearLayout) reader.findViewById(R.id.linearLayout);
        BookActionView praise = await(bar, 100);
        BookActionView dispraise = await(bar, 101);

        praise.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(praise.getData().isChecked());
        dispraise.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reader.getString(R.string.praise_dispraise), ShadowToast.getTextOfLatestToast());
        assertFalse(dispraise.getData().isChecked());
        praise.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(praise.getData().isChecked());
    }

    /**
     * The reader's catalog menu lists the book's chapters from the server (the book opened by
     * its published id); a chapter tapped goes back to the reader.
     */
    @Test
    public void catalogMenuReturnsTheChapterTapped() throws Exception {
        WriterReadActivity.start(main, "7001");
        WriterReadActivity reader = Robolectric.buildActivity(WriterReadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Robolectric's WebView loads no page: tell the reader its page has loaded, as its web client does.
        reader.onWebLoadSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        reader.onOptionsMenuItemSelected(reader.getBdActionBar().findMenuItem(5));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(WriterReadCatalogActivity.class.getName(), intent.getComponent().getClassName());
        WriterReadCatalogActivity catalog = Robolectric.buildActivity(WriterReadCatalogActivity.class, intent)
                .setup().get();
        ListView list = (ListView) catalog.findViewById(R.id.book_catalog_list);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertTrue(catalog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        assertEquals("c2", shadowOf(catalog).getResultIntent().getStringExtra("chapterId"));
    }

    /** The font size chosen in the reader's settings is the page's size when a book is next opened. */
    @Test
    public void chosenFontSizeIsUsedWhenABookOpens() throws Exception {
        WriterPrefs.saveCustomFontSize(main, 150);
        WriterReadActivity reader = open("10001");
        assertEquals(150, find(reader.getWindow().getDecorView(), WebView.class).getSettings().getTextZoom());
    }

    /** A reader opened with no book says so and closes. */
    @Test
    public void readerWithoutABookCloses() {
        WriterReadActivity reader = Robolectric.buildActivity(WriterReadActivity.class,
                new Intent(main, WriterReadActivity.class)).setup().get();
        assertTrue(reader.isFinishing());
    }

    /** The report menu opens the report form; a reason chosen there is sent. */
    @Test
    public void errorIsReportedFromTheMenu() throws Exception {
        WriterReadActivity.start(main, "10001");
        WriterReadActivity reader = Robolectric.buildActivity(WriterReadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        reader.onWebLoadSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        reader.onOptionsMenuItemSelected(reader.getBdActionBar().findMenuItem(3));
        shadowOf(Looper.getMainLooper()).idle();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        form.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 480, 800);
        String reason = ReportConstants.REPORT_REASONS.values().iterator().next();
        findText(form, reason).performClick();
        form.findViewById(R.id.alert_dialog2_positive).performClick();
        awaitToast(reader.getString(R.string.report_success));
    }

    /** The page hands over the book; its comment area opens the comments page of a book that has comments. */
    @Test
    public void pageHandsOverTheBookAndOpensItsComments() throws Exception {
        WriterReadActivity reader = open("10001");
        Object page = bridge(reader);
        call(page, "saveWriterBookParams", "{\"bookId\":\"10001\",\"bookName\":\"山河故人\",\"authorId\":\"a1\",\"author\":\"林木\"}");
        // The comment count comes from the server after the book: until then the page gets the native form.
        Screens.waitForTaskChain(reader);
        String url = server.getUrl() + "/web/comment?bookId=10001";
        call(page, "setIsCommentArea", "{\"isShow\":1,\"url\":\"" + url + "\",\"authorId\":\"a1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookCommentWebActivity.class.getName(), opened.getComponent().getClassName());
        CommentPageInfo info = (CommentPageInfo) Logger.get("comment_page_info_key");
        assertEquals("山河故人", info.getBookName());
        assertEquals(url, info.getUrl());
        assertEquals("original", info.getSource());
    }

    /** Comment area rules: a book without comments gets the native form; the chapter the page marks is where the reader reopens. */
    @Test
    public void pageMarksTheChapterAndABookWithoutCommentsGetsTheForm() throws Exception {
        WriterReadActivity reader = open("w2001");
        Object page = bridge(reader);
        call(page, "saveWriterBookParams", "{\"bookId\":\"w2001\",\"bookName\":\"山间来信\"}");
        Screens.waitForTaskChain(reader);
        call(page, "setIsCommentArea", "{\"isShow\":1,\"authorId\":\"8000001\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BookCommentActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        call(page, "saveWriterBookMark", "{\"bookId\":\"w2001\",\"cid\":\"c2\",\"cName\":\"第二封信\"}");
        WriterReadActivity again = open("w2001");
        String loaded = shadowOf(find(again.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("cid=c2"));
    }

    /** A published work opened as from the writer's catalog gets the form until a review is posted to it, then the comments page. */
    @Test
    public void aReviewPostedToAPublishedWorkOpensItsCommentsPage() throws Exception {
        Intent form = openCommentArea();
        assertEquals(BookCommentActivity.class.getName(), form.getComponent().getClassName());
        BookCommentActivity review = Robolectric.buildActivity(BookCommentActivity.class, form).setup().get();
        ((EditText) review.findViewById(R.id.book_comment_edit)).setText("信写得真好");
        review.onOptionsMenuItemSelected(review.getBdActionBar().findMenuItem(0));
        Screens.waitFor(review::isFinishing);
        assertEquals(BookCommentWebActivity.class.getName(), openCommentArea().getComponent().getClassName());
    }

    /** Opens the reader of the published work 7001 as its catalog does, its page hands the book over and its comment area is tapped: the screen started. */
    private Intent openCommentArea() throws Exception {
        WriterReadActivity reader = open("7001");
        Object page = bridge(reader);
        call(page, "saveWriterBookParams", "{\"bookId\":\"7001\",\"bookName\":\"山间来信\"}");
        Screens.waitForTaskChain(reader);
        call(page, "setIsCommentArea", "{\"isShow\":1,\"authorId\":\"8000001\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(reader).getNextStartedActivity();
    }

    /** Opens the reader of the book; its own chain (the bar's items) has ended, so it takes the page's calls. */
    private WriterReadActivity open(String bookId) throws InterruptedException {
        WriterReadActivity.start(main, bookId);
        WriterReadActivity reader = Robolectric.buildActivity(WriterReadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        reader.onWebLoadSuccess();
        Screens.waitForTaskChain(reader);
        return reader;
    }

    /** The object that the reader hands its page under the name the page calls. */
    private static Object bridge(Activity reader) {
        return shadowOf(find(reader.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("anNorvezaForSqWebJS");
    }

    /** Calls a bridge method as the page does: only a method marked for JavaScript can be reached. */
    private static void call(Object bridge, String name, String json) throws Exception {
        Method method = bridge.getClass().getMethod(name, String.class);
        assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
        method.setAccessible(true);
        method.invoke(bridge, json);
    }

    /** The bar's view of the action item of that id, once the items are there. */
    private static BookActionView await(AdapterLinearLayout bar, int id) throws InterruptedException {
        final BookActionView[] found = new BookActionView[1];
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                for (int i = 0; i < bar.getChildCount(); i++) {
                    View child = bar.getChildAt(i);
                    if (child instanceof BookActionView && ((BookActionView) child).getData().getId() == id) {
                        found[0] = (BookActionView) child;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

}
