package com.norveza.common;

import android.content.Context;

import com.norveza.common.utils.BookUtil;

/**
 * The classic reader's colour theme: the index (0-7) that the reader menu saves with
 * BookUtil.setThemeIndex, used to pick from the ReaderConstants colour tables.
 */
public class ThemeUtil {

    public static int getThemeIndex(Context context) {
        return BookUtil.getInstance().getThemeIndex();
    }
}
