package com.norveza.bookstore;

/**
 * What the book store page tells the app's book store tab: the colour of its top image, and
 * its requests to show one of the store's tabs.
 */
public class BookStoreHelper {

    private static String sColor;

    /** The colour ("ffffff") that the tab's bar takes over the page's top image. */
    public static void setColor(String color) {
        sColor = color;
    }

    /**
     * Asks the store to show the data of a tab; 0 when no tab of the store shows it (this build
     * has no multi-tab store page).
     */
    public static int queryData(int data, int type) {
        return 0;
    }
}
