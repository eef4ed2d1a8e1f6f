package com.norveza.app;

import com.norveza.android.utils.event.EventBus;
import com.norveza.application.AppLifecycleHelper;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.monthlyticket.MonthlyTicketEventHandler;
import com.norveza.statistics.PageStatistics;

/**
 * Start-up of the main process that the older screens rest on: their log, page statistics and
 * storage, and the crash handler that writes the crash log.
 */
public class AppStartupHelper {

    /** Last step of the main process's onCreate. */
    public static void onMainProcessCreated() {
        LogUtil.init(NorvezaApplication.getAppContext(), AppConstants.LOG_CONFIG);
        PageStatistics.init();
        Thread.setDefaultUncaughtExceptionHandler(AppLifecycleHelper.getInstance());
        EventBus.register(new MonthlyTicketEventHandler());
    }

    /** Step 3 of milestone 100010, off the main thread. */
    public static void onAsyncInit() {
        StorageInitializer.init(NorvezaApplication.getAppContext());
    }
}
