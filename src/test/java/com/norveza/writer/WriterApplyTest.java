/*
 * Opens WriterApplyActivity for a work against the author server, logged in as 8000001, and taps
 * the apply button. tapApply clears the toast record and waits for the next toast, which carries
 * the outcome. A first application succeeds and locks the button in its examining state. A second
 * application for the same work shows the server's refusal, and with the server stopped the fail
 * tip shows; in both failures the button stays enabled.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.writer.bean.WriterApplyInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A writer applies for the premium review of a work; the author server takes one application a work. */
@RunWith(RobolectricTestRunner.class)
public class WriterApplyTest {

    private BackendServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
        // No mobile number is given for this login.
        logIn("8000001", null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the page as the works catalogue does, for a work with no application yet. */
    private WriterApplyActivity open(String bookId) {
        WriterApplyInfoBean bean = new WriterApplyInfoBean();
        bean.setServerBookId(bookId);
        bean.setStatus(4);
        bean.setIsDigest(1);
        // Uses request code 111; the page is built from the intent the caller recorded.
        WriterApplyActivity.start(caller, bean, 111);
        return Robolectric.buildActivity(WriterApplyActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static String tapApply(WriterApplyActivity page) throws InterruptedException {
        // Without the reset, a toast from an earlier tap would end the wait at once and be
        // returned as this tap's answer.
        ShadowToast.reset();
        page.findViewById(R.id.apply_fine_btn).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyingPutsTheWorkUnderReview() throws Exception {
        WriterApplyActivity page = open("w2001");
        assertEquals(page.getString(R.string.apply_request_result_success), tapApply(page));
        TextView button = (TextView) page.findViewById(R.id.apply_fine_btn);
        assertEquals(page.getString(R.string.apply_examining), button.getText().toString());
        assertFalse(button.isEnabled());
        // After a success the page reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndAFailedRequestTheFailTip() throws Exception {
        WriterApplyActivity page = open("w2001");
        tapApply(page);
        // A new page for the same work, w2001: the server keeps the first application and refuses
        // this one with its own message.
        WriterApplyActivity again = open("w2001");
        assertEquals("作品已在审核中", tapApply(again));
        assertTrue(again.findViewById(R.id.apply_fine_btn).isEnabled());

        // Stopping the server makes the request itself fail; w2002 has no application, so a
        // refusal cannot be the cause.
        server.stop();
        WriterApplyActivity offline = open("w2002");
        assertEquals(offline.getString(R.string.apply_request_result_fail), tapApply(offline));
        assertTrue(offline.findViewById(R.id.apply_fine_btn).isEnabled());
    }
}
