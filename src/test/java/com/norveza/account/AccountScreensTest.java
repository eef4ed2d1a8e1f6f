package com.norveza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.AboutNorvezaActivity;
import com.norveza.activity.AccountDataModifyActivity;
import com.norveza.activity.FindPasswordByEmailActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.UserSettingActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.data.bean.AppUpdateInfo;
import com.norveza.database.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.ServicesEndpoints;

/**
 * The older account screens against the back-end stand-in: find a password by e-mail, edit the
 * profile, and the settings page's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private BackendServer server;
    private AccountEndpoints accounts;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        accounts = AccountEndpoints.register(server);
        ServicesEndpoints.register(server);
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        user.setNickName("老读者");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void findPasswordByEmailSendsTheMailThenOpensLogin() throws Exception {
        final FindPasswordByEmailActivity find = Robolectric.buildActivity(FindPasswordByEmailActivity.class)
                .setup().get();
        ((EditText) find.findViewById(R.id.edit_findpwdbymail)).setText("not-an-email");
        find.findViewById(R.id.text_findpwdbymail_send).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.mail_point).getVisibility());
        assertNull(shadowOf(find).peekNextStartedActivity());

        ((EditText) find.findViewById(R.id.edit_findpwdbymail)).setText("reader@example.com");
        find.findViewById(R.id.text_findpwdbymail_send).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(find).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingTheProfileSendsTheNewNicknameAndCloses() throws Exception {
        final AccountDataModifyActivity modify = Robolectric.buildActivity(AccountDataModifyActivity.class)
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("老读者", ((TextView) modify.findViewById(R.id.name_text)).getText().toString());
        modify.findViewById(R.id.name_modify).performClick();
        ((EditText) modify.findViewById(R.id.name_edit)).setText("新昵称");
        modify.findViewById(R.id.title_save).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return modify.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("新昵称", accounts.findAccount("8000001").get("nickName").getAsString());
    }

    @Test
    public void settingsPageHandsTheNewerVersionToTheAboutPage() throws Exception {
        final UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // The page asks for the newest version when it is set up; the answer comes back later.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutNorvezaActivity.class.getName(), about.getComponent().getClassName());
        AppUpdateInfo update = (AppUpdateInfo) about.getSerializableExtra("AppUpdateInfo");
        assertNotNull(update);
        assertEquals("146", update.getVersionCode());
    }
}
