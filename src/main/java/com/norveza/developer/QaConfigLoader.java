/*
 * Keeps a process-wide debug flag and the location of an ini file in the app's cache directory.
 * updateDebugFlag sets the flag from the login module's release-mode check and then reads that
 * file. isDebugEnabled reports the current flag. Read errors are printed and swallowed rather than
 * thrown.
 */
package com.norveza.developer;

import android.content.Context;

import com.norveza.android.utils.CacheDirUtils;
import com.norveza.base.model.state.LoginStateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class QaConfigLoader {

    final static String HOST_KEY = "NORVEZA_HOST";
    public static final String CONFIG_FILE_NAME = "norveza_config.ini";
    private final static String TAG = "QAConfig";

    private final static boolean FLAG_ENABLED = true;
    private final static boolean FLAG_DISABLED = false;

    private static boolean debugEnabled = false;
    /**
     * Evaluated once during class initialization, after debugEnabled is set to false, so it holds
     * false and does not follow later updateDebugFlag calls.
     */
    public final static boolean DEBUG = isDebugEnabled();

    private Context mContext;
    private File configFile;

    public QaConfigLoader(Context context) {
        // The cache directory is resolved from the context as passed, while only the application
        // context is kept, so the loader does not hold on to an activity.
        configFile = new File(CacheDirUtils.getCacheDir(context), CONFIG_FILE_NAME);
        mContext = context.getApplicationContext();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void updateDebugFlag() {
        // Release mode turns the flag off and any other mode turns it on; the file is read
        // afterwards in both cases.
        if (LoginStateHelper.isReleaseMode()) {
            debugEnabled = FLAG_DISABLED;
        } else {
            debugEnabled = FLAG_ENABLED;
        }
        readConfigFile();
    }


    private void readConfigFile() {
        FileInputStream fis = null;
        try {
            if (configFile != null && configFile.exists()) {
                fis = new FileInputStream(configFile);
                // available() is used as the whole file length, so an empty file allocates nothing
                // and skips the read.
                int length = fis.available();
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    fis.read(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released even when the read throws; a
            // failing close is only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
