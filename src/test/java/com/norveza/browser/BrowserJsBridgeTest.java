/*
 * Drives the in-app browser screen through the object it registers on its WebView, calling that
 * object's methods directly the way page script would. setUp logs out, builds a caller activity,
 * opens the browser via BrowserActivity.open, and fetches the bridge. Each test then checks what
 * Robolectric records: started intents, loaded URLs, toasts, dialogs, and views on the action bar.
 * Answers to page callbacks appear as "javascript:callback(...)" URLs loaded into the WebView.
 * Where the bridge posts its work to the UI thread, the test drains the main looper before
 * asserting.
 */
package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.MainActivity;
import com.norveza.android.app.AppContext;
import com.norveza.base.model.store.AccountStore;
import com.norveza.account.manager.AccountUtils;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser screen as BrowserActivity.open starts it, and its page's script object called the
 * way a page calls it (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJsBridgeTest {

    /**
     * The first page the screen loads. Later checks compare the WebView's last loaded URL against
     * it.
     */
    private static final String PAGE = "http://127.0.0.1:8080/store/index.html";

    private Activity caller;
    private BrowserActivity browser;
    private SqWebJsApiBase page;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Logging out first makes every test start as a guest, which is why getAppUserInfo can
        // expect "{}".
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        browser = openBrowser(caller, new BrowserParams("Store", PAGE));
        page = bridge(browser);
        assertNotNull(page);
    }

    /**
     * BrowserActivity.open only records the intent under Robolectric. The helper takes that
     * intent, checks its target class, and builds the screen from it, so the screen sees exactly
     * the extras BrowserParams produced.
     */
    private static BrowserActivity openBrowser(Activity from, BrowserParams params) {
        BrowserActivity.open(from, params);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** Opens the browser screen on the page the way BrowserActivity.open starts it, from a caller screen. */
    public static BrowserActivity openBrowser(String title, String url) {
        // Builds a new caller activity on each call.
        return openBrowser(Robolectric.buildActivity(Activity.class).setup().get(), new BrowserParams(title, url));
    }

    /** The script object that the browser hands its page, under the name the page calls. */
    public static SqWebJsApiBase bridge(BrowserActivity browser) {
        // Looks the bridge up by the name registered on the WebView. setUp's assertNotNull fails
        // if nothing was registered under that name.
        return (SqWebJsApiBase) shadowOf((WebView) browser.getBrowserView().getWebView())
                .getJavascriptInterface("anNorvezaForSqWebJS");
    }

    private WebView webView() {
        return (WebView) browser.getBrowserView().getWebView();
    }

    @Test
    public void pageOpensAnotherPageAndAnEmptyRequestIsRefused() {
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());

        // With both webTitle and webUrl present, the call returns 1 and, once the looper drains,
        // starts another browser screen. That intent carries the URL in KEY_TARGET_URL and the
        // title in KEY_PAGE_TITLE.
        assertEquals(1, page.openAppWebPage("{\"webTitle\":\"Rank\",\"webUrl\":\"http://127.0.0.1:8080/rank\"}"));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/rank", next.getStringExtra(BrowserActivity.KEY_TARGET_URL));
        assertEquals("Rank", next.getStringExtra(BrowserActivity.KEY_PAGE_TITLE));

        // An empty argument returns 0 and shows a toast. JSON without webUrl also returns 0, and
        // no screen starts.
        assertEquals(0, page.openAppWebPage(""));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, page.openAppWebPage("{\"webTitle\":\"Rank\"}"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void calendarAsksThroughTheDispatcherAnswersThePickedDate() throws Exception {
        // exec takes a module, an action, a callback name and JSON arguments. Here the "ui"
        // module's showCalendar opens a date picker bounded by minDate and maxDate.
        page.exec("ui", "showCalendar", "onDate",
                "{\"format\":\"yyyy-MM-dd\",\"minDate\":\"2020-01-01\",\"maxDate\":\"2020-12-31\"}");
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months are zero-based, so month 4 in yyyy-MM-dd becomes "2020-05-09" in the
        // answer passed to onDate.
        dialog.updateDate(2020, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onDate({\"status\":\"200\",\"date\":\"2020-05-09\"})",
                shadowOf(webView()).getLastLoadedUrl());

        // An unknown module is answered at once with a JSON result whose code is 301.
        JSONObject unknown = new JSONObject(page.exec("nosuch", "show", "cb", "{}"));
        assertEquals(301, unknown.getInt("code"));
    }

    @Test
    public void pageSeesTheLoggedInUserAndAGuestGetsNothing() throws Exception {
        assertEquals("{}", page.getAppUserInfo(""));

        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setNickName("reader");
        user.setMobile("13800138000");
        // After the user is saved, the page sees userId as user_id, nickName unchanged, and
        // isLogin "1".
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        JSONObject info = new JSONObject(page.getAppUserInfo(""));
        assertEquals("8000001", info.getString("user_id"));
        assertEquals("reader", info.getString("nickName"));
        assertEquals("1", info.getString("isLogin"));
    }

    @Test
    public void pageBookmarksGoOnTheShelfAndAreReadBack() throws Exception {
        // A bookmark of type norveza is stored by bookId, and a lookup by that id returns it. The
        // chapter id cId comes back under the key "charpterId", spelled that way in the JSON.
        assertEquals(1, page.addAppBookMark("{\"type\":\"norveza\",\"bookId\":\"b100\",\"bookName\":\"Sea\","
                + "\"author\":\"Ann\",\"cId\":\"c1\",\"cName\":\"One\",\"formats\":\"2\"}"));
        JSONObject mark = new JSONObject(page.getNorvezaBookMark("{\"bookId\":\"b100\"}"));
        assertEquals("Sea", mark.getString("bookName"));
        assertEquals("c1", mark.getString("charpterId"));
        // A format-2 book also keeps its book info.
        assertNotNull(BookInfoProvider.getInstance().getNorvezaBookInfo("b100", AccountUtils.getUserId()));

        // A bookmark of type shenma has no bookId. It is found by bookName and author, and its
        // cKey comes back as "charpterKey".
        assertEquals(1, page.addAppBookMark("{\"type\":\"shenma\",\"bookName\":\"Sky\",\"author\":\"Bo\","
                + "\"cKey\":\"k1\",\"readTo\":\"web\"}"));
        JSONObject shenMa = new JSONObject(page.getShenMaBookMark("{\"bookName\":\"Sky\",\"author\":\"Bo\"}"));
        assertEquals("k1", shenMa.getString("charpterKey"));

        // An unknown type returns 0 and stores nothing, so a lookup for that book gives "{}".
        assertEquals(0, page.addAppBookMark("{\"type\":\"other\",\"bookId\":\"b101\"}"));
        assertEquals("{}", page.getNorvezaBookMark("{\"bookId\":\"b101\"}"));
    }

    /** The first shown view in the tree that reacts to a tap and passes the filter. */
    private static View findTappable(View view, Class<?> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && view.hasOnClickListeners()
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTappable(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageBuildsTheBarWhoseItemCallsThePageAndTabItemsOpenTheMainScreen() throws Exception {
        // The actionBar module's show sets the bar title and adds a right item labelled "Rule"
        // whose tap calls back onRule.
        page.exec("actionBar", "show", "",
                "{\"show\":true,\"title\":\"Ranks\",\"rightItem\":[{\"text\":\"Rule\",\"callBack\":\"onRule\"}]}");
        // The bar is built asynchronously, so the test waits until the item can be found.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return findTappable(browser.getBdActionBar(), TextView.class, "Rule") != null;
            }
        });
        View rule = findTappable(browser.getBdActionBar(), TextView.class, "Rule");
        assertNotNull(rule);
        assertEquals("Ranks", browser.getBdActionBar().getTitle());
        rule.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the item answers the page through a "javascript:onRule(" URL; only that prefix
        // is checked.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:onRule("));

        // A page opened with the shelf menu leads back to the main screen's shelf tab.
        BrowserParams params = new BrowserParams("Store", PAGE);
        // Menu mode "1" adds tab items to the bar. Tapping the item with the given label starts
        // MainActivity with EXTRA_TAB_NAME "tag_bookshelf".
        params.setMenuMode("1");
        BrowserActivity withTabs = openBrowser(caller, params);
        findTappable(withTabs.getBdActionBar(), TextView.class, "书架").performClick();
        Intent main = shadowOf(withTabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tag_bookshelf", main.getStringExtra(MainActivity.EXTRA_TAB_NAME));
    }

    @Test
    public void aPageWithTheSearchMenuShowsASearchItemAndNoSecondHomeItem() {
        BrowserParams params = new BrowserParams("Store", PAGE);
        // Menu mode "3" puts one labelled item on the bar and leaves out the other, as the two
        // assertions check.
        params.setMenuMode("3");
        BrowserActivity withSearch = openBrowser(caller, params);
        assertNotNull(findTappable(withSearch.getBdActionBar(), TextView.class, "搜索"));
        assertNull(findTappable(withSearch.getBdActionBar(), TextView.class, "首页"));
    }

    @Test
    public void aLinkThatTheAppsOwnPageCannotShowIsHandedToTheSystem() {
        String file = "http://127.0.0.1:8080/files/book.txt";
        // The page open now is no page of the app's server: its links are not followed.
        shadowOf(webView()).getDownloadListener().onDownloadStart(file, "", "", "text/plain", 10);
        assertNull(shadowOf(browser).getNextStartedActivity());

        // Loading a page under AccountStore.getHost() makes the current page one of the app's own.
        // A download from it is handed to the system as an ACTION_VIEW intent whose data is the
        // file URL.
        browser.loadUrl(AccountStore.getHost() + "/web/store/index.html");
        shadowOf(webView()).getDownloadListener().onDownloadStart(file, "", "", "text/plain", 10);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());

        // An empty download URL starts nothing.
        shadowOf(webView()).getDownloadListener().onDownloadStart("", "", "", "text/plain", 0);
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void pageSharesThroughTheShareScreenAndAShareWithoutLinkIsRefused() {
        // A share with a shareUrl starts UMShareActivity after the looper drains.
        page.exec("share", "share", "", "{\"platform\":\"wx\",\"shareUrl\":\"" + PAGE
                + "\",\"shareTitle\":\"Store\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(UMShareActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // Without a shareUrl nothing starts, and the webview_data_fail string is shown as a toast.
        page.exec("share", "share", "", "{\"platform\":\"wx\",\"shareTitle\":\"Store\"}");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals(browser.getString(R.string.webview_data_fail), ShadowToast.getTextOfLatestToast());

        // The page's share data puts a share item on the bar; a tap shares it.
        assertEquals(1, page.controllShare("{\"show\":true,\"shareUrl\":\"" + PAGE + "\",\"shareTitle\":\"Store\"}"));
        ShadowLooper.idleMainLooper();
        findTappable(browser.getBdActionBar(), TextView.class, browser.getString(R.string.text_share)).performClick();
        assertEquals(UMShareActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageWithoutHistoryClosesItsScreenAndEmptyControlIsRefused() {
        // An empty control request returns 0 and leaves the screen open.
        assertEquals(0, page.controlAppWebViewActivity(""));
        assertFalse(browser.isFinishing());
        // With only the first page loaded, goBackOrCloseActivity closes the screen once the looper
        // drains.
        assertEquals(1, page.controlAppWebViewActivity("{\"action\":\"goBackOrCloseActivity\"}"));
        ShadowLooper.idleMainLooper();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pageLearnsWhichOfItsAppsAreMissingAndAnApkWithoutPackageIsRefused() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers one package with Robolectric's package manager. isAppInstalled then returns
        // only the entries whose package is not installed: two go in and one comes back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        JSONObject missing = new JSONObject(page.isAppInstalled("{\"infos\":["
                + "{\"packageName\":\"com.example.installed\",\"url\":\"http://127.0.0.1:8080/a.apk\"},"
                + "{\"packageName\":\"com.example.missing\",\"url\":\"http://127.0.0.1:8080/b.apk\"}]}"));
        assertEquals(1, missing.getJSONArray("infos").length());
        assertEquals("com.example.missing", missing.getJSONArray("infos").getJSONObject(0).getString("packageName"));

        // A request carrying a url but no packageName is answered with the
        // avtive_url_download_message toast.
        page.downloadThirdPartApk("{\"url\":\"http://127.0.0.1:8080/b.apk\"}");
        assertEquals(browser.getString(R.string.avtive_url_download_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageAsksForLoginAndReloadsOnceTheUserHasLoggedIn() {
        // The login request returns 1 and starts LoginActivity for a result, with request code
        // 100.
        assertEquals(1, page.openAppLoginActivity("{}"));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        // Loading about:blank first changes the last loaded URL. Seeing PAGE again after RESULT_OK
        // therefore proves the page was reloaded.
        webView().loadUrl("about:blank");
        shadowOf(browser).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
    }
}
