package com.norveza.android.app;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.norveza.activity.personal.brightness.BrightnessSetView;

/**
 * Base of the program's activities: short messages, the status bar tint, and the brightness the
 * user chose for the skin in use.
 */
public class BaseActivity extends FragmentActivity {

    private SystemBarTintManager mSystemBarTintManager;
    private boolean mStatusActive;

    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;
        if (followNightBrightness()) {
            BrightnessSetView.applyBrightness(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;
    }

    /** Whether the screen is in the foreground (between onResume and onPause). */
    public boolean isStatusActive() {
        return mStatusActive;
    }

    /** Whether the screen may be closed by sliding it away; this base has no slide-back gesture. */
    public void setSlideable(boolean slideable) {
    }

    /** Whether the screen takes the brightness chosen for the skin; screens that set their own say no. */
    protected boolean followNightBrightness() {
        return true;
    }

    /** Shows a short message; callers may be on any thread. */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public SystemBarTintManager getSystemBarTintManager() {
        if (mSystemBarTintManager == null) {
            mSystemBarTintManager = new SystemBarTintManager(this);
        }
        return mSystemBarTintManager;
    }
}
