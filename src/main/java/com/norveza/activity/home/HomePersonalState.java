package com.norveza.activity.home;

import android.app.Activity;

import com.norveza.activity.MainActivity;

/**
 * The personal tab of the main screen.
 */
public class HomePersonalState {

    /** Opens the main screen on its personal tab. */
    public static void open(Activity activity) {
        MainActivity.openTab(activity, MainActivity.TAG_PERSONAL);
    }
}
