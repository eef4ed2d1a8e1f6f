package com.norveza.common;

import com.norveza.base.common.MyTask;

/**
 * The older screens' background work; it runs through {@link MyTask}.
 */
public class BackgroundTask {

    public static void execute(Runnable runnable, boolean serial) {
        MyTask.execute(runnable, serial);
    }
}
