/*
 * Two access paths share the preferences "book_util". Static methods take a Context and open the
 * file on each call for per-book and per-user flags. The singleton opens the file once and wraps
 * typed get and put helpers for the reader settings. Every setter stores with apply, and several
 * getters are aliases that read another getter's key, so each pair returns the same value.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;

/**
 * The older reader's settings (brightness, theme, page turning, bars) and its per-book flags, in
 * the preferences "book_util".
 */
public class BookUtil {

    private static final String PREFS = "book_util";
    private static BookUtil sInstance;

    /**
     * Opened once from the application context on the first getInstance call; the instance never
     * replaces it.
     */
    private final SharedPreferences mPrefs;

    private BookUtil(Context context) {
        mPrefs = prefs(context);
    }

    public static synchronized BookUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BookUtil(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- per-book and per-user flags

    public static boolean isCataLogCached(Context context, String bookKey) {
        // The key is "catalog_" plus the book key, e.g. "catalog_1024"; a null key makes
        // "catalog_null".
        return prefs(context).getBoolean("catalog_" + bookKey, false);
    }

    public static void setCataLogCached(Context context, String bookKey) {
        prefs(context).edit().putBoolean("catalog_" + bookKey, true).apply();
    }

    /** A book's progress can be dragged once its catalogue is cached. */
    public static boolean canControlProgress(Context context, String bookId) {
        // Reads the same key as isCataLogCached, so a book's progress becomes draggable right
        // after setCataLogCached with its id.
        return isCataLogCached(context, bookId);
    }

    public static boolean needsSync(Context context, String userId) {
        // Due until "synced_" plus the user id holds true, so a user never seen here needs a sync.
        return !prefs(context).getBoolean("synced_" + userId, false);
    }

    public static boolean isUpdateAvailable(Context context) {
        return prefs(context).getBoolean("update_available", false);
    }

    public static void setFlag(Context context, boolean flag) {
        // Stored under the plain key "flag", which every caller of setFlag shares.
        prefs(context).edit().putBoolean("flag", flag).apply();
    }

    /** Stores the value under the key; null removes it. */
    public static void setValue(Context context, String key, String value) {
        // Removing rather than storing null makes a later read fall back to its default.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    // ---- reader settings

    private boolean get(String key, boolean def) {
        // Each reader getter passes its own default, which applies only while the key was never
        // written.
        return mPrefs.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getBrightnessLevel() {
        // Defaults to 50. Night mode keeps a separate level under "night_brightness" (default 20),
        // so changing one leaves the other.
        return getInt("brightness", 50);
    }

    public void setBrightnessLevel(int level) {
        putInt("brightness", level);
    }

    public int getSavedBrightness() {
        // Reads the same "brightness" key, so it always equals getBrightnessLevel.
        return getBrightnessLevel();
    }

    public int getNightBrightness() {
        return getInt("night_brightness", 20);
    }

    public boolean isAutoBrightness() {
        // Defaults to true, so a new install follows the system brightness until the user turns it
        // off.
        return get("auto_brightness", true);
    }

    public void setAutoBrightness(boolean auto) {
        put("auto_brightness", auto);
    }

    /** The reader menu's 跟随系统 control: the same setting as auto brightness, which the reader applies. */
    public boolean isSystemLight() {
        return isAutoBrightness();
    }

    public void setSystemLight(boolean system) {
        setAutoBrightness(system);
    }

    public boolean isNightMode() {
        return get("night_mode", false);
    }

    public void setNightMode(boolean night) {
        put("night_mode", night);
    }

    public void setNightBrightness(int level) {
        putInt("night_brightness", level);
    }

    public void setNightDialogNoWarn(boolean noWarn) {
        put("night_dialog_no_warn", noWarn);
    }

    public boolean isNightDialogNoWarn() {
        return get("night_dialog_no_warn", false);
    }

    public int getThemeIndex() {
        // Defaults to index 0; setThemeIndex stores whatever index it is given.
        return getInt("theme", 0);
    }

    public void setThemeIndex(int index) {
        putInt("theme", index);
    }

    /** 0 slide, 1 cover, 2 none. */
    public int getTurnPageMode() {
        return getInt("turn_mode", 0);
    }

    public void setTurnPageMode(int mode) {
        putInt("turn_mode", mode);
    }

    public boolean isClickSideTurnPage() {
        return get("click_side_turn", true);
    }

    public void setClickSideTurnPage(boolean on) {
        put("click_side_turn", on);
    }

    public boolean isVolumeTurnPage() {
        return get("volume_turn", false);
    }

    public void setVolumeTurnPage(boolean on) {
        put("volume_turn", on);
    }

    public boolean isVolumeKeyEnabled() {
        return isVolumeTurnPage();
    }

    /** Milliseconds the screen stays on while reading; -2 keeps the system's timeout. */
    public int getScreenOnTime() {
        // The default 300000 ms is five minutes.
        return getInt("screen_on_time", 300000);
    }

    public void setScreenOnTime(int millis) {
        putInt("screen_on_time", millis);
    }

    public boolean isNoticeBarOn() {
        return get("notice_bar", false);
    }

    public void setNoticeBarOn(boolean on) {
        put("notice_bar", on);
    }

    public boolean isShowStatusBar() {
        // Reads the "notice_bar" key, so it matches isNoticeBarOn and is off by default.
        return isNoticeBarOn();
    }

    public int getLineSpace() {
        return getInt("line_space", 16);
    }

    public void setLineSpace(int lineSpace) {
        putInt("line_space", lineSpace);
    }

    public boolean isHelpShown() {
        // False until setHelpShown(true) is stored.
        return get("help_shown", false);
    }

    public void setHelpShown(boolean shown) {
        put("help_shown", shown);
    }
}
