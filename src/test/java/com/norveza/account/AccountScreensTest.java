/*
 * Drives the older account screens under Robolectric against a BackendServer that each test starts
 * in setUp and stops in tearDown, with account and services endpoints registered on it. setUp also
 * saves user 8000001 with the nickname 老读者, so each test begins signed in unless it logs out
 * itself. A test builds an activity, types into its fields and clicks its views, then checks the
 * next started activity, toasts, dialogs, shared preferences or the server's record of the
 * account. Work that ends on other threads is awaited with Screens.waitFor polling a Condition, or
 * by idling the main looper.
 */
package com.norveza.account;

import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account.activity.MobileRegisterActivity;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.AboutNorvezaActivity;
import com.norveza.activity.AccountActivity;
import com.norveza.activity.AccountBindActivity;
import com.norveza.activity.AccountMailBindActivity;
import com.norveza.activity.CancleBuyActivity;
import com.norveza.activity.AccountDataModifyActivity;
import com.norveza.activity.FastRegisterActivity;
import com.norveza.activity.FindPasswordByEmailActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.SoftwareSettingActivity;
import com.norveza.activity.UserSettingActivity;
import com.norveza.controller.main.R;
import com.norveza.data.bean.AppUpdateInfo;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.ServicesEndpoints;

/**
 * The older account screens against the back-end stand-in: find a password by e-mail, edit the
 * profile, and the settings page's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * A new server is made for each test, so no account or balance set by one test reaches the
     * next.
     */
    private BackendServer server;
    /**
     * Handle to the account endpoints, used to read back what the screens sent, such as the stored
     * nickname.
     */
    private AccountEndpoints accounts;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        // Started with argument 0; tearDown stops it again, so a test that fails midway still
        // releases it.
        server = BackendServer.start(0);
        accounts = AccountEndpoints.register(server);
        // Registered without keeping a handle, since the tests read back only from the account
        // endpoints.
        ServicesEndpoints.register(server);
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        user.setNickName("老读者");
        // The last argument false makes this user the current account; AccountStoreTest shows that
        // true instead merges a binding without switching to it.
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void findPasswordByEmailSendsTheMailThenOpensLogin() throws Exception {
        Screens.logIn("8000000", null); // signed out: the guest
        final FindPasswordByEmailActivity find = Robolectric.buildActivity(FindPasswordByEmailActivity.class)
                .setup().get();
        ((EditText) find.findViewById(R.id.edit_findpwdbymail)).setText("not-an-email");
        // A malformed address is refused on the page itself: the hint view mail_point turns
        // visible and no activity starts, which peekNextStartedActivity checks without taking the
        // intent off the queue.
        find.findViewById(R.id.text_findpwdbymail_send).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.mail_point).getVisibility());
        assertNull(shadowOf(find).peekNextStartedActivity());

        // an address that no account holds: the server's refusal is told, no login opens
        ((EditText) find.findViewById(R.id.edit_findpwdbymail)).setText("nobody@example.com");
        find.findViewById(R.id.text_findpwdbymail_send).performClick();
        // awaitToast waits for the server's answer text, so the null check that follows runs after
        // the request came back rather than before it was sent.
        Screens.awaitToast("该邮箱未绑定账号");
        assertNull(shadowOf(find).peekNextStartedActivity());

        ((EditText) find.findViewById(R.id.edit_findpwdbymail)).setText("reader@example.com");
        find.findViewById(R.id.text_findpwdbymail_send).performClick();
        // waitForStart waits until the page starts its next activity and returns that intent; only
        // the address the server knows reaches the login page.
        assertEquals(LoginActivity.class.getName(), waitForStart(find).getComponent().getClassName());
    }

    @Test
    public void savingTheProfileSendsTheNewNicknameAndCloses() throws Exception {
        final AccountDataModifyActivity modify = Robolectric.buildActivity(AccountDataModifyActivity.class)
                .setup().get();
        // Idling the main looper lets the page fill its fields from the saved user before the
        // nickname is read.
        ShadowLooper.idleMainLooper();
        assertEquals("老读者", ((TextView) modify.findViewById(R.id.name_text)).getText().toString());
        modify.findViewById(R.id.name_modify).performClick();
        ((EditText) modify.findViewById(R.id.name_edit)).setText("新昵称");
        modify.findViewById(R.id.title_save).performClick();
        // Saving goes to the server and the page finishes only after the answer, so the test polls
        // isFinishing instead of checking right after the click.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return modify.isFinishing();
            }
        });
        // RESULT_OK tells the caller the profile changed, and the server record confirms the new
        // nickname reached account 8000001.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("新昵称", accounts.findAccount("8000001").get("nickName").getAsString());
    }

    @Test
    public void settingsPageHandsTheNewerVersionToTheAboutPage() throws Exception {
        final UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // The page asks for the newest version when it is set up; the answer comes back later.
        Thread.sleep(1000);
        // Idling after the sleep delivers the answer on the main thread; an answer slower than one
        // second would leave the AppUpdateInfo extra missing.
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutNorvezaActivity.class.getName(), about.getComponent().getClassName());
        // The about page receives the update info as a Serializable extra under the key
        // AppUpdateInfo; null here means the answer had not arrived before the click.
        AppUpdateInfo update = (AppUpdateInfo) about.getSerializableExtra("AppUpdateInfo");
        assertNotNull(update);
        assertEquals("146", update.getVersionCode());
    }

    @Test
    public void myAccountShowsTheUserWithTheServersBalanceAndOpensTheProfile() throws Exception {
        // The server reports a balance of 88 for the user saved in setUp, which the page must
        // show.
        server.setBalance("8000001", 88);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // AccountActivity.start builds the intent, so the page is set up with whatever extras
        // start puts there rather than a bare intent.
        AccountActivity.start(caller, false);
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Name and balance arrive separately; the condition waits until both are in, and the
        // balance is matched with contains since its text may carry more than the number.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "老读者".equals(((TextView) account.findViewById(R.id.account_top_username)).getText().toString())
                        && ((TextView) account.findViewById(R.id.account_binner_pay_balance)).getText().toString()
                        .contains("88");
            }
        });

        // Tapping the header opens the profile editor tested above.
        account.findViewById(R.id.account_top_show).performClick();
        assertEquals(AccountDataModifyActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // The title bar's settings button opens the user settings
        account.findViewById(R.id.title_right).performClick();
        assertEquals(UserSettingActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // A closed page ignores answers still on their way, which would store their user later.
        account.finish();
    }

    /** A tap on a book in the auto-buy list (account page) stops auto-buy for that book. */
    @Test
    public void cancellingAutoBuyStopsItForTheBook() throws Exception {
        // One book with auto-buy state 1 for user 8000001 is stored, so the list has exactly one
        // row.
        BookInfo book = new BookInfo();
        book.setUserId("8000001");
        book.setBookId("10004");
        book.setBookName("雪原信使");
        book.setBookAutoBuyState(1);
        BookInfoDao.getInstance().saveBookInfo(book);
        CancleBuyActivity cancel = Robolectric.buildActivity(CancleBuyActivity.class).setup().get();
        // The list is found as the first child of the content view rather than by id.
        ListView list = (ListView) ((ViewGroup) cancel.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking row 0 must turn auto-buy off in the database, so the query for the user's
        // auto-buy books then comes back empty.
        shadowOf(list).performItemClick(0);
        assertTrue(BookInfoProvider.getInstance().getAllAutoBuyBookInfo("8000001", false).isEmpty());
    }

    @Test
    public void myAccountPageOfAGuestSendsItToLogin() throws Exception {
        // logout with null arguments leaves the guest as current user, as AccountStoreTest also
        // checks.
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.start(caller, false);
        final AccountActivity guest = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Checks the guest precondition before waiting, so a failure here points at logout rather
        // than at the page.
        assertTrue(AccountUtils.isGuest(AccountManager.getInstance().getUserInfo()));
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Each poll advances the main looper by 400 ms so delayed work posted by the page
                // can run; without it the redirect to login would not run while the test waits.
                ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
                return shadowOf(guest).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        guest.finish();
    }

    @Test
    public void appSettingsClearTheCacheAndSwitchTheServerLine() throws Exception {
        // The software settings page is reached through the user settings page's app_setting row,
        // using the intent that click starts.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.app_setting).performClick();
        final SoftwareSettingActivity app = Robolectric.buildActivity(SoftwareSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // A file in the cache directory shows whether clean_cache really deletes; createNewFile
        // returns false if the file already existed, which fails the assert.
        final File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        app.findViewById(R.id.clean_cache).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Cleaning runs behind a dialog, so the wait needs both the file gone and the
                // latest dialog no longer showing.
                return !cached.exists() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        app.findViewById(R.id.alternative_server).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        lines.findViewById(R.id.view_dia_but_selunicom2_checkbox).performClick();
        lines.findViewById(R.id.view_dia_but_sure).performClick();
        // The default of -1 makes a missing key fail instead of passing as some valid index.
        assertEquals(2, app.getSharedPreferences("serverlist", Context.MODE_PRIVATE).getInt("server_index", -1));
        assertEquals("正用联通线路2", ((TextView) app.findViewById(R.id.useing_which_server)).getText().toString());
    }

    /** Confirming the server dialog without a new choice keeps the line in use. */
    @Test
    public void confirmingTheServerDialogUnchangedKeepsTheLine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("serverlist", Context.MODE_PRIVATE)
                .edit().putInt("server_index", 1).commit();
        SoftwareSettingActivity app = Robolectric.buildActivity(SoftwareSettingActivity.class).setup().get();
        app.findViewById(R.id.alternative_server).performClick();
        // Confirming without touching any checkbox must leave index 1 and its text unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dia_but_sure).performClick();
        assertEquals(1, app.getSharedPreferences("serverlist", Context.MODE_PRIVATE).getInt("server_index", -1));
        assertEquals("正用联通线路1", ((TextView) app.findViewById(R.id.useing_which_server)).getText().toString());
    }

    @Test
    public void bindingAnEmailFromTheBindingPageStoresItAndGoesBack() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountBindActivity.start(caller);
        AccountBindActivity binding = Robolectric.buildActivity(AccountBindActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The e-mail button opens AccountMailBindActivity, built here from the intent that click
        // started.
        binding.findViewById(R.id.account_binner_bind_email_bt).performClick();
        final AccountMailBindActivity mail = Robolectric.buildActivity(AccountMailBindActivity.class,
                shadowOf(binding).getNextStartedActivity()).setup().get();

        ((EditText) mail.findViewById(R.id.edit_email)).setText("not-an-email");
        ((EditText) mail.findViewById(R.id.edit_password)).setText("secret123");
        mail.findViewById(R.id.bind_next).performClick();
        // As on the password page, a malformed address only shows mail_point and starts nothing.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.mail_point).getVisibility());
        assertNull(shadowOf(mail).peekNextStartedActivity());

        ((EditText) mail.findViewById(R.id.edit_email)).setText("new@example.com");
        mail.findViewById(R.id.bind_next).performClick();
        // The password typed for the first attempt is still in its field; a valid address goes to
        // the server, then the page returns to the binding page and the saved user holds the new
        // address.
        assertEquals(AccountBindActivity.class.getName(), waitForStart(mail).getComponent().getClassName());
        assertEquals("new@example.com", AccountManager.getInstance().getUserInfo().getEmail());
    }

    /** Quick register leads to the mobile register page or to the e-mail page. */
    @Test
    public void quickRegisterOpensTheMobileOrTheMailPage() {
        // Each button's intent is taken off the queue in turn, so the second assert sees only the
        // mail page's intent.
        Activity fast = Robolectric.buildActivity(FastRegisterActivity.class).setup().get();
        fast.findViewById(R.id.mobile_register).performClick();
        assertEquals(MobileRegisterActivity.class.getName(),
                shadowOf(fast).getNextStartedActivity().getComponent().getClassName());
        fast.findViewById(R.id.mail_register).performClick();
        assertEquals(AccountMailBindActivity.class.getName(),
                shadowOf(fast).getNextStartedActivity().getComponent().getClassName());
    }
}
