package com.norveza.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): runs {@link StartProgram}, which starts the program in Robolectric
 * from its launcher activity and saves a screenshot of the main screen under target/.
 */
public class StartRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartProgram.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "Main screen saved: " + StartProgram.SCREENSHOT
                : "The program did not reach its main screen.");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
