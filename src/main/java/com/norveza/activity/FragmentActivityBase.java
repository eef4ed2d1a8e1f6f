/*
 * Base class for the app's fragment activities that ties each screen into shared lifecycle
 * tracking. onCreate registers the activity as current with AppLifecycleHelper, updates the active
 * time when the activity is being restored or AppConfig says an update is due, and records a
 * launch. onResume and onPause pair up: one sets the current activity and starts page statistics,
 * the other ends the statistics and clears the current activity. Toasts go through runOnUiThread,
 * so showToast may be called from any thread. A long press of the menu key opens the options menu.
 */
package com.norveza.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norveza.application.AppLifecycleHelper;
import com.norveza.config.AppConfig;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.LogUtil;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.statistics.PageStatistics;

public abstract class FragmentActivityBase extends FragmentActivity {
    public static final int DIALOG_PROGRESS = 0;

    Toast toast;

    protected Runnable pendingTask;

    protected Thread workerThread;

    public void showToast(String text) {
        runOnUiThread(new ShowToastTask(this, text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLifecycleHelper.setCurrentActivity(this);
        // A non-null savedInstanceState means the activity is being recreated; in that case the
        // active time is updated even if AppConfig does not ask for it.
        if (null != savedInstanceState || AppConfig.needUpdateActiveTime()) {
            AppConfig.updateActiveTime(this, AppConstants.SOURCE_ID,"","20","3",
            		0L, UserInfoManager.getUserInfo(this).getUserId(), UserInfoManager.getUserInfo(this).getSession());//更新活跃时间...
        }
        
        LogUtil.recordLaunch(this, AppConstants.SOURCE_ID); // 统计软件开启次数
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_PROGRESS:
            // When hosted inside a parent activity, the progress dialog is attached to the parent
            // instead of to this activity.
            if (getParent() != null) {
                return new ProgressDialog(getParent());
            }
            return new ProgressDialog(this);
        }
        return super.onCreateDialog(id);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Only repeated MENU down events call startTracking, which is what lets the framework
            // deliver onKeyLongPress. The first press goes to super.
            if (event.getRepeatCount() > 0) {
                event.startTracking();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        System.out.println("onkeylongpress");
        // Opens the options menu on a long press of MENU and still passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPageEnd(this);
        AppLifecycleHelper.clearCurrentActivity();

    }

    @Override
    protected void onResume() {
        // The current activity is set before super.onResume and cleared after super.onPause, so
        // the helper tracks exactly the resumed period.
        AppLifecycleHelper.setCurrentActivity(this);
        PageStatistics.onPageStart(this);
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
