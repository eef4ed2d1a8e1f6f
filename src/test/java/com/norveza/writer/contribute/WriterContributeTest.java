/*
 * Robolectric tests of the call-for-papers flow, each against a BackendServer started before the
 * test and stopped after it, with the app launched to its main screen against that server. The
 * event page's script asks for the contribute footer. A tap on the footer lists the writer's
 * works, and one work is submitted. The success page then shares that work. A separate test fills
 * the award contact form, sends it and checks that the next opening is prefilled. openPage,
 * pageScript and tapFooter reach the page's JavaScript bridge by reflection and find the footer by
 * its text.
 */
package com.norveza.writer.contribute;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.helper.ShareDataCache;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A call-for-papers page shows the contribute footer; a work is submitted; the award form is sent. */
@RunWith(RobolectricTestRunner.class)
public class WriterContributeTest {

    private BackendServer server;
    /**
     * Screens are not really launched from here: each helper reads the intent Robolectric records
     * on this activity and builds the screen itself.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        main = StartProgram.launchToMainScreen(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page asks for the footer; its work is submitted and the success page opens. */
    @Test
    public void workIsSubmittedFromTheEventPage() throws Exception {
        // Writer 8000001 has works on the backend, unlike 8000009 in the next test, who gets the
        // "write new" sheet instead.
        logIn("8000001", null);
        WriterContributeWebActivity page = openPage("{\"show\":true,\"activityId\":\"act1\",\"result\":\"onPicked\"}");
        tapFooter(page);
        Dialog list = awaitDialog(page.getString(R.string.choose_writing));
        // The work list also shows an entry carrying this note, which the test expects next to the
        // submittable work.
        TextView failed = findText(laidOut(list.getWindow().getDecorView()), "作品尚无章节");
        assertNotNull(failed);
        findText(laidOut(list.getWindow().getDecorView()), page.getString(R.string.submit_writing)).performClick();
        // waitForStart returns the intent the page starts once the submit request has been
        // answered.
        Intent success = waitForStart(page);
        assertEquals(WriterContributeSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The list that is still open now marks the submitted work as already submitted.
        assertNotNull(findText(laidOut(list.getWindow().getDecorView()), page.getString(R.string.already_submit_writing)));

        // The success page shares the work, found by its published id.
        WriterContributeSuccessActivity done = Robolectric.buildActivity(WriterContributeSuccessActivity.class, success)
                .setup().get();
        done.findViewById(R.id.share).performClick();
        assertEquals(UMShareActivity.class.getName(), waitForStart(done).getComponent().getClassName());
        // The share screen reads its data from ShareDataCache under the key "shareData", so the
        // title checks which work was shared.
        assertEquals("山间来信", ((ShareData2) ShareDataCache.get("shareData")).getTitle());

        // Listed again, the work shows as submitted.
        tapFooter(page);
        Dialog again = awaitDialog(page.getString(R.string.choose_writing));
        assertNotNull(findText(laidOut(again.getWindow().getDecorView()), page.getString(R.string.already_submit_writing)));
    }

    /** A writer with no works gets the "write new" sheet; an empty request from the page is refused. */
    @Test
    public void noWorksOffersANewWorkAndEmptyDataIsRefused() throws Exception {
        logIn("8000009", null);
        WriterContributeWebActivity page = openPage("{\"show\":true,\"activityId\":\"act1\",\"result\":\"onPicked\"}");
        tapFooter(page);
        awaitDialog(page.getString(R.string.writer_new));

        // An empty JSON string returns 0 and only shows a toast, unlike the well-formed request in
        // openPage, which returns 1.
        assertEquals(0, pageScript(page).getClass().getMethod("controlContribute", String.class)
                .invoke(pageScript(page), ""));
        assertEquals(page.getString(R.string.webview_data_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Submit waits for all three fields; the sent contact fills the form when it is opened again. */
    @Test
    public void awardContactIsSentAndPrefilledNextTime() throws Exception {
        logIn("8000001", null);
        WriterAwardInfoActivity form = openAwardForm();
        ((EditText) form.findViewById(R.id.name_edit)).setText("林青");
        ((EditText) form.findViewById(R.id.mobile_edit)).setText("13800138001");
        ((EditText) form.findViewById(R.id.address_edit)).setText("   ");
        // An address made only of spaces counts as empty, so Submit stays disabled while the name
        // and mobile are filled.
        assertFalse(findText(laidOut(form.getWindow().getDecorView()), form.getString(R.string.submit)).isEnabled());
        ((EditText) form.findViewById(R.id.address_edit)).setText("杭州西湖路1号");
        TextView submit = findText(laidOut(form.getWindow().getDecorView()), form.getString(R.string.submit));
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The form closes only after the server accepts the contact, so the test polls for
        // finishing before it reads the toast.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return form.isFinishing();
            }
        });
        assertEquals(form.getString(R.string.input_award_info_submit_success), ShadowToast.getTextOfLatestToast());

        WriterAwardInfoActivity again = openAwardForm();
        EditText address = (EditText) again.findViewById(R.id.address_edit);
        // The second form fills its fields after a load that runs later, so the test waits until
        // the address is no longer empty.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return address.length() != 0;
            }
        });
        assertEquals("杭州西湖路1号", address.getText().toString());
    }

    private WriterAwardInfoActivity openAwardForm() {
        // Event act1 with the second argument m1; the started intent is taken from main and built
        // into a live activity.
        WriterAwardInfoActivity.start(main, "act1", "m1");
        return Robolectric.buildActivity(WriterAwardInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the event page the way JsOpenPageBusiness does and lets its script call controlContribute. */
    private WriterContributeWebActivity openPage(String json) throws Exception {
        WriterContributeWebActivity.launchWithTitle(main, "征文", server.getUrl() + "/walden/contribute.html");
        WriterContributeWebActivity page = Robolectric.buildActivity(WriterContributeWebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SqWebJsApiBase script = pageScript(page);
        // A return of 1 means the request was accepted. Idling the main looper then runs the
        // posted work that shows the footer.
        assertEquals(1, script.getClass().getMethod("controlContribute", String.class).invoke(script, json));
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static SqWebJsApiBase pageScript(WriterContributeWebActivity page) {
        WebView web = (WebView) page.getBrowserView().getWebView();
        // Robolectric's shadow WebView keeps the objects added as JavaScript interfaces, so the
        // bridge is fetched by the name the page uses.
        return (SqWebJsApiBase) shadowOf(web).getJavascriptInterface("anNorvezaForSqWebJS");
    }

    private static void tapFooter(Activity page) {
        View view = findText(laidOut(page.getWindow().getDecorView()), page.getString(R.string.writer_contribute_entry));
        assertNotNull(view);
        // The footer's text view may not carry the click listener itself, so the loop climbs the
        // parents to the first view that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
