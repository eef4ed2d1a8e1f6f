/*
 * Reaches the clipboard service through the application context and reads the primary clip's first
 * item as text. Clearing replaces the primary clip with an empty plain-text clip. Each getInstance
 * call builds a new helper.
 */
package com.norveza.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and clears the system clipboard.
 */
public class ClipboardHelper {

    private final ClipboardManager mManager;

    private ClipboardHelper(Context context) {
        // Using the application context keeps the helper from holding on to an activity.
        mManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHelper getInstance(Context context) {
        return new ClipboardHelper(context);
    }

    public CharSequence getText() {
        ClipData clip = mManager == null ? null : mManager.getPrimaryClip();
        // A missing service, no clip and an empty clip all give null; an item with no text also
        // yields null from getText.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).getText();
    }

    public void clear() {
        if (mManager != null) {
            mManager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
