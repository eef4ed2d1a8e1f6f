/*
 * JobScheduler entry point for the periodic bookmark update check on API 21 and later. It drops
 * the run while required permissions are denied; otherwise it hands off to
 * CheckMarksUpdateScheduler.checkUpdate. Returning true keeps the job alive until that
 * asynchronous check ends, and the callback then calls jobFinished.
 */
package com.norveza.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.base.statistics.log.LogUtils;

import java.util.List;

/**
 * 版本 >= LOLLIPOP下，检查书签更新
 * Service to handle callbacks from the JobScheduler.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckMarksUpdateJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (AndroidConfig.DEBUG) {
            LogUtils.i(CheckMarksUpdateScheduler.TAG, "onStartJob() jobId=" + params.getJobId());
        }

        List<String> noGranted = PermissionListHelper.getDeniedPermissions(this, PermissionListHelper.getRequiredPermissions());
        // Returning false tells JobScheduler that no work is pending, so this run ends at once and
        // the next periodic run tries again.
        if (noGranted != null && !noGranted.isEmpty()) {
            LogUtils.e(CheckMarksUpdateScheduler.TAG, "fix sn change .CheckMarksUpdateJobService permissions not allowed yet, return"
                            + noGranted.size());
            // 此处先不检测更新
            return false;
        }

        CheckMarksUpdateScheduler.checkUpdate(this, new CheckMarksUpdateScheduler.ResultCallback() {

            @Override
            public void onResult(int resultCode) {
                if (AndroidConfig.DEBUG) {
                    LogUtils.i(CheckMarksUpdateScheduler.TAG, "onStartJob: resultCode=" + resultCode);
                }

                // wantsReschedule is false because the periodic job already recurs. Every result
                // code, including the skip codes, counts as done.
                jobFinished(params, false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (AndroidConfig.DEBUG) {
            LogUtils.i(CheckMarksUpdateScheduler.TAG, "onStopJob() jobId=" + params.getJobId());
        }

        // Returning false means a job the system stops before the callback arrives is not retried
        // early. The next periodic run does the work instead.
        return false;
    }

}
