/*
 * Starts the app to its main screen against a local server, puts a share code on the clipboard and
 * switches main tabs so the app reads the clipboard. A code the app does not accept leaves the
 * latest dialog unchanged and the clipboard as it was. An accepted code shows a dialog with the
 * book's author and empties the clipboard. Its enter button then starts the book cover screen for
 * book 10001. DialogStateManager's showing-dialog state is cleared before and after each test, so
 * no dialog state carries over between tests.
 */
package com.norveza.service.share.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.controller.main.R;
import com.norveza.security.M9Util;
import com.norveza.start.StartProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/** A book's share code on the clipboard, recognised when the user turns to a main tab. */
@RunWith(RobolectricTestRunner.class)
public class CommandIdentifyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        DialogStateManager.clearShowingDialog();
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        DialogStateManager.clearShowingDialog();
        server.stop();
    }

    /**
     * Replaces the primary clip with plain text under an empty label.
     */
    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Clicks the tab bar's child at the given index, then lets the main looper run 500 ms of
     * queued work so the clipboard check has finished.
     */
    private static void turnToTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** 12: a valid code opens the dialog (the clipboard emptied); "enter" opens the book's cover. */
    @Test
    public void shareCodeOpensTheBookAndABadCodeIsIgnored() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        // The latest dialog after start-up, if any, is the baseline: an ignored code must leave it
        // the latest.
        Dialog shownAtStart = ShadowDialog.getLatestDialog();

        // Not the app's tag: nothing shows and the clipboard stays.
        String foreign = "看书#" + M9Util.m9EncodeWithoutUrlEncode("10001|0000000000000000") + "#【好书】【山河故人|示例作者】";
        copy(foreign);
        turnToTab(main, 2);
        assertSame(shownAtStart, ShadowDialog.getLatestDialog());

        copy("看书#" + M9Util.m9EncodeWithoutUrlEncode("10001|3ef99efb0d0bf364") + "#【好书】【山河故人|示例作者】");
        turnToTab(main, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(shownAtStart, dialog);
        // The author is the name after the bar inside the second pair of brackets of the copied
        // text.
        assertEquals("示例作者", ((TextView) dialog.findViewById(R.id.author)).getText().toString());
        // The accepted code is consumed, so the clipboard now holds an empty string.
        assertEquals("", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.enter).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookCoverWebActivity.class.getName(), next.getComponent().getClassName());
        // The book id from the code reaches the cover screen as its book-id extra.
        assertEquals("10001", next.getStringExtra(BookCoverWebActivity.KEY_BOOK_ID));
    }
}
