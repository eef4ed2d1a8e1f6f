package com.norveza.common;

import android.content.Context;

import com.norveza.common.utils.BookUtil;

/**
 * The classic reader's colour theme: the index (0-7) that the reader menu saves with
 * BookUtil.setThemeIndex, used to pick from the ReaderConstants colour tables; in night mode the
 * page theme is NIGHT_THEME.
 */
public class ThemeUtil {
    public static final int NIGHT_THEME = 8;

    /** The page's theme: the saved index, or NIGHT_THEME in night mode. */
    public static int getTheme(Context context) {
        return BookUtil.getInstance().isNightMode() ? NIGHT_THEME : getThemeIndex(context);
    }

    public static int getThemeIndex(Context context) {
        return BookUtil.getInstance().getThemeIndex();
    }
}
