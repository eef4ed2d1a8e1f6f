/*
 * Opens the chapter error report dialog against a fresh local server that has the reader-extras
 * endpoints, which record each report they accept. Each test ticks types in the dialog's grid, may
 * type text, presses the positive button, and then checks the toast and what the server recorded.
 * In the offline and nothing-chosen cases the test sleeps briefly and drains the main looper
 * before asserting that no report arrived, so a late request would still be caught.
 */
package com.norveza.y4.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;
import backend.ReaderExtrasEndpoints;

/**
 * Reporting an error in a chapter, through the dialog the reader makes with
 * ReadErrorReportFactory, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportViewTest {
    private BackendServer server;
    private ReaderExtrasEndpoints extras;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        extras = ReaderExtrasEndpoints.register(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the dialog as BaseReadActivity does, for the given book. */
    private Dialog open(String bookId) {
        // The arguments passed here are the ones the server receives in the report, such as
        // chapterId "c7".
        ReadErrorReportDialog report = ReadErrorReportFactory.create(activity);
        report.setContentInfo(bookId, "8000001", "山河故人", "c7", "第七章", "作者", 3);
        report.setDialogFullScreen(true);
        report.show();
        // Runs the posted work so the dialog and its grid adapter are ready before the tests reach
        // into them.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a fresh row view from the adapter at this position and checks its box, rather than
     * clicking the grid item.
     */
    private static void tick(Dialog dialog, int position) {
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        CheckBox box = (CheckBox) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.checkBoxGridViewItem);
        box.setChecked(true);
    }

    private static void submit(Dialog dialog) {
        dialog.findViewById(R.id.alert_dialog2_positive).performClick();
    }

    /**
     * Returns the first toast that shows, so it is called once per test, after submit.
     */
    private static String waitForToast() throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tickedReportReachesTheServer() throws Exception {
        Dialog dialog = open("10001");
        // Row 1 is sent as reportType "2", because the type is the row position plus one.
        tick(dialog, 1);
        ((EditText) dialog.findViewById(R.id.editText)).setText("缺了半章");
        submit(dialog);

        assertEquals(activity.getString(R.string.report_success), waitForToast());
        Map<String, String> sent = extras.getReports().get(0);
        assertEquals("10001", sent.get("bookId"));
        assertEquals("2", sent.get("reportType"));
        assertEquals("缺了半章", sent.get("content"));
        assertEquals("c7", sent.get("chapterId"));
        // A sent report clears the text box and closes the dialog.
        assertEquals("", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyOneTypeStaysTickedAndEmptyTextGetsThePlaceholder() throws Exception {
        Dialog dialog = open("10001");
        tick(dialog, 0);
        // Ticking row 3 after row 0 leaves only the last choice, which is sent as 3 + 1 = "4".
        tick(dialog, 3);
        submit(dialog);

        waitForToast();
        Map<String, String> sent = extras.getReports().get(0);
        assertEquals("4", sent.get("reportType"));
        // No text was typed, so the placeholder string is sent in its place.
        assertEquals(activity.getString(R.string.report_content_null), sent.get("content"));
    }

    @Test
    public void noTypeChosenSendsNothing() throws Exception {
        Dialog dialog = open("10001");
        submit(dialog);

        // The toast is read at once, because this refusal happens on the click itself without any
        // request.
        assertEquals(activity.getString(R.string.report_choose_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Gives a stray request 200 ms to arrive and runs the queued main-thread work before
        // checking that the server recorded none.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(extras.getReports().isEmpty());
    }

    @Test
    public void offlineSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the dialog report a network error instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog dialog = open("10001");
        tick(dialog, 0);
        submit(dialog);

        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(extras.getReports().isEmpty());
    }

    @Test
    public void refusalShowsTheServerMessage() throws Exception {
        // The server refuses this book id and answers with a message, which the dialog shows as
        // the toast.
        Dialog dialog = open("99999");
        tick(dialog, 0);
        submit(dialog);

        assertEquals("书籍不存在", waitForToast());
        assertTrue(extras.getReports().isEmpty());
    }
}
