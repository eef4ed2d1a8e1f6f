/*
 * Tests the author protocol gate that runs before publishing. checkProtocolAndOpen returns true
 * and starts the protocol page while the logged-in user has not agreed. On that page the confirm
 * footer stays hidden and the checkbox refuses to be checked until the web content reports it has
 * loaded. Agreeing calls onAgree, sets RESULT_OK, finishes the page and closes the gate for that
 * user. Back calls onCancel, sets RESULT_CANCELED and leaves the gate open. Each test gets a fresh
 * start-up, login and calling activity.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.norveza.controller.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Publishing waits for the author protocol; agreeing is kept per user, going back refuses. */
@RunWith(RobolectricTestRunner.class)
public class WriterProtocolTest {

    private Activity caller;
    /**
     * Both callbacks append to one builder, so a test sees which callback fired and how many
     * times.
     */
    private final StringBuilder answers = new StringBuilder();
    private final WriterProtocolListener listener = new WriterProtocolListener() {
        @Override
        public void onAgree() {
            answers.append("agree;");
        }

        @Override
        public void onCancel() {
            answers.append("cancel;");
        }
    };

    @Before
    public void setUp() {
        startUp();
        logIn("8000001", null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The gate as the chapter editor calls it before publishing; the page it opens. */
    private WriterProtocolActivity gate() {
        // The gate must report that it opened the page; the page is then built from the intent the
        // caller started.
        assertTrue(WriterProtocolActivity.checkProtocolAndOpen(caller, 106, listener));
        return Robolectric.buildActivity(WriterProtocolActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void agreeingOncePublishesAndTheGateStaysOpen() {
        WriterProtocolActivity page = gate();
        View footer = page.findViewById(R.id.confirm_button);
        // The footer stays hidden until the page reports a successful web load.
        assertFalse(footer.isShown());
        // Simulates the protocol content finishing loading, which the checkbox and the footer wait
        // on.
        page.onWebLoadSuccess();
        ((CheckBox) page.findViewById(R.id.confirm_checkbox)).setChecked(true);
        footer.performClick();
        assertEquals("agree;", answers.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // A second check now returns false: the agreement is kept for this user, so the gate does
        // not open the page again.
        assertFalse(WriterProtocolActivity.checkProtocolAndOpen(caller, 106, listener));
    }

    @Test
    public void theBoxWaitsForThePageAndBackRefuses() {
        WriterProtocolActivity page = gate();
        CheckBox readAll = (CheckBox) page.findViewById(R.id.confirm_checkbox);
        readAll.setChecked(true);
        // Checking the box before the content has loaded is undone, and a toast asks the user to
        // read it all.
        assertFalse(readAll.isChecked());
        assertEquals(page.getString(R.string.protocol_tips_read_all), ShadowToast.getTextOfLatestToast());
        page.onBackPressed();
        assertEquals("cancel;", answers.toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // After a refusal the gate still opens, because nothing was recorded for the user.
        assertTrue(WriterProtocolActivity.checkProtocolAndOpen(caller, 106, listener));
    }
}
