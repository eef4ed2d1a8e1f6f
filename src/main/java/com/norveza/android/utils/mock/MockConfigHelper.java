package com.norveza.android.utils.mock;

import com.norveza.base.common.AppPaths;

import java.io.File;

/**
 * Finds the tester's mock configuration: the folder MockConfig under the app's storage root.
 */
public class MockConfigHelper {

    static final String DIR_NAME = "MockConfig";

    /** The folder's path when it exists, otherwise null. */
    public static String getMockConfigPath() {
        File dir = new File(AppPaths.ROOT_DIR, DIR_NAME);
        return dir.isDirectory() ? dir.getAbsolutePath() : null;
    }
}
