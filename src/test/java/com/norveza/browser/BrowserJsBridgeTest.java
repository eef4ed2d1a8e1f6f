package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.database.model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser screen as BrowserActivity.open starts it, and its page's script object called the
 * way a page calls it (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJsBridgeTest {

    private static final String PAGE = "http://127.0.0.1:8080/store/index.html";

    private Activity caller;
    private BrowserActivity browser;
    private SqWebJsApiBase page;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        browser = openBrowser(caller, new BrowserParams("Store", PAGE));
        page = (SqWebJsApiBase) shadowOf(webView()).getJavascriptInterface("anNorvezaForSqWebJS");
        assertNotNull(page);
    }

    private static BrowserActivity openBrowser(Activity from, BrowserParams params) {
        BrowserActivity.open(from, params);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private WebView webView() {
        return (WebView) browser.getBrowserView().getWebView();
    }

    @Test
    public void pageOpensAnotherPageAndAnEmptyRequestIsRefused() {
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());

        assertEquals(1, page.openAppWebPage("{\"webTitle\":\"Rank\",\"webUrl\":\"http://127.0.0.1:8080/rank\"}"));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/rank", next.getStringExtra(BrowserActivity.KEY_TARGET_URL));
        assertEquals("Rank", next.getStringExtra(BrowserActivity.KEY_PAGE_TITLE));

        assertEquals(0, page.openAppWebPage(""));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, page.openAppWebPage("{\"webTitle\":\"Rank\"}"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void calendarAsksThroughTheDispatcherAnswersThePickedDate() throws Exception {
        page.exec("ui", "showCalendar", "onDate",
                "{\"format\":\"yyyy-MM-dd\",\"minDate\":\"2020-01-01\",\"maxDate\":\"2020-12-31\"}");
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2020, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onDate({\"status\":\"200\",\"date\":\"2020-05-09\"})",
                shadowOf(webView()).getLastLoadedUrl());

        JSONObject unknown = new JSONObject(page.exec("nosuch", "show", "cb", "{}"));
        assertEquals(301, unknown.getInt("status"));
    }

    @Test
    public void pageSeesTheLoggedInUserAndAGuestGetsNothing() throws Exception {
        assertEquals("{}", page.getAppUserInfo(""));

        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setNickName("reader");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        JSONObject info = new JSONObject(page.getAppUserInfo(""));
        assertEquals("8000001", info.getString("user_id"));
        assertEquals("reader", info.getString("nickName"));
        assertEquals("1", info.getString("isLogin"));
    }
}
