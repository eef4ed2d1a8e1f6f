package com.norveza.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

/** Waits in tests for what comes on other threads, running the main looper meanwhile. */
public final class Waits {

    public interface Condition {
        boolean met();
    }

    private Waits() {
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts another one, and gives that one's intent. */
    public static Intent waitForStart(final Activity activity) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
