package com.norveza.douticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.common.AppCallback;
import com.norveza.database.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1: a web page opens the dou-ticket list through the JS bridge; the list comes from the book server. */
@RunWith(RobolectricTestRunner.class)
public class DouTicketListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The start-up calls of the Application that these jobs need.
        AppContext.init(RuntimeEnvironment.getApplication());
        CommonParams.setCallback(new AppCallback());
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
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        DouTicketActivity tickets = openFromPage();
        waitFor(tickets, "全场通用");
        assertNotNull(findText(tickets.getWindow().getDecorView(), "限原创作品"));
        assertEquals(View.GONE, tickets.findViewById(com.norveza.controller.main.R.id.dou_ticket_emptyview).getVisibility());
    }

    /** The server wants a login for a guest: the page asks for it and closes. */
    @Test
    public void guestIsSentToLoginAndTheListCloses() throws Exception {
        DouTicketActivity tickets = openFromPage();
        long end = System.currentTimeMillis() + 10000;
        while (!tickets.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(tickets.isFinishing());
        Intent login = shadowOf(tickets).getNextStartedActivity();
        assertEquals("com.norveza.activity.LoginActivity", login.getComponent().getClassName());
    }

    /** Opens a web page in the app's browser and lets it call callOpenDouTicket. */
    private static DouTicketActivity openFromPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.open(caller, new BrowserParams("Store", "http://127.0.0.1:8080/store/index.html"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = (WebView) browser.getBrowserView().getWebView();
        SqWebJsApiBase page = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface("anNorvezaForSqWebJS");
        page.callOpenDouTicket();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(DouTicketActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DouTicketActivity.class, intent).setup().get();
    }

    private static void waitFor(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (findText(laidOut(activity), text) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull(findText(laidOut(activity), text));
    }

    private static View laidOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
