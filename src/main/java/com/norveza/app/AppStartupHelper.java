package com.norveza.app;

import com.norveza.android.utils.event.EventBus;
import com.norveza.application.AppLifecycleHelper;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.monthlyticket.MonthlyTicketEventHandler;
import com.norveza.statistics.PageStatistics;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Start-up of the main process that the older screens rest on: their log, page statistics and
 * storage, the database library (with its storage-full dialog, which the splash shows), and the
 * crash handler that writes the crash log.
 */
public class AppStartupHelper {

    /** Last step of the main process's onCreate. */
    public static void onMainProcessCreated() {
        LogUtil.init(NorvezaApplication.getAppContext(), AppConstants.LOG_CONFIG);
        PageStatistics.init();
        SQLiteDatabase.loadLibs(NorvezaApplication.getAppContext());
        Thread.setDefaultUncaughtExceptionHandler(AppLifecycleHelper.getInstance());
        EventBus.register(new MonthlyTicketEventHandler());
    }

    /** Step 3 of milestone 100010, off the main thread. */
    public static void onAsyncInit() {
        StorageInitializer.init(NorvezaApplication.getAppContext());
    }
}
