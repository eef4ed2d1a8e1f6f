package com.norveza.common.utils;

import android.content.Context;

import com.norveza.base.common.utils.ToastUtils;

/**
 * The older screens' toast; the context they pass is not needed, the application's is used.
 */
public class ToastUtil {

    public static void show(String message) {
        ToastUtils.showToast(message);
    }

    public static void show(Context context, String message) {
        ToastUtils.showToast(message);
    }
}
