/*
 * Opens an online book in the reader, waits until its catalog is loaded, closes the reader, and
 * then forces a statistics upload. It checks that the server received "book_status" events for
 * book 10003 with statuses 1 and then 2. The server is started inside the test and stopped in a
 * finally block, so it goes down even when an assertion fails. The statuses helper filters the
 * server's recorded events, and the test polls it until two have arrived before comparing the
 * exact list.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.google.gson.JsonObject;
import com.norveza.account.manager.AccountManager;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the reader reports of a reading session. */
@RunWith(RobolectricTestRunner.class)
public class ReaderStatisticsTest {

    @Test
    public void openingAndLeavingABookReportItsStartAndItsEnd() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        final BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(AccountManager.getUserId()), -1);
            ActivityController<ReadActivity> controller =
                    Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
            final ReadActivity reader = ReadActivityTest.waitForPages(controller.get());
            // The start of the session is reported once the window shows (200 ms on).
            Screens.waitFor(100, new Screens.Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderModel.getCatalogItems() != null;
                }
            });
            // Leaving the reader through pause, stop and destroy is the step that must produce the
            // second event, the end of the session.
            controller.pause().stop().destroy();

            // The upload is triggered here so that the events reach the server within the wait
            // below.
            StatisticsAgent.upload();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // The test uses at least two rather than exactly two so that the wait also
                    // ends if extra events arrive; the exact comparison follows.
                    return statuses(server).size() >= 2;
                }
            });
            // List.toString of the strings "1" and "2" gives "[1, 2]", with the start first and
            // the end second.
            assertEquals("[1, 2]", statuses(server).toString());
        } finally {
            server.stop();
        }
    }

    /** The status of each "book_status" event of book 10003 that the server took. */
    private static List<String> statuses(BackendServer server) {
        List<String> statuses = new ArrayList<String>();
        // Each event must carry ev_id, and each book_status event must carry ext with bid and
        // status; a missing key gives null from get, and getAsString then throws.
        for (JsonObject event : server.getStatEvents()) {
            if ("book_status".equals(event.get("ev_id").getAsString())
                    && "10003".equals(event.getAsJsonObject("ext").get("bid").getAsString())) {
                statuses.add(event.getAsJsonObject("ext").get("status").getAsString());
            }
        }
        return statuses;
    }
}
