/*
 * Runs one shared worker HandlerThread and wraps its Looper in a ThreadHandler singleton. The
 * singleton is created in the static initializer when the class first loads, and getHandler()
 * returns it. Every message posted through that handler runs in order on this one thread.
 */
package com.uc.base.wa.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class ThreadHandler extends Handler {
    private static HandlerThread workerThread = null;
    private static ThreadHandler instance = null;

    static {
        // The second argument is passed as the thread priority of the new HandlerThread.
        workerThread = new HandlerThread("WaHandlerThread", 11);
        workerThread.start();
        instance = new ThreadHandler(workerThread.getLooper());
    }

    /**
     * Binds the handler to the given Looper so that its messages run on that Looper's thread
     * instead of the caller's.
     */
    public ThreadHandler(Looper looper) {
        super(looper);
    }

    public static Handler getHandler() {
        return instance;
    }

    @Override
    public String toString() {
        return "HandlerEx (WaHandlerThread) {}";
    }
}
