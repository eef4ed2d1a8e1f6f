package com.norveza.common;

import java.io.File;

/**
 * Background-task helpers of the download manager.
 */
public class TaskUtils {

    /** Told once a batch of tasks has run. */
    public interface OnFinishCallback {
        void onFinish();
    }

    /** Makes sure a book's download folder exists. */
    public static void registerPath(String path) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + path);
        }
    }
}
