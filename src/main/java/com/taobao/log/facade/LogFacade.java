package com.taobao.log.facade;

import android.text.TextUtils;

import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.d_2;
import com.taobao.tao.log.f;

/**
 * * <b>Facade封装TLOG的日志打印</b>
 * <p/>
 * 对系统接口TLOG进行封装,所有TLOG.logXXX的接口都移植在此类中<br/>
 * TLOG不可用时所有调用均不做任何处理<br/>
 */
public class LogFacade {

    //是否可以调用探测机成功
    private static boolean isValid = false;

    static {
        // Class.forName also initializes the probed class, so this runs when LogFacade is first
        // used. If the class is absent, every method here does nothing.
        try {
            //jar包探测的class文件
            Class.forName("com.taobao.tao.log.f");
            isValid = true;
        } catch (ClassNotFoundException exception) {
            isValid = false;
        }
    }

    /**
     * 检测LogFacade是否可以成功调用TLOG的jar包
     *
     * @return : true-日志包可用, false-日志包不可用
     */
    public static boolean isValid() {
        // Fixed once when the class loads and never changed afterwards.
        return isValid;
    }

    /**
     * 通过TLOG打印,参数格式
     *
     * @param tag : 标题
     * @param msg : 信息
     */
    public static void infoFormat(String tag, String msg, Object... args) {
        if (isValid) {
            // infoArgs also calls f.i. Only the varargs type (Object versus String) decides which
            // overload runs.
            f.i(tag, msg, args);
        }
    }

    /**
     * 通过TLOG打印,参数格式
     *
     * @param tag  : 标题
     * @param msg  : 信息
     * @param args : 自定义拉取
     */
    public static void debugFormat(String tag, String msg, Object... args) {
        if (isValid) {
            f.j(tag, msg, args);
        }
    }

    /**
     * 通过TLOG打印,参数格式
     *
     * @param tag  : 标题
     * @param msg  : 信息
     * @param args : 自定义拉取
     */
    public static void warnFormat(String tag, String msg, Object... args) {
        if (isValid) {
            f.k(tag, msg, args);
        }
    }

    /**
     * 通过TLOG打印,参数格式
     *
     * @param tag  : 标题
     * @param msg  : 信息
     * @param args : 自定义拉取
     */
    public static void errorFormat(String tag, String msg, Object... args) {
        if (isValid) {
            f.l(tag, msg, args);
        }
    }

    /**
     * 通过TLOG打印,参数格式
     *
     * @param tag  : 标题
     * @param msg  : 信息
     * @param args : 自定义拉取
     */
    public static void verboseFormat(String tag, String msg, Object... args) {
        if (isValid) {
            f.m(tag, msg, args);
        }
    }

    /**
     * 通过这样的方式打印TLOG
     *
     * @param msg     : 第一个参数为标题,其余的为message信息
     * @param strings : 自定义拉取
     */
    public static void traceArgs(String msg, String... strings) {
        if (isValid) {
            f.f(msg, strings);
        }
    }

    /**
     * 通过这样的方式打印TLOG
     *
     * @param msg     ： 第一个参数为标题,其余的为message信息
     * @param strings ： 自定义拉取
     */
    public static void debugArgs(String msg, String... strings) {
        if (isValid) {
            f.g(msg, strings);
        }
    }

    /**
     * 通过这样的方式打警告TLOG
     *
     * @param msg     ： 第一个参数为标题,其余的为message信息
     * @param strings ： 自定义拉取
     */
    public static void warnArgs(String msg, String... strings) {
        if (isValid) {
            f.h(msg, strings);
        }
    }

    /**
     * 通过这样的方式打印TLOG
     *
     * @param msg     : 第一个参数为标题,其余的为message信息
     * @param strings : 自定义拉取
     */
    public static void infoArgs(String msg, String... strings) {
        if (isValid) {
            f.i(msg, strings);
        }
    }

    /**
     * 通过这样的方式打印TLOG
     *
     * @param msg     ： 第一个参数为标题,其余的为message信息
     * @param strings ： 自定义拉取
     */
    public static void errorArgs(String msg, String... strings) {
        if (isValid) {
            // This f.j is chosen by its String varargs. The same name with Object varargs is used
            // by debugFormat, and with a Throwable by debugThrowable, so changing an argument type
            // can switch the target.
            f.j(msg, strings);
        }
    }

    public static void logFirstTag(String op, String msg) {
        if (isValid) {
            f.fK(op, msg);
        }
    }

    public static void logSecondTag(String op, String msg) {
        if (isValid) {
            f.fL(op, msg);
        }
    }

    public static void logThirdTag(String op, String msg) {
        if (isValid) {
            f.fM(op, msg);
        }
    }

    public static void logFourthTag(String op, String msg) {
        if (isValid) {
            f.fN(op, msg);
        }
    }

    public static void logFifthTag(String op, String msg) {
        if (isValid) {
            f.fO(op, msg);
        }
    }

    /**
     * 针对打印异常信息
     *
     * @param arg0 标题
     * @param arg1 消息
     * @param arg2 异常信息
     */
    public static void debugThrowable(String arg0, String arg1, Throwable arg2) {
        if (isValid) {
            // The Throwable third argument selects this overload of f.j over the varargs ones.
            f.j(arg0, arg1, arg2);
        }
    }

    /**
     * 针对打印异常信息
     *
     * @param arg0 标题
     * @param arg1 消息
     * @param arg2 异常信息
     */
    public static void warnThrowable(String arg0, String arg1, Throwable arg2) {
        if (isValid) {
            f.k(arg0, arg1, arg2);
        }
    }

    /**
     * 前两个参数均不为空时才打印
     */
    public static void logSixthTag(String arg0, String arg1) {
        // TextUtils.isEmpty is true for both null and "", so a null or empty first or second
        // argument drops the call. The later arguments are passed through unchecked.
        if (isValid && !TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
            f.fP(arg0, arg1);
        }
    }


    /**
     * 前两个参数均不为空时才打印
     */
    public static void logQuad(String arg0, String arg1, String arg2, String arg3) {
        if (isValid && !TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
            f.L(arg0, arg1, arg2, arg3);
        }
    }

    /**
     * 前两个参数均不为空时才打印
     */
    public static void logTriple(String arg0, String arg1, String arg2) {
        if (isValid && !TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
            f.bF(arg0, arg1, arg2);
        }
    }


    /**
     * 前两个参数均不为空时才打印
     */
    public static void logTripleAlt(String arg0, String arg1, String arg2) {
        if (isValid && !TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
            f.bG(arg0, arg1, arg2);
        }
    }


    /**
     * 查询日志等级名称，TLOG不可用或未设置时返回L
     */
    public static String getLevelName(String constance) {
        // "L" is returned as a plain literal when TLOG is unavailable, so LogLevel is never
        // touched in that case.
        String level = "L";
        if (isValid) {
            // The appender can be null, for example before TLOG is set up; the level then falls
            // back to LogLevel.L.
            d_2 appender = TLogInitializer.bse();
            if (appender != null) {
                LogLevel logLevel = appender.GX(constance);
                // A name with no configured level also yields LogLevel.L.
                level = logLevel != null ? logLevel.toString() : LogLevel.L.toString();
            } else {
                level = LogLevel.L.toString();
            }
        }
        return level;
    }

    /**
     * 默认日志等级名称
     *
     * @return 等级名称
     */
    public static String getDefaultLevelName() {
        // Passes null as the name and relies on GX to handle a null lookup.
        return getLevelName(null);
    }

}
