/*
 * Builds a crash report by extending AppThrowable. After the base environment info it appends
 * build identifiers, crash time, place and user ids, the top activity, OS, process, display and
 * memory details, and any extra key-value pairs set by the caller. Lookups that may throw are
 * wrapped so a failure prints a stack trace and the report continues.
 */
package com.norveza.app;

import android.app.Activity;
import android.os.Build;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppThrowable;
import com.norveza.common.AppUtils;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.ProcessUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.common.AppSettings;
import com.norveza.developer.DebugUtils;
import com.norveza.live.LiveHelper;
import com.norveza.y4.audio.AudioFeatureUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NorvezaThrowable extends AppThrowable {
    private static final String TAG = CommonUtils.makeTag(NorvezaThrowable.class.getSimpleName());
	private Map<String, String> mExtraInfo;

	/**
	 * The constructor is package-private, so instances are created only from within
	 * com.norveza.app.
	 */
	NorvezaThrowable(Throwable ex) {
		super(ex);
	}

	@Override
	protected void appendEnvInfo(Appendable appendable) throws IOException {
		super.appendEnvInfo(appendable);
		
		String commitInfo="0abe464f39a749d5cd7dc7299d8e19f10ff3d517_2017-11-24 15:02:33";
        // The string is split on underscores, and only the first two parts are used. For example,
        // "abc_x" gives commit "abc" and date "x". With fewer than two parts, both fields stay
        // empty.
        String[] info = commitInfo.split("_");
        String buildDate="";
        String commitId="";
        if(info != null && info.length>=2){
            commitId=info[0];
            buildDate=info[1];
        }
        
        String activityName="";
		// With no top activity, the name stays empty and "Top Activity: " is printed with nothing
		// after it.
		Activity topActivity=AppUtils.getTopActivity();
		if(topActivity!=null){
			activityName=topActivity.getClass().getCanonicalName();
		}

		appendable.append("\n");
		
		String dateString = DateFormatUtils.formatNow(DateFormatUtils.DateFormatType.FORMAT_7);

		appendable.append("Thread: " + Thread.currentThread() + "\n");
		appendable.append("CrashTime: " + dateString + "\n");
		appendable.append("PICKING ID: 0\n");
		appendable.append("Place Id: " + CommonParams.getPlaceId() + "\n");
        appendable.append("Commit Id: " + commitId + "\n");
        appendable.append("Build Date: " + buildDate + "\n");
		appendable.append("Version Code: 145\n");
		appendable.append("Version Name: 10.6.3.58\n");
		appendable.append("New User: " + AppSettings.isNewUser() + "\n");

		try {
			// The main process reports the id from AccountUtils, while live or audio processes use
			// CommonParams. Any other process gets no Id line.
			if(ProcessUtils.isMainProcess()) {
				appendable.append("Id: " + AccountUtils.getUserId() + "\n");
			} else {
				// 在直播或者音频进程中，报告userId
				if (LiveHelper.isQalServiceAvailable() || AudioFeatureUtil.isAudioProcess()) {
					appendable.append("Id: " + CommonParams.getUserId() + "\n");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		appendable.append("Top Activity: " + activityName + "\n");
		
		appendable.append("OS Version: " + Build.VERSION.RELEASE + "\n");
		appendable.append("SDK Version: " + Build.VERSION.SDK_INT + "\n");
		try {
			appendable.append("Process name: " + ProcessUtils.getProcessName() + "\n");
			appendable.append("Thread name: " + Thread.currentThread().getName() + "\n");

			// Only the screen width is written under Resolution.
			appendable.append("Resolution: " + DisplayUtils.getScreenWidth(BaseApplication.getAppContext())
					+ "\n");
			appendable.append("Density: "
					+ DisplayUtils.getDensity(BaseApplication.getAppContext()) + "\n");
			appendable.append("Model: " + Build.MODEL + "\n");

			Map<String, String> memoryInfoMap = DebugUtils.collectMemoryInfo(BaseApplication.getAppContext(), null);
			// Memory lines are written only for a non-empty map; a missing key prints as "null".
			if(memoryInfoMap!=null && !memoryInfoMap.isEmpty()) {
				String deviceMemInfo = memoryInfoMap.get("sys_memory_info");
				String appMemInfo = memoryInfoMap.get("app_memory_info");
				appendable.append("SysMemory: " + deviceMemInfo + "\n");
				appendable.append("AppMemory: " + appMemInfo + "\n");
			}

			if(mExtraInfo != null) {
				// Extra entries are printed in the map's iteration order, which is unspecified for
				// a HashMap.
				for (String key : mExtraInfo.keySet()) {
					appendable.append(key + ": " + mExtraInfo.get(key) + "\n");
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		appendable.append("\n");
	}

	public void setExtraInfo(HashMap<String, String> mExtraInfo) {
		// Keeps the caller's map itself rather than a copy, so later changes to it appear in the
		// report.
		this.mExtraInfo = mExtraInfo;
	}
}
