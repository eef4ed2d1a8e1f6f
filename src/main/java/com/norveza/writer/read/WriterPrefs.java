/*
 * Reads and writes one private SharedPreferences store of booleans, ints and strings for the
 * author pages. Per-user and per-book values share it and are told apart by key, built as
 * name_userId or name_userId_bookId. Every getter returns a fixed default when its key is absent.
 * Writes use apply, so they take effect in memory at once and reach disk later.
 */
package com.norveza.writer.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the author pages remember: reading settings, agreements, and per user and book the praise,
 * reward and last chapter read.
 */
public class WriterPrefs {

    private static final String PREFS = "writer_prefs";
    /**
     * 50 percent until a brightness is saved.
     */
    private static final int DEFAULT_BRIGHTNESS = 50;

    private static SharedPreferences prefs(Context context) {
        // Calls getApplicationContext on the argument, so a null context throws a
        // NullPointerException here.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String name, String userId, String bookId) {
        // A null bookId drops the book part, so key("protocol","u1",null) is protocol_u1 and
        // key("praised","u1","b2") is praised_u1_b2; a null userId becomes the text "null".
        return name + "_" + userId + (bookId == null ? "" : "_" + bookId);
    }

    private static boolean getBoolean(Context context, String key) {
        // An absent key reads false, so each flag starts unset.
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // Reading settings

    public static boolean isCustomFontSize(Context context) {
        return getBoolean(context, "custom_font_size");
    }

    public static int getCustomFontSize(Context context) {
        // Falls back to ReadSettingsUtils.getDefaultFontSize until a size is saved.
        return prefs(context).getInt("font_size", ReadSettingsUtils.getDefaultFontSize());
    }

    public static void saveCustomFontSize(Context context, int fontSize) {
        // The flag and the size go in one edit, so a saved size is never left without its flag.
        prefs(context).edit().putBoolean("custom_font_size", true).putInt("font_size", fontSize).apply();
    }

    public static boolean isAutoBrightness(Context context) {
        // Unlike the other flags this defaults to true, so brightness stays automatic until it is
        // turned off.
        return prefs(context).getBoolean("auto_brightness", true);
    }

    public static void saveAutoBrightness(Context context, boolean auto) {
        putBoolean(context, "auto_brightness", auto);
    }

    /** Brightness in percent. */
    public static int getBrightnessValue(Context context) {
        return prefs(context).getInt("brightness", DEFAULT_BRIGHTNESS);
    }

    public static void saveBrightnessValue(Context context, int brightness) {
        prefs(context).edit().putInt("brightness", brightness).apply();
    }

    /** The reading settings for the web reader page, as JSON. */
    public static String getSettingParams(String json) {
        Context context = AppContext.getContext();
        JSONObject settings = new JSONObject();
        try {
            // A size counts only while the custom flag is set; with the flag false, a stored 20
            // still reports the default.
            settings.put("fontSize", isCustomFontSize(context) ? getCustomFontSize(context) : ReadSettingsUtils.getDefaultFontSize());
            settings.put("autoBrightness", isAutoBrightness(context));
            settings.put("brightness", getBrightnessValue(context));
        } catch (JSONException e) {
            // A JSON error gives an empty string rather than partial settings.
            return "";
        }
        return settings.toString();
    }

    // Agreements, per user

    public static boolean isProtocolAgreed(Context context, String userId) {
        // Keyed by user with no book part, so one agreement covers all of that user's books.
        return getBoolean(context, key("protocol", userId, null));
    }

    public static void setProtocolAgreed(Context context, String userId, boolean agreed) {
        putBoolean(context, key("protocol", userId, null), agreed);
    }

    public static void setLiveAgreementAgreed(Context context, String userId, boolean agreed) {
        putBoolean(context, key("live_agreement", userId, null), agreed);
    }

    // Hints shown once per user

    public static boolean isCollectFirstShown(Context context, String userId) {
        return getBoolean(context, key("collect_first", userId, null));
    }

    public static void setCollectFirstShown(Context context, String userId, boolean shown) {
        putBoolean(context, key("collect_first", userId, null), shown);
    }

    public static boolean isCollectHintShown(Context context, String userId) {
        return getBoolean(context, key("collect_hint", userId, null));
    }

    public static void setCollectHintShown(Context context, String userId, boolean shown) {
        putBoolean(context, key("collect_hint", userId, null), shown);
    }

    // Per user and book

    public static boolean isPraised(Context context, String userId, String bookId) {
        return getBoolean(context, key("praised", userId, bookId));
    }

    public static void setPraised(Context context, String userId, String bookId, boolean praised) {
        // Praise and dispraise use separate keys, and setting one does not clear the other.
        putBoolean(context, key("praised", userId, bookId), praised);
    }

    public static boolean isDispraised(Context context, String userId, String bookId) {
        return getBoolean(context, key("dispraised", userId, bookId));
    }

    public static void setDispraised(Context context, String userId, String bookId, boolean dispraised) {
        putBoolean(context, key("dispraised", userId, bookId), dispraised);
    }

    public static void markRewarded(String userId, String bookId) {
        // Uses the app context because no context is passed in; this method only ever writes true.
        putBoolean(AppContext.getContext(), key("rewarded", userId, bookId), true);
    }

    public static void saveChapterRecord(Context context, String userId, String bookId, String chapterId) {
        // Overwrites the previous chapter for this user and book; getLastChapterId returns an
        // empty string when none was saved.
        prefs(context).edit().putString(key("last_chapter", userId, bookId), chapterId).apply();
    }

    public static String getLastChapterId(Context context, String userId, String bookId) {
        return prefs(context).getString(key("last_chapter", userId, bookId), "");
    }

    /** Where the catalogue of a book on another platform comes from; empty when none was recorded. */
    public static String getCatalogSource(Context context, String userId, String bookId) {
        return prefs(context).getString(key("catalog_source", userId, bookId), "");
    }
}
