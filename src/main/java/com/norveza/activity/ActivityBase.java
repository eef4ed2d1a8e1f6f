/*
 * Base for the app's activities. On create it adds the activity to the application list and
 * registers a handler in HandlerRegistry under the class name; on destroy it removes both. It
 * points AppLifecycleHelper at the activity on create and resume, clears it on pause, and forwards
 * resume and pause to PageStatistics. Subclasses must supply onRequestStart and onRequestEnd.
 */
package com.norveza.activity;

import com.norveza.android.app.BaseActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norveza.application.AppLifecycleHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.config.AppConfig;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.HandlerRegistry;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.statistics.PageStatistics;

public abstract class ActivityBase extends BaseActivity {
        
    /**
     * Created in onCreate as an ActivityHandler for this activity and registered under the class
     * name.
     */
    public Handler handler;

    /**
     * Wraps the text in a ShowToastTask run through runOnUiThread, so callers on any thread can
     * use it.
     */
    public void showToast(final String text) {
		ShowToastTask task = new ShowToastTask(this, text);
        runOnUiThread(task);
	}
	
	Toast toast;

    public abstract void onRequestStart();

    /**
     * Empty hook that subclasses may override.
     */
    protected void handleMessage2(Message msg) {
    }

    public abstract void onRequestEnd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorvezaApplication.addActivity(this);
        final String name = this.getClass().getName();
        handler = new ActivityHandler(this);
        // 注册Handler
        HandlerRegistry.register(name, handler);

        AppLifecycleHelper.setCurrentActivity(this);
        // Reports when the activity is rebuilt from saved state or when AppConfig asks for it,
        // passing the stored user's id and session.
        if (savedInstanceState != null || AppConfig.isReportNeeded()) {
            AppConfig.report(this, AppConstants.SOURCE_ID, "", "20", "3", 0L,
                UserInfoManager.getUserInfo(this).getUserId(),
                UserInfoManager.getUserInfo(this).getSession());
        }
        LogUtil.record(this, AppConstants.SOURCE_ID);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            // Dialog id 0 is a ProgressDialog with the waiting hint, built on the parent activity
            // when this one is embedded in one.
            if (getParent() != null) {
                dialog = new ProgressDialog(getParent());
            } else {
                dialog = new ProgressDialog(this);
            }
            ((ProgressDialog) dialog).setMessage(getString(R.string.hint_waiting));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorvezaApplication.removeActivity(this);
        // 注销Handler
        HandlerRegistry.unregister(getClass().getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        // A repeated MENU press starts tracking, which lets the framework deliver onKeyLongPress;
        // a long MENU press then opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0) {
            event.startTracking();
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        System.out.println("onkeylongpress");
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so PageStatistics and AppLifecycleHelper see each pause and resume
        // of the page.
        PageStatistics.onPagePause((Object)this);
        PageStatistics.onActivityPause(this);
        AppLifecycleHelper.clearCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleHelper.setCurrentActivity(this);
        PageStatistics.onPageResume((Object)this);
        PageStatistics.onActivityResume(this);
    }
}
