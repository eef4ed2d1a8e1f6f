package com.norveza.bookstore.home;

/**
 * The book store home's tabs: which one shows now.
 */
public class BookStoreHomeUtils {

    private static String sCurrentTabId;

    public static String getCurrentTabId() {
        return sCurrentTabId;
    }
}
