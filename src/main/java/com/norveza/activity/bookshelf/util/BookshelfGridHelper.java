package com.norveza.activity.bookshelf.util;

import android.util.DisplayMetrics;

import com.norveza.android.app.AppContext;

/**
 * Sizes of the three-column book grid, from the screen width: each column is a third of it; the
 * cover keeps a 3:4 shape and leaves the gaps that the grid's adapters put around it (the full
 * margin on the outside and a third of it inside, so a column gives up 4/3 of the margin).
 */
public class BookshelfGridHelper {

    static final int COLUMNS = 3;
    private static final int MARGIN_DP = 15;

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getColumnWidth() {
        return metrics().widthPixels / COLUMNS;
    }

    public static int getCoverMargin() {
        return (int) (MARGIN_DP * metrics().density);
    }

    public static int getCoverWidth() {
        return getColumnWidth() - getCoverMargin() * 4 / 3;
    }

    public static int getCoverHeight() {
        return getCoverWidth() * 4 / 3;
    }
}
