package com.norveza.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;

/**
 * Small persisted checks and markers of the app's modules: the startup hint agreement, the font
 * list and bookmark update times, the new-skin marker and the cached writer edit info. No device
 * model is limited or restricted in this build.
 */
public class ModelCheck {

    private static final String PREFS = "model_check";
    private static final String KEY_AGREED = "agreed";
    private static final String KEY_FONT_LIST_TIME = "font_list_update_time";
    private static final String KEY_USER_INFO_CHECKED = "user_info_checked";
    private static final String KEY_NEW_SKIN_READY = "new_skin_ready";
    private static final String KEY_NEW_SKIN_ID = "new_skin_id";
    private static final String KEY_EDIT_BOOK_INFO = "edit_book_info";
    private static final String KEY_CHECK_TIME = "bookmark_check_time";

    private static ModelCheck sInstance;

    public static synchronized ModelCheck getInstance() {
        if (sInstance == null) {
            sInstance = new ModelCheck();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the startup hint is still to be shown: until the user agrees to it. */
    public static boolean isSupported() {
        return !prefs().getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public static boolean isLimited() {
        return false;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static long getFontListUpdateTime() {
        return prefs().getLong(KEY_FONT_LIST_TIME, 0);
    }

    public static void saveFontListUpdateTime() {
        prefs().edit().putLong(KEY_FONT_LIST_TIME, System.currentTimeMillis()).apply();
    }

    public static void setUserInfoChecked(boolean checked) {
        prefs().edit().putBoolean(KEY_USER_INFO_CHECKED, checked).apply();
    }

    public static void setNewSkinReady(boolean ready) {
        prefs().edit().putBoolean(KEY_NEW_SKIN_READY, ready).apply();
    }

    public static void setNewSkinId(int skinId) {
        prefs().edit().putInt(KEY_NEW_SKIN_ID, skinId).apply();
    }

    /** Forgets the modules' markers, so that they are fetched again. */
    public static void clearModules() {
        prefs().edit().remove(KEY_FONT_LIST_TIME).remove(KEY_NEW_SKIN_READY).remove(KEY_NEW_SKIN_ID)
                .remove(KEY_EDIT_BOOK_INFO).apply();
    }

    /** Keeps the writer's edit-info answer for use offline. */
    public static void verify(String editBookInfoJson) {
        prefs().edit().putString(KEY_EDIT_BOOK_INFO, editBookInfoJson).apply();
    }

    public static String getCachedEditBookInfo() {
        return prefs().getString(KEY_EDIT_BOOK_INFO, null);
    }

    public long getLastCheckTime() {
        return prefs().getLong(KEY_CHECK_TIME, 0);
    }

    public void refreshCheckTime() {
        prefs().edit().putLong(KEY_CHECK_TIME, System.currentTimeMillis()).apply();
    }
}
