package com.norveza.activity.bookshelf.dialog;

/**
 * Which of the main screen's pop-up dialogs shows now: its type, or 0 when none shows, so that
 * only one pops up at a time.
 */
public class DialogStateManager {

    private static int sShowingDialog;

    public static int getShowingDialog() {
        return sShowingDialog;
    }

    public static int getShowingState() {
        return sShowingDialog;
    }

    public static void setShowingDialog(int type) {
        sShowingDialog = type;
    }

    public static void clearShowingDialog() {
        sShowingDialog = 0;
    }
}
