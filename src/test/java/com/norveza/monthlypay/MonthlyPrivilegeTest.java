/*
 * These Robolectric tests start the app, then a backend with the monthly-rewards endpoints, then a
 * browser on a store page. That page's JS bridge opens the monthly privilege screen, and the test
 * taps the screen's renew button. The shared helper builds the privilege activity from the intent
 * the bridge started, so each test changes only the logged-in user and what it waits for. A
 * signed-in user should get a payment dialog that lists the server's plans. User 8000000 should
 * get a sign-in toast instead. The server is stopped after every test.
 */
package com.norveza.monthlypay;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findTextContaining;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;

import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A page opens the monthly privilege page; its button loads the plans to pay. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyPrivilegeTest {

    /**
     * Each test gets its own backend, started in setUp and stopped in tearDown, so no registered
     * endpoint outlives a test.
     */
    private BackendServer server;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        startUp();
        // The server and its endpoints are registered before the browser opens, so the store page
        // finds them already in place.
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        browser = openBrowser("Store", "http://127.0.0.1:8080/store.html");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the privilege page the way the store page does and taps its renew button. */
    private MonthlyPrivilegeActivity openAndTapRenew() {
        SqWebJsApiBase page = bridge(browser);
        page.openAppWebPage("{\"webTitle\":\"特权\",\"webUrl\":\"http://127.0.0.1:8080/monthly/privilege\","
                + "\"target\":\"monthlyPrivilege\"}");
        // The bridge may post its work to the main looper; idling runs that work so the started
        // intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // The activity is built from the captured intent, so it gets whatever extras the bridge
        // put there; setup() runs it through create, start and resume.
        MonthlyPrivilegeActivity privilege = Robolectric.buildActivity(MonthlyPrivilegeActivity.class, intent).setup().get();
        // The button is found by its visible label, so the assertion fails plainly if the label
        // string stops matching.
        TextView renew = findTextContaining(privilege.getWindow().getDecorView(),
                privilege.getString(R.string.monthly_privilege_renewals_button));
        assertNotNull(renew);
        renew.performClick();
        return privilege;
    }

    @Test
    public void renewOpensThePaymentWithTheServersPlans() throws Exception {
        // User 8000001 is the signed-in case that should reach the plans.
        logIn("8000001", "13800138000");
        openAndTapRenew();
        // The plans come back from the server asynchronously, so the check polls until the dialog
        // shows both the chosen plan and another one.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The first plan is chosen (1500 dou); the other plans are offered.
                return dialog != null && dialog.isShowing() && findTextContaining(dialog.getWindow().getDecorView(), "1500.0") != null
                        && findTextContaining(dialog.getWindow().getDecorView(), "3个月") != null;
            }
        });
    }

    /** A guest gets the server's message and the sign-in, and no payment. */
    @Test
    public void guestIsToldToSignIn() throws Exception {
        // The mobile number is the same as in the other test; only the id, 8000000, changes, and
        // the test expects the server to treat that id as a guest.
        logIn("8000000", "13800138000");
        openAndTapRenew();
        awaitToast("请先登录");
    }
}
