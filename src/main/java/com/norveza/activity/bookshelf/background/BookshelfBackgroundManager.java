package com.norveza.activity.bookshelf.background;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.skin.manager.SkinConfig;

import org.json.JSONObject;

/**
 * The bookshelf background's data: the user's favourite info from the back end, kept for the
 * shelf, and the skin whose background the shelf shows (the skin in use when last refreshed).
 */
public class BookshelfBackgroundManager {

    private static final String PREFS = "bookshelf_background";
    private static final String KEY_FAVORITE_INFO = "favorite_info";
    private static final String KEY_SKIN_ID = "skin_id";
    private static final BookshelfBackgroundManager sInstance = new BookshelfBackgroundManager();

    public static BookshelfBackgroundManager getInstance() {
        return sInstance;
    }

    public void updateFavoriteInfo(JSONObject favoriteInfo) {
        PreferenceHelper.putString(PREFS, KEY_FAVORITE_INFO, favoriteInfo.toString());
    }

    /** The shelf takes the background of the skin now in use. */
    public void refreshBackground() {
        PreferenceHelper.putInt(PREFS, KEY_SKIN_ID, SkinConfig.getCurrentSkinId());
    }

    /** The skin whose background the shelf shows; -1 before the first refresh. */
    public int getBackgroundSkinId() {
        return PreferenceHelper.getInt(PREFS, KEY_SKIN_ID, -1);
    }
}
