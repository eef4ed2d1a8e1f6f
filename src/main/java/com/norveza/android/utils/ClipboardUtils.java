/*
 * Returns the clipboard service from the given context; both methods give the same result, since
 * getClipboard delegates.
 */
package com.norveza.android.utils;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * The system clipboard service.
 */
public class ClipboardUtils {

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardManager getClipboard(Context context) {
        return getClipboardManager(context);
    }
}
