/*
 * Drives the app's start in Robolectric. Most tests start a BackendServer, reach the main screen
 * through StartProgram.launchToMainScreen, and stop the server in a finally block, so a failing
 * assertion does not leave it running. setUp signs the user out and empties the bookmarks, so
 * every test begins with an empty shelf; tearDown signs out again. Other tests build
 * SplashActivity straight from a launcher intent to check its dialogs and what it starts, idling
 * the main looper after each tap so posted work runs before the assertions. Results that arrive
 * later, such as uploaded logs or the new-user callback, are awaited by polling with
 * Screens.waitFor.
 */
package com.norveza.start;

import static com.norveza.start.Screens.findShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.SplashActivity;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.fragments.BookShelfParentFragment;
import com.norveza.fragments.SearchParentFragment;
import com.norveza.model.NewUserManager;
import com.norveza.model.bean.UserBean;
import com.norveza.model.manager.ModelCheck;
import com.norveza.start.Screens;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher activity leads, through the splash (and guide), to the main screen's five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A start as on a fresh device: nobody signed in (another test may have set a user), an empty shelf. */
    @Before
    public void setUp() {
        // AppContext is set up before the account and bookmark lookups below run.
        AppContext.init(RuntimeEnvironment.getApplication());
        // An empty id and session with the false flag sign the user out, so a user left over from
        // another test does not change the start.
        CommonParams.setUser("", "", false);
        // The id is read after the sign-out, so it is the one AccountManager reports with nobody
        // signed in, and the bookmarks deleted are those of that shelf.
        String userId = AccountManager.getInstance().getUserInfo().getUserId();
        // Each bookmark is deleted in turn; manageOnAnEmptyShelfTellsSo depends on the shelf
        // ending up empty.
        for (BookMarkInfo mark : BookMarkDao.getInstance().getBookMarks(userId)) {
            BookMarkDao.getInstance().deleteBookMark(mark);
        }
    }

    /** Nobody stays signed in for the next test class. */
    @After
    public void tearDown() {
        CommonParams.setUser("", "", false);
    }

    @Test
    public void launcherOpensMainScreenWithItsFiveTabs() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
            int[] labels = {R.string.main_tab_bookshelf, R.string.main_tab_bookstore,
                    R.string.main_tab_searchbook, R.string.main_tab_writer, R.string.main_tab_personal};
            // There must be exactly one child per label, so a missing or extra tab fails here
            // before the label loop.
            assertEquals(labels.length, tabs.getChildCount());
            // Child i must carry label i, which fixes the order: bookshelf 0, store 1, search 2,
            // writer 3, personal 4. selectTab relies on these indexes.
            for (int i = 0; i < labels.length; i++) {
                assertEquals(main.getString(labels[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
            }
        } finally {
            server.stop();
        }
    }

    /** A tab's first selection hosts its page and hides the others; the manage button is the shelf's alone. */
    @Test
    public void tabsHostTheirPages() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
            View manage = main.findViewById(R.id.actionbar_manager_main);
            // Before any tap, the shelf page is already hosted and its manage button shows.
            assertTrue(fragments.findFragmentById(R.id.main_page_bookshelf) instanceof BookShelfParentFragment);
            assertEquals(View.VISIBLE, manage.getVisibility());

            // Index 2 is the search tab, by the label order checked in the first test.
            selectTab(main, 2);
            assertTrue(fragments.findFragmentById(R.id.main_page_searchbook) instanceof SearchParentFragment);
            // Selecting another tab sets the shelf's container to GONE; the check does not require
            // the fragment to be removed.
            assertEquals(View.GONE, main.findViewById(R.id.main_page_bookshelf).getVisibility());
            assertEquals(View.GONE, manage.getVisibility());

            // Index 1 is the store, whose page is a WebView.
            selectTab(main, 1);
            WebView store = findShown(main.findViewById(R.id.main_tab_content), WebView.class);
            // Only the path is compared, so the server's host and port and any query string do not
            // matter.
            assertEquals("/web/bookstore", Uri.parse(shadowOf(store).getLastLoadedUrl()).getPath());
        } finally {
            server.stop();
        }
    }

    /** The manage button sends the shelf into edit mode; an empty shelf refuses with a toast. */
    @Test
    public void manageOnAnEmptyShelfTellsSo() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            main.findViewById(R.id.actionbar_manager_main).performClick();
            // The click's work is posted to the main looper; idling runs it, so the toast exists
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.shelf_no_book_toast), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /** A signed-in user meets the startup hint first; Exit closes the splash, Agree goes on to the main screen. */
    @Test
    public void startupHintAsksASignedInUser() throws Exception {
        // Signs in user 8000001 with a session and the signed-in flag set; the new-user test below
        // also uses this id as the user the server knows.
        CommonParams.setUser("8000001", "s-8000001", true);
        // The splash is built directly, not through StartProgram, so the hint can be checked
        // before anything is agreed.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The hint is the latest dialog the splash opened during setup.
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.startup_title), shadowOf(hint).getTitle().toString());
        // The positive button is Exit here: the splash finishes and starts no next screen.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A second start with the same user must reach the main screen through StartProgram; the
        // server is needed only from this point on.
        BackendServer server = BackendServer.start(0);
        try {
            StartProgram.launchToMainScreen(server);
        } finally {
            server.stop();
        }
    }

    /** A launcher tap while the app's task already runs closes the splash at once, starting nothing. */
    @Test
    public void launcherTapIntoARunningTaskJustClosesTheSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // This is set before setup, so the splash already sees itself as not the task root when it
        // is created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity splash = controller.setup().get();
        // Ten seconds of looper time let any delayed step of the splash run, so the null below
        // means "nothing started", not "not started yet".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Once the splash has run, an error report of the program goes to the back end's realtime log. */
    @Test
    public void errorReportsAreUploadedAfterTheSplash() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            StartProgram.launchToMainScreen(server);
            // The message and the JSON payload reach the server as "an_exception_log:" + message +
            // newline + payload.
            ExceptionReporter.report("{}", "monthly answer unreadable");
            // The upload happens later; the wait ends as soon as the server holds any log.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return !server.getStatLogs().isEmpty();
                }
            });
            // The whole list is compared, so a second log sent during the start would also fail
            // the test.
            assertEquals("[an_exception_log:monthly answer unreadable\n{}]", server.getStatLogs().toString());
        } finally {
            server.stop();
        }
    }

    /** With under 512 KB free the splash asks first: Exit closes it; dismissed, the start goes on. */
    @Test
    public void fullStorageAsksBeforeTheStartGoesOn() throws Exception {
        // The start is set up without launchToMainScreen, so the splash's own dialogs can be met
        // one at a time.
        Screens.startUp();
        StartProgram.grantRequestedPermissions(RuntimeEnvironment.getApplication());
        // The startup hint was agreed to for good on an earlier start (its box unticked).
        ModelCheck.setAgreed(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 gives 1,048,576 blocks in all, with 0 free and 0 available, so the external
        // storage reports no space, which is below 512 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The storage dialog is found by its message text; its positive button is Exit.
        AlertDialog full = (AlertDialog) Screens.awaitDialog("存储空间不足，请清理后再试");
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The registered zero-space stats still stand, so the second splash asks again.
        BackendServer server = BackendServer.start(0);
        try {
            final Activity second = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // Cancelling, rather than tapping a button, is the dismissal after which the start
            // must go on.
            Screens.awaitDialog("存储空间不足，请清理后再试").cancel();
            // The wait ends once the second splash has started its next activity; which activity
            // is not checked.
            Screens.waitFor(100, new Screens.Condition() {
                @Override
                public boolean met() {
                    return shadowOf(second).peekNextStartedActivity() != null;
                }
            });
        } finally {
            server.stop();
        }
    }

    /**
     * On the start-up's service registry: the store page asks the live service to open a web
     * page, which shows in the web page screen.
     */
    @Test
    public void storePageOpensAWebPageThroughTheLiveService() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            selectTab(main, 1);
            WebView store = findShown(main.findViewById(R.id.main_tab_content), WebView.class);
            // The store page's JS bridge is read from the WebView's shadow, under the name it is
            // registered with.
            SqWebJsApiBase page = (SqWebJsApiBase) shadowOf(store).getJavascriptInterface("anNorvezaForSqWebJS");
            String url = server.getUrl() + "/web/activity";
            // The bridge answers 1 to a request carrying a title and the server's activity page
            // URL.
            assertEquals(1, page.openFreshAppWebPage("{\"webTitle\":\"活动\",\"webUrl\":\"" + url + "\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The intent is resolved through the package manager, so the test learns which
            // activity the app declares for it.
            ResolveInfo screen = main.getPackageManager().resolveActivity(next, 0);
            assertEquals(BrowserActivity.class.getName(), screen.activityInfo.name);
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                    next.setClassName(main, screen.activityInfo.name)).setup().get();
            String loaded = shadowOf((WebView) browser.getBrowserView().getWebView()).getLastLoadedUrl();
            // The browser loaded the requested URL, and its title is the webTitle from the
            // request.
            assertEquals("/web/activity", Uri.parse(loaded).getPath());
            assertEquals("活动", browser.getTitle().toString());
        } finally {
            server.stop();
        }
    }

    /** The start's fetch of the user's info reports the server's flag: user 8000001 is not new. */
    @Test
    public void userInfoFetchReportsTheServersNewUserFlag() throws Exception {
        // 8000001 is a user the server knows; 8009999 in the next test is not. Both report
        // NEW_USER_NONE.
        assertEquals(NewUserManager.NEW_USER_NONE, fetchNewUserFlag("8000001"));
    }

    /** An answer without the user's data (an unknown user) still reports, as not new. */
    @Test
    public void userInfoFetchWithoutDataReportsNotNew() throws Exception {
        assertEquals(NewUserManager.NEW_USER_NONE, fetchNewUserFlag("8009999"));
    }

    /** Fetches the signed-in user's info as the start does and waits for the reported flag. */
    private static int fetchNewUserFlag(String userId) throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Screens.startUp();
            Screens.logIn(userId, "13800138000");
            // -1 means the callback has not run yet; any other reported flag ends the wait below.
            final AtomicInteger flag = new AtomicInteger(-1);
            new NewUserManager(RuntimeEnvironment.getApplication(), new NewUserManager.NewUserCallback() {
                @Override
                public void onNewUserInfo(int newUser, UserBean userBean) {
                    flag.set(newUser);
                }
            }).fetchNewUserInfo(false);
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return flag.get() != -1;
                }
            });
            return flag.get();
        } finally {
            server.stop();
        }
    }

    /**
     * Clicks the tab at the given index, then idles the looper so the tab's fragment and
     * visibility changes are done before the caller looks.
     */
    private static void selectTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
