/*
 * Application subclass that runs the app-wide startup sequence, exposes itself and a shared
 * Handler through static accessors, keeps a list of registered activities, and holds a static
 * exiting flag. markExiting raises the flag and onExit2 clears it while releasing lifecycle state.
 */
package com.norveza.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norveza.common.AppConstants;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.database.core.DatabaseManager;
import com.norveza.statistics.PageStatistics;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NorvezaApplication extends Application {

    private static NorvezaApplication instance;

    public static String packageName;

    private static volatile Handler mainHandler = null;

    private List<Activity> activities = new LinkedList<Activity>();

    /**
     * 是不是正在退出
     */
    private static boolean exiting = false;

    public NorvezaApplication() {
        super();
        if (mainHandler == null) {
            // Created on the thread that constructs the application, so the handler is bound to
            // that thread's looper.
            mainHandler = new Handler();
        }
    }

    public static Handler getHandler() {
        if (mainHandler == null) {
            Looper.prepare();
            mainHandler = new Handler();
            // Looper.loop runs this thread's message loop and returns only after the looper quits.
            Looper.loop();
        }
        return mainHandler;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static NorvezaApplication getInstance() {
        return instance;
    }

    /**
     * 标记程序正在退出
     */
    public static void markExiting() {
        exiting = true;
    }

    public static boolean isExiting() {
        return exiting;
    }

    public static void onExit2() {
        Log.e("NorvezaApplication", "onExit() 退出软件");
        exiting = false;
        AppLifecycleHelper.release();
        AppConstants.reset();
    }

    // 集中管理、结束所有ACTIVITY
    public void finishActivities() {
        try {
            for (Activity activity : activities) {
                if (null != activity)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when finishing throws, ending the process.
            System.exit(0);
        }
    }

    public void addActivity(Activity activity) {
        // Entries are appended as given; nothing in this class removes them.
        activities.add(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("NorvezaApplication", "NorvezaApplication onCreate()");
        LogUtil.init(this, AppConstants.LOG_CONFIG);
        SignUtil.init(this);
        // getAppContext and getInstance return null until this line runs.
        instance = this;
        System.loadLibrary("psProcess");
        // SQLCipher must have its libraries loaded before any of its databases are used, so this
        // precedes DatabaseManager.init.
        SQLiteDatabase.loadLibs(this);
        DatabaseManager.getInstance().init(this);
        StorageInitializer.init(this);
        PageStatistics.init();
        Thread.setDefaultUncaughtExceptionHandler(AppLifecycleHelper.getInstance());
        packageName = getPackageName();
    }


}
