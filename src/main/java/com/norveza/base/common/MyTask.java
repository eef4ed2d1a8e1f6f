package com.norveza.base.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread: serial work one after another on one thread, the rest on a
 * shared pool.
 */
public class MyTask {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** Runs the work; serial work waits for the serial work submitted before it. */
    public static void execute(Runnable runnable, boolean serial) {
        (serial ? SERIAL : POOL).execute(runnable);
    }

    public static void runInBackground(Runnable runnable, boolean serial) {
        execute(runnable, serial);
    }

    public static void runAsync(Runnable runnable, boolean serial) {
        execute(runnable, serial);
    }

    public static void runTask(Runnable runnable, boolean serial) {
        execute(runnable, serial);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable, false);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable, false);
    }
}
