package com.norveza.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.norveza.common.utils.BookUtil;

/**
 * The classic reader's display state, one for the open reader: the size of the page it draws,
 * which is the screen's. create() makes it when the reader opens, release() drops it.
 */
public class DisplayHelper {
    /** The screen that shows the page, told when a display setting changes. */
    public interface Listener {
        void applyTheme(int value);

        void setNightDisplay(boolean night);

        void setScreenBrightness(int value);
    }

    /** Page text size bounds, in pixels. */
    public static final int MIN_TEXT_SIZE = 24;
    public static final int MAX_TEXT_SIZE = 72;
    private static final int DEFAULT_TEXT_SIZE = 36;

    private static DisplayHelper sInstance;
    private Listener listener;

    private final Context mContext;
    private int displayMode;
    private int pageMode;
    private int chapterIndex;
    private int fontColor = 0xFF000000;
    private boolean touchLocked;

    private DisplayHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DisplayHelper create(Context context) {
        sInstance = new DisplayHelper(context);
        return sInstance;
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DisplayHelper(context);
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("reader_display", Context.MODE_PRIVATE);
    }

    private static BookUtil settings() {
        return BookUtil.getInstance();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isNightMode() {
        return settings().isNightMode();
    }

    public void setNightMode(boolean night) {
        settings().setNightMode(night);
    }

    /** Flips day and night when toggle is set; redraw repaints the page in the new theme. */
    public void changeNightMode(boolean toggle, boolean redraw) {
        if (toggle) {
            setNightMode(!isNightMode());
        }
        if (listener != null) {
            listener.setNightDisplay(isNightMode());
            if (redraw) {
                listener.applyTheme(getThemePosition());
            }
        }
    }

    public int getTextSize() {
        return prefs().getInt("text_size", DEFAULT_TEXT_SIZE);
    }

    /** Stores the size, kept within MIN_TEXT_SIZE and MAX_TEXT_SIZE; direction is +1 or -1. */
    public void setTextSize(int size, int direction) {
        int clamped = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, size));
        prefs().edit().putInt("text_size", clamped).apply();
        if (listener != null) {
            listener.applyTheme(getThemePosition());
        }
    }

    /** Line style 0-3 of the menu. */
    public int getReadStyle() {
        return prefs().getInt("read_style", 0);
    }

    public void setReadStyle(int style) {
        prefs().edit().putInt("read_style", style).apply();
        if (listener != null) {
            listener.applyTheme(getThemePosition());
        }
    }

    public int getLineSpace() {
        return settings().getLineSpace();
    }

    public int getThemePosition() {
        return settings().getThemeIndex();
    }

    public void setTheme(int index) {
        settings().setThemeIndex(index);
        if (listener != null) {
            listener.applyTheme(index);
        }
    }

    /** The screen-off timeout chosen in "more settings", in ms; -2 keeps the system's. */
    public int getScreenOffTimeout() {
        return settings().getScreenOnTime();
    }

    public boolean isLandscape() {
        return prefs().getBoolean("landscape", false);
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public void setLandscape(boolean landscape) {
        prefs().edit().putBoolean("landscape", landscape).apply();
    }

    /** Switches between the system's brightness and the reader's own level. */
    public void toggleSystemLight() {
        settings().setAutoBrightness(!settings().isAutoBrightness());
        if (listener != null) {
            listener.setScreenBrightness(settings().getBrightnessLevel());
        }
    }

    /** Stores the reader's own brightness level and applies it. */
    public void setBrightness(int level) {
        settings().setBrightnessLevel(level);
        if (listener != null) {
            listener.setScreenBrightness(level);
        }
    }

    /** Page turn style of "more settings": slide 0, real 1, scroll 2 (BookContentView's modes). */
    public int getAnimationStyle() {
        return settings().getTurnPageMode();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public int getSettingValue() {
        return displayMode;
    }

    public void setPageMode(int mode) {
        pageMode = mode;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int index) {
        chapterIndex = index;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    /** The page's theme: the saved one, or the night theme (8) in night mode. */
    public int getColorTheme() {
        return isNightMode() ? 8 : getThemePosition();
    }

    /** Height of the chapter title line above the text, in pixels. */
    public int getHeaderHeight() {
        return getTextSize() * 3 / 2;
    }

    /** Space between two text lines: the "more settings" line space, scaled to the text size. */
    public float getLineSpacing() {
        return getTextSize() * getLineSpace() / 20f;
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    /** Re-reads the screen size after a rotation; the size is read from the display each time. */
    public void refreshLayout() {
        touchLocked = false;
    }

    public void setBrightnessLevel(int level) {
        settings().setBrightnessLevel(level);
    }

    /** Applies a brightness to the window (night display); 0 leaves it to the system. */
    public void setBrightnessValue(int value) {
        if (listener != null) {
            listener.setScreenBrightness(value);
        }
    }
}
