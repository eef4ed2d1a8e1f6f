/*
 * Runs DownloadTask.call directly on the calling thread against a local server that has the
 * services endpoints registered. Three downloads into the font directory check the outcomes. With
 * no storage stats registered, the task fails with a storage message and writes nothing. With
 * space registered for the external storage, the file arrives with the served bytes. A URL the
 * server cannot serve fails and leaves only the earlier file. setUp gives each test a fresh
 * server, which tearDown stops.
 */
package com.norveza.service.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norveza.android.app.AppContext;
import com.norveza.base.common.AppPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import backend.ServicesEndpoints;

/**
 * A file download of the queue (fonts, packages) from the back-end stand-in: the file lands under
 * its name; a missing file or a device without room leaves none.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        ServicesEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aServedFileIsSavedUnderItsNameAndAMissingOneOrNoRoomSavesNone() throws Exception {
        // Fonts are saved on the external storage.
        String dir = AppPaths.FONT_DIR;
        DownloadTask noRoom = new DownloadTask("k0", server.getUrl() + "/download/norveza-146.apk", dir, "font.ttf");
        noRoom.call();
        // State 2 is the failure state the task reports, here with the no-space message.
        assertEquals(2, noRoom.getDownloadState().state);
        assertEquals("存储空间不足", noRoom.getDownloadState().message);
        assertFalse(new File(dir, "font.ttf").exists());

        // Room on the external storage alone, where the downloads are saved.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        DownloadTask task = new DownloadTask("k1", server.getUrl() + "/download/norveza-146.apk", dir, "font.ttf");
        task.call();
        // State 5 marks a finished download.
        assertEquals(5, task.getDownloadState().state);
        // The saved file must match the bytes of the project's data file at the path that is read
        // here.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/backend/data/norveza-146.apk")), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(dir, "font.ttf").toPath()), StandardCharsets.UTF_8));

        DownloadTask missing = new DownloadTask("k2", server.getUrl() + "/download/none.ttf", dir, "none.ttf");
        missing.call();
        assertEquals(2, missing.getDownloadState().state);
        assertFalse(new File(dir, "none.ttf").exists());
        // The failed download leaves the earlier font.ttf in place.
        assertTrue(new File(dir, "font.ttf").exists());
    }
}
