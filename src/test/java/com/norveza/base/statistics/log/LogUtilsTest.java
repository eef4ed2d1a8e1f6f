/*
 * Checks the level-filtered logger and its file writer. Calls below the set level, with an empty
 * message, or with a null throwable return -1 and log nothing. Other calls reach the platform log,
 * which ShadowLog captures. While LogWriter's switch is on, they also go to an hourly file under
 * AppPaths.logDir. restore resets the level to VERBOSE and turns the singleton switch off, because
 * both persist across tests.
 */
package com.norveza.base.statistics.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.norveza.base.common.AppPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    /**
     * The tag on every line under test, which logged uses to pick this test's lines out of
     * ShadowLog.
     */
    private static final String TAG = "LogUtilsTest";

    @After
    public void restore() {
        LogUtils.setLogLevel(Log.VERBOSE);
        // Flips the switch only when it is on, since toggleLogSwitch inverts the current state.
        if (LogWriter.getInstance().isLogSwitchOn()) {
            LogWriter.getInstance().toggleLogSwitch();
        }
    }

    /**
     * Counts captured lines under TAG whose message contains the given text as a substring.
     */
    private static int logged(String message) {
        int count = 0;
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(TAG);
        for (ShadowLog.LogItem item : items) {
            if (item.msg.contains(message)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void logsOnlyAtOrAboveTheLevelAndDropsEmptyMessages() {
        LogUtils.setLogLevel(Log.WARN);

        // At level WARN, a debug call is below the threshold, so it returns -1 and writes nothing.
        assertEquals(-1, LogUtils.debug(TAG, "below the level"));
        assertEquals(0, logged("below the level"));
        LogUtils.error(TAG, "at the level");
        assertEquals(1, logged("at the level"));
        assertEquals(-1, LogUtils.error(TAG, ""));
        LogUtils.error(TAG, new IllegalStateException("broken shelf"));
        // A throwable is logged with its message, so "broken shelf" shows up in the captured line.
        assertEquals(1, logged("broken shelf"));
        assertEquals(-1, LogUtils.e(TAG, (Throwable) null));
    }

    @Test
    public void writesLoggedLinesToTheHoursLogFileOnlyWhileTheSwitchIsOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name is the current hour formatted as yyyyMMddHH, followed by ".log", under
        // AppPaths.logDir.
        File logFile = new File(AppPaths.logDir
                + new SimpleDateFormat("yyyyMMddHH").format(new Date()) + ".log");

        LogUtils.i(TAG, "switch off");
        LogWriter.getInstance().toggleLogSwitch();
        LogUtils.i(TAG, "switch on");

        // Lines reach the file asynchronously, so the test rereads it every 20 ms for up to 30 s
        // until the "switch on" line appears.
        long deadline = System.currentTimeMillis() + 30000;
        String text = "";
        while (!text.contains("switch on") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            text = logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text.contains(TAG + ": switch on"));
        // The line logged before the switch was turned on never reached the file.
        assertFalse(text.contains("switch off"));
    }
}
