package com.norveza.bookstore.home;

import java.util.HashMap;
import java.util.Map;

/**
 * A tab page of the book store home; keeps the height of each tab page's top image, as its
 * page reports it.
 */
public class BookStoreSubTabContentState {

    private static final Map<String, Integer> sTopImageHeights = new HashMap<String, Integer>();

    public static void setBookCityTopImgheight(int height, String tabId) {
        sTopImageHeights.put(tabId, height);
    }
}
