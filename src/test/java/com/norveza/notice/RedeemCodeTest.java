/*
 * Launches the app to its main screen against a fresh back end and waits until the splash's config
 * fetch turns the redeem-code switch on. It then puts texts on the clipboard and taps main tabs. A
 * twelve-digit code with the whitespace around it trimmed opens a notice dialog, is logged, and
 * the clipboard is blanked; the dialog's button opens the browser at a code-change address. The
 * clipboard, the latest-dialog tracking and the config are shared by all steps, so the tab taps
 * must come in this order.
 */
package com.norveza.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import backend.BackendServer;

import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A redeem code that the user copied is offered when a main tab shows, once the online config allows it. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeTest {

    /** No dialog marked showing (another test may have left one marked). */
    @Before
    public void setUp() {
        DialogStateManager.clearShowingDialog();
    }

    @Test
    public void aCopiedCodeIsOfferedOnceOnTheMainScreen() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Started inside the test and stopped in finally, so a failed assertion still stops it.
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            // The splash asked the back end for the online config; its switch turns the check on.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return SoftConfigSpUtils.getBoolean("configParams_checkRedeemCode", false);
                }
            });
            // Not twelve digits: left alone.
            Dialog before = ShadowDialog.getLatestDialog();
            clipboard.setPrimaryClip(ClipData.newPlainText("code", "1234 5678 9012"));
            selectTab(main, 2);
            assertSame(before, ShadowDialog.getLatestDialog());
            assertEquals("1234 5678 9012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // The leading space and trailing newline are stripped before the check, as the logged
            // value below shows.
            clipboard.setPrimaryClip(ClipData.newPlainText("code", " 123456789012\n"));
            selectTab(main, 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("123456789012", Logger.getValue(RedeemCodeManager.KEY_REDEEM_CODE));
            // The clipboard is overwritten with empty text, which is what keeps a later tab from
            // offering the same code again.
            assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // The notice button starts the browser; getNextStartedActivity takes that recorded
            // intent.
            dialog.findViewById(R.id.notice_dialog_btn).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("targetUrl").endsWith("codeChange"));

            // Taken off the clipboard: the next tab offers it no second time.
            dialog.dismiss();
            // The latest dialog is unchanged, so this tab tap opened no new one.
            selectTab(main, 0);
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    /**
     * Clicks the tab at index in the tab bar, then idles the main looper so the tab's posted work
     * runs before the caller asserts.
     */
    private static void selectTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
