/*
 * Robolectric tests that reach the dou-ticket list the way a web page does: the in-app browser's
 * JS bridge starts DouTicketActivity, and the list comes from a local BackendServer with the
 * monthly-rewards endpoints registered. setUp logs out and starts a new server before each test,
 * and tearDown stops it. Every test goes through openFromPage first. The signed-in tests wait
 * until the laid-out screen shows the ticket text, then check the list's views or feed the
 * activity a refused page. The guest test waits for the activity to finish and reads the intent it
 * started.
 */
package com.norveza.douticket;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;

import com.norveza.account.manager.AccountManager;
import com.google.gson.Gson;
import com.norveza.browser.BrowserActivity;
import com.norveza.model.bean.gson.DouTicketInfo;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page opens the dou-ticket list through the JS bridge; the list comes from the book server. */
@RunWith(RobolectricTestRunner.class)
public class DouTicketListTest {

    /**
     * A new instance is started in setUp and stopped in tearDown, so each test talks to its own
     * server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The start-up calls of the Application that these jobs need.
        startUp();
        // Logging out first means each test starts as a guest unless it calls logIn; the guest
        // test relies on this.
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOpensTheListOfTheUsersTickets() throws Exception {
        // Signed in, the server answers with this user's tickets instead of asking for a login.
        logIn("8000001", "13800138000");
        final DouTicketActivity tickets = openFromPage();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(tickets), "全场通用") != null;
            }
        });
        assertNotNull(findText(tickets.getWindow().getDecorView(), "限原创作品"));
        // The empty view is gone because the list has rows to show.
        assertEquals(View.GONE, tickets.findViewById(com.norveza.controller.main.R.id.dou_ticket_emptyview).getVisibility());
    }

    /** A later page that the server refuses leaves the loaded list on screen. */
    @Test
    public void refusedNextPageKeepsTheLoadedList() throws Exception {
        logIn("8000001", "13800138000");
        final DouTicketActivity tickets = openFromPage();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(tickets), "全场通用") != null;
            }
        });
        // Calling handleMessage directly hands the activity a refused page without a second
        // request to the server; the body with state 500 is parsed into a DouTicketInfo and stored
        // under the "data" key.
        Message msg = Message.obtain(null, 100);
        msg.getData().putSerializable("data", new Gson().fromJson("{\"state\":500,\"message\":\"busy\"}", DouTicketInfo.class));
        tickets.handleMessage(msg);

        // The page already loaded must stay: no network-error view appears and the pull-to-refresh
        // list stays visible.
        assertFalse(tickets.isNetErrorViewShown());
        assertEquals(View.VISIBLE, tickets.findViewById(com.norveza.controller.main.R.id.dou_ticket_pull_to_refresh_list).getVisibility());
    }

    /** The server wants a login for a guest: the page asks for it and closes. */
    @Test
    public void guestIsSentToLoginAndTheListCloses() throws Exception {
        final DouTicketActivity tickets = openFromPage();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return tickets.isFinishing();
            }
        });
        // A guest never sees the list: the activity finishes, and its next started activity is the
        // login screen, compared by class name as a string.
        Intent login = shadowOf(tickets).getNextStartedActivity();
        assertEquals("com.norveza.activity.LoginActivity", login.getComponent().getClassName());
    }

    /** Opens a web page in the app's browser and lets it call callOpenDouTicket. */
    private static DouTicketActivity openFromPage() {
        BrowserActivity browser = openBrowser("Store", "http://127.0.0.1:8080/store/index.html");
        bridge(browser).callOpenDouTicket();
        // callOpenDouTicket posts its work, so the main looper is idled before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(DouTicketActivity.class.getName(), intent.getComponent().getClassName());
        // The browser only records the intent; setup() then runs it through a full activity
        // lifecycle.
        return Robolectric.buildActivity(DouTicketActivity.class, intent).setup().get();
    }
}
