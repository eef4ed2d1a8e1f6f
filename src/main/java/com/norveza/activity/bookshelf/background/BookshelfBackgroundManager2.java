package com.norveza.activity.bookshelf.background;

import com.norveza.android.utils.preference.PreferenceHelper;

import org.json.JSONObject;

/**
 * The bookshelf background's data: the user's favourite info from the back end, kept for the
 * shelf.
 */
public class BookshelfBackgroundManager2 {

    private static final String PREFS = "bookshelf_background";
    private static final String KEY_FAVORITE_INFO = "favorite_info";
    private static final BookshelfBackgroundManager2 sInstance = new BookshelfBackgroundManager2();

    public static BookshelfBackgroundManager2 getInstance() {
        return sInstance;
    }

    public void updateFavoriteInfo(JSONObject favoriteInfo) {
        PreferenceHelper.putString(PREFS, KEY_FAVORITE_INFO, favoriteInfo.toString());
    }
}
