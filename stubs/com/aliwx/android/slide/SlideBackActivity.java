// Stand-in for the maker's slide-back base activity (com.aliwx, not served by any registry): a
// FragmentActivity that goes back when the user drags from the left edge across a third of the screen.
package com.aliwx.android.slide;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class SlideBackActivity extends FragmentActivity {

    private static final int EDGE_DP = 24;

    private boolean slideable = true;
    private boolean tracking;
    private float downX;

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slideable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    tracking = downX <= EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f) {
                        tracking = false;
                        onBackPressed();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
