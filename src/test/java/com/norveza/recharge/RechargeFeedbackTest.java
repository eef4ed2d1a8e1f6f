/*
 * Tests the recharge-failed page's feedback form against a local server with the old pay
 * endpoints, logged in as 8000001. Text of only spaces is refused with a toast. Real text is
 * posted once and recorded by OldPayEndpoints as text plus contact, with the user id as the
 * contact, and the input is emptied afterwards.
 */
package com.norveza.recharge;

import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.norveza.android.app.AppContext;
import com.norveza.controllerpad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;
import backend.OldPayEndpoints;

/** The recharge-failed page sends the user's feedback, with the user id when no contact is given. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFeedbackTest {
    private BackendServer server;
    private OldPayEndpoints pay;

    /**
     * A new server per test means the recorded feedback starts empty, which lets the test expect
     * exactly one entry.
     */
    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        pay = OldPayEndpoints.register(server);
        logIn("8000001", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackIsSentWithTheUserIdAsContactAndEmptyTextIsRefused() throws Exception {
        // as the amount page opens it when a recharge fails
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeFailedActivity.class);
        // Built with no extras, as the amount page opens it after a failed recharge.
        RechargeFailedActivity page = Robolectric.buildActivity(RechargeFailedActivity.class, intent).setup().get();

        ((EditText) page.findViewById(R.id.edit_feed_back)).setText("   ");
        // Three spaces count as empty content, so the refusal toast shows and nothing is sent.
        page.findViewById(R.id.commit).performClick();
        assertEquals(page.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.edit_feed_back)).setText("扣了钱没到账");
        page.findViewById(R.id.commit).performClick();
        // The success toast is awaited before the recorded feedback is read, since the post
        // completes after the click returns.
        awaitToast(100, "反馈已提交");
        assertEquals(1, pay.getFeedback().size());
        assertEquals("扣了钱没到账", pay.getFeedback().get(0)[0]);
        // Entry index 1 is the contact; no contact was typed, so it must equal the logged-in user
        // id.
        assertEquals("8000001", pay.getFeedback().get(0)[1]);
        assertEquals("", ((EditText) page.findViewById(R.id.edit_feed_back)).getText().toString());
    }
}
