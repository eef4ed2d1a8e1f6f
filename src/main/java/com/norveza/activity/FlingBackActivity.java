package com.norveza.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen with an action bar that the user may also close by flinging it to the right, while
 * it is slideable. Both ways out pass through {@link #onBackPressedStat()} first.
 */
public class FlingBackActivity extends ActionBarActivity {

    private boolean mFlingable = true;
    private GestureDetector mGestureDetector;

    @Override
    public void setSlideable(boolean slideable) {
        super.setSlideable(slideable);
        mFlingable = slideable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mFlingable) {
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // A mostly horizontal fling to the right closes the screen.
                        if (e1 != null && e2.getX() - e1.getX() > 0 && velocityX > Math.abs(velocityY) * 2) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        onBackPressedStat();
        super.onBackPressed();
    }

    /** Called as the user leaves the screen by back or fling, for its statistics. */
    protected void onBackPressedStat() {
    }
}
