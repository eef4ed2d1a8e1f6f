/*
 * Forwards reader lifecycle events to three statistics channels: EventStatistics, StatisticsAgent
 * page timing keyed by the activity's simple class name, and BookStatsReporter, which gets status
 * 1 on resume and 2 on pause.
 */
package com.norveza.y4;

import android.app.Activity;

import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.statistics.BookStatsReporter;
import com.norveza.y4.listener.ReadStatisticsListener;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * 阅读器统计相关监听器实现类
 */
public class NorvezaReadStatisticsListenerImpl implements ReadStatisticsListener {

    @Override
    public void onResume(Activity activity, Y4BookInfo y4BookInfo,
                         String userId, String from) {
        EventStatistics.enterPage(activity);
        EventStatistics.onResume(activity);
        StatisticsAgent.onResume(activity);
        // onPause builds the same simple-name string, so onPageStart and onPageEnd pair up for the
        // same activity class.
        String pageName = activity.getClass().getSimpleName();
        StatisticsAgent.onPageStart(pageName);
        BookStatsReporter.reportBookStatus(1, y4BookInfo, userId, from);
    }

    @Override
    public void onPause(Activity activity, Y4BookInfo y4BookInfo,
                        String userId, String from) {
        EventStatistics.leavePage(activity);
        EventStatistics.onPause(activity);
        StatisticsAgent.onPause(activity);
        String pageName = activity.getClass().getSimpleName();
        StatisticsAgent.onPageEnd(pageName);
        BookStatsReporter.reportBookStatus(2, y4BookInfo, userId, from);
    }
}
