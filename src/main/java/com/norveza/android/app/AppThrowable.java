package com.norveza.android.app;

import java.io.IOException;

/**
 * A crash for the crash report: subclasses add the environment lines after the base ones.
 */
public class AppThrowable extends Throwable {

    public AppThrowable(Throwable cause) {
        super(cause);
    }

    /** The base lines: the crash's own exception. */
    protected void appendEnvInfo(Appendable appendable) throws IOException {
        appendable.append("Exception: " + getCause() + "\n");
    }
}
