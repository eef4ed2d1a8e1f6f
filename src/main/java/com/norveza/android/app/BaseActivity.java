package com.norveza.android.app;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the program's activities: short messages and the status bar tint.
 */
public class BaseActivity extends FragmentActivity {

    private SystemBarTintManager mSystemBarTintManager;

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public SystemBarTintManager getSystemBarTintManager() {
        if (mSystemBarTintManager == null) {
            mSystemBarTintManager = new SystemBarTintManager(this);
        }
        return mSystemBarTintManager;
    }
}
