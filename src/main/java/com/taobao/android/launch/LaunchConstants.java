/*
 * Holds two shared string constants for launch settings.
 */
package com.taobao.android.launch;

public class LaunchConstants {
    public static final String LAUNCH_SHOW_UI = "launch_showui";

    public static final String LAUNCH_BUNDLE = "launch_bundle";
}
