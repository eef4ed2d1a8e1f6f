package com.norveza.base.statistics.log;

import java.io.File;

/**
 * One user log file on disk.
 */
public class UserLogFile {

    private final File mFile;

    public UserLogFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
