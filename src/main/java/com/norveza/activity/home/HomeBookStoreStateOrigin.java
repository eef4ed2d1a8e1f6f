package com.norveza.activity.home;

/**
 * The single-page book store home; keeps the height of its page's top image, as the page
 * reports it.
 */
public class HomeBookStoreStateOrigin {

    private static int sTopImageHeight;

    public static void setBookCityTopImgheight(int height) {
        sTopImageHeight = height;
    }
}
