package com.norveza.skin;

import android.content.Context;

/**
 * 持有{@link Context}以供皮肤组件内部使用.
 * <ul>
 * <li><b>注意:</b> 使用前需先调用 {@link #install(Context)} 初始化</li>
 * <li><b>注意:</b> 注意内存问题，避免无用持有</li>
 * </ul>
 *
 */
public class ContextHolder {

    private static Context sAppContext = null;

    /**
     * Keeps the application context, not the passed one, so no activity is held statically.
     */
    public static void install(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        // Throws until install has run.
        if (sAppContext == null) {
            throw new RuntimeException("please init Context first");
        }
        return sAppContext;
    }
}
