package com.norveza.base.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread: serial work one after another on one thread, the rest on a
 * shared pool.
 */
public class MyTask {

    /** Daemon threads, so that pending work doesn't keep the process alive. */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MyTask");
            t.setDaemon(true);
            return t;
        }
    };

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(DAEMON);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(DAEMON);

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
