/*
 * Reads and writes the reader's settings as key-value pairs in one shared-preferences file through
 * PreferenceHelper's static calls, each getter supplying its own default for a key never written.
 * The object holds no fields, so all state lives in the preferences and any caller sees what
 * another stored. Instance methods go through getInstance, while the guide flags are static and
 * can be read before any instance exists. Most keys are independent; only the text size position
 * and its new-scale marker are written together.
 */
package com.norveza.y4.common.config;

import android.content.Context;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * The reader's stored choices: page-turning and auto-reading modes, the OpenGL flag, text size,
 * voice, and which one-time guides were shown. Kept in the "y4_read_config" preferences.
 */
public class ReadConfigManager {

    /**
     * Every key below lives in this one preferences file, so renaming it orphans all saved
     * settings.
     */
    private static final String PREF = "y4_read_config";

    private static final String KEY_PAGE_TURNING_MODE = "page_turning_mode";
    private static final String KEY_AUTO_PAGE_MODE = "auto_page_mode";
    private static final String KEY_AUTO_SCROLL_SPEED = "auto_scroll_speed";
    private static final String KEY_GL_FLAG = "page_turning_gl_flag";
    private static final String KEY_GL_VERSION = "opengl_version";
    private static final String KEY_LAST_UPDATE_TIME = "gl_last_update_time";
    private static final String KEY_FONT_SCALE = "font_scale";
    private static final String KEY_TEXT_SIZE_POSITION = "text_size_position";
    private static final String KEY_SIZE_CONFIG_NEW = "text_size_config_new";
    private static final String KEY_RECENTLY_READ = "recently_read_enabled";
    private static final String KEY_TTS_RESET = "tts_config_reset";
    private static final String KEY_TTS_TYPE = "tts_type";
    private static final String KEY_VOICE_SPEAKER = "voice_speaker";
    private static final String KEY_FIRST_HELP = "first_help_shown";
    private static final String KEY_SECOND_HELP = "second_help_shown";
    private static final String KEY_SKIN_GUIDE = "skin_guide_shown";
    private static final String KEY_MONTH_TICKET_GUIDE = "month_ticket_guide_shown";

    /** Every page-turning mode drawn with OpenGL. */
    private static final int ALL_USE_OPENGL = 0x1111;
    /**
     * Used only as the default when no speed was ever saved.
     */
    private static final int DEFAULT_AUTO_SCROLL_SPEED = 5;

    private static ReadConfigManager sInstance;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object.
     */
    public static synchronized ReadConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReadConfigManager();
        }
        return sInstance;
    }

    public int getSavedPageTurningMode() {
        // Default 1 is the ordinal of MODE_SMOOTH in PageTurningMode, so a fresh install starts
        // with smooth turning.
        return PreferenceHelper.getInt(PREF, KEY_PAGE_TURNING_MODE, 1);
    }

    public void savePageTurningMode(int mode) {
        PreferenceHelper.putInt(PREF, KEY_PAGE_TURNING_MODE, mode);
    }

    public int getAutoPageMode() {
        return PreferenceHelper.getInt(PREF, KEY_AUTO_PAGE_MODE, 0);
    }

    public void saveAutoPageTurningMode(int mode) {
        PreferenceHelper.putInt(PREF, KEY_AUTO_PAGE_MODE, mode);
    }

    /**
     * Writes the same key as saveAutoPageTurningMode, so both setters change one stored value.
     */
    public void setAutoTurnMode(int mode) {
        saveAutoPageTurningMode(mode);
    }

    public int getAutoScrollSpeed() {
        return PreferenceHelper.getInt(PREF, KEY_AUTO_SCROLL_SPEED, DEFAULT_AUTO_SCROLL_SPEED);
    }

    /** Which modes use OpenGL, one hex digit each; all of them until a slow device clears some. */
    public int getPageTurningFlag() {
        // Tested per mode with PageTurningMode.getFlgAllOpenGLMode, e.g. 0x1011 keeps 0x10
        // (smooth) but clears 0x100 (simulation).
        return PreferenceHelper.getInt(PREF, KEY_GL_FLAG, ALL_USE_OPENGL);
    }

    public void setPageturningModeFlag(int flag) {
        PreferenceHelper.putInt(PREF, KEY_GL_FLAG, flag);
    }

    public int getOpenGLVersion() {
        return PreferenceHelper.getInt(PREF, KEY_GL_VERSION, 0);
    }

    public void setOpenGLVersion(int version) {
        PreferenceHelper.putInt(PREF, KEY_GL_VERSION, version);
    }

    public long getLastUpdateTime() {
        // 0 means no time was ever stored.
        return PreferenceHelper.getLong(PREF, KEY_LAST_UPDATE_TIME, 0L);
    }

    public void setLastUpdateTime(long time) {
        PreferenceHelper.putLong(PREF, KEY_LAST_UPDATE_TIME, time);
    }

    public int getFontScale() {
        return PreferenceHelper.getInt(PREF, KEY_FONT_SCALE, 0);
    }

    public int getTextSizePosition() {
        return PreferenceHelper.getInt(PREF, KEY_TEXT_SIZE_POSITION, 0);
    }

    /** Stores a position on the current size scale. */
    public void setTextSizePosition(int position) {
        PreferenceHelper.putInt(PREF, KEY_TEXT_SIZE_POSITION, position);
        // Marks the stored position as being on the new scale, so isOldSizeConfig turns false from
        // now on.
        PreferenceHelper.putBoolean(PREF, KEY_SIZE_CONFIG_NEW, true);
    }

    /** A text size position stored on the old size scale. */
    public boolean isOldSizeConfig() {
        // Default -1 tells an absent position from a stored 0: no position gives false, position 3
        // without the marker gives true, and after setTextSizePosition(3) it gives false.
        return PreferenceHelper.getInt(PREF, KEY_TEXT_SIZE_POSITION, -1) >= 0
                && !PreferenceHelper.getBoolean(PREF, KEY_SIZE_CONFIG_NEW, false);
    }

    public boolean shouldShowRecentlyRead() {
        return PreferenceHelper.getBoolean(PREF, KEY_RECENTLY_READ, true);
    }

    public void setRecentlyReadEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(PREF, KEY_RECENTLY_READ, enabled);
    }

    public void setTtsConfigReset(Boolean reset) {
        // Comparing with Boolean.TRUE turns a null argument into false instead of failing on
        // unboxing.
        PreferenceHelper.putBoolean(PREF, KEY_TTS_RESET, Boolean.TRUE.equals(reset));
    }

    public void setTtsType(int type) {
        PreferenceHelper.putInt(PREF, KEY_TTS_TYPE, type);
    }

    public void saveVoiceSpeaker(String speaker) {
        PreferenceHelper.putString(PREF, KEY_VOICE_SPEAKER, speaker);
    }

    /** The first and second help images of the reader, each shown once. */
    public boolean isFirstHelpShown() {
        // Both help flags default to false, so each help image shows until its setter stores true.
        return PreferenceHelper.getBoolean(PREF, KEY_FIRST_HELP, false);
    }

    public void setFirstHelpShown(boolean shown) {
        PreferenceHelper.putBoolean(PREF, KEY_FIRST_HELP, shown);
    }

    public boolean isSecondHelpShown() {
        return PreferenceHelper.getBoolean(PREF, KEY_SECOND_HELP, false);
    }

    public void setSecondHelpShown(boolean shown) {
        PreferenceHelper.putBoolean(PREF, KEY_SECOND_HELP, shown);
    }

    public static boolean isSkinGuideNeeded() {
        // True until markSkinGuideShown runs; nothing here sets the key back, so the guide shows
        // at most once per preferences file.
        return !PreferenceHelper.getBoolean(PREF, KEY_SKIN_GUIDE, false);
    }

    public static void markSkinGuideShown() {
        PreferenceHelper.putBoolean(PREF, KEY_SKIN_GUIDE, true);
    }

    public static boolean shouldShowMonthTicketGuide() {
        // Works like the skin guide: the guide is due until markMonthTicketGuideShown writes true.
        return !PreferenceHelper.getBoolean(PREF, KEY_MONTH_TICKET_GUIDE, false);
    }

    public static void markMonthTicketGuideShown() {
        PreferenceHelper.putBoolean(PREF, KEY_MONTH_TICKET_GUIDE, true);
    }
}
