/*
 * Checks WriterShareHelper.shareWriterBook against the local author backend. For a known book id
 * the helper fetches share info, then starts UMShareActivity and leaves a ShareData2 in
 * ShareDataCache under "shareData". When the fetch fails, no activity starts; a toast shows the
 * server's message, or the network error text when the server is down. shareAndWait clears toasts,
 * starts the share and waits for either outcome.
 */
package com.norveza.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.BackendServer;

import com.norveza.activity.ActionBarActivity;
import com.norveza.controller.main.R;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.helper.ShareDataCache;
import com.norveza.start.Screens;
import com.norveza.writer.share.WriterShareHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a writer's work fetches its share info, then opens the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WriterShareTest {

    private BackendServer server;
    private ActionBarActivity page;

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
        page = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent shareAndWait(String bookId) throws InterruptedException {
        // Clearing toasts first means the wait below reacts only to a toast from this share.
        ShadowToast.reset();
        WriterShareHelper.shareWriterBook(page, bookId, "", false, null);
        // The fetch is asynchronous, so the wait ends on whichever comes first: a started activity
        // or a toast.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return shadowOf(page).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // getNextStartedActivity takes the started intent off the shadow and gives null when the
        // fetch failed and nothing was started.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aWorkIsSharedUnderItsName() throws Exception {
        Intent sheet = shareAndWait("w2002");
        assertEquals(UMShareActivity.class.getName(), sheet.getComponent().getClassName());
        ShareData2 data = (ShareData2) ShareDataCache.get("shareData");
        assertEquals("夜航船", data.getTitle());
        assertEquals(page.getString(R.string.share_content, "夜航船"), data.getText());
        // The target link is built from the running server's own base URL plus the book path and
        // id.
        assertEquals(server.getUrl() + "/walden/writer/book?bookId=w2002", data.getTargetUrl());
    }

    @Test
    public void aFailedFetchShowsTheServersMessageOrTheNetworkError() throws Exception {
        assertNull(shareAndWait("w9999"));
        assertEquals("作品不存在", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the next fetch fails at the network level instead of returning
        // a server message.
        server.stop();
        assertNull(shareAndWait("w2001"));
        assertEquals(page.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
    }
}
