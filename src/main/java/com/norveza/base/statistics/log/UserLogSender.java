/*
 * Keeps a user log on disk in the app cache directory and removes it on request. One lazily
 * created instance fixes its file name and line timestamp at creation and appends lines on its own
 * single-thread executor, so writes stay ordered. release tears that instance down, resets the log
 * level, clears the debug-mode preference and schedules removal of the log directory. Removal
 * tasks run through MyTask and always report to a ResultCallback. The class also stores a key that
 * getKey pads to 16 characters.
 */
package com.norveza.base.statistics.log;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserLogSender {
    public static interface ResultCallback {
        void onResult(boolean success);
    }

    private static final String TAG = "SendUserLogManager";

    private int logType = 0;

    private static UserLogSender instance;

    private final String LOG_SUFFIX = ".log";
    public static final String TYPE_SUFFIX = ".type";

    private String mKey = "";

    private final String PAD_CHAR = "0";

    /**
     * Owned by the current instance; release shuts it down, which lets queued writes finish but
     * refuses new ones.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 文件名在实例创建时确定 */
    private final String fileName = getDateTag() + LOG_SUFFIX;
    /** 日志时间（实例创建时确定） */
    private final String time = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_14);

    /**
     * Computed once when the class loads; empty when the cache directory is null, which makes
     * appendLog write nothing.
     */
    public static final String filePath = TextUtils.isEmpty(getCacheDirPath()) ? "" : getCacheDirPath() + "/fileMsg/log/";



    public static synchronized UserLogSender getInstance() {
        if (instance == null) {
            instance = new UserLogSender();
        }
        return instance;

    }

    public void setLogType(int cd) {
        logType = cd;
    }

    public int getLogType() {
        return logType;
    }

    /**
     * Does nothing when no instance exists; the next getInstance call then builds a fresh instance
     * with a new file name, timestamp and executor.
     */
    public static synchronized void release(int level) {
        if (instance != null) {
            LogUtils.setLogLevel(level);
            PreferenceHelper.putBoolean("com.norveza.controller_preferences", "norveza_debug_mode", false);
            // Scheduled through MyTask, so the directory removal may run after this method
            // returns.
            uploadAllLogsQuietly();
            instance.executor.shutdown();
            instance = null;
        }
    }

    public static String getCacheDirPath() {
        Context context = BaseApplication.getAppContext();
        File cacheDir = context.getCacheDir();
        return cacheDir == null ? "" : cacheDir.getAbsolutePath();
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String logAndGetKey() {
        LogUtils.d(TAG, " getKey");
        return mKey;
    }

    /** 不足16位时在末尾补 '0' */
    public String getKey() {
        StringBuilder sb = new StringBuilder("");
        // Example: "abc" becomes "abc" followed by 13 zeros; an empty key or one of 16 or more
        // characters is returned unchanged, and a null key comes back as the text "null".
        if (!TextUtils.isEmpty(mKey) && mKey.length() < 16) {
            for (int i = 0; i < 16 - mKey.length(); i++) {
                sb.append(PAD_CHAR);
            }
        }
        return mKey + sb.toString();
    }

    public static void uploadAllLogsQuietly() {
        uploadLogs(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
            }
        });

    }

    public void deleteLogFiles(List<UserLogFile> logFileList) {
        deleteLogFiles(logFileList, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
            }
        });
    }

    public void showMsg(String message) {
        ToastUtils.showToast(message);
    }

    /**
     * Removes the whole log directory and reports whether NetworkUtils.deleteDirectory succeeded;
     * any exception counts as failure, and exceptions from the callback itself are only logged.
     */
    public static void uploadLogs(final ResultCallback callback) {
        MyTask.runTask(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    File dirFile = new File(filePath);
                    result = NetworkUtils.deleteDirectory(dirFile);
                } catch (Exception e) {
                    result = false;
                    LogUtils.e(TAG, e);
                } finally {
                    try {
                        callback.onResult(result);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                }
            }
        }, true);
    }

    public void deleteLogFiles(final List<UserLogFile> logFileList, final ResultCallback callback) {
        MyTask.runTask(new Runnable() {
            @Override
            public void run() {
                // Starts true so an empty list reports success; entries without a file are
                // skipped.
                boolean result = true;
                try {
                    for (UserLogFile logFile : logFileList) {
                        if (logFile.getFile() != null) {
                            // Each delete runs before the AND, so every file is tried even after
                            // one fails.
                            boolean success = logFile.getFile().delete();
                            result = result && success;
                        }
                    }
                } catch (Exception e) {
                    result = false;
                    LogUtils.e(TAG, e);
                } finally {
                    try {
                        callback.onResult(result);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                    }
                }
            }
        }, true);
    }

    public boolean writeLog(String log) {
        return appendLog(log, 0);
    }

    /**
     * Returns true at once, before the write happens and even when nothing will be written. Type 0
     * uses the base file; any other type gets its own file, e.g. type 2 writes to
     * <date>.log.type2.
     */
    public boolean appendLog(final String log, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(filePath)) {
                    StringBuilder path = new StringBuilder();
                    if (type == 0) {
                        path.append(filePath + fileName);
                    } else {
                        path.append(filePath + fileName + TYPE_SUFFIX + type);
                    }
                    File logFile = new File(path.toString());
                    FileUtils.writeToFile(logFile, time + "  " + log, true, true);
                }
            }
        });

        return true;
    }


    private static String getDateTag() {
        return DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
    }
}
