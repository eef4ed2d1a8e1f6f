/*
 * Drives the writer certification form against the local author backend, with a user logged in
 * under a phone number. open launches the form from a plain activity and waits until
 * MonthTicketStore holds the server's prefill. fill types a name, card id and bank card and sets a
 * card image; submitAndWait taps the submit item and waits for a toast. The first test follows a
 * good submission into the agreement page, agrees there, and reopens the form to find it
 * prefilled. The second test checks that a bad card id gives the card id error and that a stopped
 * server gives the submit failure toast, with the form kept open both times.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.CheckBox;

import backend.BackendServer;

import com.norveza.common.utils.MonthTicketStore;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.writer.attestation.WriterAuthorInfoView;
import com.norveza.writer.upgrade.WriterUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The certification form goes to the author server, then on to the e-contract. */
@RunWith(RobolectricTestRunner.class)
public class WriterUpgradeTest {

    /**
     * Id of the submit item in the certification form's action bar.
     */
    private static final int SUBMIT_MENU_ID = 1137;
    private BackendServer server;
    private Activity works;

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
        logIn("8000001", "13800138001");
        works = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the form as the upgrade message does, and waits for the server's prefill. */
    private WriterUpgradeActivity open() throws InterruptedException {
        // Launches the form with the same arguments the upgrade message passes; the page is built
        // from the intent recorded on works.
        WriterUpgradeActivity.launch(works, "1", "");
        WriterUpgradeActivity page = Robolectric.buildActivity(WriterUpgradeActivity.class,
                shadowOf(works).getNextStartedActivityForResult().intent).setup().get();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // The prefill arrives asynchronously; once the stored writer info is non-empty it
                // has come, and only then is the form used.
                return !TextUtils.isEmpty(MonthTicketStore.getWriterNetInfo(page));
            }
        });
        return page;
    }

    private static WriterAuthorInfoView.EditViews fill(WriterUpgradeActivity page, String cardId) {
        WriterAuthorInfoView form = (WriterAuthorInfoView) page.findViewById(R.id.writer_certification_info_view);
        WriterAuthorInfoView.EditViews edits = form.getEditViews();
        edits.getRealNameView().setText("林青");
        edits.getCardIdView().setText(cardId);
        edits.getBankCardView().setText("6222020200112233445");
        form.setCardImage(new ColorDrawable(0xff888888), "cardPhoto"); // the photo the picker returns
        return edits;
    }

    private static void submitAndWait(WriterUpgradeActivity page) throws InterruptedException {
        // Clearing toasts first lets the wait end only on a toast raised by this submit.
        ShadowToast.reset();
        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(SUBMIT_MENU_ID));
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void aSubmittedFormLeadsToTheContractAndIsPrefilledNextTime() throws Exception {
        WriterUpgradeActivity page = open();
        // fill never types a mobile number, so this value comes from the phone number given at
        // login.
        assertEquals("13800138001", fill(page, "110101199003070011").getMobileView().getText().toString());
        submitAndWait(page);
        assertEquals(page.getString(R.string.writer_certificate_success), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        Intent contract = shadowOf(page).getNextStartedActivity();
        assertEquals(WriterProtocolActivity.class.getName(), contract.getComponent().getClassName());
        // A successful submit finishes the form and opens the protocol page in the agreement mode
        // named by this extra.
        assertEquals("type_open_agreement", contract.getStringExtra("type_open"));

        // The contract, read and agreed, goes to the author server for review
        WriterProtocolActivity protocol = Robolectric.buildActivity(WriterProtocolActivity.class, contract).setup().get();
        // As with the publishing gate, the checkbox accepts a check only after the web load has
        // been reported.
        protocol.onWebLoadSuccess();
        ((CheckBox) protocol.findViewById(R.id.confirm_checkbox)).setChecked(true);
        ShadowToast.reset();
        protocol.findViewById(R.id.confirm_button).performClick();
        // Agreeing in this mode sends a request to the server, so the test waits for the toast
        // that follows it.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(protocol.getString(R.string.examed_time_complete), ShadowToast.getTextOfLatestToast());

        // Opening the form again waits for a fresh prefill, which now returns the fields submitted
        // above.
        WriterUpgradeActivity again = open();
        WriterAuthorInfoView form = (WriterAuthorInfoView) again.findViewById(R.id.writer_certification_info_view);
        assertEquals("林青", form.getEditViews().getRealNameView().getText().toString());
        assertEquals("6222020200112233445", form.getEditViews().getBankCardView().getText().toString());
    }

    @Test
    public void aBadFormIsNotSentAndAFailedRequestSaysSo() throws Exception {
        WriterUpgradeActivity page = open();
        // A card id of "12345" is refused with the card id error toast, and the form stays open.
        fill(page, "12345");
        submitAndWait(page);
        assertEquals(page.getString(R.string.writer_auth_error_card_id), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        fill(page, "110101199003070011");
        // The form is valid now, so stopping the server makes the request itself fail, which gives
        // the submit failure toast.
        server.stop();
        submitAndWait(page);
        assertEquals(page.getString(R.string.writer_submit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
