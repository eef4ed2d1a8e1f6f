/*
 * Checks URL building in AccountStore and NorvezaUrls, query handling in UrlDealer, and
 * AppConfig's once-a-day report flag. setUp points the host system property at a local server and
 * tearDown clears it, so built URLs use that host while each test runs. Clearing the property
 * falls back to AccountStore.DEFAULT_HOST. Results are parsed with android.net.Uri, so encoded
 * query values compare in decoded form.
 */
package com.norveza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.norveza.android.app.AppContext;
import com.norveza.base.model.store.AccountStore;
import com.norveza.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The back end's URLs follow the host setting, the app's own pages get the common parameters,
 * and the daily reports are due once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        System.setProperty(AccountStore.HOST_PROPERTY, "http://127.0.0.1:8080/");
    }

    @After
    public void tearDown() {
        System.clearProperty(AccountStore.HOST_PROPERTY);
    }

    @Test
    public void serverUrlsFollowTheHostSetting() {
        AccountStore store = AccountStore.getInstance();
        // The first argument is placed after the host and ahead of the path, giving host +
        // "andapi" + the user-info path.
        assertEquals("http://127.0.0.1:8080/andapi/andapi/user/info",
                store.getUrls("andapi", NorvezaUrls.getUserInfoUrl())[0]);
        assertEquals("http://127.0.0.1:8080/account_v2/api/account/sms/send",
                store.buildUrl("account_v2", NorvezaUrls.getSendSmsCodeUrl()));
        // A full URL that a page hands in stays as it is.
        assertEquals("https://other.example/p", store.buildUrls("bookstore", "https://other.example/p")[0]);

        System.clearProperty(AccountStore.HOST_PROPERTY);
        assertTrue(NorvezaUrls.getSkinStoreUrl().startsWith(AccountStore.DEFAULT_HOST + "/web/"));
    }

    @Test
    public void pageUrlsEncodeTheirValues() {
        // A name with "&" and an author with "=" come back intact, so the page URL must encode
        // both.
        Uri uri = Uri.parse(NorvezaUrls.getBookUrl("Book & Co", "A=B"));
        assertEquals("Book & Co", uri.getQueryParameter("name"));
        assertEquals("A=B", uri.getQueryParameter("author"));
    }

    @Test
    public void onlyOwnPagesGetTheMissingCommonParams() {
        // A URL on the app's own host keeps its given sn and gains a non-empty imei. A foreign URL
        // is returned unchanged, and isUrlAllowed refuses it.
        Uri own = Uri.parse(UrlDealer.getUrlDealer("http://127.0.0.1:8080/web/bookstore?sn=given"));
        assertEquals("given", own.getQueryParameter("sn"));
        assertFalse(own.getQueryParameter("imei").isEmpty());
        assertEquals("http://other.example/a?b=1", UrlDealer.getUrlDealer("http://other.example/a?b=1"));
        assertFalse(new UrlDealer(RuntimeEnvironment.getApplication()).isUrlAllowed("http://other.example/a"));
    }

    @Test
    public void dailyReportIsDueOncePerDay() {
        // A report is due at first and is not due once report() has run, while
        // needUpdateActiveTime still returns true.
        assertTrue(AppConfig.isReportNeeded());
        AppConfig.report(RuntimeEnvironment.getApplication(), AppConstants.SOURCE_ID, "", "20", "3", 0L, "u1", "s");
        assertFalse(AppConfig.isReportNeeded());
        assertTrue(AppConfig.needUpdateActiveTime());
    }
}
