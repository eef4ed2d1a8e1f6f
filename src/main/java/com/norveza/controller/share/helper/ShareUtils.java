/*
 * Thin wrappers that send delayed tasks to the application's main-thread Handler and toasts to the
 * shared toast utility.
 */
package com.norveza.controller.share.helper;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.utils.ToastUtils;

/**
 * SDK内部的工具类
 */
public class ShareUtils {

    /**
     * post一个延时Task到主线程
     */
    public static boolean postDelayed(Runnable r, long delayMillis) {
        // Passes on the Handler's result, which is false when the task could not be queued.
        return BaseApplication.getMainHandler().postDelayed(r, delayMillis);
    }

    /**
     * 用于SDK内的Toast
     */
    public static void showToast(String msg) {
        ToastUtils.showToast(msg);
    }
}
