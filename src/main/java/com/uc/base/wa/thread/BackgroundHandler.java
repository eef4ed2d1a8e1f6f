/*
 * Starts one named worker HandlerThread in the static initializer and exposes a Handler bound to
 * its Looper through getHandler(). Loading the class is what starts the thread, so the first
 * getHandler() call does this setup.
 */
package com.uc.base.wa.thread;

import android.os.Handler;
import android.os.HandlerThread;

class BackgroundHandler extends Handler {
    private static HandlerThread workerThread = null;
    private static ThreadHandler instance = null;

    static {
        workerThread = new HandlerThread("WaBackgroundHandlerThread", 10);
        // start() must come before getLooper(), because a HandlerThread that has not started has
        // no Looper to return.
        workerThread.start();
        instance = new ThreadHandler(workerThread.getLooper());
    }

    public static Handler getHandler() {
        return instance;
    }

    @Override
    public String toString() {
        return "HandlerEx (WaBackgroundHandlerThread) {}";
    }
}
