/*
 * Checks network-error reporting and statistics upload against a BackendServer started for each
 * test. Reports and onEvent calls queue statistics events, and StatisticsAgent.upload sends the
 * queue to the server, whose received events the tests read through getStatEvents. Uploads
 * complete asynchronously, so uploadedEvent polls for an event by its ev_id. AppContext is
 * initialised after the server starts.
 */
package com.norveza.base.statistics.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.norveza.android.app.AppContext;
import com.norveza.base.statistics.StatisticsAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetErrorStatisticsTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(0);
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 20 ms until the deadline. The do-while checks at least once, so waitMs 0 is a
     * single immediate lookup, as used for the absence check.
     */
    private JsonObject uploadedEvent(String name, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        do {
            for (JsonObject event : server.getStatEvents()) {
                // A net-error event carries the reported URL in ev_id, which is how the test finds
                // the online report.
                if (name.equals(event.get("ev_id").getAsString())) {
                    return event;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    @Test
    public void reportsAFailedRequestWithItsErrorCodeAndHostOnlyWhileOnline() throws Exception {
        String offlineUrl = "http://127.0.0.1/andapi/book/checkup?offline";
        String onlineUrl = "http://127.0.0.1/andapi/book/checkup?online";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline for the first report. The
        // original info is restored straight after.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetErrorStatistics.reportNetErrorDirect(offlineUrl, 10101, "api.reader.example");
        shadowOf(cm).setActiveNetworkInfo(online);
        // A SocketTimeoutException maps to 10101, and getHost reduces the URL to
        // "api.reader.example". These values come back as ext.code and ext.domain.
        NetErrorStatistics.reportNetErrorDirect(onlineUrl,
                NetErrorStatistics.getErrorCode(new SocketTimeoutException()),
                NetErrorStatistics.getHost("http://api.reader.example/andapi/book/checkup"));
        StatisticsAgent.upload();

        JsonObject event = uploadedEvent(onlineUrl, 30000);
        assertNotNull(event);
        // Net-error events are filed under the fixed page name "NetErrorActivity".
        assertEquals("NetErrorActivity", event.get("pg").getAsString());
        assertEquals("10101", event.getAsJsonObject("ext").get("code").getAsString());
        assertEquals("api.reader.example", event.getAsJsonObject("ext").get("domain").getAsString());
        // Both reports would have gone in the same upload: the offline one was never queued.
        assertNull(uploadedEvent(offlineUrl, 0));
    }

    @Test
    public void aSecondUploadWhileTheFirstIsPendingSendsEachEventOnce() throws Exception {
        StatisticsAgent.onEvent("MainActivity", "upload_once");
        StatisticsAgent.upload();
        // The second upload is requested while the first may still be pending.
        StatisticsAgent.upload();
        // One upload thread: once the later event is in, both earlier uploads have run.
        StatisticsAgent.onEvent("MainActivity", "upload_after");
        StatisticsAgent.upload();
        assertNotNull(uploadedEvent("upload_after", 30000));
        int sent = 0;
        for (JsonObject event : server.getStatEvents()) {
            if ("upload_once".equals(event.get("ev_id").getAsString())) {
                sent++;
            }
        }
        // The event queued before both uploads reached the server exactly once.
        assertEquals(1, sent);
    }

    @Test
    public void mapsTheFailureToItsErrorCode() {
        // UnknownHostException and SocketTimeoutException are both IOException subclasses, so
        // their own codes win over the general IOException code 10001. A null failure gets 10006.
        assertEquals(10006, NetErrorStatistics.getErrorCode(null));
        assertEquals(10102, NetErrorStatistics.getErrorCode(new UnknownHostException("api")));
        assertEquals(10101, NetErrorStatistics.getErrorCode(new SocketTimeoutException()));
        assertEquals(10001, NetErrorStatistics.getErrorCode(new IOException("reset")));
        // A blank URL gives an empty host rather than throwing.
        assertEquals("", NetErrorStatistics.getHost("  "));
    }
}
