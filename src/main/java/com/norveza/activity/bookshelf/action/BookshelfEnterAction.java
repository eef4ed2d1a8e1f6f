package com.norveza.activity.bookshelf.action;

/**
 * The id of the bookshelf activity through which the user came to pay; payment requests send it
 * once and then clear it.
 */
public class BookshelfEnterAction {

    private static volatile String sEnterActionId;

    public static String getEnterActionId() {
        return sEnterActionId;
    }

    public static void clearEnterActionId() {
        sEnterActionId = null;
    }
}
