/*
 * Drives the account screens under Robolectric against a local account server that setUp starts
 * and tearDown stops. Each test opens a screen through the app's own entry points, types into its
 * fields and clicks its buttons. It then polls with waitFor until the screen or the server reacts,
 * because the replies are not immediate. Results are read from three places: loginResult, which
 * the listener given to AccountManager.login fills; AccountManager's current user; and the
 * accounts that the server stores. Every test starts logged out, and the QQ auth result set for
 * tests is cleared after each one.
 */
package com.norveza.account;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.account.activity.LoginBaseState;
import com.norveza.account.activity.MobileRegisterActivity;
import com.norveza.account.activity.MobileRegisterPwdActivity;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.account.third.ThirdLoginFactory;
import com.norveza.activity.AccountMobileBindActivity;
import com.norveza.activity.FindPasswordActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.PasswordSettingActivity;
import com.norveza.android.app.AppContext;
import com.norveza.browser.BrowserActivity;
import com.norveza.common.AppUrls;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.data.history.LoginHistoryManager;
import com.norveza.controller.main.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The account jobs against the account server stand-in: logins through AccountManager.login and
 * the login screen (password, mobile and QQ through the sign-in stand-in), SMS codes, registration
 * and binding a mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private BackendServer server;
    private AccountEndpoints accounts;
    /**
     * A one-element array lets the anonymous listener write to it. Integer.MIN_VALUE means no
     * result yet, and tests reset it before each callback they expect.
     */
    private final int[] loginResult = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        accounts = AccountEndpoints.register(server);
        // Logging out first means no user survives from an earlier test, and later assertions on
        // getUserInfo rely on that.
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
    }

    @After
    public void tearDown() {
        // Clearing the QQ result keeps one test's auth result out of the next test.
        ThirdLoginFactory.setQqAuthResultForTest(null, null);
        server.stop();
    }

    /** The login screen; for the mobile login the user taps the header's switch. */
    private LoginActivity openLogin(int loginState) {
        LoginActivity login = loginScreen().get();
        // Only TYPE_MOBILE clicks the switch; any other state leaves the screen in the mode it
        // opened in.
        if (loginState == LoginBaseState.TYPE_MOBILE) {
            login.findViewById(R.id.login_switch_text).performClick();
        }
        return login;
    }

    /** Opens the login screen the way the program does: through AccountManager.login. */
    private ActivityController<LoginActivity> loginScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().login(caller, new LoginParams.Builder().setForceLogin(true).build(),
                new OnLoginResultListener() {
                    @Override
                    public void onResult(int status) {
                        loginResult[0] = status;
                    }
                }, 0);
        // The test builds LoginActivity from the intent that login started on the caller, so the
        // screen receives the same extras as in the app. The listener above later receives its
        // status.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private void waitForLoginResult() throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Any status the listener writes ends the wait, including -1 for a refused login.
                return loginResult[0] != Integer.MIN_VALUE;
            }
        });
    }

    /** Asks for an SMS code to the mobile, types the code that the server sent and taps next. */
    private void enterSmsCode(Activity screen, final String mobile, int nextId) throws InterruptedException {
        type(screen, R.id.edit_mobile, mobile);
        screen.findViewById(R.id.text_validation).performClick();
        // The test waits until the server has recorded a code for this number and then types
        // exactly that code, so the code always matches.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return accounts.getSmsCode(mobile) != null;
            }
        });
        type(screen, R.id.edit_validation, accounts.getSmsCode(mobile));
        screen.findViewById(nextId).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view lies inside the screen laid out at a phone's size, with a height. */
    private static void assertShown(View decor, int id) {
        View view = decor.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at[1] is the view's top in the window. A view with top 1800 and height 120 fails on a
        // decor 1900 high, because 1920 is greater than 1900.
        assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= decor.getHeight());
    }

    @Test
    public void passwordLoginStoresTheUserAndTellsTheCaller() throws Exception {
        final LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        View decor = Screens.laidOut(login);
        assertShown(decor, R.id.edit_account);
        assertShown(decor, R.id.edit_password);
        assertShown(decor, R.id.complete_ok);
        type(login, R.id.edit_account, "13800138000");
        type(login, R.id.edit_password, "secret123");
        login.findViewById(R.id.complete_ok).performClick();
        waitForLoginResult();
        // Status 0 means success. The screen finishes, and the stored user is the server's account
        // for that number, 8000001.
        assertEquals(0, loginResult[0]);
        assertTrue(login.isFinishing());
        UserInfo user = AccountManager.getInstance().getUserInfo();
        assertEquals("8000001", user.getUserId());
        assertEquals("13800138000", user.getMobile());
    }

    @Test
    public void refusedPasswordKeepsTheScreenAndThirdRefusalAsksForVerification() throws Exception {
        final LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        type(login, R.id.edit_account, "13800138000");
        type(login, R.id.edit_password, "wrong-pass");
        // Each of the three refused clicks must report -1 and leave the screen open.
        for (int i = 0; i < 3; i++) {
            // The reset before each click makes waitForLoginResult wait for this click's result
            // and not reuse the previous one.
            loginResult[0] = Integer.MIN_VALUE;
            login.findViewById(R.id.complete_ok).performClick();
            waitForLoginResult();
            assertEquals(-1, loginResult[0]);
        }
        assertFalse(login.isFinishing());
        // The server now wants the verification; the stand-in dialog verifies no one.
        loginResult[0] = Integer.MIN_VALUE;
        login.findViewById(R.id.complete_ok).performClick();
        // An absence cannot be polled for, so the test sleeps, drains the main looper and then
        // checks that no result arrived.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.MIN_VALUE, loginResult[0]);
    }

    /** Logs in the account that has no mobile, until the prompt to bind one shows. */
    private LoginActivity logInWithoutMobile() throws InterruptedException {
        LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        // The login of account 8000003 completes but is followed by the bind prompt, which the
        // test detects as the latest dialog being an AlertDialog2.
        type(login, R.id.edit_account, "8000003");
        type(login, R.id.edit_password, "mailpass1");
        login.findViewById(R.id.complete_ok).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog2;
            }
        });
        return login;
    }

    @Test
    public void accountWithoutMobileMustBindOrIsLoggedOutAgain() throws Exception {
        final LoginActivity login = logInWithoutMobile();
        AlertDialog2 prompt = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt shows, 8000003 is already the current user.
        assertEquals("8000003", AccountManager.getInstance().getUserInfo().getUserId());
        prompt.findViewById(R.id.alert_dialog2_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        // After declining, the current user's id becomes 8000000 and no longer 8000003.
        assertEquals("8000000", AccountManager.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void loggedInAccountBindsItsMobileFromThePromptWithoutANewPassword() throws Exception {
        final LoginActivity login = logInWithoutMobile();
        // This start is consumed here, so the next read returns the start made by the positive
        // button.
        shadowOf(login).getNextStartedActivityForResult(); // the login screen, opened for a result
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AccountMobileBindActivity.class.getName(), open.getComponent().getClassName());
        final AccountMobileBindActivity bind = Robolectric.buildActivity(AccountMobileBindActivity.class, open)
                .setup().get();
        enterSmsCode(bind, "13600004444", R.id.bind_next);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return bind.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // No further screen is opened for a result after binding, and the server keeps the
        // account's earlier password unchanged.
        assertNull(shadowOf(bind).peekNextStartedActivityForResult());
        assertEquals("13600004444", AccountManager.getInstance().getUserInfo().getMobile());
        assertEquals("mailpass1", accounts.findAccount("8000003").get("password").getAsString());
    }

    @Test
    public void oldLoginScreenLogsInAndRemembersTheAccount() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startNormal is another way to open the same screen. Its success sets RESULT_OK and puts
        // the typed account first in the login history.
        LoginActivity.startNormal(caller);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        type(login, R.id.edit_account, "reader@example.com");
        type(login, R.id.edit_password, "secret123");
        login.findViewById(R.id.complete_ok).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The e-mail account resolves to the same id, 8000001, as the mobile 13800138000 in the
        // first test.
        assertEquals("8000001", AccountManager.getInstance().getUserInfo().getUserId());
        assertEquals("reader@example.com",
                LoginHistoryManager.getInstance().getHistory().get(0).getAccount());
    }

    @Test
    public void loginChecksTheAccountAndPasswordBeforeSending() {
        LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        // Validation runs on the click without a server call, so each message is read right after
        // the click with no wait.
        login.findViewById(R.id.complete_ok).performClick();
        assertEquals(login.getString(R.string.account_login_account_name_empty), text(login, R.id.pwd_point));
        type(login, R.id.edit_account, "not a phone");
        login.findViewById(R.id.complete_ok).performClick();
        assertEquals(login.getString(R.string.account_login_input_correct_account), text(login, R.id.pwd_point));
        type(login, R.id.edit_account, "13800138000");
        // The checks run in order: empty account, account format, then password length. Five
        // characters are too short and seventeen too long, so both lengths fail before any request
        // is made.
        type(login, R.id.edit_password, "12345");
        login.findViewById(R.id.complete_ok).performClick();
        assertEquals(login.getString(R.string.password_too_short), text(login, R.id.pwd_point));
        type(login, R.id.edit_password, "12345678901234567");
        login.findViewById(R.id.complete_ok).performClick();
        assertEquals(login.getString(R.string.password_too_long), text(login, R.id.pwd_point));
    }

    @Test
    public void mobileLoginWithSmsCodeRegistersANewNumberAndAsksForAPassword() throws Exception {
        final LoginActivity login = openLogin(LoginBaseState.TYPE_MOBILE);
        // In mobile mode the account-and-password block is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_account_view).getVisibility());
        enterSmsCode(login, "13900001111", R.id.complete_ok);
        // The server registers a number it does not know during the code login, and the user is
        // logged in at once with that mobile. The login then waits on the password page.
        Intent next = waitForStart(login);
        assertEquals(PasswordSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900001111", next.getStringExtra(PasswordSettingActivity.KEY_PHONE_NUMBER));
        assertEquals("13900001111", AccountManager.getInstance().getUserInfo().getMobile());

        // Setting the new account's password finishes the login.
        PasswordSettingActivity password = Robolectric.buildActivity(PasswordSettingActivity.class, next)
                .setup().get();
        type(password, R.id.edit_password, "mobile123");
        password.findViewById(R.id.complete_ok).performClick();
        // Only the password page's success reports status 0 to the original caller and finishes
        // the login screen opened earlier.
        waitForLoginResult();
        assertEquals(0, loginResult[0]);
        assertTrue(login.isFinishing());
        assertEquals("mobile123", accounts.findAccount("13900001111").get("password").getAsString());
    }

    @Test
    public void smsCodeRequestRejectsAnInvalidNumber() {
        LoginActivity login = openLogin(LoginBaseState.TYPE_MOBILE);
        // Seven digits fail the phone check before any request, so the server never records a code
        // for this number.
        type(login, R.id.edit_mobile, "1390000");
        login.findViewById(R.id.text_validation).performClick();
        assertEquals("请输入正确的手机号", text(login, R.id.identify_point));
        assertEquals(null, accounts.getSmsCode("1390000"));
    }

    @Test
    public void leavingTheMobileFieldWithAnInvalidNumberShowsTheTip() {
        LoginActivity login = openLogin(LoginBaseState.TYPE_MOBILE);
        type(login, R.id.edit_mobile, "1390000");
        // Moving focus from the mobile field to the code field runs the same number check as
        // requesting a code.
        login.findViewById(R.id.edit_mobile).requestFocus();
        login.findViewById(R.id.edit_validation).requestFocus();
        assertEquals(View.VISIBLE, login.findViewById(R.id.identify_point).getVisibility());
        assertEquals("请输入正确的手机号", text(login, R.id.identify_point));
    }

    @Test
    public void mobileRegistrationChecksTheCodeThenSetsThePassword() throws Exception {
        final MobileRegisterActivity register = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before the fields are used.
        ShadowLooper.idleMainLooper();
        enterSmsCode(register, "13700002222", R.id.bind_next);
        Intent next = waitForStart(register);
        assertEquals(MobileRegisterPwdActivity.class.getName(), next.getComponent().getClassName());

        MobileRegisterPwdActivity password = Robolectric.buildActivity(MobileRegisterPwdActivity.class, next)
                .setup().get();
        type(password, R.id.edit_password, "newpass99");
        password.findViewById(R.id.complete_ok).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The wait ends once the new account is the current user; the server must then
                // hold it with the chosen password.
                return "13700002222".equals(AccountManager.getInstance().getUserInfo().getMobile());
            }
        });
        assertNotNull(accounts.findAccount("13700002222"));
        assertEquals("newpass99", accounts.findAccount("13700002222").get("password").getAsString());
    }

    @Test
    public void bindingAMobileChecksTheCodeThenSetsThePasswordAndReturnsOk() throws Exception {
        // Account 8000002 is logged in directly, without going through the login screen.
        logIn("8000002", null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // TYPE_BIND_WITH_CHECK makes the bind screen open the password page for a result once the
        // code is accepted, which is the start awaited below.
        AccountMobileBindActivity.openForResult(caller, 999, AccountMobileBindActivity.TYPE_BIND_WITH_CHECK);
        final AccountMobileBindActivity bind = Robolectric.buildActivity(AccountMobileBindActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        enterSmsCode(bind, "13600003333", R.id.bind_next);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(bind).peekNextStartedActivityForResult() != null;
            }
        });
        final PasswordSettingActivity password = Robolectric.buildActivity(PasswordSettingActivity.class,
                shadowOf(bind).getNextStartedActivityForResult().intent).setup().get();
        type(password, R.id.edit_password, "bindpass1");
        password.findViewById(R.id.complete_ok).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return password.isFinishing();
            }
        });
        // RESULT_OK comes from the password page. The local user and the server account then both
        // carry the new mobile, and the server holds the new password.
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals("13600003333", AccountManager.getInstance().getUserInfo().getMobile());
        assertEquals("13600003333", accounts.findAccount("8000002").get("mobile").getAsString());
        assertEquals("bindpass1", accounts.findAccount("8000002").get("password").getAsString());
    }

    @Test
    public void settingThePasswordWithAWrongCodeClosesTheLoadingDialog() throws Exception {
        logIn("8000002", null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is started directly with code 000000, which the server never sent, so the save
        // is refused.
        PasswordSettingActivity.startForResult(caller, PasswordSettingActivity.PAGE_SET_PASSWORD, 0,
                "13600003333", "000000", PasswordSettingActivity.REQUEST_CODE);
        PasswordSettingActivity password = Robolectric.buildActivity(PasswordSettingActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        type(password, R.id.edit_password, "bindpass1");
        password.findViewById(R.id.complete_ok).performClick();
        // The loading dialog is already showing right after the click, before the server replies.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Draining the looper runs the posted dismissal; the dialog must then be closed while the
        // page stays open.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(password.isFinishing());
    }

    @Test
    public void thirdPartyLoginThatThePlatformRefusesLeavesTheScreenOpen() {
        LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        login.findViewById(R.id.login_with_qq).performClick();
        // tearDown leaves no QQ auth result set, so the platform step fails. The test expects a
        // network-error toast, no result for the caller and no logged-in user.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(Integer.MIN_VALUE, loginResult[0]);
        assertFalse(AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo()));
    }

    @Test
    public void forgottenPasswordIsResetByPhoneThenLoginOpens() throws Exception {
        LoginActivity login = openLogin(LoginBaseState.TYPE_PASSWORD);
        // The title's right-hand text opens password recovery.
        login.findViewById(R.id.login_title_right_text).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        find.findViewById(R.id.findpassword_by_phone).performClick();
        final AccountMobileBindActivity phone = Robolectric.buildActivity(AccountMobileBindActivity.class,
                shadowOf(find).getNextStartedActivity()).setup().get();
        // 13800138000 belongs to account 8000001, so the reset changes that account's password,
        // and the reset page ends by opening the login screen.
        enterSmsCode(phone, "13800138000", R.id.bind_next);
        final PasswordSettingActivity reset = Robolectric.buildActivity(PasswordSettingActivity.class,
                waitForStart(phone)).setup().get();
        type(reset, R.id.edit_password, "newpass99");
        reset.findViewById(R.id.complete_ok).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(reset).getComponent().getClassName());
        assertEquals("newpass99", accounts.findAccount("8000001").get("password").getAsString());
    }

    @Test
    public void registrationAgreementAndPrivacyLinksOpenTheirPagesInTheBrowser() {
        MobileRegisterActivity register = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        register.findViewById(R.id.proxy_text2).performClick();
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), agreement.getComponent().getClassName());
        // Both links open BrowserActivity with the URL from AppUrls in its target-URL extra.
        assertEquals(AppUrls.getAgreementUrl(), agreement.getStringExtra(BrowserActivity.KEY_TARGET_URL));
        register.findViewById(R.id.proxy_text_privacy).performClick();
        assertEquals(AppUrls.getPrivacyUrl(),
                shadowOf(register).getNextStartedActivity().getStringExtra(BrowserActivity.KEY_TARGET_URL));
    }

    /** Opens the login screen through AccountManager.login, as the program does, and taps QQ. */
    private ActivityController<LoginActivity> tapQq() {
        ActivityController<LoginActivity> login = loginScreen();
        login.get().findViewById(R.id.login_with_qq).performClick();
        return login;
    }

    /**
     * Any logged-in user ends the wait, not a particular one, so callers check the id afterwards.
     */
    private static UserInfo awaitLoggedIn() throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo());
            }
        });
        return AccountManager.getInstance().getUserInfo();
    }

    @Test
    public void qqLoginOfABoundOpenIdLogsThatAccountInAndTellsTheCaller() throws Exception {
        // The server binds open id qq-open-8000010 to account 8000010, so this QQ login ends like
        // a password login, with status 0.
        ThirdLoginFactory.setQqAuthResultForTest("qq-open-8000010", "企鹅");
        LoginActivity login = tapQq().get();
        waitForLoginResult();
        assertEquals(0, loginResult[0]);
        assertTrue(login.isFinishing());
        UserInfo user = AccountManager.getInstance().getUserInfo();
        assertTrue(AccountUtils.isLoggedIn(user));
        assertEquals("8000010", user.getUserId());
        assertEquals("qq-open-8000010", user.getQqKey());
    }

    @Test
    public void qqLoginOfANewOpenIdMakesOneAccountThatTheNextLoginFinds() throws Exception {
        ThirdLoginFactory.setQqAuthResultForTest("qq-open-new", "新企鹅");
        ActivityController<LoginActivity> first = tapQq();
        UserInfo user = awaitLoggedIn();
        assertEquals("qq-open-new", user.getQqKey());
        assertEquals("新企鹅", user.getNickName());
        // The new account has no mobile: the login waits for one to be bound.
        awaitDialog(first.get().getString(R.string.dialog_bindMobile_title));
        assertFalse(first.get().isFinishing());
        assertEquals(Integer.MIN_VALUE, loginResult[0]);
        String userId = user.getUserId();
        // Destroying the first screen lets the second tapQq start from a fresh login screen.
        first.pause().stop().destroy();

        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        tapQq();
        // The second login with the same open id returns the id created by the first, and the
        // server's third3 field holds that open id.
        assertEquals(userId, awaitLoggedIn().getUserId());
        assertEquals("qq-open-new", accounts.findAccount(userId).get("third3").getAsString());
    }
}
