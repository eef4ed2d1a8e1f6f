package com.norveza.fragments;

import android.view.MotionEvent;

import com.norveza.activity.MainActivity;

/**
 * Hands the main screen's touches to the category page's gesture detector.
 */
class SortCallback implements MainActivity.ActivityCallback {
    private final SortFragment fragment;

    SortCallback(SortFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (fragment.gestureDetector != null) {
            fragment.gestureDetector.onTouchEvent(event);
        }
    }
}
