/*
 * Wraps android.util.Log behind one adjustable threshold and copies each message that passes it to
 * LogRecorder. Each level method logs only when its Android level is at or above LOG_LEVEL and the
 * message is non-empty; otherwise it returns -1 instead of the count android.util.Log returns. The
 * long-named methods are aliases of the one-letter ones. The class also picks the user-log upload
 * URL, reads stat URLs from AccountStore, wraps a log file as JSON and shortens exceptions for
 * reports.
 */
package com.norveza.base.statistics.log;

import android.text.TextUtils;
import android.util.Log;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.LogRecorder;
import com.norveza.base.model.store.AccountStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * 输出日志工具类
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * verbose: android.util.Log.VERBOSE = 2 => The default value <br/>
     * debug: android.util.Log.DEBUG = 3 <br/>
     * information: android.util.Log.INFO = 4 <br/>
     * warn: android.util.Log.WARN = 5 <br/>
     * error: android.util.Log.ERROR = 6
     */
    private static final int LEVEL_OFF = -1;

    /**
     * Threshold compared against each message's level; starting at VERBOSE lets every level
     * through until setLogLevel raises it.
     */
    private static int LOG_LEVEL = Log.VERBOSE;

    /**
     * 获取上传日志链接
     *
     * @return 上传日志链接
     */
    public static String getUserLogUrl() {
        // Chooses the test or production endpoint from the DEBUG build flag.
        return AndroidConfig.DEBUG ? "http://stats-test.example/user-log/" : "http://stats.example/user-log/";
    }

    /**
     * 读取日志文件返回json数据的json字符串
     * <p/>
     * <b>返回值格式</b> :
     * <p/>
     * <pre>
     * {"app":[......]}
     * </pre>
     *
     * @param logFile 传入的本地日志文件
     * @return json字符串格式日志
     * @throws IOException 日志读取异常
     */
    public static String readLogFileAsJson(File logFile) throws IOException {

        InputStreamReader isr = new InputStreamReader(new FileInputStream(logFile), Charset.forName("UTF-8"));
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = "";
        // Each line is trimmed and appended with no separator, so line breaks vanish from the
        // output.
        while (line != null) {
            line = br.readLine();
            if (line == null)
                break;
            sb.append(line.trim());
        }
        CommonUtils.closeSafely(br);

        String text = sb.toString();
        StringBuilder tmp = new StringBuilder(text);
        // Drops the final character of the joined text, so lines {"a":1}, and {"b":2}, become
        // {"a":1},{"b":2} inside the array; an empty file yields {"app":[]}.
        if (text.length() > 0)
            tmp.deleteCharAt(text.length() - 1);

        // {"app":[xxxxx]}
        return "{\"app\":[" + tmp.toString() + "]}";
    }

    /**
     * 获取分析按钮点击链接
     *
     * @return norvezaStatUrl
     */
    public static String[] getStatUrls() {
        // Whatever the store returns is wrapped unchecked as a one-element array.
        String norvezaStatUrl = AccountStore.getInstance().getValue("norvezaStatUrl");
        return new String[]{norvezaStatUrl};
    }

    /**
     * 获取统计阅读时间链接
     *
     * @return norvezaReadTimeUrl
     */
    public static String[] getReadTimeUrls() {
        String norvezaReadTimeUrl = AccountStore.getInstance().getValue("norvezaReadTimeUrl");
        return new String[]{norvezaReadTimeUrl};
    }

    /**
     * Set the log level of Android system
     *
     * @param level the log level of Android system
     */
    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    /**
     * Get the current log level of Android system.
     */
    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Log a debug message.
     */
    public static int d(String tag, String msg) {
        // Example: after setLogLevel(Log.WARN), DEBUG (3) >= WARN (5) fails, so debug messages
        // return -1 without reaching LogRecorder, while e passes because ERROR (6) >= 5.
        if (android.util.Log.DEBUG >= LOG_LEVEL && !TextUtils.isEmpty(msg)) {
            printLog(tag, msg);
            return android.util.Log.d(tag, msg);
        } else {
            return LEVEL_OFF;
        }
    }

    /**
     * Log a debug message with show call stack.
     */
    public static int debugWithStack(String tag, String msg) {
        // Unlike d, this neither skips empty messages nor hands the text to LogRecorder; the new
        // exception only supplies the current call stack for the system log.
        RuntimeException tr = new RuntimeException("here");
        tr.fillInStackTrace();
        return android.util.Log.DEBUG >= LOG_LEVEL ? android.util.Log.d(tag, msg, tr) : LEVEL_OFF;
    }

    /**
     * Log an information message.
     */
    public static int i(String tag, String msg) {
        if (android.util.Log.INFO >= LOG_LEVEL && !TextUtils.isEmpty(msg)) {
            printLog(tag, msg);
            return android.util.Log.i(tag, msg);
        } else {
            return LEVEL_OFF;
        }
    }

    /**
     * Log a warning message.
     */
    public static int w(String tag, String msg) {
        if (android.util.Log.WARN >= LOG_LEVEL && !TextUtils.isEmpty(msg)) {
            printLog(tag, msg);
            return android.util.Log.w(tag, msg);
        } else {
            return LEVEL_OFF;
        }
    }

    /**
     * Log an error message.
     */
    public static int e(String tag, String msg) {
        if (android.util.Log.ERROR >= LOG_LEVEL && !TextUtils.isEmpty(msg)) {
            printLog(tag, msg);
            return android.util.Log.e(tag, msg);
        } else {
            return LEVEL_OFF;
        }
    }

    /**
     * Log an error message.
     */
    public static int e(String tag, Throwable tr) {
        // Because Log.getStackTraceString returns an empty string for an UnknownHostException,
        // such errors fail the emptiness check in e and return -1 unlogged.
        return tr != null ? e(tag, Log.getStackTraceString(tr)) : LEVEL_OFF;
    }

    /**
     * Log a verbose message.
     */
    public static int v(String tag, String msg) {
        if (android.util.Log.VERBOSE >= LOG_LEVEL && !TextUtils.isEmpty(msg)) {
            printLog(tag, msg);
            return android.util.Log.v(tag, msg);
        } else {
            return LEVEL_OFF;
        }
    }

    /**
     * Long-named aliases that delegate unchanged to the one-letter methods.
     */
    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    public static int info(String tag, String msg) {
        return i(tag, msg);
    }

    public static int verbose(String tag, String msg) {
        return v(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return w(tag, msg);
    }

    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    public static int error(String tag, Throwable tr) {
        return e(tag, tr);
    }

    public static int exception(String tag, Throwable tr) {
        return e(tag, tr);
    }

    /**
     * Called before android.util.Log in each level method, so LogRecorder sees the same messages
     * as the system log.
     */
    private static void printLog(String tag, String msg) {
        LogRecorder.record(tag, msg);
    }

    /**
     * 根据异常信息，拼接出相应异常错误信息
     *
     * @param e java异常
     * @return 返回具体异常信息
     */
    public static String getErrorSummary(Throwable e) {
        // Null gives an empty string; an UnknownHostException gives just its name, since its stack
        // trace text would be empty; anything else gives the trace cut to its first 300
        // characters.
        if (e == null)
            return "";
        else if (e instanceof UnknownHostException)
            return "UnknownHostException";
        else {
            String s = Log.getStackTraceString(e);
            if (s.length() > 300)
                s = s.substring(0, 300);
            return s;
        }
    }

}
