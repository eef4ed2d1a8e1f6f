/*
 * Base activity that registers itself with the application for its whole lifetime, reports a
 * startup event and a page log on creation, and ties page statistics and lifecycle tracking to the
 * time it is in the foreground. onCreate adds the activity and reports startup, onResume and
 * onPause register and unregister the listeners, and onDestroy removes the activity, so each add
 * is paired with one remove. The homeAsUpEnabled flag is read only in onCreate, where it decides
 * whether setupActionBar runs.
 */
package com.norveza.framework.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.norveza.application.AppLifecycleHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.config.AppConfig;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.LogUtil;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.statistics.PageStatistics;

public abstract class BaseActionBarActivity extends ActionBarActivity
{
    /**
     * Read only in onCreate, so it must be set before this class's onCreate runs; changing it
     * afterwards leaves the action bar as it is.
     */
    private boolean homeAsUpEnabled = false;

    protected abstract void initData();

    protected abstract void initViews();

    private void recordStartup(Bundle bundle)
    {
        AppLifecycleHelper.track(this);
        // Reported on restore or on the first launch only
        if ((bundle != null) || (AppConfig.isFirstLaunch()))
        {
            String uid = UserInfoManager.getUserInfo(this).getUserId();
            String session = UserInfoManager.getUserInfo(this).getSession();
            AppConfig.reportEvent(this,
                    AppConstants.SOFT_ID,
                    "141030",
                    "20", "3", 0L, uid, session);
        }
        LogUtil.logPage(this, AppConstants.SOFT_ID);
    }

    protected void setBackArrowVisible(boolean visible)
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    public void setHomeAsUpEnabled(boolean enabled)
    {
        this.homeAsUpEnabled = enabled;
    }

    protected void setTitleVisible(boolean visible)
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(visible);
            getSupportActionBar().setDisplayShowHomeEnabled(visible);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // Added before super.onCreate and removed after super.onDestroy, so the application's list
        // holds the activity across its whole lifecycle.
        NorvezaApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        recordStartup(savedInstanceState);

        if (this.homeAsUpEnabled)
            setupActionBar();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        NorvezaApplication.removeActivity(this);
    }

    protected void onPause()
    {
        super.onPause();
        unregisterListeners();
    }

    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so statistics and tracking cover only the
        // foreground period; an override that skips the super call breaks this pairing.
        registerListeners();
    }

    public boolean getHomeAsUpEnabled()
    {
        return this.homeAsUpEnabled;
    }

    /**
     * Enables the home button while hiding the back arrow, the title and the home icon; the null
     * check skips all of it when the theme provides no action bar.
     */
    protected void setupActionBar()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            setBackArrowVisible(false);
            setTitleVisible(false);
        }
    }

    protected void registerListeners()
    {
        AppLifecycleHelper.track(this);
        PageStatistics.registerObject(this);
        PageStatistics.register(this);
    }

    protected void unregisterListeners()
    {
        PageStatistics.unregisterObject(this);
        PageStatistics.unregister(this);
        AppLifecycleHelper.untrack();
    }
}
